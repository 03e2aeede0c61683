package app.puzzle.ui;

/**
 * Switches the app to the dictionary of another language.
 */
public interface LanguageSwitcher {
	void switchTo(String language);

	/** The home view registers itself with the switcher it was given (passed as switcher). */
	void register(DictionaryClient client, LanguageSwitcher switcher);
}
