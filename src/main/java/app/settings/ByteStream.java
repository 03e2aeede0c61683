/*
 * Big-endian binary reader and writer over one byte array with a single shared cursor, used by
 * TaggedBuffer to save and load tagged data. Writes and reads share that cursor, so a filled
 * buffer is reset or rewrapped before it is read back in the same order. Variable-length values
 * carry a prefix: strings a 2-byte UTF-8 byte count, arrays a 4-byte element count and chars a
 * 1-byte count, with -1 marking null. Nothing checks bounds, so going past the array throws
 * ArrayIndexOutOfBoundsException.
 */
package app.settings;

import java.io.UnsupportedEncodingException;

public class ByteStream {

	/**
	 * Next byte to read or write; every read and write advances it.
	 */
	private int position;
	private byte[] buffer;

	/**
	 * Copies raw bytes with no length prefix; callers write the prefix first.
	 */
	private void writeBytes(byte[] src) {
		System.arraycopy(src, 0, buffer, position, src.length);
		position += src.length;
	}

	/**
	 * Most significant byte first: 0x01020304 becomes the bytes 01 02 03 04.
	 */
	public void writeInt(int aInt) {
		buffer[position] = (byte) (aInt >> 24);
		buffer[position + 1] = (byte) (aInt >> 16);
		buffer[position + 2] = (byte) (aInt >> 8);
		buffer[position + 3] = (byte) (aInt & 0xff);
		position += 4;
	}

	/**
	 * Overwrites four bytes at an earlier offset and restores the cursor, used to backpatch a
	 * length whose space was reserved with skip.
	 */
	public void writeIntAt(int atPosition, int aInt) {
		int pos = position;
		position = atPosition;
		writeInt(aInt);
		position = pos;
	}

	public void writeLong(long aLong) {
		buffer[position] = (byte) (aLong >> 56);
		buffer[position + 1] = (byte) (aLong >> 48);
		buffer[position + 2] = (byte) (aLong >> 40);
		buffer[position + 3] = (byte) (aLong >> 32);
		buffer[position + 4] = (byte) (aLong >> 24);
		buffer[position + 5] = (byte) (aLong >> 16);
		buffer[position + 6] = (byte) (aLong >> 8);
		buffer[position + 7] = (byte) (aLong & 0xff);
		position += 8;
	}

	public void writeShort(short aShort) {
		buffer[position] = (byte) (aShort >> 8);
		buffer[position + 1] = (byte) (aShort & 0xff);
		position += 2;
	}

	/**
	 * Stores thousandths as a rounded int: 1.2346 gives 1234.6 + 0.5 = 1235.1, cast to 1235, which
	 * reads back as 1.235. Values outside the int range saturate at its limits under Java's cast
	 * rules.
	 */
	public void writeDouble(double aDouble) {
		writeInt((int) ((aDouble * 1000) + 0.5));
	}

