package app.puzzle.ui;

/**
 * Switches the app to the dictionary of another language.
 */
public interface LanguageSwitcher {
	void switchTo(String language);
}
