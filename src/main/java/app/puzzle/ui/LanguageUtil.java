/*
 * Maps an integer language id to a two-letter code, with "en" for any unmatched id.
 */
package app.puzzle.ui;

public abstract class LanguageUtil {
    public static String languageCodeFor(int languageCode) {
        switch (languageCode) {
            case 4:
                return "de";
            case 5:
                return "fr";
            case 6:
                return "it";
            case 7:
                return "la";
            case 8:
                return "es";
            default:
                return "en";
        }
    }

    /**
     * Accepts 3 through 8 inclusive, so 3 passes here yet maps to "en" above.
     */
    public static boolean isLanguageCode(int language) {
        return language >= 3 && language <= 8;
    }
}
