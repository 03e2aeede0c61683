package app.puzzle2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import gameview.HubSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word puzzle: the menu's Undo takes the selected placed word back out of its slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleUndoTest {

    @Test
    public void undoTakesBackAPlacedWord() throws Exception {
        HubSteps steps = new HubSteps();
        PuzzleScreen screen = (PuzzleScreen) steps.open(190, 240); // the Word Puzzle tile
        PuzzleGame game = (PuzzleGame) screen.getGame();
        GridWord word = game.getBoardData().getWords().get(0);
        assertTrue(game.tryPlaceWord(word, word, true)); // placed in its slot, which stays selected
        steps.tap(660, 1218); // Menu
        steps.tap(430, 558); // its Undo
        assertNull(word.placedAt);
    }
}
