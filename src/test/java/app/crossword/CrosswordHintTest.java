/*
 * Opens the hub's crossword, selects the next word and asks for one hint on its current cell, then
 * checks the cell's letter, its given mark and the wallet.
 */
package app.crossword;

import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.book.CurrencyWallet;
import app.crossword.grid.GridCell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The crossword's hint, from the hub's crossword slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordHintTest {

    @Test
    public void hintRevealsTheSelectedLetterAndCharges() throws Exception {
        CrosswordGame game = open(start(), 528, 425);
        game.selectNextWord(true);
        GridCell cell = game.getCurrentCell2();
        // Read after open has set the balance and tapped through the unlock, so only the hint's
        // charge lies between this value and the final balance.
        int before = CurrencyWallet.getInstance().getBalance();

        game.revealOneHint();

        assertEquals(cell.getLetterIndex(), cell.getUserLetterIndex());
        assertTrue(cell.isGivenToUser());
        assertEquals(before - game.getRevealWordCost(), CurrencyWallet.getInstance().getBalance());
    }
}
