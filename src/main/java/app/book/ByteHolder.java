/*
 * Wraps one byte array in a serializable object, so arrays of holders can be serialized; the
 * no-argument constructor leaves the array null.
 */
package app.book;

import java.io.Serializable;

public class ByteHolder implements Serializable {

	public byte[] bytes;

	public ByteHolder(byte[] bytes) {
		super();
		this.bytes = bytes;
	}

	public ByteHolder() {
	}
}
