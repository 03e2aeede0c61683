package app.puzzle.ui;

import java.util.ArrayList;

/**
 * The words a word search returned, reported to a ResultListener.
 */
public class SearchResults {
    /** The words of this page, WordItem entries. */
    public ArrayList words = new ArrayList();
}
