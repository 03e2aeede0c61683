package app.text;

/**
 * User names and e-mails as the account screen shows them and as it sends them: format gives the
 * text to show ("" for none), encode the text to send.
 */
public class TextUtil {
	public static String format(String text) {
		return text == null ? "" : text;
	}

	public static String encode(String text) {
		return text.trim();
	}
}
