package app.puzzle.ui;

/**
 * A word the player picked in a result list or a puzzle.
 */
public class WordSelection {
    public String word;

    /** True when the word is selected, false when it was deselected. */
    public boolean state;
}
