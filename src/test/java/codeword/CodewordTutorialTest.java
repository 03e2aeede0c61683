package codeword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import app.crossword.grid.GridCell;
import app.effect.Point2;
import app.zenrino.PuzzleState;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Codeword from the hub: after a tutorial started from the help screen, the player's own letters
 * come back (none of the tutorial's), and the player's moves reach the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodewordTutorialTest {
    private final CodewordSteps steps = new CodewordSteps();

    @Test
    public void aMoveAfterTheTutorialReachesTheGame() throws Exception {
        steps.open();
        // The dictionary page of a first visit comes and goes.
        for (int i = 0; i < 4; i++)
            steps.idle();
        // The player's letter, on another number than the one placed after the tutorial.
        ArrayList<GridCell> open = steps.openCells();
        GridCell mine = open.get(0);
        for (GridCell c : open)
            if (c.getIndex() != open.get(0).getIndex()) mine = c;
        place(mine);
        // Menu, Help (a row higher once a letter is placed), the help screen's Play button; taps
        // go through the steps to the final check, which fills the board; back ends the tutorial,
        // back again leaves help.
        steps.tap(660, 1218);
        steps.tap(400, 337);
        steps.idle();
        steps.tap(360, 140);
        for (int i = 0; i < 16; i++) {
            steps.tap(360, 640);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        for (int i = 0; i < 2; i++) {
            steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            steps.idle();
            steps.idle();
        }
        steps.puzzle = (PuzzleState) steps.screen.getGame();
        for (GridCell c : steps.openCells())
            assertEquals(c.getIndex() == mine.getIndex() ? c.getLetterIndex() : -1, c.getUserLetterIndex());
        GridCell cell = steps.openCells().get(0);
        place(cell);
        assertEquals(cell.getLetterIndex(), cell.getUserLetterIndex());
    }

    /** Taps the cell, then the key of its right letter. */
    private void place(GridCell cell) throws InterruptedException {
        Point2 at = steps.screen.getGridView().cellToPoint(cell);
        steps.tap(at.getX(), at.getY());
        Point2 key = steps.screen.getClueView().keyCenter(cell.getLetterIndex());
        steps.tap(key.getX(), key.getY());
    }
}
