package gameview;

import static org.junit.Assert.assertTrue;

import app.puzzle.res.PuzzleStrings;
import java.util.ArrayList;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word blocks: the bar's Check marks a piece put into a wrong slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JigsawCheckTest {

    @Test
    public void checkMarksAPieceInAWrongSlot() throws Exception {
        HubSteps steps = new HubSteps();
        JigsawScreen screen = (JigsawScreen) steps.open(190, 980); // the Word Blocks tile
        JigsawPuzzle game = (JigsawPuzzle) screen.getGame();
        JigsawPiece piece = null;
        // A tray piece put into an empty slot whose home piece has other letters.
        for (JigsawPiece p : new ArrayList<>(game.getTray())) {
            for (JigsawPiece slot : new ArrayList<>(game.getGrid())) {
                if (piece == null && slot.actualX == -1) {
                    game.swapPieces(p, slot, true);
                    if (game.piecesMatch(p)) game.movePiece(p, null, true);
                    else piece = p;
                }
            }
        }
        app.book.CurrencyWallet.getInstance().setBalance(1000); // coins for the check
        screen.refresh();
        screen.handleMenuAction(PuzzleStrings.UNPLACED_LABEL); // the bar's Check while pieces are loose
        HubSteps.idle(); // the confirmation opens
        steps.tapChoice(0); // "Use hint" in the confirmation
        assertTrue(piece.markedAsWrong);
    }
}
