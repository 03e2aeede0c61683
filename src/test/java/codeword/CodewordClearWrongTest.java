/*
 * Places a wrong letter on one open number and the right letter on another, runs Clear wrong
 * through the screen's menu action, and checks that only the wrong letter is removed, with -1
 * meaning no letter on the cell.
 */
package codeword;

import static org.junit.Assert.assertEquals;

import app.constants.GameStrings;
import app.crossword.grid.GridCell;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Codeword from the hub: Clear wrong takes a wrong letter off its number and keeps a right one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodewordClearWrongTest {
    private final CodewordSteps steps = new CodewordSteps();
    private PuzzleState puzzle;

    @Test
    public void clearWrongRemovesAWrongLetterAndKeepsARightOne() throws Exception {
        steps.open();
        puzzle = steps.puzzle;
        ArrayList<GridCell> open = steps.openCells();
        // rightCell ends as the last open cell whose number differs from the first cell's.
        GridCell wrongCell = open.get(0), rightCell = null;
        for (GridCell c : open)
            if (c.getIndex() != wrongCell.getIndex()) rightCell = c;
        int wrong = 0;
        while (wrong == wrongCell.getLetterIndex() || wrong == rightCell.getLetterIndex() || isGiven(wrong)) wrong++;
        puzzle.selectCell(wrongCell);
        puzzle.selectLetter(wrong);
        puzzle.selectCell(rightCell);
        puzzle.selectLetter(rightCell.getLetterIndex());
        assertEquals(wrong, wrongCell.getUserLetterIndex());

        steps.screen.handleMenuAction(GameStrings.CLEAR_WRONG_LABEL);
        assertEquals(-1, wrongCell.getUserLetterIndex());
        assertEquals(rightCell.getLetterIndex(), rightCell.getUserLetterIndex());
    }

    /**
     * True when a locked entry already holds this letter index, so that letter is not picked as
     * the wrong one.
     */
    private boolean isGiven(int letter) {
        for (LetterTile t : puzzle.getZenriNo().getEntries())
            if (t.isLocked() && t.getLetterIndex() == letter) return true;
        return false;
    }
}
