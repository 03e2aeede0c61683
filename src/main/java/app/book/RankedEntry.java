/*
 * Serializable ranking row with a rank, a variant, a total, a name and optional lists of byte
 * blobs, plus archived and progress markers. Natural ordering is by rank, ascending.
 */
package app.book;

import java.io.Serializable;

public class RankedEntry implements Serializable, Comparable {
	/**
	 * rank is the only field compareTo looks at.
	 */
	public int rank, variant, total;
	public String name;
	public ByteHolder[] secondaryBlobs, primaryBlobs;
	public long updated;
	public boolean flagged;
	/** Whether the game was read from the Archive folder. */
	public boolean archived;
	/** Filled cells of the game, set when saved games are ranked for resuming. */
	public int progress;

	@Override
	public int compareTo(Object other) {
		return compareByRank((RankedEntry) other);
	}

	public RankedEntry(int pos, String rankingName, int score) {
		this.rank = pos;
		this.name = rankingName;
		this.total = score;
	}

	public RankedEntry(int pos, int otherPos, String fbName, int score) {
		this.rank = pos;
		this.variant = otherPos;
		this.name = fbName;
		this.total = score;
	}

	/**
	 * Wraps each byte array in a one-element ByteHolder array, the same shape the holder-array
	 * constructor takes.
	 */
	public RankedEntry(int pos, int otherPos, String fbName, int score, byte[] bdata, byte[] bdata2) {
		this.rank = pos;
		this.variant = otherPos;
		this.name = fbName;
		this.total = score;
		primaryBlobs = new ByteHolder[1];
		primaryBlobs[0] = new ByteHolder();
		primaryBlobs[0].bytes = bdata;
		secondaryBlobs = new ByteHolder[1];
		secondaryBlobs[0] = new ByteHolder();
		secondaryBlobs[0].bytes = bdata2;
	}

	/**
	 * The last argument sets archived.
	 */
	public RankedEntry(int pos, int otherPos, String fbName, int score, ByteHolder[] bdata, ByteHolder[] bdata2, boolean extra) {
		this.rank = pos;
		this.variant = otherPos;
		this.name = fbName;
		this.total = score;
		this.primaryBlobs = bdata;
		this.secondaryBlobs = bdata2;
		this.archived = extra;
	}

	public int compareByRank(RankedEntry other) {
		// Integer.compare orders rank 1 before rank 2 and cannot overflow the way a subtraction
		// could.
		return Integer.compare(rank, other.rank);
	}
}
