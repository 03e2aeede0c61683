package app.thinglist;

import app.puzzle.ui.GridCell;
import app.puzzle.ui.ListState;
import app.puzzle.ui.PuzzleListener;
import app.puzzle.ui.SearchResults;

/**
 * The solver's word service: pattern searches on a dictionary, paging, language and region word
 * lists, and the clue lists of single words.
 */
public interface SolverSession extends PuzzleListener {
    /**
     * Starts a search for words that fit the pattern (and the hint, for the types that use one),
     * from the given offset, with at most limit results per page.
     */
    void search(String dictionary, String language, int offset, String pattern, String hint, int minCount, int limit, GridCell filter);

    /** Loads the page after the given results of the last search. */
    void loadMore(String dictionary, String language, int page, String pattern, String hint, int minCount, int limit, GridCell filter, SearchResults results);

    void loadLanguage(String dictionary, String language);

    void loadRegion(String country, String language);

    /** Loads the entries of a clue list; they go to the hosts added with addListener. */
    void load(String dataSource, String language, ListState state, GridCell filter);

    void addListener(ThingHost host);
}
