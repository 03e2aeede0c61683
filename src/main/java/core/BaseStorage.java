package core;

import app.storage.BinaryResource;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the block files that GameState encodes: variable-length ints and blocks of bytes, through
 * one read buffer. beginRead starts on a new input.
 */
public class BaseStorage {
	private byte[] readBuffer = new byte[8192];
	private int readPos, readLen;

	protected void beginRead() {
		readPos = 0;
		readLen = 0;
	}

	// Refills the buffer once it is used up; the end of the input is an error.
	private void fill(BinaryResource in) throws IOException {
		if (readPos == readLen) {
			readPos = 0;
			readLen = Math.max(in.read(readBuffer), 0);
			if (readLen == 0)
				throw new EOFException();
		}
	}

	protected int readVarInt(BinaryResource in) throws IOException {
		int value = 0;
		int shift = 0;
		int b;
		do {
			fill(in);
			b = readBuffer[readPos++] & 0xff;
			value |= (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	protected byte[] readBlock(int len, BinaryResource in) throws IOException {
		byte[] data = new byte[len];
		for (int done = 0; done < len; ) {
			fill(in);
			int n = Math.min(len - done, readLen - readPos);
			System.arraycopy(readBuffer, readPos, data, done, n);
			readPos += n;
			done += n;
		}
		return data;
	}
}
