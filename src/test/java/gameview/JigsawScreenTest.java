package gameview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.effect.Point2;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word blocks opened from the hub: a piece dragged from the tray to its home is placed there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JigsawScreenTest {

    @Test
    public void aPieceDraggedFromTheTrayToItsHomeIsPlaced() throws Exception {
        HubSteps steps = new HubSteps();
        JigsawScreen screen = (JigsawScreen) steps.open(190, 980); // the Word Blocks tile
        JigsawPuzzle game = (JigsawPuzzle) screen.getGame();
        // A drag that ends within the tap radius of where it began is a tap: a piece whose home lies farther.
        JigsawPiece piece;
        int home;
        Point2 from, to;
        int i = 0;
        do {
            piece = game.getTray().get(i++);
            home = game.getPieces().indexOf(piece);
            from = screen.getJigsawSettings().getCellCenter(piece);
            to = screen.getJigsawInfo().cellCenter(game.getGrid().get(home));
        } while (Math.abs(to.x - from.x) < 150 && Math.abs(to.y - from.y) < 150);
        // Sideways out of the tray first: it scrolls up and down.
        steps.drag(from, new Point2(from.x + (from.x < 360 ? 100 : -100), from.y), to);
        assertSame(piece, game.getGrid().get(home));
        assertFalse(game.getTray().contains(piece));
    }
}
