package app.puzzle.ui;

import app.dictionary.Dictionary;

/**
 * Hears the dictionary list view load a dictionary.
 */
public interface DictionaryHost {
	void onLoadStarted();

	/** The dictionary has been read and selected. */
	void onDictionaryChanged(Dictionary dictionary, boolean changed);
}
