package app.puzzle.words;

import java.util.Random;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;

/**
 * The plain strategy: words are searched in the whole dictionary, and a board is taken on the
 * first try, or on a later one only while lookups have failed (the board is not settled).
 */
public class GameState implements SourceStrategy {
	private final CountingSource delegate;
	private final int tries;
	private PuzzleGrid page;

	public GameState(Dictionary dictionary, GameSettings settings, PuzzleType type, int tries) {
		delegate = new CountingSource(dictionary, new Random());
		this.tries = Math.max(1, tries);
	}

	/** True when every lookup so far found a word. */
	public boolean isSettled() {
		return delegate.getMissCount() == 0;
	}

	@Override
	public CountingSource getDelegate() {
		return delegate;
	}

	@Override
	public void attach(WordSourceBase source) {
		delegate.attach(source);
	}

	@Override
	public boolean acceptsPage(PuzzleGrid grid, int page) {
		return isSettled() || page >= tries;
	}

	@Override
	public PuzzleGrid currentPage() {
		return page;
	}

	@Override
	public void prepare(PuzzleGrid grid) {
		page = grid;
	}
}
