/*
 * Draws a touchable keyboard of the puzzle's alphabet letters plus one delete key, and turns taps
 * into letter selection or deletion on a PuzzleState. setSource builds the letter and index labels
 * and triggers layout. onSizeChanged picks a near-square grid for itemCount + 1 cells and sizes
 * the fonts, and setPosition centres that grid. draw and selectAt use the same cell order, running
 * forwards or backwards across each row by alphabet direction, so a drawn key and its touch index
 * match. Theme colours are re-read whenever Settings.colorScheme changes.
 */
package codeword;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.effect.Point2;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.lang.Alphabet;
import app.zenrino.GridConfig;
import app.zenrino.ZenriNo;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;
import app.settings.Settings;
import app.settings.TextStyle;

public class CharacterGrid extends Component {
	private PuzzleState source;

	private int labelPadX;
	/**
	 * Upper-cased letter for each alphabet index, built by setSource.
	 */
	private String[] labels;
	private String[] indexLabels;
	/**
	 * Half the drawn width of each label, recomputed on resize and subtracted from a cell's centre
	 * x to centre the letter.
	 */
	private int[] labelWidths;
	private int labelOffsetY;

	private Bitmap2 deleteKeyImage;
	private Color normalColor, highlightColor;
	private Canvas2 textPaint, boldTextPaint, borderPaint, fillPaint, strokePaint;
	private boolean rightToLeft;
	private int columns = 9;
	private int rows = 3;
	private int cellWidth, cellHeight;
	private int originX, originY;
	private int indexOffsetX;
	private boolean showIndexes;
	private AdColorScheme colorScheme;
	/**
	 * Display-scaled tolerance passed to isSmallDrag for both axes.
	 */
	private int touchSize;
	private Color keyFillColor;
	private Color keyHighlightColor;
	private GridConfig config;
	/**
	 * Number of letter keys; the delete key takes cell index itemCount, so the grid holds
	 * itemCount + 1 cells.
	 */
	private int itemCount;

	public CharacterGrid(Component parent, GridConfig config) {
		super(parent);
		this.config = config;

		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setColor(ColorName.PRIMARY);
		strokePaint.setPaintStyle(PaintStyle.STROKE);

		borderPaint = AppHost.instance.createPaint();
		borderPaint.setColor(ColorName.SECONDARY);
		borderPaint.setLineWidth(1);
		borderPaint.setPaintStyle(PaintStyle.STROKE);

		textPaint = AppHost.instance.createPaint();
		textPaint.setColor(ColorName.PRIMARY);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);

		boldTextPaint = AppHost.instance.createPaint();
		boldTextPaint.setHorizontalAlign(Placement.LEFT);
		boldTextPaint.setVerticalAlign(Placement.CENTER);

		touchSize = AppHost.instance.getDisplay().scale(20);

