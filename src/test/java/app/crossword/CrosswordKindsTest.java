/*
 * Opens three hub tiles in turn, going back to the hub between them, and checks one property of
 * each board: the tile at 528,795 gives a narrower board than the one at 528,425, every word of
 * the arrow board points at a clue cell, and the US board's letter cells are symmetric about its
 * centre.
 */
package app.crossword;

import static app.crossword.CrosswordSlots.back;
import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.activity.AppActivity;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The compact, arrow and US crosswords of the hub are each made as their kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordKindsTest {

    @Test
    public void eachKindMakesItsOwnBoard() throws Exception {
        AppActivity a = start();
        int english = open(a, 528, 425).getWidth();
        back(a);
        assertTrue(open(a, 528, 795).getWidth() < english);
        back(a);

        PuzzleGrid arrow = open(a, 528, 610).getBoardData();
        for (GridWord w : arrow.getWords()) {
            assertEquals(GridType.CLUE, arrow.getCell(w.arrowClueX, w.arrowClueY).gridType);
        }
        back(a);

        // A US board's blocks are the same turned half round.
        PuzzleGrid us = open(a, 528, 980).getBoardData();
        int w = us.getWidth(), h = us.getHeight();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Cell x,y is paired with the cell mirrored through the centre; on a 5 by 5 board,
                // 0,1 pairs with 4,3, and the middle cell 2,2 pairs with itself.
                assertEquals(us.getCell(x, y).gridType == GridType.LETTER, us.getCell(w - 1 - x, h - 1 - y).gridType == GridType.LETTER);
            }
        }
    }
}
