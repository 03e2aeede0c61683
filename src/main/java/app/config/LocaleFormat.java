package app.config;

/**
 * Keys that tell whether two games were made for the same language and region.
 */
public class LocaleFormat {

	/**
	 * The language code, with the country added for English, whose games differ by region
	 * (LocaleProfile.getLanguageTag keeps en-US and en-GB apart the same way): "en-US", "fr".
	 * The key is the same for every app type.
	 */
	public static String formatKey(int appType, String language, String country) {
		return "en".equals(language) ? language + "-" + country : language;
	}
}
