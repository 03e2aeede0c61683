package app.content;

import app.dictionary.Dictionary;

/**
 * A detail of a dictionary: a text it names by id.
 */
public class DetailItem {
	private int textId;

	public DetailItem(int textId) {
		this.textId = textId;
	}

	public String getText(Dictionary dictionary) {
		return dictionary.getText(textId);
	}
}
