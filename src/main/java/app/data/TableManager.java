package app.data;

import app.dictionary.Dictionary;

/**
 * The record store of a dictionary: its columns, which hold the records that text ids below
 * 2000000 point at.
 */
public class TableManager {
	private Column[] columns = new Column[0];

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	/** The column that holds record id. */
	public int getColumn(int id) {
		return id / 100000;
	}

	public byte[] getRecord(int column, int id) {
		return columns[column].records[id % 100000];
	}

	/**
	 * Makes records start to start + count of the given kind available. A dictionary reads all its
	 * records when it loads, so nothing is left to fetch here.
	 */
	public void load(Dictionary dictionary, int start, int kind, int count) {
	}

	public void clear() {
		columns = new Column[0];
	}
}
