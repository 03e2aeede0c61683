package app.config;

import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.lang.Alphabet;
import app.puzzle.words.WordSourceBase;

/**
 * Finds the definition of a word: the clue the loaded dictionary of that language keeps for it.
 */
public class WordLookup {

	/**
	 * @param dataDir where the app keeps its data (the dictionary is already loaded from there)
	 * @return the definition, or null when no dictionary of the language is loaded or it lacks
	 *         the word
	 */
	public static String lookup(String dataDir, String language, String word) {
		Dictionary dictionary = DictionaryManager.getInstance().getCurrentDictionary();
		if (dictionary == null || word == null)
			return null;
		Alphabet alphabet = dictionary.getLanguageInfo();
		if (alphabet == null || (language != null && !language.equals(alphabet.getLangCode())))
			return null;
		byte[] letters = alphabet.encode(alphabet.normalize(word));
		WordSourceBase.Table[] tables = dictionary.getPrimaryTables();
		if (letters == null || tables == null)
			return null;
		for (WordSourceBase.Table table : tables) {
			int i = table.findMatch(letters, 0);
			if (i >= 0)
				return dictionary.resolveText(table.wordIndex(i), false);
		}
		return null;
	}
}