		applyTheme();
	}

	/**
	 * Maps a point to a cell index with the same direction rule as draw, then selects that letter,
	 * deletes on the cell just after the letters, or returns false for spare trailing cells.
	 * Columns past the last are clamped so the right margin still hits the last column; rows are
	 * not clamped. Example with 9 columns, col 2 and row 1: left to right gives 11, otherwise 9 -
	 * 2 - 1 + 9 = 15.
	 */
	private boolean selectAt(int selectX, int selectY) {
		int col = (selectX - originX) / cellWidth;
		if (col >= columns - 1) {
			col = columns - 1;
		}

		int row = (selectY - originY) / cellHeight;
		int selectIndex;
		if (source.getBoardData().getAlphabet().isLeftToRight()) {
			selectIndex = col + (row * columns);
		} else {
			selectIndex = columns - col - 1 + (row * columns);
		}

		if (selectIndex < itemCount) {
			source.selectLetter(selectIndex);
		} else if (selectIndex == itemCount) {
			source.deleteLetter();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Caches the scheme so draw can detect a change. When text uses the primary colour, keys get
	 * light grey fills whose first argument is 255 on a solid background and 180 otherwise; in all
	 * other cases they get black tints, stronger on the dark bitmap scheme.
	 */
	private void applyTheme() {
		colorScheme = Settings.colorScheme;
		TextStyle theme = Settings.getTextStyle();
		textPaint.setOutlineColor(theme.outlineColor);
		textPaint.setFontStyle(theme.fontStyle);

		normalColor = theme.color;
		highlightColor = ColorName.ACCENT;
		borderPaint.setColor(ColorName.PRIMARY);
		if (normalColor == ColorName.PRIMARY) {
			keyFillColor = AppHost.instance.createRect(colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND ? 255 : 180, 230, 230, 230);
			keyHighlightColor = AppHost.instance.createRect(colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND ? 255 : 180, 180, 180, 180);
		} else {
			if (colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK) {
				keyFillColor = AppHost.instance.createRect(200, 0, 0, 0);
				keyHighlightColor = AppHost.instance.createRect(255, 0, 0, 0);
			} else {
				keyFillColor = AppHost.instance.createRect(80, 0, 0, 0);
				keyHighlightColor = AppHost.instance.createRect(200, 0, 0, 0);
			}
		}
	}

	@Override
	public void onTouch(TouchEvent event) {
		if (source == null) {
			return;
		}
		// Only near-stationary touches count; the current point is tried first, and the start
		// point is used if the current one lands on no key.
		if (event.isSmallDrag(touchSize, touchSize)) {
			if (contains(event.getCurrentX(), event.getCurrentY()) || contains(event.getStartX(), event.getStartY())) {
				if (!selectAt(event.getCurrentX(), event.getCurrentY())) {
					selectAt(event.getStartX(), event.getStartY());
				}
			}
		}
	}

	@Override
	public void draw(Renderer renderer) {
		if (source == null || source.getBoardData() == null) {
			return;
		}
		// Comparing against the cached scheme re-runs applyTheme only after the setting changes.
		if (colorScheme != Settings.colorScheme) {
			applyTheme();
		}

		renderer.bindCanvas(fillPaint);
		renderer.applyStyle(borderPaint);
		renderer.setCanvas(textPaint);

		// Derived sizes, e.g. for a 100x80 cell: drop box 90x72 at offset 5,4, highlight square 81
		// at offset 9,0, strike box 70x56 inset 15,12.
		int boxXOffset = (int) (cellWidth * .5);
		int boxHeight = (int) (cellHeight * .7);
		int boxYOffset = cellHeight / 2;
		int dropBoxOffset;
		int dropBoxYOffset;
		int dropBoxWidth = (int) (cellWidth * .9);
		int dropBoxHeight = (int) (cellHeight * .9);

		dropBoxOffset = (cellWidth - dropBoxWidth) / 2;
		dropBoxYOffset = (cellHeight - dropBoxHeight) / 2;
		int squareSize = (dropBoxWidth + dropBoxHeight) / 2;
		int squareOffsetX = (cellWidth - squareSize) / 2;
		int squareOffsetY = (cellHeight - squareSize) / 2;
		int strikeOffsetX = (int) (cellWidth * .7);
		int strikeWidth = (cellWidth - strikeOffsetX) / 2;
		int strikeOffsetY = (int) (cellHeight * .7);
		int strikeHeight = (cellHeight - strikeOffsetY) / 2;

		// Starting at the row's last index when walking backwards puts index 0 in the rightmost
		// column.
		int actualIndex = rightToLeft ? 0 : columns - 1;
		ZenriNo zenriNo = source.getZenriNo();
		zenriNo.rebuildSlotIndex();
		LetterTile[] letters = zenriNo.getSlots();
		int selectedCell = zenriNo.getSelectedIndex();
		// current tracks the colour last set on textPaint, so setColor runs only when a tile needs
		// a different one.
		Color previousColor, current = normalColor;
		textPaint.setColor(current);
		boldTextPaint.setColor(ColorName.PRIMARY);
		boldTextPaint.setFontStyle(FontStyle.BOLD);

		for (int y = originY, row = 0; row < rows; y += cellHeight, row++) {
			for (int x = originX, col = 0; col < columns; x += cellWidth, col++) {
				if (actualIndex < itemCount) {
					String letter = labels[actualIndex];
					LetterTile letterTile = letters[actualIndex];
					// A null tile is drawn as a filled rounded key with an oval and its letter in
					// the normal colour.
					if (letterTile == null) {
						previousColor = normalColor;
						if (current != previousColor) {
							current = previousColor;
							textPaint.setColor(current);
						}
						fillPaint.setColor(keyFillColor);
						renderer.drawRoundedRect(x + dropBoxOffset, y + dropBoxYOffset, dropBoxWidth, dropBoxHeight, (int) (cellWidth * .15), (int) (cellHeight * .15));

						renderer.drawOval(x + dropBoxOffset, y + dropBoxYOffset, dropBoxWidth, dropBoxHeight, (int) (cellWidth * .15), (int) (cellHeight * .15));
						renderer.drawOutlinedString(letter, x + boxXOffset + labelPadX - labelWidths[actualIndex], y + boxYOffset + labelOffsetY);
					} else if (letterTile.isReserved()) {
						previousColor = highlightColor;
						if (current != previousColor) {
							current = previousColor;
							textPaint.setColor(current);
						}
						renderer.drawOutlinedString(letter, x + boxXOffset + labelPadX - labelWidths[actualIndex], y + boxYOffset + labelOffsetY);

						int outerX = x + strikeWidth;
						int outerY = y + strikeHeight;

						// cross the key out with two diagonal strokes
						renderer.fillRect(outerX, outerY, outerX + strikeOffsetX, outerY + strikeOffsetY, strokePaint);
						renderer.fillRect(outerX, outerY + strikeOffsetY, outerX + strikeOffsetX, outerY, strokePaint);
					} else {
						// Colour priority: locked, then highlighted, then placed in a slot, then
						// normal.
						if (letterTile.isLocked()) {
							previousColor = ThemeColors.borderColor;
						} else if (letterTile.isHighlighted()) {
							previousColor = ColorName.HIGHLIGHT;
						} else if (letterTile.getSlot() != -1) {
							previousColor = highlightColor;
						} else {
							previousColor = normalColor;
						}

						// The selected tile gets a filled square behind it, except while the
						// puzzle is new.
						if (selectedCell == letterTile.getIndex() && source != null && !source.isNew()) {
							fillPaint.setColor(keyHighlightColor);
							renderer.drawRectF(x + squareOffsetX, y + squareOffsetY, (float) squareSize, (float) squareSize, fillPaint);
						}
						if (previousColor != current) {
							current = previousColor;
							textPaint.setColor(current);
						}

						int outerX = x + boxXOffset;
						int outerY = y + boxYOffset;
						int textWidth;
						int textX = outerX + labelPadX - labelWidths[actualIndex];

						// With index numbers on and the letter locked or placed, the letter shifts
						// left by indexOffsetX and its 1-based number is drawn in bold to its
						// right, lower in the cell.
						if (showIndexes && (letterTile.isLocked() || letterTile.getSlot() != -1)) {
							String indexLabel = indexLabels[letterTile.getIndex()];
							renderer.drawOutlinedString(letter, textX - indexOffsetX, outerY + labelOffsetY);
							textWidth = textPaint.getTextWidth(letter);
							renderer.drawText(indexLabel, textX - indexOffsetX + textWidth, y + boxHeight, boldTextPaint);
						} else {
							renderer.drawOutlinedString(letter, textX, outerY + labelOffsetY);
						}
					}
				} else if (actualIndex == itemCount) {
					// The delete-key bitmap is reloaded only when it is missing or its size no
					// longer matches the cell.
					if (deleteKeyImage == null || deleteKeyImage.getWidth() != cellWidth || deleteKeyImage.getHeight() != cellHeight) {
						deleteKeyImage = AppHost.instance.loadImageFile("text/delete_key.png", cellWidth, cellHeight);
					}
					renderer.drawImageAt(deleteKeyImage, x, y);
				}
				// With 4 columns the backward walk visits 3,2,1,0 then 7,6,5,4: at 0 the index
				// jumps by 8 to 8 and the decrement leaves 7.
				if (rightToLeft) {
					actualIndex++;
				} else {
					// walk the row backwards; after its first index jump to the end of the next row
					if (actualIndex % columns == 0) {
						actualIndex += columns * 2;
					}
					actualIndex--;
				}
			}
		}
	}

	@Override
	public void setPosition(int setX, int setY) {
		super.setPosition(setX, setY);
		// Adds half of the space left after columns * cellWidth to the left edge, and likewise
		// vertically, to centre the grid.
		originX = setX + (width - (cellWidth * columns)) / 2;
		originY = setY + (height - (cellHeight * rows)) / 2;
	}

	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		if (source == null) {
			return;
		}
		showIndexes = config.isShowingIndexes();
		// min starts at 100, so a candidate is taken only when its score is below 100 and below
		// every earlier one; ties keep the smaller column count.
		int a, b, score, allowCol = -1, allowRow = -1, min = 100;

		// pick the column count whose cells come closest to square
		for (a = 1; a <= itemCount + 1; a++) {
			// b is the row count, the ceiling of (itemCount + 1) / a; e.g. 27 cells on 900x300: a
			// = 9 gives b = 3, cells 100x100 and score 0.
			b = ((itemCount + 1) / a) + ((itemCount + 1) % a != 0 ? 1 : 0);

			score = height / b;
			// A zero cell height scores 1000, which never beats min.
			if (score == 0) {
				score = 1000;
			} else {
				score = Math.abs(score - (width / a));
			}
			if (score < min) {
				allowCol = a;
				allowRow = b;
				min = score;
			}
		}
		columns = allowCol;
		rows = allowRow;

		if (columns > rows) {
			// drop columns while at least a whole column of cells stays unused
			while (columns * rows - (itemCount + 1) >= rows) {
				columns--;
			}
		}
		labelPadX = 1;

		// Three pixels are held back from each dimension before dividing into cells.
		cellWidth = (width - 3) / columns;
		cellHeight = Math.round((height - 3) / rows);

		// Stroke width is a twentieth of the cell width, but at least 2.
		b = Math.max(2, cellWidth / 20);
		strokePaint.setLineWidth(b);

		a = Math.min(cellWidth, cellHeight);
		// Fonts scale from the smaller cell side: 65% when index numbers share the key, otherwise
		// 80%; index numbers use half the letter size.
		if (showIndexes) {
			textPaint.setFontSize((int) (a * .65));

			b = (int) (a * .65f / 2);
			boldTextPaint.setFontSize(b);
			indexOffsetX = (int) (b * .6);
		} else {
			textPaint.setFontSize((int) (a * .8));
		}
		// labelWidths stays null until setSource runs; labelOffsetY lowers the text by 0.375 of
		// the font size.
		if (labelWidths != null) {
			for (a = 0; a < labelWidths.length; a++) {
				labelWidths[a] = textPaint.getTextWidth(labels[a]) / 2;
			}
			labelOffsetY = (int) Math.round(textPaint.getFontSize() * .375);
		}
	}

	/**
	 * Returns a cell centre counted in plain reading order from the top left, without the
	 * direction reversal that draw and selectAt apply.
	 */
	public Point2 keyCenter(int index) {
		int col = index % columns;
		int row = index / columns;

		return new Point2(originX + (int) (cellWidth * (col + 0.5)), originY + (int) (cellHeight * (row + 0.5)));
	}

	public void setLabelText(String fontName) {
		textPaint.setFontName(fontName);
	}

	/**
	 * Requires a source with board data. Sets itemCount from the alphabet set, upper-cases each
	 * letter as its label and numbers the index labels from 1.
	 */
	public final void setSource(PuzzleState setSource) {
		source = setSource;

		Alphabet alphabet = source.getBoardData().getAlphabet();
		rightToLeft = alphabet.isLeftToRight();
		labels = new String[itemCount = source.getAlphabetSet().size()];
		indexLabels = new String[itemCount];
		labelWidths = new int[itemCount];
		for (int inc = 0; inc < labels.length; inc++) {
			char letter = alphabet.toUpper(setSource.getLetter(inc));
			labels[inc] = Character.toString(letter);
			indexLabels[inc] = Integer.toString(inc + 1);
		}
		// Layout is recomputed once the label arrays above are rebuilt for this alphabet.
		setSize(width, height);
		// setPosition runs after setSize because the origin is derived from the new cell sizes.
		setPosition(left, top);
	}

}
