package app.puzzle.ui;

import app.crossword.grid.PuzzleGrid;

import java.util.ArrayList;

/**
 * What the engine (PuzzleListener2) reports to the game view it is attached to.
 */
public interface GameActions {

	/** The answer to a word check: tag is the word asked about. */
	void setValidity(boolean valid, Object tag);

	/** Adds the game's own entries to the list of extras. */
	void collectExtras(ArrayList list);

	/** Progress of the board being made, 100 when done. */
	void setProgressPercent(int percent);

	/** The background image path is missing; returns the image to use instead. */
	String fallbackBackground(String path);

	/** A new board is ready. */
	void recordGameState(PuzzleGrid grid);

	/** Closes the help overlay. */
	void hideOverlay();
}
