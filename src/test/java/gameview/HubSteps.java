package gameview;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.effect.Point2;
import app.screen.ScreenHolder;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Test steps: starts the app, opens a game from the hub with the new player's coins, taps and drags. */
public class HubSteps {

    public AppActivity activity;

    /** The game at the hub tile x,y, unlocked. */
    public Object open(int tileX, int tileY) throws Exception {
        return open(tileX, tileY, 730);
    }

    /** The same, with the tutorial prompt's answer at y: Yes 642, No 730. */
    public Object open(int tileX, int tileY, int answerY) throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        tap(593, 164); // the promotion card's X
        tap(tileX, tileY);
        tap(360, 660); // unlock it with the new player's coins
        frame();
        tap(360, answerY); // the tutorial prompt of a first visit
        awaitDictionary();
        return ScreenHolder.instance.getMainView();
    }

    /** A new view's first frame starts MainScreen's input pause, which idle waits out; the engine lays out its views as it draws. */
    public void frame() throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Down at from, through via, up at to, at a finger's pace: the app times touches by the real clock. */
    public void drag(Point2 from, Point2 via, Point2 to) throws InterruptedException {
        // A frame drawn while the looper ran may be a new view's first, which starts MainScreen's input pause.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(400);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(20);
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from.x + (via.x - from.x) * i / 5, from.y + (via.y - from.y) * i / 5, 0));
        }
        Thread.sleep(100);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(20);
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + 20 * i, MotionEvent.ACTION_MOVE, via.x + (to.x - via.x) * i / 10, via.y + (to.y - via.y) * i / 10, 0));
        }
        Thread.sleep(50);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, to.x, to.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void tap(float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The dictionary page of a first visit opens once the prompt is answered, and goes back when its dictionary has loaded. */
    public static void awaitDictionary() throws InterruptedException {
        for (int i = 0; i < 25 && app.dictionary.DictionaryManager.getInstance().getCurrentDictionary() == null; i++) {
            idle();
        }
        idle();
    }

    /** Real time passes too: MainScreen drops input within 350 ms of a new view. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on choice i of the open popup (a ChoicePopup: its rows move as its optional rows show). */
    public void tapChoice(int i) throws Exception {
        java.lang.reflect.Field f = app.popup.ChoicePopup.class.getDeclaredField("choiceLabels");
        f.setAccessible(true);
        app.hangman.ui.Component row = ((app.hangman.ui.Component[]) f.get(ScreenHolder.instance.getPopup()))[i];
        tap(row.getX() + row.getWidth() / 2, row.getY() + row.getHeight() / 2);
    }
}
