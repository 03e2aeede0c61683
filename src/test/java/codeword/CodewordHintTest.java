package codeword;

import static org.junit.Assert.assertEquals;

import app.book.CurrencyWallet;
import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.zenrino.PuzzleState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Codeword from the hub: the Submit hint gives one number's letter in all its cells at the hint's price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodewordHintTest {
    private final CodewordSteps steps = new CodewordSteps();

    @Test
    public void hintRevealsItsNumberInEveryCellAndSpendsCoins() throws Exception {
        steps.open();
        PuzzleState puzzle = steps.puzzle;
        CurrencyWallet.getInstance().setBalance(50);
        GridCell cell = steps.openCells().get(0);
        puzzle.selectCell(cell);
        steps.idle();
        // The Submit button, then "Use hint" in its confirmation (price: getHintLimit, 10).
        steps.tap(210, 1220);
        steps.tap(360, 588);
        for (CellRow row : puzzle.getBoardData().getColumns())
            for (GridCell c : row.cells)
                if (c.gridType == GridType.LETTER && c.getIndex() == cell.getIndex())
                    assertEquals(c.getLetterIndex(), c.getUserLetterIndex());
        assertEquals(40, CurrencyWallet.getInstance().getBalance());
    }
}
