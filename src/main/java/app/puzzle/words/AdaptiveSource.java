package app.puzzle.words;

import java.util.Random;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;

/**
 * The strategy for boards made from the language's own dictionary (jigsaw, codeword): the words
 * come page by page, and boards made before page offset are passed over.
 */
public class AdaptiveSource implements SourceStrategy {
	private final CountingSource delegate;
	private final int offset;
	private PuzzleGrid page;

	public AdaptiveSource(Dictionary dictionary, GameSettings settings, PuzzleType type, int offset) {
		delegate = new CountingSource(dictionary, new Random());
		this.offset = offset;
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
		return page >= offset || delegate.isDone();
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
