package app.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.book.CurrencyWallet;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import gameview.HubSteps;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import wordsearch.WordSearchGame;

/** Word search: the tutorial started from the help screen runs to its end, with a text of its own at every step, and leaves the player's finds and coins as they were. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordSearchTutorialTest {

    @Test
    public void theTutorialLeavesOnlyThePlayersFinds() throws Exception {
        HubSteps steps = new HubSteps();
        WordSearchScreen screen = (WordSearchScreen) steps.open(190, 610); // the Word Search tile
        WordSearchGame game = (WordSearchGame) screen.getGame();
        GridWord mine = (GridWord) game.getRemainingWords().get(0);
        GridCell first = mine.cells[0], last = mine.cells[mine.cells.length - 1];
        game.selectByDrag(first.column + .5, first.row + .5, last.column + .5, last.row + .5, 1, 1);
        for (int i = 0; i < 4; i++) idle(steps);
        int coins = CurrencyWallet.getInstance().getBalance();
        // Menu, Help, the help screen's Play button; then taps until the tutorial's last step is done.
        for (int[] at : new int[][] {{660, 1218}, {400, 775}, {360, 140}}) {
            steps.tap(at[0], at[1]);
            idle(steps);
        }
        assertNotNull(screen.getActiveGame());
        java.lang.reflect.Field text = app.puzzle.ui.TutorialBase.class.getDeclaredField("stepText");
        text.setAccessible(true);
        for (int i = 0; i < 30 && screen.getActiveGame() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertFalse(String.valueOf(text.get(screen.getActiveGame())).startsWith("Section"));
            steps.tap(360, 640);
        }
        assertNull(screen.getActiveGame());
        ArrayList found = ((WordSearchGame) screen.getGame()).getFoundWords();
        assertEquals(1, found.size());
        assertEquals(mine.getWord(false), ((GridWord) found.get(0)).getWord(false));
        assertEquals(coins, CurrencyWallet.getInstance().getBalance());
    }

    /** The engine lays out its views as it draws. */
    private static void idle(HubSteps steps) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        steps.frame();
    }
}
