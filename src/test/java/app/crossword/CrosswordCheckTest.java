package app.crossword;

import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static app.crossword.CrosswordSlots.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.activity.AppActivity;
import app.crossword.grid.GridCell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Checking a square from the crossword's game menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordCheckTest {

    @Test
    public void checkSquareFromTheMenuMarksAWrongLetter() throws Exception {
        AppActivity a = start();
        CrosswordGame game = open(a, 528, 425);
        game.selectNextWord(true);
        GridCell cell = game.getCurrentCell2();
        game.enterLetter(game.getLetter(cell.getLetterIndex()) == 'q' ? 'z' : 'q', false);
        // The cursor moved on to the empty next square; the delete key steps back onto the letter.
        game.eraseLetter();
        assertFalse(cell.isChecked());

        tap(a, 660, 1218);
        tap(a, 450, 757);

        assertTrue(cell.isChecked());
    }
}
