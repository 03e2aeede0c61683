package app.core;

/**
 * The id of a pack language (LocaleProfile.languageId). English in the US is id 1, which callers
 * give themselves (as for the English entry LanguagePack.setLanguages appends); English elsewhere
 * is id 12; every other language is the hash of its code.
 */
public class LanguageIds {

	public static int fromCode(String code) {
		return code.equals("en") ? 12 : code.hashCode();
	}

	/**
	 * The region variant of a country: 1 for the US (as Settings.region), 0 for any other.
	 */
	public static int fromRegion(String country) {
		return "US".equals(country) ? 1 : 0;
	}

	/**
	 * The country of a pack language: the US for id 1, Great Britain for English elsewhere (12),
	 * and the default country for any other language.
	 */
	public static LanguageEntry getEntry(int languageId) {
		return new LanguageEntry(languageId == 1 ? "US" : languageId == 12 ? "GB" : app.settings.Settings.defaultCountry);
	}
}
