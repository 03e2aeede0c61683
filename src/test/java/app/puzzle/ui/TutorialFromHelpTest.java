package app.puzzle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.puzzle2.PuzzleScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word puzzle from the hub: No to the prompt of a first visit is counted; the Play button of its help screen starts its tutorial, and a tap goes on to the second step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialFromHelpTest {
    private AppActivity activity;

    @Test
    public void helpPlayStartsTheTutorialAndATapGoesOn() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(0);
        // The promotion card's X, the Word Puzzle tile, the unlock offer's button, No to the tutorial prompt.
        tap(593, 164);
        tap(190, 240);
        tap(360, 660);
        tap(360, 730);
        assertEquals(1, ((GameSettings) ScreenHolder.instance.getGameScreen()).getTutorialRefusals());
        gameview.HubSteps.awaitDictionary();
        idle(0);
        assertTrue(ScreenHolder.instance.getMainView() instanceof PuzzleScreen);
        PuzzleScreen game = (PuzzleScreen) ScreenHolder.instance.getMainView();
        // Menu, Help, then the help screen's Play button.
        tap(660, 1218);
        tap(400, 340);
        tap(360, 140);
        assertEquals(game, ScreenHolder.instance.getMainView());
        TutorialBase tutorial = (TutorialBase) game.getActiveGame();
        assertEquals(tutorial.welcomeStep, tutorial.step);
        idle(5000);
        tap(360, 640);
        assertEquals(tutorial.welcomeStep + 1, tutorial.step);
    }

    private void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** MainScreen drops input within 350 ms of real time after a new view; the engine lays out its views as it draws. */
    private void idle(long clockMs) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + clockMs));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
