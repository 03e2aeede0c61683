package app.puzzle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import app.puzzle2.PuzzleScreen;
import gameview.HubSteps;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word puzzle: the tutorial started from the help screen runs to its end and leaves the player's game as it was. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialKeepsGameTest {

    @Test
    public void thePlayersGameComesBackAsItWas() throws Exception {
        HubSteps steps = new HubSteps();
        PuzzleScreen screen = (PuzzleScreen) steps.open(190, 240); // the Word Puzzle tile
        idle(steps);
        ArrayList<GridWord> words = ((PuzzleGame) screen.getGame()).getBoardData().getWords();
        int mine = words.size() - 1;
        ((PuzzleGame) screen.getGame()).tryPlaceWord(words.get(mine), words.get(mine), true); // the player's word
        // Menu, Help, the help screen's Play button; then taps until the tutorial's last step is done.
        for (int[] at : new int[][] {{660, 1218}, {400, 340}, {360, 140}}) {
            steps.tap(at[0], at[1]);
            idle(steps);
        }
        assertNotNull(screen.getActiveGame());
        for (int i = 0; i < 30 && screen.getActiveGame() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            steps.tap(360, 640);
        }
        assertNull(screen.getActiveGame());
        words = ((PuzzleGame) screen.getGame()).getBoardData().getWords();
        for (int i = 0; i < words.size(); i++) {
            assertEquals(words.get(i).getWord(false), i == mine, words.get(i).placedAt != null);
        }
    }

    /** The engine lays out its views as it draws. */
    private static void idle(HubSteps steps) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        steps.frame();
    }
}
