package core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoding of the block files: numbers as variable-length ints, 7 bits a byte with the high bit
 * set on every byte but the last (up to 4 bytes for numbers below 2^28), and bytes as they are.
 * BaseStorage reads them back.
 */
public class GameState {

	/**
	 * @return the offset after the encoded number
	 */
	public static int encodeInt(int value, byte[] buf, int off) {
		while ((value & ~0x7f) != 0) {
			buf[off++] = (byte)((value & 0x7f) | 0x80);
			value >>>= 7;
		}
		buf[off++] = (byte)value;
		return off;
	}

	/**
	 * @return the offset after the copied bytes
	 */
	public static int encodeBytes(byte[] src, int len, byte[] buf, int off) {
		System.arraycopy(src, 0, buf, off, len);
		return off + len;
	}

	public static void flushEncoded(OutputStream out, byte[] buf, int len) throws IOException {
		out.write(buf, 0, len);
		out.flush();
	}
}
