package gameview;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.lang.LanguageManager;
import app.screen.ScreenHolder;
import jigsaw.JigsawGame;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import app.settings.Settings;

import java.util.ArrayList;

/**
 * Each piece covers blockSize by blockSize letter cells; the view draws pieces, handles selection,
 * and swaps pieces by tap or drag.
 */
public class CrosswordView extends Component {

    /**
     * The puzzle board whose pieces this view renders.
     */
    private JigsawPuzzle board;

    /**
     * A listener which will receive notifications of events affecting a board view
     */
    private BoardView listener;


    private boolean autoAdvance;
    private boolean multiSelect;

    /**
     * The piece which a dragged piece is currently hovering over
     */
    private JigsawPiece hoverCell;

    // individual cell x and y size
    private int cellWidth;
    private int cellHeight;

    // boolean flag indicating whether we're in a drag operation or not
    private boolean dragging;

    // where to draw the grid on the window
    private int gridOriginX;
    private int gridOriginY;

    // various instance objects
    private Canvas2 fillPaint;
    private Canvas2 strokePaint;
    private Canvas2 textPaint;

    // how much to offset letter text to ensure centring
    private int letterOffsetX;
    private int letterOffsetY;

    // width and height of a single game tile on-screen
    private int cellPixelSize;

    private int boardWidth;
    private int dragOffsetX;
    private int dragOffsetY;
    private int rows;
    private int boardHeight;
    private int blockSize;
    private int strokeWidth;
    private int columns;

    public CrosswordView(Component parent) {
        super(parent);

        // set the colours for the board
        JigsawImages.frameImage = AppHost.instance.createRect(255, 64, 64, 255);
        JigsawImages.cornerImage = AppHost.instance.createRect(255, 128, 128, 128);
        JigsawImages.edgeImage = AppHost.instance.createRect(96, 0, 0, 0);
        JigsawImages.highlightImage = AppHost.instance.createRect(255, 127, 255, 127);
        JigsawImages.shadowImage = AppHost.instance.createRect(255, 255, 127, 127);
        JigsawImages.knobImage = AppHost.instance.createRect(255, 140, 4, 4);
        JigsawImages.trayImage = AppHost.instance.createRect(255, 216, 9, 227);
        JigsawImages.pieceImage = AppHost.instance.createRect(255, 127, 127, 255);

        // set up the instance objects
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);

        // Stroke width is reserved on both sides of every piece when sizing cells.
        strokeWidth = AppHost.instance.getDisplay().dp(4);

        strokePaint = AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setLineWidth(strokeWidth);

