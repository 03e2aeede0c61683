package app.zenrino;

import app.puzzle.ui.GameEvent;

/** What the codeword game and its matches window report to the screen. */
public interface Callbacks {

	/** A word was picked in the matches window. */
	void onEvent(GameEvent event);

	/** 1: a letter is right, 2: letter value is to be placed, 3: the puzzle is complete. */
	void onAction(int action, int value);
}
