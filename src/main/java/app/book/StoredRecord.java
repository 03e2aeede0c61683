/*
 * Serializable record holding an index, a byte payload and a long timestamp.
 */
package app.book;

import java.io.Serializable;

public class StoredRecord implements Serializable {
	public int index;
	public byte[] payload;
	public long timestamp;
}
