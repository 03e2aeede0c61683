package util;

public class ByteArrays {

	/** True when part occurs in whole as a run of consecutive bytes. */
	public static boolean contains(byte[] whole, byte[] part) {
		for (int start = 0; start + part.length <= whole.length; start++) {
			int i = 0;
			while (i < part.length && whole[start + i] == part[i]) {
				i++;
			}
			if (i == part.length) {
				return true;
			}
		}
		return false;
	}

	/** A reversed copy. */
	public static byte[] reverse(byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = bytes[bytes.length - 1 - i];
		}
		return result;
	}
}
