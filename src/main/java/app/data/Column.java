package app.data;

/**
 * One column of a dictionary's records. Record ids run in blocks of 100000 per column, so record
 * id i is entry i % 100000 of column i / 100000. Without link data the records are plain text in
 * the alphabet's charset.
 */
public class Column {
	public LinkData linkData;
	public byte[][] records;

	public Column(byte[][] records) {
		this.records = records;
	}
}
