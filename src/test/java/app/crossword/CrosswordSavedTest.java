package app.crossword;

import static app.crossword.CrosswordSlots.back;
import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static app.crossword.CrosswordSlots.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Environment;
import app.activity.AppActivity;
import app.crossword.grid.GridWord;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** A crossword's typed letters come back: resumed from its hub tile, and loaded from Load game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordSavedTest {

    /** Types the first word's letters; returns the word. */
    private static GridWord typeFirstWord(CrosswordGame game) {
        GridWord word = game.getBoardData().getWords().get(0);
        game.selectWord(word);
        for (int i = 0; i < word.cells.length; i++) {
            game.enterLetter(word.cells[i].getActualLetter(), true);
        }
        return word;
    }

    private static void assertTyped(GridWord word, CrosswordGame game) {
        GridWord again = game.getBoardData().getWords().get(0);
        assertEquals(word.cells[0].column, again.cells[0].column);
        assertEquals(word.cells[0].row, again.cells[0].row);
        for (int i = 0; i < word.cells.length; i++) {
            assertEquals(word.cells[i].getLetterIndex(), again.cells[i].getUserLetterIndex());
        }
    }

    @Test
    public void anArrowCrosswordResumesWithItsTypedWordAndLeftForANewOneLoadsFromLoadGame() throws Exception {
        // Like a phone's, the shared storage where games are saved is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity a = start();
        GridWord word = typeFirstWord(open(a, 528, 610));
        back(a);
        tap(a, 528, 610); // the Arrow tile again
        BaseGameView view = (BaseGameView) ScreenHolder.instance.getMainView();
        assertTyped(word, (CrosswordGame) view.getGame());

        view.newGame();
        CrosswordSlots.idle();
        tap(a, 360, 690); // New game, in the confirmation
        view.showSavedGames(false, null, view);
        tap(a, 360, 215); // the first row: the game left
        tap(a, 80, 1190); // Load game
        assertSame(view, ScreenHolder.instance.getMainView());
        assertTyped(word, (CrosswordGame) view.getGame());
    }
}
