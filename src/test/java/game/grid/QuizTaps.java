package game.grid;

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
import app.screen.ScreenHolder;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Test helper: starts the app and taps through it as a player would, on the 720x1280 screen. */
class QuizTaps {
    final AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();

    /** From the hub, with the coins given here: unlocks the picture quiz and opens the offer of its pack "Colours". */
    QuizTaps openColoursOffer(int coins) throws InterruptedException {
        idle();
        if (ScreenHolder.instance.getPopup() != null) tap(593, 164);   // the promo card's X, at a first start
        CurrencyWallet.getInstance().setBalance(coins);
        tap(190, 1165);     // Picture Quiz tile, then its unlock offer
        tap(360, 660);
        wait(1000);
        tap(66, 245);       // the pack "Colours"
        return this;
    }

    QuizScreen quiz() {
        return (QuizScreen) ((AllAppsScreen) ScreenHolder.instance.getGameView()).getGameView();
    }

    void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void wait(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Lets time pass (MainScreen drops taps within 350 ms of a new view) and draws a frame, which lays the views out. */
    void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
