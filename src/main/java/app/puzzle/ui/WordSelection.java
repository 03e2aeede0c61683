package app.puzzle.ui;

/**
 * A word the player picked in a result list or a puzzle.
 */
public class WordSelection {
}
