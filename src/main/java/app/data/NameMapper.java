package app.data;

import app.advert.AppHost;
import app.content.ItemFactory;
import app.dictionary.Dictionary;

/**
 * The name side of a dictionary: its name table (the text id of each name), the texts stored in
 * the dictionary itself (ids 2000000 to 4999999), and its entries, built on first use from their
 * type bytes. Texts from 5000000 on are the app's own texts.
 */
public class NameMapper {
	private TableManager tables;
	private KeyMapper keys;
	private String[] storedTexts = new String[0];
	private int[] nameIds = new int[0];
	private byte[] entryTypes = new byte[0];
	private Object[] entries = new Object[0];

	public NameMapper(TableManager tables, KeyMapper keys) {
		this.tables = tables;
		this.keys = keys;
	}

	public void setStoredTexts(String[] texts) {
		this.storedTexts = texts;
	}

	public void setNameIds(int[] ids) {
		this.nameIds = ids;
	}

	public void setEntryTypes(byte[] types) {
		this.entryTypes = types;
		this.entries = new Object[types.length];
	}

	public String getExternalText(int id) {
		return AppHost.instance.getString(id - 5000000);
	}

	public String getStoredText(int id) {
		return storedTexts[id - 2000000];
	}

	public int[] getNameIds() {
		return nameIds;
	}

	public byte[] getEntryTypes() {
		return entryTypes;
	}

	public Object getEntry(Dictionary dictionary, int i) {
		if (entries[i] == null)
			load(dictionary, i);
		return entries[i];
	}

	/** Builds entry i from its type byte. */
	public void load(Dictionary dictionary, int i) {
		entries[i] = ItemFactory.create(dictionary, entryTypes[i], i);
	}

	public void clear() {
		storedTexts = new String[0];
		nameIds = new int[0];
		setEntryTypes(new byte[0]);
	}
}
