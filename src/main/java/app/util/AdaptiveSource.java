package app.util;

/**
 * The country behind a country id stored in a quiz pack (LearningPack, tag 3). The id holds the two
 * letters of the country code, the first in the high byte: "US" is ('U' << 8) | 'S'.
 */
public class AdaptiveSource {

	public static GridCell getCountry(short id) {
		String code = new String(new char[] {(char) ((id >> 8) & 0xff), (char) (id & 0xff)});
		return new GridCell(code, id);
	}
}
