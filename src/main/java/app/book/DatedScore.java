/*
 * Pairs a score with the date it was set: the one-argument constructor stamps the current date,
 * while the others take a packed date.
 */
package app.book;

/**
 * used to store date and score
 */
public class DatedScore {
	public DateStamp date;
	public int score;

	public DatedScore(int score) {
		this.score = score;
		date = new DateStamp();
	}

	public DatedScore(int score, int packedDate) {
		this.score = score;
		date = new DateStamp(packedDate);
	}

	public void update(int score2, int packedDate) {
		score = score2;
		date = new DateStamp(packedDate);
	}

}
