package app.config;

/**
 * The license of a quiz picture, named by the flags byte its NameItAnswer carries. The pack data
 * holds only that number, so the license is shown by it and its page is looked up by it.
 */
public class Licenses {
	public static String getLicenseName(byte flags) {
		return "License " + flags;
	}

	public static String getLicenseUrl(byte flags) {
		return "https://weltevia.example/licenses/" + flags;
	}
}
