package app.puzzle.words;

import app.crossword.grid.PuzzleGrid;

/**
 * How a word source goes through the dictionary while a board is made: the delegate finds the
 * words, and the strategy decides which board (page) is taken.
 */
public interface SourceStrategy {

	/** The dictionary search the words come from. */
	CountingSource getDelegate();

	/** The word source the strategy works for. */
	void attach(WordSourceBase source);

	/** Whether the board made on the given try (page) is taken. */
	boolean acceptsPage(PuzzleGrid grid, int page);

	/** The board the strategy was last prepared with, or null. */
	PuzzleGrid currentPage();

	/** The board is finished: the strategy keeps it as its current page. */
	void prepare(PuzzleGrid grid);
}