	/**
	 * Null is written as length -1 with no bytes; otherwise the prefix is the UTF-8 byte count,
	 * not the char count, so "é" gets a prefix of 2.
	 */
	public void writeString(String aString) {
		try {
			if (aString == null) {
				writeShort((short) -1);
			} else {
				byte[] bytes = aString.getBytes("UTF-8");
				writeShort((short) bytes.length);
				writeBytes(bytes);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares against the full array length, so it marks the end of the data only when the array
	 * holds exactly the data, as with the byte[] and text constructors.
	 */
	public boolean isAtEnd() {
		return position == buffer.length;
	}

	public ByteStream(int size) {
		position = 0;
		buffer = new byte[size];
	}

	/**
	 * Default 400000-byte buffer; toByteArray trims the result to what was written.
	 */
	public ByteStream() {
		position = 0;
		buffer = new byte[400000];
	}

	/**
	 * Wraps the caller's array without copying, so later writes change that array.
	 */
	public ByteStream(byte[] source) {
		position = 0;
		buffer = source;
	}

	/**
	 * Takes two characters per byte: the first character's offset from '0' times 16 plus the
	 * second's. The text length must be even, or charAt(i + 1) throws.
	 */
	public ByteStream(String content) {
		position = 0;
		buffer = new byte[content.length() / 2];
		for (int i = 0; i < content.length(); i += 2) {
			buffer[i / 2] = (byte) ((content.charAt(i) - 48) * 16 + (content.charAt(i + 1) - 48));
		}
	}

	/**
	 * Rewinds only; the contents stay, so a written stream can be reread from the start.
	 */
	public void reset() {
		position = 0;
	}

	/**
	 * Reads a 4-byte count, then that many bytes; a count of -1 gives null and 0 gives an empty
	 * array.
	 */
	public byte[] readBytes() {
		int size = readInt();
		if (size == -1)
			return null;
		byte bytes[] = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = readByte();
		return bytes;
	}

	public int[] readIntArray() {
		int size = readInt();
		if (size == -1)
			return null;
		int res[] = new int[size];
		for (int i = 0; i < size; i++) {
			res[i] = readInt();
		}
		return res;
	}

	public short[] readShortArray() {
		int size = readInt();
		if (size == -1)
			return null;
		short res[] = new short[size];
		for (int i = 0; i < size; i++) {
			res[i] = readShort();
		}
		return res;
	}

	public String[] readStringArray() {
		int size = readInt();
		if (size == -1)
			return null;
		String res[] = new String[size];
		for (int i = 0; i < size; i++) {
			res[i] = readString();
		}
		return res;
	}

	/**
	 * Only byte 1 reads as true; any other value is false.
	 */
	public boolean readBoolean() {
		return readByte() == 1;
	}

	/**
	 * Copies bytes 0 to position-1, so the result reflects what has been written or read so far,
	 * not the whole buffer.
	 */
	public byte[] toByteArray() {
		byte bytes[] = new byte[position];
		System.arraycopy(buffer, 0, bytes, 0, position);
		return bytes;
	}

	public int getPosition() {
		return position;
	}

	public byte readByte() {
		return buffer[position++];
	}

	/**
	 * Reads the 1-byte length written by writeChar, decodes that many UTF-8 bytes and keeps the
	 * first char.
	 */
	public char readChar() {
		try {
			int size = readByte();
			char res = (new String(buffer, position, size, "UTF-8")).charAt(0);
			position += size;
			return res;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Masks each byte with 0xff so that sign extension of a negative byte does not spill into the
	 * higher bits.
	 */
	public int readInt() {
		int res = (buffer[position] & 0xff) << 24 | (buffer[position + 1] & 0xff) << 16
				| (buffer[position + 2] & 0xff) << 8 | (buffer[position + 3] & 0xff);
		position += 4;
		return res;
	}

	public long readLong() {
		long res = 0;
		for (int i = 0; i < 8; i++)
			res = (res << 8) | ((long) buffer[position + i] & 0xff);
		position += 8;
		return res;
	}

	/**
	 * Encodes only the bytes before position, two characters per byte: the quotient and the
	 * remainder by 16, each added to '0'.
	 */
	public String toHexString() {
		char[] res = new char[position * 2];
		for (int i = 0; i < position; i++) {
			res[i * 2] = (char) ((buffer[i] / 16) + 48);
			res[i * 2 + 1] = (char) ((buffer[i] % 16) + 48);
		}
		return new String(res);
	}

	public short readShort() {
		short res = (short) ((buffer[position] & 0xff) << 8 | (buffer[position + 1] & 0xff));
		position += 2;
		return res;
	}

	/**
	 * Inverse of writeDouble: a stored 1235 becomes 1.235.
	 */
	public double readDouble() {
		double res = readInt();
		return res / 1000.0;
	}

	/**
	 * The length prefix is read as a signed short, so -1 marks null; decoding starts at the
	 * cursor, which then moves past that many bytes.
	 */
	public String readString() {
		try {
			int size = readShort();
			if (size == -1)
				return null;
			String res = new String(buffer, position, size, "UTF-8");
			position += size;
			return res;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Moves the cursor without touching data; used to reserve space for a later writeIntAt and to
	 * step over unread values.
	 */
	public void skip(int skip) {
		position += skip;
	}

	/**
	 * All the array writers share this layout: a 4-byte count (-1 for null), then each element in
	 * its own fixed or prefixed form.
	 */
	public void writeByteArray(byte[] byteArray) {
		if (byteArray == null)
			writeInt(-1);
		else {
			writeInt(byteArray.length);
			for (int i = 0; i < byteArray.length; i++)
				writeByte(byteArray[i]);
		}
	}

	public void writeIntArray(int[] intArray) {
		if (intArray == null)
			writeInt(-1);
		else {
			int size = intArray.length;
			writeInt(size);
			for (int i = 0; i < size; i++)
				writeInt(intArray[i]);
		}
	}

	public void writeShortArray(short[] shortArray) {
		if (shortArray == null)
			writeInt(-1);
		else {
			int size = shortArray.length;
			writeInt(size);
			for (int i = 0; i < size; i++)
				writeShort(shortArray[i]);
		}
	}

	public void writeStringArray(String[] stringArray) {
		if (stringArray == null)
			writeInt(-1);
		else {
			int size = stringArray.length;
			writeInt(size);
			for (int i = 0; i < size; i++)
				writeString(stringArray[i]);
		}
	}

	public void writeBoolean(boolean x) {
		writeByte(x ? ((byte) 1) : ((byte) 0));
	}

	public void writeByte(byte aByte) {
		buffer[position++] = aByte;
	}

	/**
	 * Writes a 1-byte UTF-8 length and then the bytes, so 'A' takes 2 bytes and 'é' takes 3.
	 */
	public void writeChar(char aChar) {
		try {
			byte bytes[] = Character.toString(aChar).getBytes("UTF-8");
			writeByte((byte) bytes.length);
			writeBytes(bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
