package app.puzzle.data;

import app.crossword.grid.GameSettings;
import app.dictionary.Dictionary;
import app.factory.BaseGameFactory;
import app.puzzle.PuzzleInfo;
import app.puzzle.words.WordSourceOps;
import puzzle.difficulty.ParTimeCalculator;

/**
 * The engine of the word and number puzzles: boards of crossing dictionary words, filled from
 * the plain word source of the puzzle's type (its settings' variant).
 */
public class PuzzleDatabase extends BaseGameFactory
{

	@Override
	protected WordSourceOps createWordSource(Dictionary dict, GameSettings settings) {
		return new ParTimeCalculator(dict, (PuzzleInfo) settings, settings.getVariant());
	}

}
