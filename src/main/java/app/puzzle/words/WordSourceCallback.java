package app.puzzle.words;

import app.crossword.grid.PuzzleGrid;

/**
 * Callback for page load progress
 */
public interface WordSourceCallback {

	void onRestart();

	/**
	 * Returns false when no further page should be handled.
	 */
	boolean onNext(PuzzleGrid puzzleGrid);

	void onComplete();

}
