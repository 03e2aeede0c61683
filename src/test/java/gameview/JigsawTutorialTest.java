/*
 * Opens Word Blocks with Yes to the tutorial prompt and checks that the tutorial plays on the
 * screen's own puzzle model. It then leaves the tutorial, drags one tray piece to its home,
 * reopens the tutorial through Menu and Help, and leaves it again. Finally it checks that the
 * placed piece is still at home.
 */
package gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import app.effect.Point2;
import app.puzzle.ui.TutorialBase;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word blocks' tutorial: Yes to a first visit's prompt starts it on the board that comes; the player's game comes back after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JigsawTutorialTest {

    @Test
    public void theTutorialPlaysOnTheBoardAndThePlayersPiecesComeBack() throws Exception {
        HubSteps steps = new HubSteps();
        // 642 is the prompt's Yes row, as listed in HubSteps.open.
        JigsawScreen screen = (JigsawScreen) steps.open(190, 980, 642); // Yes to the prompt
        HubSteps.idle();
        // The tutorial's model is the same object as the screen's game, so the tutorial runs on
        // that board.
        assertSame(screen.getGame(), ((TutorialBase) screen.getActiveGame()).getModel());
        back(steps);
        // One drawn frame lays the views out before the drag reads cell centres.
        steps.frame();
        JigsawPuzzle game = (JigsawPuzzle) screen.getGame();
        JigsawPiece piece = game.getTray().get(0);
        int home = game.getPieces().indexOf(piece);
        Point2 from = screen.getJigsawSettings().getCellCenter(piece);
        // The drag first moves 100 px sideways, toward the middle of the 720 px screen, so the
        // tray does not take it as a scroll.
        steps.drag(from, new Point2(from.x + (from.x < 360 ? 100 : -100), from.y), screen.getJigsawInfo().cellCenter(game.getGrid().get(home)));
        // Menu, Help, the help screen's Play; back leaves the tutorial.
        steps.tap(660, 1218);
        steps.tap(400, 235);
        steps.frame();
        steps.tap(360, 140);
        back(steps);
        // The slot at home still holds the piece whose index is home, so the tutorial left the
        // player's placement in place.
        assertEquals(home, ((JigsawPuzzle) screen.getGame()).getGrid().get(home).index);
    }

    /**
     * Sends a Back key down/up pair, then idles so the screen change settles before the next step.
     */
    private void back(HubSteps steps) throws Exception {
        steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        steps.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        HubSteps.idle();
    }
}
