/*
 * Buys the Colours pack, which opens the picture quiz, then taps the game's Shop button. Checks
 * that the pack shop opens and that the shop's Back returns to the same game view object.
 */
package game.grid;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.review.ShopScreen;
import app.screen.ScreenHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The picture quiz's Shop button, in the header of a game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizShopTest {

    @Test
    public void theShopButtonOpensThePackShopThatReturnsToTheGame() throws Exception {
        QuizTaps p = new QuizTaps().openColoursOffer(500);
        p.tap(360, 680);    // Buy, which opens the game
        // The longer wait lets the game view settle before the Shop tap, past the pause in which
        // new views drop taps.
        p.wait(1500);
        // The view is kept so that the check after Back can compare identity, not just type.
        Object game = ScreenHolder.instance.getMainView();
        p.tap(507, 47);     // Shop
        p.wait(800);
        // The message prints the actual main view when the shop did not open.
        assertTrue("the pack shop, not " + ScreenHolder.instance.getMainView(), ScreenHolder.instance.getMainView() instanceof ShopScreen);
        p.tap(63, 60);      // the shop's Back
        assertSame(game, ScreenHolder.instance.getMainView());
    }
}
