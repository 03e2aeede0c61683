package app.locale;

/**
 * A country: its two-letter code (or "EU" for Europe) and its name.
 */
public class Country {
    public final String code;
    public final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
