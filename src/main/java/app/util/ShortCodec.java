package app.util;

/**
 * A board pattern (a short array) kept as comma-separated decimal text, the form the recent-board
 * history is stored in.
 */
public class ShortCodec {

	public static String encode(short[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(values[i]);
		}
		return text.toString();
	}

	public static short[] decodeBoard(String text) {
		if (text == null || text.length() == 0) {
			return new short[0];
		}
		String[] parts = text.split(",");
		short[] values = new short[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Short.parseShort(parts[i].trim());
		}
		return values;
	}
}
