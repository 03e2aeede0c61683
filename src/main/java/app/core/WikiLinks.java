package app.core;

/**
 * Links to a Wikipedia article: build("m.wikipedia.org", "de", "Berlin") gives
 * "https://de.m.wikipedia.org/wiki/Berlin".
 */
public class WikiLinks {
	public static String build(String host, String language, String title) {
		return "https://" + language + "." + host + "/wiki/" + title;
	}
}
