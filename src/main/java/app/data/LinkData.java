package app.data;

/**
 * Links the records of a column to media files: for each record id, the index of the media file
 * whose data is the key of that record's text, 0 for none.
 */
public class LinkData {
	private int[] mediaIndexes;

	public LinkData(int[] mediaIndexes) {
		this.mediaIndexes = mediaIndexes;
	}

	public int getMediaIndex(int id) {
		int i = id % 100000;
		return i < mediaIndexes.length ? mediaIndexes[i] : 0;
	}
}
