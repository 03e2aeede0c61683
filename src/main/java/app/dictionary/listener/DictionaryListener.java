package app.dictionary.listener;

import app.dictionary.Dictionary;

/**
 * Takes the dictionary the user's choice or the start-up selection settled on.
 */
public interface DictionaryListener {
	void onDictionarySelected(Dictionary dictionary);
}
