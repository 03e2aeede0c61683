/*
 * Draws a codeword puzzle board and turns touches into cell or line selections on the attached
 * PuzzleState. setPuzzle records the board dimensions and stores the puzzle. onSizeChanged derives
 * a square cell size, font sizes and label offsets from those dimensions and the chosen TextSize,
 * and setPosition centres the grid. draw then paints each letter cell from the puzzle's selection,
 * error and current-word state. The three paints are made once in the constructor and only
 * reconfigured afterwards, so a new text size takes effect at the next onSizeChanged.
 */
package codeword;

import app.advert.AppHost;
import app.advert.ColorName;

import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;

import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.hangman.ui.Component;

import app.zenrino.ZenriNo;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;

import app.puzzle.ui.CellGridBase;

import app.screen.ScreenHolder;

import app.settings.TextSize;

import java.util.ArrayList;

public class CodewordGridView extends CellGridBase {
	/**
	 * Null until setPuzzle runs; draw and onTouch return early while it is null.
	 */
	private PuzzleState puzzle;
	/**
	 * Read in onSizeChanged to size the number paint and in draw to pick drawString over
	 * drawPlainText, so a change through setFontSize needs a later onSizeChanged to resize the
	 * paint.
	 */
	private TextSize fontSize = TextSize.Medium;
	private Canvas2 fillPaint, numberPaint;
	private Canvas2 letterPaint;
	/**
	 * Offsets of a cell's label or letter from the cell's top-left corner, set in onSizeChanged.
	 */
	private int numberOffsetX, numberOffsetY;
	private int letterOffsetX, letterOffsetY;

	public CodewordGridView(Component parent) {
		super(parent);
		// These assignments write to static ThemeColors fields, so building this view changes the
		// colours that any other reader of ThemeColors sees.
		ThemeColors.borderColor = AppHost.instance.createRect(255, 64, 64, 255);
		ThemeColors.highlightColor = AppHost.instance.createRect(96, 0, 0, 0);
		ThemeColors.errorColor = AppHost.instance.createRect(255, 127, 255, 127);
		ThemeColors.selectedColor = AppHost.instance.createRect(255, 255, 127, 127);
		ThemeColors.disabledColor = AppHost.instance.createRect(255, 127, 255, 127);
		ThemeColors.accentColor = AppHost.instance.createRect(255, 127, 127, 255);
		ThemeColors.mutedColor = AppHost.instance.createRect(255, 223, 223, 255);
		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		letterPaint = AppHost.instance.createPaint();
		letterPaint.setPaintStyle(PaintStyle.FILL);
		letterPaint.setHorizontalAlign(Placement.CENTER);
		letterPaint.setVerticalAlign(Placement.CENTER);
		letterPaint.setFontStyle(FontStyle.NORMAL);
		// The number paint takes ThemeColors.textColor once here, and the constructor does not
		// replace that colour.
		numberPaint = AppHost.instance.createPaint();
		numberPaint.setPaintStyle(PaintStyle.FILL);
		numberPaint.setHorizontalAlign(Placement.CENTER);
		numberPaint.setVerticalAlign(Placement.CENTER);
		numberPaint.setColor(ThemeColors.textColor);
	}

	/**
	 * Removes the margins to get grid-relative coordinates and lets the puzzle resolve the hit
	 * cell; onTouch ignores the boolean result.
	 */
	private boolean handleTap(int touchX, int touchY) {
		int gridX = touchX - marginLeft;
		int gridY = touchY - marginTop;
		return puzzle.hitTest(gridX, gridY, cellWidth, cellHeight);
	}

	@Override
	public void onTouch(TouchEvent event) {
		// Only a release acts, and only when both the gesture's start and end points lie inside
		// the view.
		if (event.isReleaseEvent()) {
			if (!contains(event.getCurrentX(), event.getCurrentY())
					|| !contains(event.getStartX(), event.getStartY())) {
				return;
			}
			if (puzzle == null)
				return;
			// Both ends are shifted by the margins so lineCells works in grid coordinates.
			double startX = event.getStartX() - marginLeft;
			double startY = event.getStartY() - marginTop;
			double endX = event.getCurrentX() - marginLeft;
			double endY = event.getCurrentY() - marginTop;
			ArrayList selection = puzzle.getBoardData().lineCells(startX, startY, endX, endY, cellWidth,
					cellHeight);
			// A larger horizontal delta gives HORIZONTAL; equal deltas fall to VERTICAL.
			Orientation direction = (event.getDeltaX() > event.getDeltaY()) ? Orientation.HORIZONTAL : Orientation.VERTICAL;
			// A drag longer than one cell width that crosses at least two cells selects that line.
			// Anything else, such as a 10-pixel wobble on 30-pixel cells, counts as a tap at the
			// gesture's midpoint.
			if (event.getDistance() > cellWidth && selection.size() > 1) {
				puzzle.selectCells(selection, direction);
			} else {
				handleTap(event.getMidX(), event.getMidY());
			}
		}
	}

