package app.puzzle.ui;

import app.detail.DetailScreen;

/**
 * The app's link to online definitions: fetches the definition of a word and shows it on the
 * given detail screen.
 */
public interface PuzzleHost {
    void openDefinition(String word, boolean full, String language, String wordType, DetailScreen screen);
}
