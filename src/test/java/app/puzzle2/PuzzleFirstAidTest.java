package app.puzzle2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.book.CurrencyWallet;
import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import app.strings.CommonStrings;
import gameview.HubSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word puzzle: with a wrong word placed, the bar shows First aid, and First aid marks the word wrong. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleFirstAidTest {

    @Test
    public void firstAidMarksAWrongWord() throws Exception {
        HubSteps steps = new HubSteps();
        PuzzleScreen screen = (PuzzleScreen) steps.open(190, 240); // the Word Puzzle tile
        PuzzleGame game = (PuzzleGame) screen.getGame();
        GridWord wrong = null;
        // A listed word put into another slot of its length, where it fits the given letters.
        for (GridWord w : game.getBoardData().getWords()) {
            for (GridWord slot : game.getBoardData().getWords()) {
                if (wrong == null && slot != w && !w.getWord(false).equals(slot.getWord(false))
                        && game.tryPlaceWord(w, slot, true)) {
                    wrong = w;
                }
            }
        }
        assertNotNull(wrong);
        CurrencyWallet.getInstance().setBalance(1000); // coins for the check
        screen.handleMenuAction(CommonStrings.FIRST_AID); // the bar's First aid while a placed word is unchecked
        HubSteps.idle(); // the confirmation opens
        steps.tapChoice(0); // "Use hint" in the confirmation
        assertTrue(wrong.markedAsWrong);
    }
}
