/*
 * Opens Word Blocks from the hub through HubSteps, which declines the tutorial prompt by default,
 * and runs the menu's Answer action. Then checks that the tray is empty, that the game is done,
 * and that every cell of each horizontal word on the board reads valid.
 */
package gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.advert.StringIds;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import jigsaw.JigsawPuzzle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Word blocks: Answer fills the board and leaves the game done, and its across words read valid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JigsawAnswerTest {

    @Test
    public void answerFillsTheBoardAndItsAcrossWordsReadValid() throws Exception {
        JigsawScreen screen = (JigsawScreen) new HubSteps().open(190, 980); // the Word Blocks tile
        JigsawPuzzle game = (JigsawPuzzle) screen.getGame();
        // The action is called directly on the screen rather than tapped, so no menu coordinates
        // are involved.
        screen.handleMenuAction(StringIds.ANSWER_LABEL);
        assertEquals(0, game.getTray().size());
        assertTrue(game.isDone());
        int across = 0;
        for (GridWord w : game.getBoardData().getWords()) {
            // Vertical words are skipped, so only across words are checked.
            if (w.orientation != Orientation.HORIZONTAL) continue;
            across++;
            for (GridCell c : w.cells) {
                // getWord(false) names the word, so a failure shows which across word held an
                // invalid cell.
                assertTrue(w.getWord(false) + " reads valid", c.isValid());
            }
        }
        // Without this count, a board with no across words would check nothing and still pass.
        assertTrue(across > 0);
    }
}
