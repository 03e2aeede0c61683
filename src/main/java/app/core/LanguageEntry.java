package app.core;

/**
 * The country a pack language is played in (LanguageIds.getEntry).
 */
public class LanguageEntry {
	public final String name;

	public LanguageEntry(String name) {
		this.name = name;
	}
}
