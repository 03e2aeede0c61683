/*
 * Draws a word-puzzle board as a framed grid of square cells centred in the view, and turns
 * touches into game actions. setGame supplies the board and its dimensions. onSizeChanged then
 * derives the cell size and cached letter widths. draw paints each letter cell, as text or, when a
 * SymbolPainter with a shape other than 5 is set, as painted shapes backed by tileImages. A tap or
 * swipe is handed to the PuzzleGame; a 1500 ms press on a non-fixed placed word runs
 * DelayedSelection, which lifts that word off the board as the game's hint word. While a hint word
 * exists, draw renders it near the game cursor, tests the word under it with canPlaceWord and
 * records a fitting one with setSolvedWord.
 */
package app.puzzle2;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;

import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.Side;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.hangman.ui.Component;

import app.puzzle.PuzzleGame;
import app.puzzle.ui.CellGridBase;

import app.screen.ScreenHolder;

import app.settings.TextSize;

import java.util.ArrayList;

public class WordGridView extends CellGridBase {

    private PuzzleGame game;

    /**
     * Optional symbol painter; when null, or when its shape is 5, cells are drawn as text,
     * otherwise through paintShape and paintPressed.
     */
    private SymbolPainter puzzle;

    /**
     * Images indexed by letter index and passed to the painter; setPuzzle allocates ten slots, and
     * for shape 1 onSizeChanged replaces them with one image per painter name at the current cell
     * size.
     */
    private Bitmap2[] tileImages;

    private Canvas2 strokePaint;

    private Canvas2 fillPaint;

    private Canvas2 textPaint;

    /**
     * Cell width the shape-1 images were last loaded at; setPuzzle resets it to 0 so the next
     * resize reloads them.
     */
    private int cachedCellSize;

    /**
     * Non-null only while a long press is waiting; cancelling sets it back to null, which
     * DelayedSelection checks before acting.
     */
    private CancelableTask pendingTimer;

    /**
     * A pixel distance, not a time: a move farther than this from the press cancels the pending
     * long press.
     */
    private int longPressDelay;

    private DeviceInfo metrics;

    /**
     * Pixel offset used both to draw the dragged word above the cursor and to probe the cell above
     * it for a drop target.
     */
    private int rowHeight;

    /**
     * When true, the dragged word is drawn in the alert color and no drop target is chosen.
     */
    private boolean locked;

    private TextSize textSize = TextSize.Medium;

