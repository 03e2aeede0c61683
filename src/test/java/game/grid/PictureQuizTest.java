/*
 * Starts the app through QuizTaps, goes from the hub to the picture quiz's Colours pack offer with
 * 500 coins, buys the pack, and checks the wallet and the level that the buy loads.
 */
package game.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.book.CurrencyWallet;
import app.book.ItemProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The picture quiz (game 31) from the hub: a pack bought with coins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureQuizTest {

    @Test
    public void aPackBoughtWithCoinsOpensItsLevel() throws Exception {
        QuizTaps p = new QuizTaps().openColoursOffer(500);
        // openColoursOffer sets 500 coins, so 400 here means 100 went on the way to the offer, and
        // opening the offer itself charges nothing.
        assertEquals("the first opening leaves the hub's coins as they are", 400, CurrencyWallet.getInstance().getBalance());
        p.tap(360, 680);    // Buy (-40 Coins)
        // The buy takes 40 coins: 400 - 40 = 360.
        assertEquals(360, CurrencyWallet.getInstance().getBalance());
        // A null from getGame would mean the buy did not load the pack's level.
        ItemProgress level = p.quiz().getGame();
        assertNotNull("the built-in pack's level is loaded at once", level);
        // A purchased card ties the loaded level to the bought pack.
        assertTrue(level.getCard().isPurchased());
    }
}
