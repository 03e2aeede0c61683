package app.wordsearch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.screen.ScreenHolder;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import wordsearch.WordSearchGame;

/** Word search from the hub: a found word is marked found for the list, and a hint shows where an unfound word starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordSearchHintTest {

    @Test
    public void foundWordIsMarkedAndHintShowsALetterOfAnUnfoundWord() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(activity);
        // The promotion card's X, the Word Search tile, the unlock offer's button (a new player's 100 coins).
        tap(activity, 593, 164);
        tap(activity, 190, 610);
        tap(activity, 360, 660);
        // No to the tutorial prompt of a first visit.
        idle(activity);
        tap(activity, 360, 730);
        gameview.HubSteps.awaitDictionary();
        WordSearchScreen screen = (WordSearchScreen) ScreenHolder.instance.getMainView();
        WordSearchGame game = (WordSearchGame) screen.getGame();

        GridWord found = (GridWord) game.getRemainingWords().get(0);
        GridCell first = found.cells[0], last = found.cells[found.cells.length - 1];
        assertTrue(game.selectByDrag(first.column + .5, first.row + .5, last.column + .5, last.row + .5, 1, 1));
        assertTrue(found.done);
        assertTrue(game.getFoundWords().contains(found));

        // The coin reward's animation takes the input for a while; then the Hint button and "Use hint" in its confirmation.
        for (int i = 0; i < 4; i++) idle(activity);
        tap(activity, 193, 1220);
        tap(activity, 360, 588);
        GridWord hinted = game.getCurrentCell();
        assertFalse(hinted.done);
        assertSame(hinted.cells[0], game.getSelectionStart());
    }

    private static void tap(AppActivity activity, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(activity);
    }

    /** MainScreen drops input within 350 ms of real time after a new view; the engine lays out its views as it draws. */
    private static void idle(AppActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