    public WordGridView(Component screen) {
        super(screen);
        // Fills the seven ColorPalette colors that start null; each view constructed reassigns
        // these shared statics.
        ColorPalette.blueColor = AppHost.instance.createRect(255, 64, 64, 255);
        ColorPalette.grayColor = AppHost.instance.createRect(255, 128, 128, 128);
        ColorPalette.shadowColor = AppHost.instance.createRect(96, 0, 0, 0);
        ColorPalette.redTint = AppHost.instance.createRect(255, 255, 127, 127);
        ColorPalette.blueTint = AppHost.instance.createRect(255, 127, 127, 255);
        ColorPalette.lightBlueTint = AppHost.instance.createRect(255, 159, 159, 255);
        ColorPalette.pinkTint = AppHost.instance.createRect(255, 255, 127, 207);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);
        textPaint = AppHost.instance.createPaint();
        textPaint.setPaintStyle(PaintStyle.FILL);
        textPaint.setHorizontalAlign(Placement.CENTER);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setFontStyle(FontStyle.NORMAL);
        textPaint.setColor(ColorName.FOREGROUND);
        metrics = AppHost.instance.getDisplay();
        rowHeight = metrics.scaleHeight(25);
        longPressDelay = metrics.toPixels(20);
        strokePaint = AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setLineWidth(metrics.toPixels(2));
        setFrameColor(ColorName.FOREGROUND);
        setFrameWidth(4);
    }

    /**
     * For shape 5, swaps each letter cell's strings for the painter's labels: the actual letter
     * becomes the label at its letter index, the option list becomes all labels, and a user
     * letter, if present (index not -1), is relabelled the same way. The outer index runs over the
     * board height and indexes getColumns(), the inner one over the board width.
     */
    private void remapLetters(PuzzleGame app) {
        int gridWidth = app.getBoardData().getWidth();
        int gridHeight = app.getBoardData().getHeight();
        for (int col = 0; col < gridWidth; col++) {
            for (int row = 0; row < gridHeight; row++) {
                GridCell cell = app.getBoardData().getColumns()[row].cells[col];
                if (cell.gridType == GridType.LETTER) {
                    cell.setActualLetterAsString(puzzle.getLabel(cell.getLetterIndex()));
                    cell.setLetterOptions(puzzle.getLabels());
                    if (cell.getUserLetterIndex() != -1) {
                        cell.setUserLetterAsString(puzzle.getLabel(cell.getUserLetterIndex()));
                    }
                }
            }
        }
    }

    //linked word of a cell, preferring the active word and words starting at the cell
    private GridWord findWordFor(GridCell cell) {
        // Returns the linked placedOn word rather than the cell's own word, and skips any word
        // whose placedOn is null. After the active word come words whose first cell is this one
        // (horizontal before vertical), then any horizontal word, then any vertical word.
        GridWord selected;
        selected = game.getActiveWord();
        if (selected != null && selected.placedOn != null) {
            if (cell.getHorizontalWord() == selected || cell.getVerticalWord() == selected) {
                return selected.placedOn;
            }
        }
        GridWord horizontal = cell.getHorizontalWord();
        GridWord vertical = cell.getVerticalWord();
        if (horizontal != null && horizontal.placedOn != null) {
            if (horizontal.cells[0] == cell) {
                return horizontal.placedOn;
            }
        }
        if (vertical != null && vertical.placedOn != null) {
            if (vertical.cells[0] == cell) {
                return vertical.placedOn;
            }
        }
        if (horizontal != null && horizontal.placedOn != null) {
            return horizontal.placedOn;
        }
        if (vertical != null && vertical.placedOn != null) {
            return vertical.placedOn;
        }
        return null;
    }

    /**
     * Maps a point relative to the grid's top-left to a cell by integer division; with cellWidth
     * 40, x = 130 gives column 3. An in-range letter cell is returned as is; otherwise the board's
     * neighbour on the side found by sideAt is returned, which may be null or not a letter, so
     * callers check it.
     */
    private GridCell letterAt(GridWord word, int x, int y) {
        PuzzleGrid board = game.getBoardData();
        GridCell a = null;
        int c = x / cellWidth;
        int r = y / cellHeight;
        Side leftOrRight = board.sideAt(x, y, cellWidth, cellHeight);
        if (c >= 0 && c < extraTop && r >= 0 && r < extraLeft) {
            a = board.getColumns()[c].cells[r];
        } 
        GridCell b = board.neighbourCell(c, r, leftOrRight);
        if (a != null && a.gridType == GridType.LETTER) {
            return a;
        } else {
            return b;
        }
    }

    //cache half the width of each letter so it can be drawn centred
    private void updateLetterWidths() {
        // Clearing hintText makes draw recompute the cached user-letter half width (hintY) with
        // the current font size.
        CellRow[] columns = game.getBoardData().getColumns();
        for (int col = 0; col < extraTop; col++) {
            CellRow row = columns[col];
            for (int i = 0; i < extraLeft; i++) {
                GridCell cell = row.cells[i];
                if (cell.gridType == GridType.LETTER) {
                    cell.hintX = textPaint.getTextWidth(cell.getActualLetterAsString()) / 2;
                    cell.hintText = null;
                }
            }
        }
    }

    /**
     * A null game makes draw, onTouch and onSizeChanged return early. extraLeft takes the board
     * width and extraTop its height; a shape-5 painter has its labels written into the new board
     * before the screen layout is refreshed.
     */
    public final void setGame(PuzzleGame app) {
        this.game = app;
        if (app == null) {
            return;
        }
        extraLeft = app.getBoardData().getWidth();
        extraTop = app.getBoardData().getHeight();
        if (puzzle != null && puzzle.getShape() == 5) {
            remapLetters(app);
        }
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void onTouch(TouchEvent event) {
        if (event.isHandled() || game == null) {
            return;
        }
        //cancel a pending long press once the pointer moves too far,
        //is released or pressed again
        if (pendingTimer != null && 
            ((event.isMove() && event.getDistance() > longPressDelay) 
                || event.isReleaseEvent() || event.isPress())) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
        // A release that starts and ends inside the view, with no word being dragged, counts as a
        // tap when it moved less than one cell and as a swipe otherwise.
        if (event.isReleaseEvent()
                && contains(event.getCurrentX(), event.getCurrentY())
                && contains(event.getStartX(), event.getStartY())
                && game.getHintWord() == null) {
            // Taps are located by the gesture midpoint, shifted into grid coordinates by the
            // margins that draw computes.
            if (event.getDistance() < cellWidth) {
                game.handleTap(event.getMidX() - marginLeft,
                        event.getMidY() - marginTop,
                        cellWidth, cellHeight);
            } else {
                ArrayList<GridCell> line = game.getBoardData()
                        .lineCells(event.getStartX() - marginLeft,
                                event.getStartY() - marginTop,
                                event.getCurrentX() - marginLeft, 
                                event.getCurrentY() - marginTop,
                                cellWidth, cellHeight);
                // Orientation comes from comparing deltaX with deltaY; equal deltas give VERTICAL.
                Orientation orientation = event.getDeltaX() > event.getDeltaY() ? Orientation.HORIZONTAL 
                                : Orientation.VERTICAL;
                // A distance exactly equal to cellWidth is neither a tap nor a swipe, so it clears
                // the active word; so does a line covering at most one cell.
                if (event.getDistance() > cellWidth && line.size() > 1) {
                    // select the best word
                    game.chooseBestWord(line, orientation);
                } else {
                    game.clearActiveWord();
                }
            }
            // The check at the top of this method ignores events already marked handled.
            event.setHandled(true);
        } else if (event.isPress()
                && game.getHintWord() == null
                && contains(event.getCurrentX(), event.getCurrentY())) {
            // A press on a cell whose linked word is not fixed arms the long-press timer; moving,
            // releasing or pressing again cancels it at the top of this method.
            GridCell cell = game.findLetterAt(
                    event.getStartX() - marginLeft,
                    event.getStartY() - marginTop,
                    cellWidth, cellHeight);
            if (cell != null) {
                GridWord word = findWordFor(cell);
                if (word != null && !word.fixed) {
                    pendingTimer = AppHost.instance.startTimer(
                            new DelayedSelection(event, word), 1500, true);
                }
            }
        }
    }

    @Override
    public void draw(Renderer gc) {
        if (this.game == null) {
            return;
        }
        // The base class draws first, so cells are painted over its output.
        super.draw(gc);
        // Centres the grid: with width 300, extraTop 5 and cellWidth 50, marginLeft is (300 - 250)
        // / 2 = 25 plus left. onTouch uses these same margins to convert touch points.
        marginLeft = (this.width - extraTop * cellWidth) / 2 + this.left;
        marginTop = (this.height - extraLeft * cellHeight) / 2 + this.top;
        int halfCellWidth = cellWidth / 2;
        int halfCellHeight = cellHeight / 2;
        Color currentColor = ColorName.FOREGROUND;
        textPaint.setColor(currentColor);
        Color bgColor = ColorName.BACKGROUND;
        fillPaint.setColor(bgColor);
        int shape = puzzle != null ? puzzle.getShape() : 0;
        gc.bindCanvas(fillPaint);
        gc.applyStyle(strokePaint);
        gc.setCanvas(textPaint);
        //center text vertically
        int paddingY = (int) Math.round(textPaint.getFontSize() * 0.375);
        // Text mode means no painter, or a shape-5 painter whose labels were mapped into the
        // cells.
        boolean textMode = puzzle == null || shape == 5;
        PuzzleGrid board = this.game.getBoardData();
        CellRow[] cols = board.getColumns();
        // Only shapes 1 and 4 shade solved cells; for other shapes, and with no painter (shape 0),
        // a solved cell is tinted only when it is also a candidate or selected.
        boolean override = shape != 1 && shape != 4;
        int startX = marginLeft + halfCellWidth;
        // x and y start one pixel inside the margins; startX and startY track the cell centres for
        // text.
        int x = marginLeft + 1;
        for (int col = 0; col < extraTop; col++) {
            int startY = marginTop + halfCellHeight + paddingY;
            int y = marginTop + 1;
            CellRow row = cols[col];
            for (int i = 0; i < extraLeft; i++) {
                GridCell cell = row.cells[i];
                if (cell.gridType == GridType.LETTER) {
                    boolean isSolved = cell.isPartOfCompletedWord();
                    boolean isCandidate = !isSolved && cell.hasWordStart();
                    boolean isSelected = game.touchesActiveWord(cell);
                    Color shade;
                    // Selection beats candidate and candidate beats solved. With a painter, a
                    // selected solved cell gets lightBlueTint, a selected candidate pinkTint and a
                    // plain selected cell blueTint; an unselected candidate gets redTint.
                    if ((override == false && isSolved) || isCandidate || isSelected) {
                        if (isSelected) {
                            if (puzzle == null) {
                                shade = ColorPalette.blueTint;
                            } else {
                                if (isSolved) {
                                    shade = ColorPalette.lightBlueTint;
                                } else if (isCandidate) {
                                    shade = ColorPalette.pinkTint;
                                } else {
                                    shade = ColorPalette.blueTint;
                                }
                            }
                        } else if (isCandidate) {
                            shade = ColorPalette.redTint;
                        } else if (shape == 1) {
                            shade = ColorName.solvedShape;
                        } else {
                            shade = ColorName.solved;
                        }
                    } else {
                        shade = ColorName.BACKGROUND;
                    }
                    // The foreground square reaches two pixels beyond the shaded square on each
                    // side, leaving a two-pixel foreground border around every letter cell.
                    fillPaint.setColor(ColorName.FOREGROUND);
                    gc.fillRectangle(x - 2, y - 2,
                            cellWidth + 2, cellHeight + 2);
                    fillPaint.setColor(shade);
                    gc.fillRectangle(x, y, cellWidth - 2, cellHeight - 2);
                    if (textMode) {
                        if (isSolved) {
                            // currentColor remembers the paint's color so setColor is called only
                            // when it changes between cells.
                            if (currentColor != ColorName.solved) {
                                currentColor = ColorName.solved;
                                textPaint.setColor(currentColor);
                            }
                            // Solved cells show the actual letter, centred by the half width
                            // cached in hintX.
                            gc.drawPlainText(cell.getActualLetterAsString(), startX - cell.hintX, startY);
                        } else {
                            // Unsolved cells show only a user letter, if any, drawn in the alert
                            // color when the cell is a candidate.
                            if (cell.getUserLetterIndex() != -1) {
                                if (currentColor != (isCandidate ? ColorName.alert : ColorName.FOREGROUND)) {
                                    currentColor = isCandidate ? ColorName.alert : ColorName.FOREGROUND;
                                    textPaint.setColor(currentColor);
                                }
                                String userLetter = cell.getUserLetterAsString();
                                // The user letter's half width is cached in hintY, keyed by
                                // hintText, and recomputed only when the letter changes or
                                // updateLetterWidths has cleared hintText.
                                if (cell.hintText == null 
                                        || cell.hintText.equals(userLetter) == false) {
                                    cell.hintY = textPaint.getTextWidth(userLetter) / 2;
                                    cell.hintText = userLetter;
                                }
                                gc.drawPlainText(userLetter, startX - cell.hintY, startY);
                            }
                        }
                    } else if (isSolved) {
                        // Shape mode: solved cells go to paintPressed with the correct letter,
                        // unsolved ones to paintShape with the user's letter. The index also
                        // selects the tile image, so it must be below tileImages.length.
                        int letter = cell.getLetterIndex();
                        puzzle.paintPressed(gc, marginLeft + col * cellWidth, marginTop + i * cellHeight,
                                cellWidth, cellHeight,
                                letter,
                                tileImages[letter]);
                    } else  if (cell.getUserLetterIndex() != -1) {
                        int user = cell.getUserLetterIndex();
                        puzzle.paintShape(gc, marginLeft + col * cellWidth, marginTop + i * cellHeight,
                                cellWidth, cellHeight,
                                user,
                                tileImages[user]);
                    }
                }
                // y advances per inner index and x per outer index, so cell i of column col
                // appears at grid column col, row i.
                startY += cellHeight;
                y += cellHeight;
            }
            startX += cellWidth;
            x += cellWidth;
        }
        //draw word for insertion
        GridWord word = this.game.getHintWord();
        if (word != null) {
            // The cursor is in view coordinates; insertX and insertY are the same point relative
            // to the grid.
            int hintX = this.game.getCursorX();
            int hintY = this.game.getCursorY();
            int insertX = hintX - marginLeft;
            int insertY = hintY - marginTop;
            GridCell[] cells = word.cells;
            // Centres the word on the cursor: with 4 cells of 40 pixels and cursor x 200, drawX =
            // 200 - 80 + 20 = 140, giving centres 140, 180, 220 and 260. drawY sits rowHeight
            // above the cursor.
            int drawX = hintX - cells.length * cellWidth / 2 + cellWidth / 2;
            int drawY = hintY - rowHeight;
            Orientation orientation = Orientation.HORIZONTAL;
            int pixelMargin = cellWidth / 2;
            // The solved word is cleared on every frame with a hint word and only set again below
            // on a fit, so a target from an earlier frame does not linger.
            this.game.setSolvedWord(null);
            // Outside the view or while locked, the word is drawn in the alert color and no target
            // is searched.
            if (hintX < this.left
                    || hintY < this.top
                    || hintX >= this.left + this.width
                    || hintY >= this.top + this.height
                    || locked) {
                textPaint.setColor(ColorName.alert);
            } else {
                GridWord target = null;
                GridWord secondary = null;
                GridCell cell;
                // Two probes: first the cell under the cursor, then the one rowHeight above it,
                // where the dragged word is drawn.
                for (int attempt = 0; attempt < 2; attempt++) {
                    cell = letterAt(word, insertX, insertY - (attempt == 0 ? 0 : rowHeight));
                    if (cell != null && cell.gridType == GridType.LETTER) {
                        // A cell on one word targets that word. On a crossing, a LEFT or RIGHT
                        // side from sideAt prefers the horizontal word and any other side the
                        // vertical one, keeping the other word as a fallback.
                        if (cell.getVerticalWord() == null) {
                            target = cell.getHorizontalWord();
                        } else if (cell.getHorizontalWord() == null) {
                            target = cell.getVerticalWord();
                        } else {
                            Side hm = board.sideAt(insertX, insertY - (attempt == 0 ? 0 : rowHeight),
                                    cellWidth, cellHeight);
                            if (hm == Side.LEFT || hm == Side.RIGHT) {
                                target = cell.getHorizontalWord();
                                secondary = cell.getVerticalWord();
                            } else {
                                target = cell.getVerticalWord();
                                secondary = cell.getHorizontalWord();
                            }
                        }
                    }
                    if (target != null) {
                        // If the word does not fit the preferred target but fits the fallback, the
                        // fallback becomes the target.
                        boolean overlap = this.game.canPlaceWord(word, target, false);
                        if (!overlap && secondary != null 
                                && this.game.canPlaceWord(word, secondary, false)) {
                            target = secondary;
                            overlap = true;
                        }
                        textPaint.setColor(overlap ? ColorName.valid : ColorName.alert);
                        // On a fit, the preview snaps to the target's first-cell centre and
                        // orientation, the game records the target as the solved word, and the
                        // second probe is skipped.
                        if (overlap) {
                            drawX = target.startX * cellWidth + marginLeft
                                    + cellWidth / 2;
                            drawY = target.startY * cellHeight + marginTop
                                    + cellHeight / 2;
                            orientation = target.orientation;
                            this.game.setSolvedWord(target);
                            break;
                        }
                    } else {
                        textPaint.setColor(ColorName.alert);
                    }
                }
            }
            //draw the dragged word at its position
            for (int k = 0; k < cells.length; k++) {
                GridCell cell = cells[k];
                // Text mode draws each letter centred at drawX using the half width cached in
                // hintX.
                if (textMode) {
                    gc.drawPlainText(cell.getActualLetterAsString(), drawX - cell.hintX, drawY + paddingY);
                } else {
                    // In shape mode the first cell also calls drawLine with the word's full extent
                    // in the current text color: length times cellWidth along the orientation and
                    // one cell across.
                    if (k == 0) {
                        int width = orientation == Orientation.HORIZONTAL ? cells.length * cellWidth
                                : cellHeight;
                        int height = orientation == Orientation.HORIZONTAL ? cellHeight
                                : cells.length * cellWidth;
                        strokePaint.setColor(textPaint.getColor());
                        gc.drawLine(drawX - pixelMargin, drawY - pixelMargin,
                                width, height);
                    }
                    int index = cell.getLetterIndex();
                    puzzle.paintShape(gc, drawX - pixelMargin, drawY - pixelMargin, cellWidth, cellHeight,
                            index,
                            tileImages[index]);
                }
                // Steps to the next cell along the orientation, which stays HORIZONTAL unless a
                // target was found.
                if (orientation == Orientation.HORIZONTAL) {
                    drawX += cellWidth;
                } else {
                    drawY += cellHeight;
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        if (game == null) {
            return;
        }
        // Kept so the font is resized only when the cell height changes.
        int beforeHeight = cellHeight;
        // Cells are forced square: w = 302 and h = 202 on a 5 by 5 board give 60 and 40, so both
        // become 40 and the font size 30. A board dimension of zero makes these divisions throw
        // ArithmeticException.
        cellWidth = (w - 2) / extraTop;
        cellHeight = (h - 2) / extraLeft;
        cellHeight = cellWidth = Math.min(cellWidth, cellHeight);
        if (beforeHeight != cellHeight) {
            textPaint.setFontSize((int) (cellHeight * 0.75f));
        }
        // Letter widths depend on the font size, so they are refreshed on every resize.
        updateLetterWidths();
        // Shape-1 images are loaded at the cell size, one per name from getNames, and reloaded
        // whenever the cell width differs from the size they were loaded at.
        if (puzzle != null && puzzle.getShape() == 1
                && cellWidth != cachedCellSize) {
            String[] faceNames = puzzle.getNames();
            tileImages = new Bitmap2[faceNames.length];
            for (int i = 0; i < faceNames.length; i++) {
                tileImages[i] = AppHost.instance.loadImageFile(
                        faceNames[i], cellWidth, cellWidth);
            }
            cachedCellSize = cellWidth;
        }
    }

    /**
     * Timer callback for a long press, holding the press event and the word found by findWordFor.
     */
    class DelayedSelection implements AdTask {

        TouchEvent event;

        GridWord word;

        DelayedSelection(TouchEvent event, GridWord address) {
            this.event = event;
            this.word = address;
        }

        @Override
        public void execute() {
            // A null pendingTimer means the press was cancelled after the timer started, so
            // nothing is selected.
            if (pendingTimer == null || game == null) {
                return;
            }
            if (pendingTimer != null) {
                // Lifts the word off the board, makes it the dragged hint word at the press
                // midpoint and marks its placedAt word as the solved word; clearing pendingTimer
                // ends the long press.
                game.removeWord(word, true);
                game.setHintWord(word);
                game.setCursor(
                        event.getMidX(), 
                        event.getMidY());
                game.setSolvedWord(word.placedAt);
                ScreenHolder.instance.finishFrame();
                pendingTimer = null;
            }

        }
    }

    public SymbolPainter getPuzzle() {
        return puzzle;
    }

    /**
     * A null painter switches drawing to text mode. Otherwise ten image slots are allocated and
     * cachedCellSize is reset so the next onSizeChanged reloads shape-1 images; a shape-5 painter
     * also has its labels written into app's board.
     */
    public void setPuzzle(PuzzleGame app, SymbolPainter puzzle) {
        this.puzzle = puzzle;
        if (puzzle == null) {
            tileImages = null;
        } else {
            tileImages = new Bitmap2[10];
            cachedCellSize = 0;
            if (puzzle.getShape() == 5) {
                remapLetters(app);
            }
        }
    }

    public void setMessage(String message) {
        // Passes the given string to the text paint as its font name.
        textPaint.setFontName(message);
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
}
