package app.dictionary;

/**
 * Hears how the reading of a dictionary file goes. onLoadComplete and onLoadFailed come on the
 * UI thread.
 */
public interface DictionaryListener {
	/** The reader has finished part index of the file. */
	void onIndexChanged(int index);

	void onLoadFailed();

	void onLoadComplete();

	/** The file holds a dictionary of another language than expected. */
	void onLoadMessage(String found, String expected, Object request);
}
