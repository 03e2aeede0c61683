/*
 * Supplies the base game factory with a CodewordDifficultyEstimator as its word source, built from
 * the given dictionary and the settings viewed as a PuzzleItem.
 */
package quiz.view;

import app.crossword.grid.GameSettings;
import app.dictionary.Dictionary;
import app.zenrino.PuzzleItem;
import app.puzzle.words.WordSourceOps;
import app.factory.BaseGameFactory;
import scoring.CodewordDifficultyEstimator;

public class QuizViewFactory extends BaseGameFactory {
    @Override
    protected WordSourceOps createWordSource(Dictionary dictionary, GameSettings settings) {
        // Throws ClassCastException if settings is not a PuzzleItem.
        return new CodewordDifficultyEstimator(dictionary, (PuzzleItem) settings);
    }
}
