package app.puzzle.ui;

/**
 * The home view whose games use the dictionary of the app's language (AllAppsScreen). It registers
 * itself with the LanguageSwitcher that changes that dictionary.
 */
public interface DictionaryClient {
}
