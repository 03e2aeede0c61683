package codeword;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import app.advert.StringIds;
import app.book.CurrencyWallet;
import app.crossword.grid.GridCell;
import app.screen.ScreenHolder;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Codeword from the hub: a hinted letter, then a revealed board, are still given when the game is left and opened again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodewordResumeTest {
    private final CodewordSteps steps = new CodewordSteps();

    @Test
    public void hintedLetterSurvivesLeavingAndReopening() throws Exception {
        steps.open();
        CurrencyWallet.getInstance().setBalance(50);
        GridCell cell = steps.openCells().get(0);
        steps.puzzle.selectCell(cell);
        steps.idle();
        // The Submit button, then "Use hint" in its confirmation.
        steps.tap(210, 1220);
        steps.tap(360, 588);
        assertTrue(cell.isGivenToUser());

        PuzzleState resumed = reopen();
        GridCell again = resumed.getBoardData().getColumns()[cell.column].cells[cell.row];
        assertTrue(again.isGivenToUser());
        assertTrue(resumed.getZenriNo().getEntries()[again.getIndex()].isLocked());

        // Reveal gives every number, those no cell shows too; all stay given on return.
        ((CodewordScreen) ScreenHolder.instance.getMainView()).handleMenuAction(StringIds.REVEAL_LABEL);
        for (LetterTile tile : reopen().getZenriNo().getEntries())
            assertTrue(tile.isLocked());
    }

    /** Back closes what popup lies over the game, then the game; then the Codeword tile again. */
    private PuzzleState reopen() throws Exception {
        for (int i = 0; i < 3 && ScreenHolder.instance.getMainView() instanceof CodewordScreen; i++) {
            long t = SystemClock.uptimeMillis();
            steps.activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            steps.activity.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            steps.idle();
        }
        steps.idle();
        steps.tap(190, 795);
        return (PuzzleState) ((CodewordScreen) ScreenHolder.instance.getMainView()).getGame();
    }
}
