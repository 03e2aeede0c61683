package app.puzzle.ui;

import app.screen.BaseScreen;

/**
 * Opens a word that is not in the dictionary, from the screen the list is on.
 */
public interface Navigator {
    void showWord(BaseScreen screen, String word);
}
