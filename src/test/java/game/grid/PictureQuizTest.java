package game.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.allapps.AllAppsScreen;
import app.book.CurrencyWallet;
import app.book.ItemProgress;
import app.screen.ScreenHolder;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The picture quiz (game 31) from the hub, as a player taps through it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureQuizTest {

    @Test
    public void aPackBoughtWithCoinsOpensItsLevel() throws Exception {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(a);
        if (ScreenHolder.instance.getPopup() != null) tap(a, 593, 164);   // the promo card's X, at a first start
        CurrencyWallet.getInstance().setBalance(500);
        tap(a, 190, 1165);  // Picture Quiz tile, then its unlock offer
        tap(a, 360, 614);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle(a);
        int before = CurrencyWallet.getInstance().getBalance();
        assertEquals("the first opening leaves the hub's coins as they are", 400, before);
        tap(a, 66, 245);    // the pack "Colours", then Buy (-40 Coins)
        tap(a, 360, 680);
        assertEquals(before - 40, CurrencyWallet.getInstance().getBalance());
        ItemProgress level = ((AllAppsScreen) ScreenHolder.instance.getGameView()).getGameView().getGame();
        assertNotNull("the built-in pack's level is loaded at once", level);
        assertTrue(level.getCard().isPurchased());
    }

    /** Lets time pass (MainScreen drops taps within 350 ms of a new view) and draws a frame, which lays the views out. */
    private static void idle(AppActivity a) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(AppActivity a, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(a);
    }
}
