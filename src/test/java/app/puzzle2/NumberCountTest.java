package app.puzzle2;

import static org.junit.Assert.assertEquals;

import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import gameview.HubSteps;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Number puzzle: the bar's count of placed numbers follows a placement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NumberCountTest {

    @Test
    public void theCountFollowsAPlacement() throws Exception {
        PuzzleScreen screen = (PuzzleScreen) new HubSteps().open(190, 425); // the Number Puzzle tile
        PuzzleGame game = (PuzzleGame) screen.getGame();
        ArrayList<GridWord> words = game.getBoardData().getWords();
        assertEquals("0/" + words.size(), game.getProgressText());
        // A place selected on the board, then its own number picked from the list.
        game.setActiveWord(words.get(0));
        game.handleWordSelection(new ArrayList<>(Collections.singletonList(words.get(0))), false);
        assertEquals("1/" + words.size(), game.getProgressText());
    }
}
