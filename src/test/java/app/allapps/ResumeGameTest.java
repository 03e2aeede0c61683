package app.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import app.activity.AppActivity;
import app.crossword.CrosswordGame;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.screen.ScreenHolder;
import app.settings.Settings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A grid game left through Back and opened again from its hub tile goes on with the player's entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResumeGameTest {

    @Test
    public void crosswordLeftAndOpenedAgainFromTheHubKeepsItsLetters() throws Exception {
        Settings.gamesLocked = false;
        Settings.adsEnabled = false;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        AllAppsScreen hub = (AllAppsScreen) ScreenHolder.instance.getGameView();
        int slot = hub.slotIndexOf(7);
        hub.selectGame(slot);
        idle();
        CrosswordGame game = (CrosswordGame) hub.getGameView().getGame();
        GridWord word = game.getBoardData().getWords().get(0);
        game.selectWord(word);
        game.enterLetter(word.cells[0].getActualLetter(), true);
        game.enterLetter(word.cells[1].getActualLetter(), true);
        idle();

        assertSame(hub.getGameView(), ScreenHolder.instance.getMainView());
        // Back closes what popup the start put over the game (a daily bonus, a tip), then the game.
        for (int i = 0; i < 3 && hub != ScreenHolder.instance.getMainView(); i++) {
            back(activity);
        }
        assertSame(hub, ScreenHolder.instance.getMainView());
        hub.selectGame(slot);
        idle();

        CrosswordGame resumed = (CrosswordGame) hub.getGameView().getGame();
        GridWord again = resumed.getBoardData().getWords().get(0);
        assertEquals(word.cells[0].column, again.cells[0].column);
        assertEquals(word.cells[0].row, again.cells[0].row);
        assertEquals(word.cells[0].getLetterIndex(), again.cells[0].getUserLetterIndex());
        assertEquals(word.cells[1].getLetterIndex(), again.cells[1].getUserLetterIndex());
        assertEquals(-1, again.cells[2].getUserLetterIndex());
        assertFalse(resumed.isDone());
    }

    private static void back(AppActivity activity) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        idle();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
