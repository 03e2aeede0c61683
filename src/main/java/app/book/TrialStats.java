/*
 * Holds one trial's id, size, start and end times, and per-item samples with a running sum of
 * their weights. It also keeps two raw byte arrays and a list of timestamped byte entries.
 */
package app.book;

import java.io.Serializable;
import java.util.ArrayList;

public class TrialStats implements Serializable {
	private int size, id;
	private double totalWeight;
	private long startTime, endTime;
	private Amount samples[];
	private ArrayList entries;

	private byte[] dataA, dataB;

	public TrialStats(int id_, int size_, int itemCount) {
		id = id_;
		size = size_;
		// samples stays null for one item or fewer, or for an id of 2000000 and above, so
		// addSample must not be called then.
		if (itemCount > 1 && id < 2000000)
			samples = new Amount[itemCount];
	}

	public int getSize() {
		return size;
	}

	public long getEndTime() {
		return endTime;
	}

	
	public Amount[] getSamples() {
		return samples;
	}

	public int getId() {
		return id;
	}

	public long getStartTime() {
		return startTime;
	}

	public byte[] getDataA() {
		return dataA;
	}

	
	public double getTotalWeight() {
		return totalWeight;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public byte[] getDataB() {
		return dataB;
	}

	
	/**
	 * The weight is added even if index already held a sample, and the earlier weight stays in the
	 * total.
	 */
	public void addSample(Amount sample, int index) {
		totalWeight += sample.weight;
		samples[index] = sample;
	}

	public void setEndTime(long endTime_) {
		endTime = endTime_;
	}

	public void setStartTime(long startTime_) {
		startTime = startTime_;
	}

	/**
	 * Sets the start time only while none is set, so the first time given is kept.
	 */
	public void setLevelOnce(long startTime_) {
		if (startTime == 0)
			startTime = startTime_;
	}

	public void setDataA(byte[] dataA_) {
		dataA = dataA_;
	}

	
	public void setTotalWeight(double totalWeight_) {
		totalWeight = totalWeight_;
	}

	public void setDataB(byte[] dataB_) {
		dataB = dataB_;
	}

	
	/**
	 * entries is created on the first call, so getEntries returns null before then.
	 */
	public void addEntry(byte[] data, int idx,	long timeStamp) {
		if (entries == null)
			entries = new ArrayList();
		StoredRecord note = new StoredRecord();
		note.index = idx;
		note.timestamp = timeStamp;
		note.payload = data;
		entries.add(note);
	}
}
