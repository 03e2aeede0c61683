package app.content;

import app.dictionary.Dictionary;

/**
 * Builds a dictionary item from its type: type 3 is a detail (a text id); the others are word
 * entries, whose word is the dictionary's name number id.
 */
public class ItemFactory {
	public static Object create(Dictionary dictionary, int type, int id) {
		if (type == 3)
			return new DetailItem(id);
		String word = dictionary.getText(id);
		return new WordItem(word, word != null && word.length() > 0);
	}
}
