package quiz.view;

import app.crossword.grid.GridSettings;
import app.dictionary.Dictionary;
import app.zenrino.ZenriNo;
import app.puzzle.words.WordSourceOps;
import app.views.QuizViewBase;
import scoring.CodewordDifficultyEstimator;

public class QuizViewFactory extends QuizViewBase {
    @Override
    protected WordSourceOps createView(Dictionary dictionary, GridSettings settings) {
        // Throws ClassCastException if settings is not a ZenriNo.
        return new CodewordDifficultyEstimator(dictionary, (ZenriNo) settings);
    }
}
