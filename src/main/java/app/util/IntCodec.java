/*
 * Converts an int array to comma-separated decimal text and back; null or empty text parses to an
 * empty array, and an empty array formats to empty text.
 */
package app.util;

/**
 * A list of ints kept as comma-separated decimal text.
 */
public class IntCodec {

	public static int[] parse(String text) {
		if (text == null || text.length() == 0) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Trimming lets spaces around commas through, while a part that is not a decimal int
			// makes parseInt throw NumberFormatException.
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	public static String format(int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(values[i]);
		}
		return text.toString();
	}
}
