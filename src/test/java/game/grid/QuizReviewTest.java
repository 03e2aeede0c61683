package game.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.book.GameSession;
import app.review.LicenseDialog;
import app.review.ReviewAnswersScreen;
import app.screen.ScreenHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A level played to its end, then its answers reviewed: the single-answer view and a picture's licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizReviewTest {

    @Test
    public void reviewAnswersAfterTheLevel() throws Exception {
        QuizTaps p = new QuizTaps().openColoursOffer(500);
        p.tap(360, 680);    // Buy: the level opens at its first picture (red)
        p.wait(1000);
        GameSession level = (GameSession) p.quiz().getGame();
        p.tap(450, 1050);   // "Red": right, the blue picture follows
        p.wait(4000);
        p.tap(450, 1050);   // "Red": wrong
        p.wait(2000);
        p.tap(90, 1050);    // "Blue"
        p.wait(4000);
        p.tap(265, 1050);   // "Green": the level's end
        p.wait(6000);
        assertEquals(3, level.getCorrectCount());
        assertTrue("the victory overlay", ScreenHolder.instance.getPopup() != null);
        p.tap(157, 208);    // the overlay's Back opens review answers
        p.wait(1000);
        ReviewAnswersScreen review = (ReviewAnswersScreen) ScreenHolder.instance.getMainView();
        p.tap(187, 345);    // the blue picture's row
        p.wait(1000);
        assertSame("the single-answer view", review.getHintDialog(), ScreenHolder.instance.getMainView());
        p.tap(685, 880);    // the picture's licence mark
        assertTrue(ScreenHolder.instance.getPopup() instanceof LicenseDialog);
    }
}
