package app.text;

import java.nio.charset.StandardCharsets;

/**
 * A text as its UTF-8 bytes.
 */
public class TextBytes {
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
