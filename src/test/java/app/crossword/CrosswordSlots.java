package app.crossword;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.book.CurrencyWallet;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Starts the app (once per test class: its state lives in statics) and opens crossword slots from the hub. */
class CrosswordSlots {

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps after a frame is drawn: the screen lays its views out as it draws. */
    static void tap(AppActivity a, float x, float y) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // MainScreen takes no input for a while after the first frame of a new view.
        idle();
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void back(AppActivity a) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Gives coins for the unlock and opens the hub's tile at x,y; returns its game once it has a board. */
    static CrosswordGame open(AppActivity a, float x, float y) throws InterruptedException {
        CurrencyWallet.getInstance().setBalance(1000);
        tap(a, x, y);
        tap(a, 360, 660);
        for (int i = 0; i < 20; i++) {
            CrosswordGame game = (CrosswordGame) ((BaseGameView) ScreenHolder.instance.getMainView()).getGame();
            if (game != null && game.getBoardData() != null) {
                return game;
            }
            idle();
        }
        throw new AssertionError("no board");
    }

    /** Starts the app and closes the promo card over the hub. */
    static AppActivity start() throws InterruptedException {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        tap(a, 593, 164);
        return a;
    }
}
