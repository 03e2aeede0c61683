package app.puzzle.ui;

/**
 * The words a word search returned, reported to a ResultListener.
 */
public class SearchResults {
}
