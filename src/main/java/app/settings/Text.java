package app.settings;

import app.advert.AppHost;

/**
 * Builds texts from the string table's templates. A template marks the places of its terms with
 * numeric keys ("123", "234", "345", "456", "567", "789"); "456" is the main term. A term put in
 * with keepCase false is lower-cased, since it then stands inside a sentence; sentence() gives
 * the finished sentence its capital.
 *
 * Several callers name the same step differently: replaceKey, appendText and colorize put a term
 * into a text; formatTemplate, getText and colorizeResource do it to a template; capitalize,
 * sentence, tidy and format(String) capitalize.
 */
public class Text {

	/** The key of the main term, used by the calls that name no key. */
	private static final String MAIN_KEY = "456";

	/** Puts the string termId in place of key in text. */
	public static String replaceKey(String text, String key, int termId, boolean keepCase) {
		return insert(text, key, AppHost.instance.getString(termId), keepCase);
	}

	public static String appendText(String text, String key, int termId, boolean keepCase) {
		return replaceKey(text, key, termId, keepCase);
	}

	public static String colorize(String text, String key, int termId, boolean keepCase) {
		return replaceKey(text, key, termId, keepCase);
	}

	/** Puts the string termId in place of key in the template templateId. */
	public static String formatTemplate(int templateId, String key, int termId, boolean keepCase) {
		return replaceKey(AppHost.instance.getString(templateId), key, termId, keepCase);
	}

	public static String getText(int templateId, String key, int termId, boolean keepCase) {
		return formatTemplate(templateId, key, termId, keepCase);
	}

	public static String colorizeResource(int templateId, String key, int termId, boolean keepCase) {
		return formatTemplate(templateId, key, termId, keepCase);
	}

	/** Puts the string termId in place of the main term of the template templateId. */
	public static String formatName(int templateId, int termId, boolean keepCase) {
		return formatTemplate(templateId, MAIN_KEY, termId, keepCase);
	}

	public static String format(int templateId, int termId, boolean keepCase) {
		return formatName(templateId, termId, keepCase);
	}

	/** Puts text in place of the main term of the template templateId. */
	public static String formatTemplateText(int templateId, String text, boolean keepCase) {
		return insert(AppHost.instance.getString(templateId), MAIN_KEY, text, keepCase);
	}

	/** Puts the number n in place of the main term of the template templateId. */
	public static String formatNumber(int templateId, int n, boolean keepCase) {
		return formatTemplateText(templateId, Integer.toString(n), keepCase);
	}

	private static String insert(String text, String key, String term, boolean keepCase) {
		if (text == null)
			return null;
		return text.replace(key, keepCase || term == null ? String.valueOf(term) : term.toLowerCase());
	}

	/** The text with its first letter in capitals and no blanks around it. */
	public static String capitalize(String text) {
		if (text == null)
			return null;
		text = text.trim();
		if (text.length() == 0)
			return text;
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	public static String sentence(String text) {
		return capitalize(text);
	}

	public static String tidy(String text) {
		return capitalize(text);
	}

	public static String format(String text) {
		return capitalize(text);
	}

	/** The text as it stands inside a sentence: lower-cased. */
	public static String translate(String text) {
		return text == null ? null : text.toLowerCase();
	}

	/** n with leading zeros to width digits: padNumber(7, 3) is "007". */
	public static String padNumber(int n, int width) {
		StringBuilder sb = new StringBuilder(Integer.toString(n));
		while (sb.length() < width)
			sb.insert(0, '0');
		return sb.toString();
	}
}
