/*
 * Places two crossing words on a 5 by 5 grid through addWord and checks that both refer to one
 * shared cell, which keeps the letter of the word added first. The helper below sets text, length,
 * start and orientation; each word's cells array is read only after addWord.
 */
package app.crossword.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.lang.LanguageManager;

import java.util.ArrayList;

import org.junit.Test;

/** Words placed into a crossword grid through PuzzleGrid.addWord share the cell where they cross. */
public class PuzzleGridPlacementTest {

    private static GridWord word(PuzzleGrid grid, String text, int x, int y, Orientation orientation) {
        GridWord w = new GridWord(grid);
        w.setWord(text);
        w.length = text.length();
        w.startX = x;
        w.startY = y;
        w.orientation = orientation;
        return w;
    }

    @Test
    public void crossingWordsShareTheCellAndKeepTheFirstLetter() {
        PuzzleGrid grid = new PuzzleGrid(null, LanguageManager.getInstance().findSpec("en"), 5, 5, PuzzleType.CROSSWORD);
        // 'cat' from 1,2 across covers 1,2 to 3,2, and 'own' from 2,1 down covers 2,1 to 2,3, so
        // both have index 1 at cell 2,2.
        GridWord across = word(grid, "cat", 1, 2, Orientation.HORIZONTAL);
        // "own" crosses "cat" at its second letter, where it wants 'w' instead of 'a'.
        GridWord down = word(grid, "own", 2, 1, Orientation.VERTICAL);
        grid.addWord(across);
        grid.addWord(down);

        GridCell crossing = grid.getCell(2, 2);
        assertSame(crossing, across.cells[1]);
        assertSame(crossing, down.cells[1]);
        assertSame(across, crossing.getHorizontalWord());
        assertSame(down, crossing.getVerticalWord());
        assertEquals('a', crossing.getActualLetter());
        assertEquals('o', grid.getCell(2, 1).getActualLetter());
        assertEquals('n', grid.getCell(2, 3).getActualLetter());

        ArrayList connected = new ArrayList();
        grid.collectConnected(connected, across);
        // Both placed words end up in the list collected from 'across'.
        assertEquals(2, connected.size());
    }
}
