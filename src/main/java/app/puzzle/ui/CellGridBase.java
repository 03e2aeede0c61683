package app.puzzle.ui;

import app.crossword.grid.GridCell;
import app.effect.Point2;
import app.hangman.ui.Component;

/**
 * Base component that holds cell layout
 *
 */
public abstract class CellGridBase extends Component {
    protected int marginLeft;
    protected int marginTop;
    protected int cellWidth;
    protected int cellHeight;
    protected int extraLeft;
    protected int extraTop;

    /**
     * Create a cell-display area.
     *
     * @param parent the parent
     */
    public CellGridBase(Component parent) {
        super(parent);
    }

    /**
     * Converts the specified cell to a central point.
     *
     * @param cellRef the cell
     * @return the point
     */
    public Point2 cellToPoint(GridCell cellRef) {
        // Returns the cell's centre. Example: margin 10, 40 by 40 cells, column 2, row 1. x is 10
        // + 80 + 20 = 110 and y is 10 + 40 + 20 = 70.
        int x = this.marginLeft + cellRef.column * this.cellWidth;
        int y = this.marginTop + cellRef.row * this.cellHeight;
        return new Point2(x + this.cellWidth / 2, y + this.cellHeight / 2);
    }
}
