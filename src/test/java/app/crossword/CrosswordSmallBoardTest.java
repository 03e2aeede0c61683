/*
 * Opens the arrow crossword on a 320dp-wide screen, checks its 7 by 6 size, types a wrong letter,
 * then checks that showWrongCells finds at least one wrong cell and that onFinish leaves the cell
 * without a user letter.
 */
package app.crossword;

import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.activity.AppActivity;
import app.crossword.grid.GridCell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The arrow crossword on a phone under 360dp wide: its board is 7 columns by 6 rows, not square. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h569dp-360dpi")
public class CrosswordSmallBoardTest {

    @Test
    public void aWrongLetterOnASevenBySixBoardIsFoundAndCleared() throws Exception {
        AppActivity a = start();
        CrosswordGame game = open(a, 528, 610);
        assertEquals(7, game.getWidth());
        assertEquals(6, game.getHeight());
        game.selectNextWord(true);
        GridCell cell = game.getCurrentCell2();
        // The typed letter is always wrong: 'z' when the answer is 'q', and 'q' for any other
        // answer.
        game.enterLetter(game.getLetter(cell.getLetterIndex()) == 'q' ? 'z' : 'q', false);

        assertTrue(game.showWrongCells() > 0);
        game.onFinish();
        // A user letter index of -1 is what the test reads as a cleared cell.
        assertEquals(-1, cell.getUserLetterIndex());
    }
}
