package app.thinglist;

import app.advert.AppHost;
import app.puzzle.ui.PreferencesBase;
import app.puzzle.ui.PuzzleData;
import app.settings.SettingsScreen;

/**
 * The solver's preferences: the word-list and keyboard settings of PreferencesBase, which the
 * crossword helper and its clue lists read, plus the app's word lists and extra filters.
 */
public abstract class PuzzleContext extends PreferencesBase {
    public PuzzleContext(String name) {
        super(name);
    }

    /** The settings page of the extra filters a word source offers. */
    public abstract SettingsScreen getFilterSettings(PuzzleData source);

    /** Words offered beside the results (the first entry is a heading), or null. */
    public abstract String[] getExtraWords();

    /** Forgets the word list of the last pattern. */
    public abstract void clearWordList();

    /** The language the solver's word lists were chosen for ("99" when none was chosen). */
    public String getWordListKey() {
        return prefs.getString(getSettingsPrefix() + "preferences.selectedLanguage", "99");
    }

    /** Sets the preferences up now. */
    public void loadSync() {
        initPreferences();
        initDefaults();
        setInitialized(true);
    }

    /** Sets the preferences up on the UI queue. */
    public void loadAsync() {
        AppHost.instance.getSoundManager().post(new Runnable() {
            public void run() {
                loadSync();
            }
        });
    }
}
