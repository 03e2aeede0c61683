package app.puzzle.ui;

import app.advert.AppHost;
import app.crossword.grid.GridCell;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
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
    /** The frame drawn along the view's edges: its colour (none while null) and width. */
    private Color frameColor;
    private int frameWidth;
    private Canvas2 framePaint;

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

    public void setFrameColor(Color color) {
        this.frameColor = color;
    }

    public void setFrameWidth(int width) {
        this.frameWidth = width;
    }

    /** The background, then the frame over the view's edges. */
    @Override
    public void draw(Renderer r) {
        super.draw(r);
        if (this.frameColor == null || this.frameWidth <= 0) {
            return;
        }
        if (this.framePaint == null) {
            this.framePaint = AppHost.instance.createPaint();
            this.framePaint.setPaintStyle(PaintStyle.FILL);
        }
        this.framePaint.setColor(this.frameColor);
        r.drawRect(left, top, width, frameWidth, this.framePaint);
        r.drawRect(left, top + height - frameWidth, width, frameWidth, this.framePaint);
        r.drawRect(left, top, frameWidth, height, this.framePaint);
        r.drawRect(left + width - frameWidth, top, frameWidth, height, this.framePaint);
    }
}
