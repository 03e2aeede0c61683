package app.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * Countries by code, with names in English, and the country whose flag stands for a language.
 */
public class Countries {
    /**
     * Languages whose code is not the code of the country of their flag.
     */
    private static final String[][] FLAG_COUNTRIES = {{"en", "GB"}, {"sv", "SE"}, {"da", "DK"},
            {"no", "NO"}, {"nb", "NO"}, {"cs", "CZ"}, {"el", "GR"}, {"ja", "JP"}, {"zh", "CN"},
            {"ko", "KR"}, {"uk", "UA"}, {"ca", "ES"}, {"ms", "MY"}, {"et", "EE"}, {"sl", "SI"},
            {"he", "IL"}, {"ar", "SA"}, {"hi", "IN"}, {"vi", "VN"}, {"sr", "RS"}};

    /**
     * The country with this code, case ignored; "#EU" is Europe. Null for an unknown code.
     */
    public static Country find(String code) {
        if (code == null) {
            return null;
        }
        if (code.equals("#EU")) {
            return new Country("EU", "Europe");
        }
        String upper = code.toUpperCase(Locale.ROOT);
        if (!Arrays.asList(Locale.getISOCountries()).contains(upper)) {
            return null;
        }
        return new Country(upper, new Locale("", upper).getDisplayCountry(Locale.ENGLISH));
    }

    /**
     * Like find, but Europe for an unknown code, so there is always a flag.
     */
    public static Country byCode(String code) {
        Country country = find(code);
        return country != null ? country : find("#EU");
    }

    /**
     * The code of the country whose flag stands for the language: "GB" for "en", "DE" for "de".
     */
    public static String codeOf(String language) {
        for (String[] pair : FLAG_COUNTRIES) {
            if (pair[0].equals(language)) {
                return pair[1];
            }
        }
        return language.toUpperCase(Locale.ROOT);
    }
}
