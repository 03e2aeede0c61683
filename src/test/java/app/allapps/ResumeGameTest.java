/*
 * Two Robolectric tests of the crossword behind hub game id 7. The first types two letters, leaves
 * the game with Back and reopens its tile, then checks the first word still holds those entries
 * and nothing more. The second checks that a half-filled board is neither done nor paid, and that
 * a board filled with every right letter finishes on the game's tick, shows a popup and pays coins
 * once. Both build the activity, reach the hub through ScreenHolder.instance, and step the main
 * looper and real time with idle after each action.
 */
package app.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import app.activity.AppActivity;
import app.crossword.CrosswordGame;
import app.book.CurrencyWallet;
import app.book.CurrencyWallet;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.screen.ScreenHolder;
import app.settings.Settings;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** A grid game left through Back and opened again from its hub tile goes on with the player's entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResumeGameTest {

    @Before
    public void mountStorage() {
        // Like a phone's, the shared storage where games are saved is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void crosswordLeftAndOpenedAgainFromTheHubKeepsItsLetters() throws Exception {
        // Both flags are set before the activity is built, so the hub and game created during
        // setup already see them.
        Settings.gamesLocked = false;
        Settings.adsEnabled = false;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        AllAppsScreen hub = (AllAppsScreen) ScreenHolder.instance.getGameView();
        // The slot index is kept so the very same tile can be selected again after leaving the
        // game.
        int slot = hub.slotIndexOf(7);
        hub.selectGame(slot);
        idle();
        if (hub.getGameView().getGame().isNew()) {
            // The last board was solved (another test's): New game gives a fresh one.
            hub.getGameView().newGame();
            idle();
        }
        CrosswordGame game = (CrosswordGame) hub.getGameView().getGame();
        // Only the first two cells get letters, each the cell's correct one, and the third stays
        // blank. The reopened board can then show whether entries were restored rather than a
        // solved or empty word.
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
        // Matching column and row first shows the reopened board's first word is the same word, so
        // the letter checks compare like with like; -1 marks an empty cell.
        assertEquals(word.cells[0].column, again.cells[0].column);
        assertEquals(word.cells[0].row, again.cells[0].row);
        assertEquals(word.cells[0].getLetterIndex(), again.cells[0].getUserLetterIndex());
        assertEquals(word.cells[1].getLetterIndex(), again.cells[1].getUserLetterIndex());
        assertEquals(-1, again.cells[2].getUserLetterIndex());
        assertFalse(resumed.isDone());
    }

    @Test
    public void aHalfDoneCrosswordIsNotDoneAndASolvedOneShowsItsResultOnce() throws Exception {
        Settings.gamesLocked = false;
        Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        AllAppsScreen hub = (AllAppsScreen) ScreenHolder.instance.getGameView();
        hub.selectGame(hub.slotIndexOf(7));
        idle();
        CrosswordGame game = (CrosswordGame) hub.getGameView().getGame();
        CurrencyWallet wallet = CurrencyWallet.getInstance();
        // The balance before any play, the baseline for spotting the completion bonus.
        int coins = wallet.getBalance();

        // Two letters typed, then the one-second tick runs a few times: no result, no bonus.
        GridWord first = game.getBoardData().getWords().get(0);
        game.selectWord(first);
        game.enterLetter(first.cells[0].getActualLetter(), true);
        game.enterLetter(first.cells[1].getActualLetter(), true);
        // Each idle moves the looper 800 ms, so two of them span more than the one-second tick.
        idle();
        idle();
        assertFalse(game.isDone());
        assertFalse(game.isNew());
        assertEquals(coins, wallet.getBalance());

        // Every cell filled with its right letter: the tick finishes the game once.
        for (GridWord word : game.getBoardData().getWords()) {
            // The word is selected again before every letter, and firstEmpty is asked again after
            // each entry, so the loop only stops once no cell of that word is at -1.
            for (GridCell empty = firstEmpty(word); empty != null; empty = firstEmpty(word)) {
                game.selectWord(word);
                game.enterLetter(empty.getActualLetter(), true);
            }
        }
        // isDone holds as soon as the last letter is in; isNew and the popup need the idles after
        // it, when the tick finishes the game.
        assertTrue(game.isDone());
        idle();
        idle();
        assertTrue(game.isNew());
        assertTrue(ScreenHolder.instance.getPopup() != null);
        int paid = wallet.getBalance();
        assertTrue(paid > coins);
        // One more idle runs further ticks, and the unchanged balance shows the bonus was paid
        // only once.
        idle();
        assertEquals(paid, wallet.getBalance());
    }

    private static GridCell firstEmpty(GridWord word) {
        for (GridCell cell : word.cells) {
            if (cell.getUserLetterIndex() == -1) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Down and up share one down time 50 ms apart, as a real key press would.
     */
    private static void back(AppActivity activity) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        idle();
    }

    /**
     * The looper time before and after the real sleep lets both posted work and checks that use
     * real time move on.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
