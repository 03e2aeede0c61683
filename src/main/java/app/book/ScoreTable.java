/*
 * Fixed-size array of dated scores kept in ascending order, with the lowest score best. Filled
 * slots always form an unbroken run from index 0, which averageScore relies on. insertCount counts
 * every insert call, including rejected ones.
 */
package app.book;

/*
 * Data structure for maintaining leaderboard of
 * high scores where 0 represents best and higher is worse
 */
public class ScoreTable {
	public static int defaultCapacity = 20;
	private DatedScore slots[];
	private int insertCount;

	public ScoreTable(int numEntries) {
		slots = new DatedScore[numEntries];
	}

	/**
	 * Moves each entry from pos onward down one slot; whatever was in the last slot is discarded.
	 */
	private void shiftDown(int pos) {
		for (int i = slots.length - 1; i > pos; i--) {
			slots[i] = slots[i - 1];
		}
	}

	public int averageScore() {
		int count = 0, sum = 0;
		// Stops at the first empty slot, so only the filled run is counted.
		while (count < slots.length && slots[count] != null) {
			sum = sum + slots[count].score;
			count++;
		}
		// Rounds the float mean: scores 3 and 4 average 3.5, which rounds to 4.
		return (count != 0) ? Math.round((float) sum / count) : 0;
	}

	/**
	 * The best (lowest) score, or 0 while the table is empty.
	 */
	public int getBest() {
		return slots[0] == null ? 0 : slots[0].score;
	}

	public DatedScore getSlot(int idx) {
		return slots[idx];
	}

	public DatedScore[] getSlots() {
		return slots;
	}

	public int getInsertCount() {
		return insertCount;
	}

	/**
	 * Returns the slot used, or -1 when the table is full and n is not below any stored score.
	 * Ties go after equal scores because the test is strict: [2, 5] in a table of three, given 5,
	 * fills index 2.
	 */
	public int insert(int n) {
		insertCount++;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = new DatedScore(n);
				return i;
			}
			if (n < slots[i].score) {
				shiftDown(i);
				slots[i] = new DatedScore(n);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes straight into idx without shifting, so the caller must supply scores in order to keep
	 * the table sorted.
	 */
	public void setSlot(int idx, int score, int packedDate) {
		DatedScore slot = slots[idx];
		if (slot == null) {
			slots[idx] = new DatedScore(score, packedDate);
		} else {
			slot.update(score, packedDate);
		}
	}

	public void setInsertCount(int insertCount) {
		this.insertCount = insertCount;
	}

}