	@Override
	public void draw(Renderer renderer) {
		if (puzzle == null)
			return;
		// The base grid is drawn first so the cell fills and text paint over it.
		super.draw(renderer);
		renderer.bindCanvas(fillPaint);
		renderer.setCanvas(numberPaint);
		ZenriNo wordLexer = puzzle.getZenriNo();
		GridWord searchTerm = puzzle.getCurrentCell();
		CellRow[] layout = puzzle.getBoardData().getColumns();
		boolean newCell = puzzle.isNew();
		boolean hasError = puzzle.hasMultipleWords();
		GridCell currChange = puzzle.getSelectedSquare();
		// The slot index is rebuilt before getSlots, so letterList matches the user letter indices
		// read in the loop.
		wordLexer.rebuildSlotIndex();
		LetterTile[] letterList = wordLexer.getSlots();
		Color letFillColor = ThemeColors.hintColor;
		fillPaint.setColor(letFillColor);
		/* Vertical offset of the cell number when drawn as plain text */
		double fontIndent = numberPaint.getFontSize() * 0.375;
		// For example, a 16-pixel number font gives 6.0, which rounds to 6 pixels added to y for
		// plain-text labels.
		int offsetInt = (int) Math.round(fontIndent);
		boolean isLarge = fontSize == TextSize.Large;
		boolean SHOWHINT = puzzle.getSettings().isHintsOn();
		letterPaint.setFontStyle(FontStyle.NORMAL);
		// xCurr advances by cellWidth for each entry of layout. yCurr restarts at marginTop for
		// each entry and steps down by cellHeight per cell, so each CellRow is painted top to
		// bottom as one column.
		int xCurr = marginLeft;
		// The outer bound is extraTop and the inner bound is extraLeft, both set by setPuzzle.
		for (int x = 0; x < extraTop; x++) {
			CellRow corrLine = layout[x];
			int yCurr = marginTop;
			for (int y = 0; y < extraLeft; y++) {
				GridCell corrCell = corrLine.cells[y];
				Color cellColor;
				// Non-letter cells get no painting here and keep whatever the base grid drew.
				if (corrCell.gridType == GridType.LETTER) {
					// When hints are on or the background is not dark, a dark rectangle one pixel
					// larger on every side is painted first; it shows as a border around the inset
					// fill.
					if (SHOWHINT || getBackgroundColor() != ColorName.DARK) {
						fillPaint.setColor(ColorName.DARK);
						renderer.fillRectangle(xCurr - 1, yCurr - 1,
										cellWidth + 2, cellHeight + 2);
					}
					// Colour priority: selected (unless the puzzle is new), then
					// only-invalid-words, then part of the current word, else the hint colour.
					// When several words are selected, only the selected square gets the accent
					// and the other selected cells get the disabled colour.
					if (corrCell.isSelected() && puzzle != null && !newCell) {
						if (!hasError || (hasError && corrCell == currChange))
							cellColor = ThemeColors.accentColor;
						else
							/* Cell is present in multiple words */
							cellColor = ThemeColors.disabledColor;
					} else if (corrCell.hasOnlyInvalidWords())
						cellColor = ThemeColors.selectedColor;
					else if (searchTerm != null
							&& (corrCell.getHorizontalWord() == searchTerm || corrCell.getVerticalWord() == searchTerm))
						cellColor = ThemeColors.mutedColor;
					else
						cellColor = ThemeColors.hintColor;
					/* Fill the cell background */
					fillPaint.setColor(cellColor);
					// The fill is inset one pixel on each side so the border rectangle stays
					// visible.
					renderer.fillRectangle(xCurr + 1, yCurr + 1, cellWidth - 2, cellHeight - 2);
					// A user letter index of -1 means no letter is placed.
					if (corrCell.getUserLetterIndex() == -1) {
						/* No letter placed: draw the cell label */
						if (isLarge)
							renderer.drawString(corrCell.getLabel(), numberOffsetX + xCurr, numberOffsetY + yCurr);
						else
							renderer.drawPlainText(corrCell.getLabel(), numberOffsetX + xCurr, numberOffsetY + yCurr + offsetInt);
					} else {
						// A non-negative index picks the tile from the rebuilt slot array. Locked
						// tiles use the border colour, highlighted ones HIGHLIGHT, and the rest
						// the text colour.
						LetterTile currSlot = letterList[corrCell.getUserLetterIndex()];
						letterPaint.setColor(currSlot.isLocked() ? ThemeColors.borderColor : (currSlot
								.isHighlighted() ? ColorName.HIGHLIGHT : ThemeColors.textColor));
						renderer.drawText(corrCell.getLabel(), letterOffsetX + xCurr, letterOffsetY + yCurr, letterPaint);
					}
				}
				/* Continue painting by cellSize */
				yCurr += cellHeight;
			}
			xCurr += cellWidth;
		}
	}

