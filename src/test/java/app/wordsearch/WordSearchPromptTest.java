package app.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import gameview.HubSteps;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import wordsearch.WordSearchGame;

/** Word search: after Yes to the first visit's prompt and its tutorial, the words the player finds are kept when the game is left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordSearchPromptTest {

    @Test
    public void wordsFoundAfterThePromptsTutorialAreKept() throws Exception {
        HubSteps steps = new HubSteps();
        WordSearchScreen screen = (WordSearchScreen) steps.open(190, 610, 642); // Yes to the prompt
        for (int i = 0; i < 30 && screen.getActiveGame() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            steps.tap(360, 640);
        }
        WordSearchGame game = (WordSearchGame) screen.getGame();
        for (int i = 0; i < 2; i++) {
            GridWord word = (GridWord) game.getRemainingWords().get(0);
            GridCell first = word.cells[0], last = word.cells[word.cells.length - 1];
            game.selectByDrag(first.column + .5, first.row + .5, last.column + .5, last.row + .5, 1, 1);
        }
        // Back to the hub, and its Word Search tile again.
        steps.tap(50, 1218);
        steps.frame();
        steps.tap(190, 610);
        steps.frame();
        assertEquals(2, ((WordSearchGame) screen.getGame()).getFoundWords().size());
    }
}