        textPaint = AppHost.instance.createPaint();
        textPaint.setPaintStyle(PaintStyle.FILL);
        textPaint.setHorizontalAlign(Placement.CENTER);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setFontStyle(FontStyle.NORMAL);

    }


    /**
     * Called when the screen requires drawing
     *
     * @param canvas1 to draw on
     */
    @Override
    public void draw(Renderer canvas1) {
        if (board == null) {
            return;
        }
        boolean highlight = false;
        // Any scheme other than solid background skips the component background and draws
        // line-coloured backing behind letters.
        if (Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
            highlight = true;
        }
        if (!highlight) {
            super.draw(canvas1);
        }

        ArrayList<JigsawPiece> grid = board.getGrid();
        if (grid == null) {
            return;
        }

        JigsawPiece pending = board.getPendingPiece();

        // for each piece in the boardGrid, draw it
        for (JigsawPiece piece : grid) {
            // The pending piece is skipped here so it is drawn last, on top of the grid.
            if (piece == pending) {
                // drawn at the end
                continue;
            }
            int xx = gridOriginX + (piece.placedX * cellPixelSize);
            int yy = gridOriginY + (piece.placedY * cellPixelSize);
            drawCell(canvas1, piece, xx, yy, highlight);
        }

        // draw any piece that's being dragged
        if (pending != null) {
            // Drawn at its pending position plus the accumulated drag offset, not at its grid
            // slot.
            drawCell(canvas1, pending, board.getPendingX() + dragOffsetX, board.getPendingY() + dragOffsetY, highlight);
        }
    }

    private void drawCell(Renderer canvas1, JigsawPiece piece, int xx, int yy, boolean ok) {
        // Invalid cells are shaded only with auto advance on and the board language matching the
        // current one.
        boolean locked = autoAdvance && board.getSettings().getLabel().equals(LanguageManager.currentLangCode());
        // an actualX of -1 means the piece has no letters to draw
        if (piece.actualX != -1 && !ok) {
            fillPaint.setColor(ColorName.DEFAULT_CELL);

            canvas1.drawRect(xx, yy, cellPixelSize, cellPixelSize, fillPaint);

        }

        if (piece.actualX != -1) {
            // actualX and actualY count pieces; example: actualX 2 with blockSize 3 covers grid
            // columns 6 to 8.
            int x = piece.actualX * blockSize;
            int y = piece.actualY * blockSize;
            GridCell gridCell;
            boolean z;
            for (int i4 = 0; i4 < blockSize; i4++) {
                for (int i5 = 0; i5 < blockSize; i5++) {
                    // The grid is indexed column first, then row.
                    gridCell = board.getBoardData().getColumns()[x + i5].cells[y + i4];
                    z = gridCell.isSelected();
                    if (gridCell.gridType == GridType.LETTER) {
                        int ww = strokeWidth;
                        if (ok) {
                            fillPaint.setColor(JigsawImages.lineImage);

                            // Backing extends 1px past the cell and the fill below is inset 1px,
                            // leaving 2px of line between cells.
                            canvas1.drawRect(xx + (i5 * cellWidth) + ww - 1, yy + (i4 * cellHeight) + ww - 1, cellWidth + 2, cellHeight + 2, fillPaint);

                        }

                        fillPaint.setColor(
                                z ? JigsawImages.pieceImage
                                        : ((!gridCell.isValid() && locked) ? JigsawImages.shadowImage : JigsawImages.markerImage));
                        canvas1.drawRect(xx + (i5 * cellWidth) + ww + 1, yy + (i4 * cellHeight) + ww + 1, cellWidth - 2, cellHeight - 2, fillPaint);

                        Color w = piece.markedAsWrong ? ColorName.SELECTED_CELL : ColorName.DEFAULT_CELL;
                        textPaint.setColor(w);
                        canvas1.drawText(gridCell.getActualLetterAsString(), xx + (cellWidth * i5) + letterOffsetX + ww, yy + (cellHeight * i4) + letterOffsetY + ww, textPaint);

                    }
                }
            }
        }
        // The stroke is centred on its path, so a half-width inset keeps the border inside
        // cellPixelSize.
        int adj = strokeWidth / 2;
        JigsawPiece piece3 = board.getSelectedPiece();
        // Precedence: given, then selected, then wrong, then hover, then plain.
        Color color = piece.givenByProgram ?
                ColorName.GIVEN_CELL : (
                piece == piece3 ?
                        (piece.markedAsWrong ?
                                JigsawImages.trayImage : ColorName.ACTIVE_CELL)
                        : (piece.markedAsWrong ? ColorName.SELECTED_CELL
                        : (piece == hoverCell ?
                        JigsawImages.knobImage
                        : ColorName.PLAIN_CELL)));

        strokePaint.setColor(color);
        canvas1.drawRect(xx + adj, yy + adj, cellPixelSize - strokeWidth, cellPixelSize - strokeWidth, strokePaint);
    }

    /**
     * Called whenever the size of the screen changes (e.g. on orientation).
     *
     * @param width  the new screen width
     * @param height the new screen height
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Skipped until recalculateLayout sets the board size, which also avoids dividing by zero.
        if (board == null || boardHeight == 0 || boardWidth == 0) {
            return;
        }
        // make sure the board will fit on the screen
        blockSize = ((JigsawGame) board.getSettings()).getPieceSize();

        // Horizontal extent uses boardHeight and columns, vertical uses boardWidth and rows,
        // matching setPosition and the hit tests.
        columns = boardHeight / blockSize;
        rows = boardWidth / blockSize;
        // Example: width 1080, 3 columns, stroke 8, boardHeight 9 give (1080 - 48) / 9 = 114.
        cellWidth = (width - (columns * 2 * strokeWidth)) / boardHeight;
        int height1 = (height - (rows * 2 * strokeWidth)) / boardWidth;
        // Cells are square, using the smaller size that fits both axes.
        cellHeight = Math.min(cellWidth, height1);
        cellWidth = cellHeight;
        // Example: 3 * 114 + 16 = 358 pixels per piece.
        cellPixelSize = blockSize * cellHeight + (strokeWidth * 2);
        textPaint.setFontSize((int) (0.75f * cellWidth));
        letterOffsetX = cellWidth / 2;
        letterOffsetY = cellHeight / 2;
    }

    /**
     * Called whenever the view is moved around
     *
     * @param xx left edge offset of this view
     * @param yy top edge offset of this view
     */
    @Override
    public void setPosition(int xx, int yy) {
        super.setPosition(xx, yy);
        if (board == null) {
            return;
        }
        // Centres the board within the view's width and height.
        gridOriginX = xx + (width - ((cellWidth * boardHeight) + (columns * 2 * strokeWidth))) / 2;
        gridOriginY = yy + (height - ((cellHeight * boardWidth) + (rows * 2 * strokeWidth))) / 2;
    }

    /**
     * Called when the user touches the screen
     *
     * @param event the event details
     */
    @Override
    public void onTouch(TouchEvent event) {
        // A cell size of 0 means layout has not run yet; hit testing would divide by zero.
        if (board == null || cellPixelSize == 0) {
            return;
        }
        // A gesture that started on the tray over the board only moves and drops its pending piece here.
        if (board.getPendingPiece() == null && listener != null && listener.isVisible() && listener.contains(event.getStartX(), event.getStartY())) {
            return;
        }

        // press, or movement outside multi-select mode while no movable piece is selected
        if (event.isPress() || (event.isMove() && !multiSelect && (board.getSelectedPiece() == null || board.getSelectedPiece().givenByProgram))) {
            // Acts only when both the start and current points pass contains.
            if (contains(event.getCurrentX(), event.getCurrentY()) && contains(event.getStartX(), event.getStartY())) {
                // highlight this cell
                int cellX = (event.getCurrentX() - gridOriginX) / cellPixelSize;
                int cellY = (event.getCurrentY() - gridOriginY) / cellPixelSize;
                // Assumes the grid list runs row by row with columns pieces per row.
                int idx = cellX + (cellY * columns);
                if (!(event.getCurrentX() < gridOriginX)) {
                    if (!(event.getCurrentX() >= gridOriginX + (columns * cellPixelSize))) {
                        if (!(event.getCurrentY() < gridOriginY) && !(event.getCurrentY() >= gridOriginY + (rows * cellPixelSize))) {
                            // Out-of-range indexes are ignored, but a redraw still follows.
                            if (idx < 0 || idx >= board.getGrid().size()) {
                                // do nothing
                            } else {
                                JigsawPiece piece = board.getGrid().get(idx);
                                if (multiSelect && piece != null && board.getSelectedPiece() != null && board.getSelectedPiece() != piece && !piece.givenByProgram && !board.getSelectedPiece().givenByProgram) {
                                    // switch the current and clicked tiles
                                    board.setNotifyEnabled(false);
                                    board.swapPieces(board.getSelectedPiece(), piece, true);
                                    board.selectPiece(null);
                                    board.clearHighlights();
                                    board.setNotifyEnabled(true);
                                } else {
                                    board.selectPiece(piece);

                                    dragging = true;
                                    // Offset inside the piece in pixels; example: 130 within a
                                    // 358-pixel piece.
                                    int dx = (event.getCurrentX() - gridOriginX) % cellPixelSize;
                                    int dy = (event.getCurrentY() - gridOriginY) % cellPixelSize;

                                    board.highlightAt(piece, dx, dy, cellWidth, cellHeight);
                                }
                            }
                        } else {
                            // A touch past the grid's right or bottom edge clears the selection
                            // and returns before any drag handling.
                            board.selectPiece(null);
                            board.clearHighlights();
                            ScreenHolder.instance.finishFrame();
                            return;
                        }
                    } else {
                        board.selectPiece(null);
                        board.clearHighlights();
                        ScreenHolder.instance.finishFrame();
                        return;
                    }
                } else {
                    board.selectPiece(null);
                    board.clearHighlights();
                    ScreenHolder.instance.finishFrame();
                    return;
                }

                // force a redraw
                ScreenHolder.instance.finishFrame();
            }
        }

        // get the current piece (if any)
        JigsawPiece piece2 = board.getPendingPiece();
        JigsawPiece piece3 = board.getSelectedPiece();

        // A drag starts only from a movable selected piece passing isVerticalDrag; once a piece is
        // pending, moves continue without that test.
        if (event.isMove() && ((dragging && piece3 != null && !piece3.givenByProgram && isVerticalDrag(event)) || piece2 != null)) {
            if (piece2 == null) {
                int vx = (piece3.placedX * cellPixelSize) + gridOriginX;
                int vy = (piece3.placedY * cellPixelSize) + gridOriginY;
                // The first move turns the selection into the pending piece at its grid position,
                // with offsets reset.
                board.setPending(piece3, vx, vy);
                piece2 = piece3;
                dragOffsetX = 0;
                dragOffsetY = 0;
            }

            // figure out where we've been dragged
            dragOffsetX += event.getDx();
            dragOffsetY += event.getDy();

            // Hover is tested at the centre of the dragged piece.
            int xx = board.getPendingX() + dragOffsetX + (cellPixelSize / 2);
            int yy = board.getPendingY() + dragOffsetY + (cellPixelSize / 2);
            if (xx < gridOriginX || xx >= gridOriginX + (columns * cellPixelSize)
                    || yy < gridOriginY || yy >= gridOriginY + (rows * cellPixelSize)) {
                hoverCell = null;
            } else {
                // figure out which hoverCell we're over
                int cellX = (xx - gridOriginX) / cellPixelSize;
                int cellY = (yy - gridOriginY) / cellPixelSize;
                int index = cellY * columns + cellX;
                if (index < 0 || index >= board.getGrid().size()) {
                    // do nothing
                } else {
                    hoverCell = board.getGrid().get(index);
                    // Dropping on the starting piece or on a given piece is not a target.
                    if (hoverCell == piece3 || hoverCell.givenByProgram) {
                        // no use dragging to where we started!
                        hoverCell = null;
                    }
                }
            }

            // force a redraw
            ScreenHolder.instance.finishFrame();
        }

        if (event.isReleaseEvent()) {
            if (piece2 != null) {
                if (hoverCell != null) {
                    // Read before swapping, since the swap may change listIndex; layoutGrid runs
                    // only for a piece with listIndex of at least 0.
                    boolean z = piece2.listIndex >= 0;

                    board.swapPieces(piece2, hoverCell, true);
                    if (z) {
                        listener.layoutGrid();
                    }
                } else {
                    int xx = board.getPendingX() + dragOffsetX + (cellPixelSize / 2);
                    int yy = board.getPendingY() + dragOffsetY + (cellPixelSize / 2);
                    // Without a target, the listener decides from the piece centre.
                    listener.dropCell(piece2, xx, yy);

                }
                // no longer dragging
                board.clearPending();
                dragOffsetX = 0;
                dragOffsetY = 0;

                // clear the selection in multi-selection mode
                if (multiSelect) {
                    // figure out if we released over a different piece
                    if (piece2 != piece3 || (piece3 != null && hoverCell != null)) {
                        board.selectPiece(null);
                    }
                }
                hoverCell = null;

            }
            // Reset on every release, even when nothing was pending.
            dragging = false;
            // force a redraw
            ScreenHolder.instance.finishFrame();
        }
    }


    /**
     * Determines the middle of the given piece
     *
     * @param piece the given piece
     * @return a Point representing the middle of the piece
     */
    public Point2 cellCenter(JigsawPiece piece) {
        // Uses the grid slot, not the current drag position.
        int xx = gridOriginX + (piece.placedX * cellPixelSize);
        int yy = gridOriginY + (piece.placedY * cellPixelSize);
        return new Point2(xx + (cellPixelSize / 2), yy + (cellPixelSize / 2));
    }

    /**
     * Return the size of one side of a game tile
     *
     * @return the size of a tile
     */
    public int getCellSize() {
        return this.cellPixelSize;
    }

    public void setHintText(String _text) {
        // The given text is used as the font name.
        textPaint.setFontName(_text);
    }

    /**
     * Set the puzzle board that this view will render
     *
     * @param board a jigsaw board object
     */
    public final void setBoard(JigsawPuzzle board) {
        this.board = board;
    }

    /**
     * Install a BoardView listener.
     * This will receive notifications of events happening in this view.
     *
     * @param listener a board view listener
     */
    public void setListener(BoardView listener) {
        this.listener = listener;
    }

    /** Whether the touch has moved from where it went down; the board does not scroll, so any direction drags. */
    private boolean isVerticalDrag(TouchEvent event) {
        return event.getCurrentX() != event.getStartX() || event.getCurrentY() != event.getStartY();
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void recalculateLayout() {
        // Must follow setBoard; board is not checked for null here.
        boardWidth = board.getBoardData().getWidth();
        boardHeight = board.getBoardData().getHeight();
        // Size runs before the viewport, because the origin uses cellWidth and columns.
        onSizeChanged(width, height);
        setPosition(left, top);
        ScreenHolder.instance.finishFrame();
    }
}
