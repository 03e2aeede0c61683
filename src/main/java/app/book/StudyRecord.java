/*
 * Serializable base holding a timestamp, count, rank and factor. Subclasses supply computeRank,
 * which writeRecord stores instead of the rank field. The no-argument constructor stamps the
 * current time, and the boolean one leaves 0.
 */
package app.book;

import app.settings.ByteStream;
import java.io.Serializable;

public abstract class StudyRecord implements Serializable {
	protected long timestamp;
	protected int count, rank;
	protected double factor;

	public StudyRecord() {
		timestamp = System.currentTimeMillis();
	}

	
	public StudyRecord(boolean forSpacedRepetition) {
		timestamp = 0;
	}

	
	public long getTimestamp() {
		return timestamp;
	}

	
	public int getCountValue() {
		return count;
	}

	
	public int getRankValue() {
		return rank;
	}

	
	public double getFactor() {
		return factor;
	}

	
	/**
	 * A zero timestamp stays 0, and any other is refreshed to now on each write.
	 */
	public void writeRecord(ByteStream stream) {
		if (timestamp != 0)
			timestamp = System.currentTimeMillis();
		stream.writeLong(timestamp);
		stream.writeInt(count);
		stream.writeInt(computeRank());
	}

	
	public void writeEmpty(ByteStream stream) {
		stream.writeString(null);
		stream.writeInt(0);
		stream.writeInt(0);
	}

	
	public void writeFactor(ByteStream stream) {
		stream.writeDouble(factor);
		stream.writeString(null);
		stream.writeInt(0);
		stream.writeInt(0);
	}

	
	/**
	 * Reads the writeFactor layout: the factor, then a string and two ints that are skipped.
	 * readEmpty reads the writeEmpty layout.
	 */
	public boolean readRecord(ByteStream stream) {
		factor = stream.readDouble();
		stream.readString();
		stream.readInt();
		stream.readInt();
		return true;
	}

	public boolean readEmpty(ByteStream stream) {
		stream.readString();
		stream.readInt();
		stream.readInt();
		return true;
	}

	
	public void setCount(int idx) {
		this.count = idx;
	}

	public void setRankValue(int rank) {
		this.rank = rank;
	}

	
	public void setFactorValue(double factor) {
		this.factor = factor;
	}

	
	public abstract int computeRank();
}
