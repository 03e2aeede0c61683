/*
 * Fills the first word of an 11 by 11 crossword, leaves it, reopens the tile with 13 by 13 chosen,
 * then loads the saved 11 by 11 game from the Load game list. The loaded board must keep its width
 * and a typed letter, and the hub tile must give it back afterwards rather than a new 13 by 13
 * board.
 */
package app.crossword;

import static app.crossword.CrosswordSlots.back;
import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static app.crossword.CrosswordSlots.tap;
import static org.junit.Assert.assertEquals;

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

/** A crossword saved at one size loads, with its letters, while another size is chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordSizeLoadTest {

    @Test
    public void anElevenBoardLoadsWhileThirteenIsChosen() throws Exception {
        // Games are saved to shared storage, so it is marked mounted before the first save for
        // Load game to find it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity a = start();
        CrosswordGame game = open(a, 528, 425);
        GridWord word = game.getBoardData().getWords().get(0);
        game.selectWord(word);
        for (int i = 0; i < word.cells.length; i++) {
            // Entering each cell's actual letter makes every user letter of the word equal its
            // answer; only the first cell is checked after loading.
            game.enterLetter(word.cells[i].getActualLetter(), true);
        }
        back(a);
        tap(a, 528, 425); // the Crossword tile again
        tap(a, 360, 155); // the size list
        tap(a, 360, 425); // Size:2 13x13
        BaseGameView view = (BaseGameView) ScreenHolder.instance.getMainView();
        assertEquals(13, ((CrosswordGame) view.getGame()).getWidth());

        view.showSavedGames(false, null, view);
        tap(a, 360, 215); // the first row: the 11x11 game
        tap(a, 80, 1190); // Load game
        game = (CrosswordGame) view.getGame();
        assertEquals(11, game.getWidth());
        GridWord again = game.getBoardData().getWords().get(0);
        assertEquals(word.cells[0].getLetterIndex(), again.cells[0].getUserLetterIndex());

        back(a);
        tap(a, 528, 425); // still there from the hub
        assertEquals(11, ((CrosswordGame) view.getGame()).getWidth());
    }
}
