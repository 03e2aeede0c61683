package app.puzzle.ui;

import app.book.Database;
import app.config.WordLookup;
import app.detail.DetailScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;

/**
 * Base of the word-lookup views (the crossword helper): a game view set up on a word service,
 * with a detail screen for word definitions, from the loaded dictionary or, through the host,
 * online.
 */
public abstract class PuzzleBaseView extends app.screen.BaseGameView {
    private PuzzleHost host;
    private DetailScreen detailScreen;

    public PuzzleBaseView(String name, GameSettings settings, boolean showToolbar) {
        super(name, settings, showToolbar);
    }

    /**
     * Sets the view up on its word service (the store) with the given layout, and keeps the host
     * that opens online definitions. sync (the solver loading its preferences at once) changes
     * nothing here.
     */
    public void setupView(Database store, PuzzleHost host, int layout, boolean sync) {
        initialize(store, layout);
        this.host = host;
    }

    public DetailScreen getDetailScreen() {
        if (detailScreen == null)
            detailScreen = new DetailScreen(this);
        return detailScreen;
    }

    /** Asks the host for the online definition; it arrives on the detail screen. */
    public void openDefinition(String word, boolean full, String language, String wordType) {
        if (host != null)
            host.openDefinition(word, full, language, wordType, getDetailScreen());
    }

    /**
     * Shows the definition the loaded dictionary keeps for the word; without one it is asked for
     * online.
     */
    public void showDefinition(String title, String word, String language, String wordType) {
        DetailScreen screen = getDetailScreen();
        String definition = WordLookup.lookup(null, language, word);
        screen.reset();
        if (definition != null) {
            screen.showDefinition(title, definition);
        } else {
            screen.showLoading();
            openDefinition(word, false, language, wordType);
        }
        ScreenHolder.instance.setMainView(screen);
    }
}
