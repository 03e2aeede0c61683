package codeword;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import app.crossword.grid.GridCell;
import app.effect.Point2;
import app.zenrino.PuzzleState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Codeword from the hub: after a tutorial started from the help screen, the player's moves reach the game. */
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
        // Menu, Help, the help screen's Play button; back ends the tutorial, back again leaves help.
        steps.tap(660, 1218);
        steps.tap(400, 450);
        steps.idle();
        steps.tap(360, 140);
        for (int i = 0; i < 2; i++) {
            steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            steps.idle();
            steps.idle();
        }
        steps.puzzle = (PuzzleState) steps.screen.getGame();
        GridCell cell = steps.openCells().get(0);
        Point2 at = steps.screen.getGridView().cellToPoint(cell);
        steps.tap(at.getX(), at.getY());
        Point2 key = steps.screen.getClueView().keyCenter(cell.getLetterIndex());
        steps.tap(key.getX(), key.getY());
        assertEquals(cell.getLetterIndex(), cell.getUserLetterIndex());
    }
}
