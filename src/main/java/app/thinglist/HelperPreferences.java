package app.thinglist;

import app.advert.StringIds;
import app.book.ContentItem;
import app.puzzle.ui.PuzzleData;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;

/**
 * The crossword helper's preferences in this app: the word-list and keyboard settings of
 * PuzzleContext. The helper searches the one loaded dictionary, which offers no extra filters and
 * no word lists beside its results.
 */
public class HelperPreferences extends PuzzleContext {
    public HelperPreferences(String name) {
        super(name);
    }

    /** Its settings page: the word-list and keyboard items (registerPreferences). */
    private final SettingsScreen page = new SettingsScreen() {
        {
            SettingsGroup group = new SettingsGroup(StringIds.preferencesTitle);
            registerPreferences(group);
            addGroup(group);
        }
    };

    @Override
    public SettingsScreen getSettingsScreen() {
        return page;
    }

    /** Sets the defaults on the first run. */
    @Override
    public void initialize() {
        setInitialized(isInitialDefaultParamsSet());
        if (!isInitialized()) {
            initPreferences();
        }
    }

    /** The helper plays no games. */
    @Override
    public ContentItem loadCurrentGame() {
        return null;
    }

    @Override
    public ContentItem createGame(boolean demo) {
        return null;
    }

    /** The extra-filter page: empty, the dictionary has no filters of its own. */
    @Override
    public SettingsScreen getFilterSettings(PuzzleData source) {
        return new SettingsScreen() {
        };
    }

    @Override
    public String[] getExtraWords() {
        return null;
    }

    @Override
    public void clearWordList() {
    }
}