	@Override
	public void setPosition(int availableWidth, int availableHeight) {
		super.setPosition(availableWidth, availableHeight);
		// The space left after the grid is split evenly. For example, width 320 with 10 cells of
		// 30 leaves 20, so marginLeft becomes 10 plus availableWidth.
		int totalWidth = this.width - (cellWidth * extraTop);
		int totalHeight = this.height - (cellHeight * extraLeft);
		marginLeft = (totalWidth / 2) + availableWidth;
		marginTop = (totalHeight / 2) + availableHeight;
	}

	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// Skipped until setPuzzle gives nonzero dimensions, which avoids dividing by zero.
		if (extraLeft != 0 && extraTop != 0) {
			// Two pixels are held back and the cells are forced square by taking the smaller side.
			// Width 302 over 10 gives 30 and height 402 over 10 gives 40, so both become 30.
			cellWidth = (width - 2) / extraTop;
			cellHeight = (height - 2) / extraLeft;
			cellWidth = cellHeight = cellWidth > cellHeight ? cellHeight : cellWidth;
			// Letters are 75% of the cell height: a 30-pixel cell gives 22.5, truncated to 22.
			double cellSize = cellHeight * 0.75f;
			int size = (int) cellSize;
			letterPaint.setFontSize(size);
			/* Center the letters within the cell */
			letterOffsetX = cellWidth / 2;
			letterOffsetY = cellHeight / 2;
			numberOffsetX = cellWidth / 12;
			numberOffsetY = cellHeight / 6;
			/* Size and place the cell numbers according to the chosen text size */
			switch (fontSize) {
			case Small:
				cellSize = cellHeight * 0.75f / 3;
				numberPaint.setFontSize((int) cellSize);
				numberPaint.setHorizontalAlign(Placement.LEFT);
				break;
			case Medium:
				cellSize = cellHeight * 0.75f / 2;
				numberPaint.setFontSize((int) cellSize);
				numberPaint.setHorizontalAlign(Placement.LEFT);
				numberOffsetX = cellWidth / 8;
				numberOffsetY = cellHeight / 4;
				break;
			case Large:
				cellSize = cellHeight * 0.75f / 1;
				numberPaint.setFontSize((int) cellSize);
				numberPaint.setHorizontalAlign(Placement.CENTER);
				numberOffsetX = letterOffsetX;
				numberOffsetY = cellHeight / 2;
				break;
			default:
				break;
			}
		}
	}

	public void setWordText(String wordText) {
		// The same font name is applied to both letter and number paints.
		letterPaint.setFontName(wordText);
		numberPaint.setFontName(wordText);
	}

	public void setFontSize(TextSize fontSize) {
		// Only stored here; it is applied on the next onSizeChanged.
		this.fontSize = fontSize;
	}

	public final void setPuzzle(PuzzleState gameState) {
		// The board width goes into extraLeft and the height into extraTop. These become draw's
		// inner and outer loop bounds and the divisors in onSizeChanged.
		extraLeft = gameState.getBoardData().getWidth();
		extraTop = gameState.getBoardData().getHeight();
		this.puzzle = gameState;
		/* Request a repaint */
		ScreenHolder.instance.finishFrame();
	}
}
