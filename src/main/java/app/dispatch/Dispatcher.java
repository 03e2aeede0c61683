/*
 * Builds word search puzzles for the base dispatcher. generate picks a dictionary, runs the
 * generator, shrinks the grid's columns, applies difficulty, then passes the grid to finish. apply
 * reapplies difficulty to an existing grid.
 */
package app.dispatch;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.dictionary.Dictionary;
import app.wordsearch2.WordSearchGenerator;
import game.BaseDispatcher;
import game.GameState;
import wordsearch.WordSearchSettings;

public class Dispatcher extends BaseDispatcher {
	@Override
	public PuzzleGrid generate(
		final String name,
		final GameSettings settings,
		final boolean refresh,
		final int threshold
	) {
		// Without an own dictionary, use the shared one registered under "<settings key>-<name>".
		Dictionary uncheckedDictionary = dictionary != null ?
			dictionary : (Dictionary) GameState.games.get(settings.getLabel() + "-" + name);
		// Settings must be WordSearchSettings; other GameSettings types throw ClassCastException
		// here.
		WordSearchGenerator generator = new WordSearchGenerator(
			uncheckedDictionary,
			(WordSearchSettings) settings
		);
		PuzzleGrid puzzleGrid = generator.generate();
		puzzleGrid.shrinkColumns();
		generator.applyDifficulty(settings, puzzleGrid);
		finish(name, null, settings, puzzleGrid, refresh, threshold);
		return puzzleGrid;
	}

	@Override
	public void apply(final GameSettings settings, final PuzzleGrid puzzleGrid) {
		// Uses only the dictionary field, without generate's shared-dictionary fallback.
		new WordSearchGenerator(dictionary, (WordSearchSettings) settings)
			.applyDifficulty(settings, puzzleGrid);
	}
}
