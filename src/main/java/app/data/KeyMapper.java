package app.data;

import app.dictionary.Dictionary;

/**
 * Resolves keys, the name entries from 6000000 on: key k stands for the text id at position k of
 * the key table.
 */
public class KeyMapper {
	private TableManager tables;
	private NameMapper names;
	private int[] textIds = new int[0];

	public KeyMapper(TableManager tables) {
		this.tables = tables;
	}

	public void setNameMapper(NameMapper names) {
		this.names = names;
	}

	public void setTextIds(int[] textIds) {
		this.textIds = textIds;
	}

	/** The text of key k; other is not used by a key. */
	public String getText(Dictionary dictionary, int k, int other, boolean number) {
		return dictionary.resolveText(textIds[k], number);
	}

	public void clear() {
		textIds = new int[0];
	}
}
