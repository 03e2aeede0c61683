package game.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.book.CurrencyWallet;
import app.book.GameSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A level of the picture quiz: the right choice earns coins and counts, a wrong one costs coins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizAnswerTest {

    @Test
    public void aRightAndAWrongChoice() throws Exception {
        QuizTaps p = new QuizTaps().openColoursOffer(500);
        p.tap(360, 680);    // Buy: the level opens with the red picture and four colours to choose from
        p.wait(1000);
        GameSession level = (GameSession) p.quiz().getGame();
        int coins = CurrencyWallet.getInstance().getBalance();
        p.tap(450, 1050);   // "Red"
        p.wait(3000);
        assertEquals(1, level.getCorrectCount());
        assertEquals("a right answer earns a coin", coins + 1, CurrencyWallet.getInstance().getBalance());
        assertEquals("the level goes on to its next question (blue)", 1, level.getState().getPosition());
        coins = CurrencyWallet.getInstance().getBalance();
        p.tap(450, 1050);   // "Red" again
        p.wait(3000);
        assertTrue("a wrong choice costs coins", CurrencyWallet.getInstance().getBalance() < coins);
    }
}
