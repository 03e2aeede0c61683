package app.lang;

/**
 * Resolves a language code to the name shown for it. With skipFallback set, or allowDefault
 * cleared, a code with no spec shows as the code itself rather than as English.
 */
public class LangOptions {
	public static boolean skipFallback;
	public static boolean allowDefault = true;

	public static String resolve(String langCode) {
		Alphabet spec = LanguageManager.getInstance().findSpec(langCode);
		if (spec == null && !skipFallback && allowDefault)
			spec = LanguageManager.getInstance().findSpec("en");
		return spec != null ? spec.getNativeName() : langCode;
	}
}
