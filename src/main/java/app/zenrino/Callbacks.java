package app.zenrino;

import app.book.Refreshable;
import app.puzzle.ui.GameEvent;

/** What the codeword game and its matches window report to the screen; refresh relabels its buttons. */
public interface Callbacks extends Refreshable {

	/** A word was picked in the matches window. */
	void onEvent(GameEvent event);

	/** 1: a letter is right, 2: letter value is to be placed, 3: the puzzle is complete. */
	void onAction(int action, int value);
}
