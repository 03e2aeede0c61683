package app.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import app.crossword.grid.GridWord;
import app.puzzle.PuzzleGame;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import gameview.HubSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Word puzzle: a started game left for a new one is listed in Load game, and loads again from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedGamesTest {

    @Test
    public void aSavedGameIsListedAndLoads() throws Exception {
        // Like a phone's, the shared storage where games are saved is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HubSteps steps = new HubSteps();
        BaseGameView view = (BaseGameView) steps.open(190, 240); // the Word Puzzle tile
        PuzzleGame game = (PuzzleGame) view.getGame();
        int id = game.getLevelValue();
        GridWord word = game.getBoardData().getWords().get(0);
        assertTrue(game.tryPlaceWord(word, word, true));
        HubSteps.idle();
        view.newGame();
        HubSteps.idle();
        steps.tap(360, 690); // New game, in the confirmation
        assertNotSame(game, view.getGame());

        view.showSavedGames(false, null, view);
        // The list's first frame starts the input pause of a new view.
        View root = steps.activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        HubSteps.idle();
        steps.tap(360, 215); // the first row: the game left
        steps.tap(80, 1190); // Load game, the toolbar's first button
        assertSame(view, ScreenHolder.instance.getMainView());
        assertEquals(id, view.getGame().getLevelValue());
        assertTrue(((PuzzleGame) view.getGame()).getBoardData().getWords().get(0).getWord(false).equals(word.getWord(false)));
    }
}
