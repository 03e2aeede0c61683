package app.puzzle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import gameview.HubSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Number puzzle: a new board holds numbers, made of digits that agree where slots cross. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NumberBoardTest {

    @Test
    public void aNumberBoardHoldsOnlyDigitsThatAgreeWhereSlotsCross() throws Exception {
        PuzzleScreen screen = (PuzzleScreen) new HubSteps().open(190, 425); // the Number Puzzle tile
        PuzzleGame game = (PuzzleGame) screen.getGame();
        assertTrue(game.getBoardData().getWords().size() > 1);
        for (GridWord w : game.getBoardData().getWords()) {
            String number = w.getWord(false);
            assertEquals(w.cells.length, number.length());
            for (int i = 0; i < number.length(); i++) {
                assertTrue(number, Character.isDigit(number.charAt(i)));
                // A cell two slots share holds one digit, which both numbers have at that place.
                assertEquals(number, number.charAt(i), w.cells[i].getActualLetter());
                assertEquals(number, number.charAt(i) - '0', w.cells[i].getLetterIndex());
            }
        }
    }
}
