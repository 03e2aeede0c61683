/*
 * Draws the letter grid of a WordSearchGame and turns touches into cell selections. setGame stores
 * the board's width in extraLeft and its height in extraTop. onSizeChanged derives square cell
 * size, padding and font size from those counts. draw centres the grid, paints capsules for found
 * words, then the letters, then the selection in progress, then a fading label for the active
 * word. Selection logic belongs to the game: selectCell and selectRange pass grid-relative pixel
 * positions and the cell size to selectSquare and selectByDrag. marginLeft and marginTop are
 * recomputed in draw, so touches are mapped with the margins of the latest frame.
 */
package app.wordsearch;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.graphics.TouchEventType;
import app.hangman.ui.Component;
import app.puzzle.ui.CellGridBase;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.settings.TextStyle;
import wordsearch.WordSearchGame;
import wordsearch.WordSearchSettings2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SearchGridView extends CellGridBase {

	public SearchGridView(Component parent) {
		super(parent);

		fillPaint.setPaintStyle(PaintStyle.FILL);

		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		
		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		
		// Colours are built as (alpha, red, green, blue), as randomColor shows; this highlight is
		// translucent and is used for the current word and the live selection.
		highlightColor = AppHost.instance.createRect(0x60, 0x40, 0xff, 0x40);

		progressColor = AppHost.instance.createRect(0xff, 0x60, 0x60, 0xff);

	}
	
	private void updateLayout() {

		// Layout needs the alphabet, so it is skipped until a game with board data and an alphabet
		// is set; onSizeChanged calls it again later.
		if(game == null || game.getBoardData() == null || game.getBoardData().getAlphabet() == null)
			return;

		rtl = !game.getBoardData().getAlphabet().isLeftToRight();
		
		// The view width is divided by extraTop and the height by extraLeft, then the smaller wins
		// so cells are square: a 600x400 view with extraTop 12 and extraLeft 10 gives 50 and 40,
		// so both become 40.
		cellWidth = width / extraTop;
		cellHeight = height / extraLeft;

		cellWidth = Math.min(cellWidth, cellHeight);
		cellHeight = cellWidth;

		// Half a cell, used in draw to put each letter at its cell's centre.
		offsetX = cellWidth / 2;
		offsetY = cellHeight / 2;

		// Letters take 75% of a cell and the hint label twice that: a 40 px cell gives a 30 px
		// font and a 60 px label.
		iconSize = (int)(cellWidth * .75f);

		textPaint.setFontSize(iconSize);
		
		hintSize = iconSize * 2;
		
		// Must follow setFontSize, because the letter widths it stores are measured with the new
		// size.
		updateLetterPaint();
		
	}

	
	/**
	 * Alpha is fixed at 160 and each channel falls in 70..239, since nextInt(170) yields 0..169,
	 * so found-word colours are translucent and avoid the darkest values.
	 */
	private Color randomColor() {
		
		int a = 160;
		int r = 70 + random.nextInt(170);
		int g = 70 + random.nextInt(170);
		int b = 70 + random.nextInt(170);
		
		return AppHost.instance.createRect(a, r, g, b);
		
	}
	
	/**
	 * Stores half of each letter's measured width in hintX so draw can centre the glyph
	 * horizontally on its cell; only LETTER cells are touched, and their hintText is cleared.
	 */
	private void updateLetterPaint() {

		GridCell square;

		CellRow rows[] = game.getBoardData().getColumns();
		CellRow row;
		
		for(int r=0;r<extraTop;++r) {
			
			row = rows[r];

			for(int c=0;c<extraLeft;++c) {

				square = row.cells[c];

				if(square.gridType == GridType.LETTER) {

					square.hintX = textPaint.getTextWidth(square.getActualLetterAsString()) / 2;
					square.hintText = null;
					
				}
				
			}

		}

	}
	
	private boolean selectCell(int x, int y) {
			// Converts view coordinates to grid-relative ones with the margins computed in the
			// last draw.
			return game.selectSquare(x - marginLeft, y - marginTop, cellWidth, cellHeight);
	}

	/**
	 * Handle a touch event. Touches outside the grid clear the selection.
	 * 
	 * @param e Touch event.
	 */
	public void onTouch(TouchEvent e) {

		if(game == null)
			return;
		
		// Always trap tap-release touches.
		if(this.contains(e) == false) {
			
			if(e.getType() == TouchEventType.RELEASE) {
				
				game.setSelectionStart(null);
				selecting = false;
				
			}
						
			game.setSelectionEnd(null);
			
			return;

		}

		// On release a touch that never dragged counts as a tap on one cell; if the game then
		// holds both ends, the range is cleared.
		if(e.getType() == TouchEventType.RELEASE) {
			
			if(selecting == false)
				this.selectCell(e.getCurrentX(), e.getCurrentY());

			if(game.getSelectionStart() == null || game.getSelectionEnd() == null) {
				// Nothing to do.
			}
			else {

				game.setSelectionStart(null);
				game.setSelectionEnd(null);
			}
			selecting = false;

		} else if(e.getType() == TouchEventType.PRESS) {
			
			// A press resets the flag so the next drag can reach selectRange again.
			selecting = false;
			
		} else {
			
			// Moves become range selections; in highlight mode both the start and the current
			// point must lie below the view's top, otherwise both must lie left of its right edge.
			if(highlightMode) {

				if(e.getStartY() > top && e.getCurrentY() > top) {
					this.selectRange(e.getStartX(), e.getStartY(), e.getCurrentX(), e.getCurrentY());
					ScreenHolder.instance.dispatchTouchTarget(this);
				}

			} else {
				
				if(
					e.getStartX() < left + width &&
					e.getCurrentX() < left + width) {

					this.selectRange(e.getStartX(), e.getStartY(), e.getCurrentX(), e.getCurrentY());
					ScreenHolder.instance.dispatchTouchTarget(this);

				}
			}
		}
	}
	
	/**
	 * Overridden to paint the grid.
	 * 
	 * @param renderer Renderer.
	 */
	public void draw(Renderer renderer) {

		if(game == null) {
			System.out.println("SearchGridView.draw() game is null !!");
			return;
		}

		GridCell selectionStart = game.getSelectionStart();
		GridCell selectionEnd = game.getSelectionEnd();
		
		// Bind the candidate paint - used for all grid background painting.
		renderer.bindCanvas(fillPaint);

		// Line etc. drawing for start and end cell selection.
		renderer.applyStyle(strokePaint);

		// Bind the text paint for letters.
		renderer.setCanvas(textPaint);
		
		// The grid is centred in the view: with width 600 and 12 columns of 40 px (480 px),
		// marginLeft is left + 60.
		int w = (cellWidth * extraTop);
		marginLeft = left + ((width - w) / 2);
		int h = (cellHeight * extraLeft);
		marginTop = top + ((height - h) / 2);

		GridCell square;

		TextStyle ts = Settings.getTextStyle();

		Color color;

		Color override = this.getOverrideColor();

		color = ts.color;

		// Default outline colours; accentOutline is used only for the current word when its
		// spareFlagX is set.
		Color accentOutline = ColorName.NEUTRAL, neutralOutline = ColorName.ACCENT;
		
		// A solid colour background fills the panel itself and swaps text and outline colours that
		// would blend into it; bitmap schemes use the darker translucent fill, and other schemes
		// pick by whether the text colour is NEUTRAL.
		if(override != null) {

			fillPaint.setColor(override);

			// Swap colours that would not stand out against the override.
			if(override == ColorName.ACCENT) {
				color = ColorName.NEUTRAL;
				neutralOutline = ColorName.accentContrast;
			} else if(override == ColorName.NEUTRAL) {
				accentOutline = ColorName.neutralContrast;
			}

		} else if(
				Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_FULL ||
				Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK) {

			fillPaint.setColor(selectedColor);
			
		} else {

			if(ts.color == ColorName.NEUTRAL) {
				fillPaint.setColor(hintColor);				
			} else {
				fillPaint.setColor(normalColor);
			}
		}
		
		// The backdrop reaches 3 px past the grid on every side, with corner radius width / 20.
		renderer.drawRoundedRect(marginLeft - 3, marginTop - 3, w + 6, h + 6, width / 20, width / 20);
		
		textPaint.setColor(color);

		textPaint.setOutlineColor(ts.outlineColor);

		textPaint.setFontStyle(ts.fontStyle);
		textPaint.setFontSize(iconSize);

		// Letters are underlined only for bold text in left-to-right alphabets.
		if(rtl || ts.fontStyle != FontStyle.BOLD)
			textPaint.setUnderline(false);
		else
			textPaint.setUnderline(true);
		
		ArrayList words = game.getFoundWords();

		int maxW = 0, maxH = 0;

		GridWord word = game.getCurrentCell();
		
		// Capsules are one cell tall less padding top and bottom, and half-cell corner radii give
		// them rounded ends.
		int fillHeight = cellHeight - (2 * padding);
		int ro = (int)(cellWidth * .5);
		int ro2 = (int)(cellHeight * .5);

		int x, y;
		
		int lineWidth = Math.max(2, padding);
		int lineWidth2 = Math.max(1, padding / 2);
		
		strokePaint.setLineWidth(lineWidth2);
		
		int fillWidth;

		int currentLineWidth = lineWidth2;

		GridWord item;
		
		// Pass 0 fills the other found words in their cached colours, pass 1 fills the current
		// word with the highlight, and pass 2 outlines them; fills of other words and all outlines
		// happen only when showWords is set. The order puts the current word's fill above the
		// others and every outline on top of all fills.
		for(int pass = 0; pass < 3; ++pass) {

			for(int w2 = 0; w2 < words.size(); ++w2) {
				
				item = (GridWord)words.get(w2);
			
				// Current word?
				if(item == word) {
					
					if(pass == 0) // Skip this pass.
						continue;
					
					fillPaint.setColor(highlightColor);
				}
				else {

					if(pass == 1) // Skip this pass.
						continue;
					
					if(showWords) {

						// Colours are cached by word text, so a word keeps its colour from frame
						// to frame and words with equal text share one.
						Color c = (Color)colorCache.get(item.getWord(false));
						
						if(c == null) {
							c = this.randomColor();
							colorCache.put(item.getWord(false), c);
						}
						
						fillPaint.setColor(c);
					}
					else
						continue;
					
				}
				
				square = item.cells[0];
				GridCell square2 = item.cells[item.cells.length - 1];
				
				int col = square.column;
				int row = square.row;

				// spareFloat of 0 marks a word whose geometry is not yet cached. Length in cells
				// counts both end cells: (2,3) to (6,3) gives dx 4, dy 0, angle 0 and length 5;
				// (0,0) to (3,3) gives 1 + sqrt(18), about 5.24 cells, at 45 degrees.
				if(item.spareFloat == 0) {
					
					int dx = (square2.column - square.column);
					int dy = (square2.row - square.row);
					
					double angle = Math.atan2(dy, dx);

					item.spareFloat = 1 + (float)Math.sqrt( Math.pow(Math.abs(dx), 2) + Math.pow(Math.abs(dy), 2));
					
					item.spareDouble = angle;
					
				}

				fillWidth = (int)(cellWidth * item.spareFloat);

				maxW = cellWidth * col;
				maxH = cellHeight * row;

				x = maxW + marginLeft;
				y = maxH + marginTop;

				// The capsule is drawn padding lower, and the pivot subtracts padding again, so
				// the rotation turns it about the centre of the word's first cell.
				y += padding;
				
				// Each rotation sits between begin and reset so it does not carry over to the next
				// word.
				renderer.begin();
				renderer.rotate(
						(float)Math.toDegrees(item.spareDouble), 
						(float)x + (cellWidth * .5f),
						(float)y - padding + (cellHeight * .5f)
					);

				if(pass == 2) {

					// The current word gets the thicker line; the width is reset only when it
					// changes.
					int thisWidth = word == item ? lineWidth : lineWidth2;
					
					if(currentLineWidth != thisWidth) {
						strokePaint.setLineWidth(thisWidth);
						currentLineWidth = thisWidth;						
					}

					strokePaint.setColor(word != null && word == item && word.spareFlagX ? accentOutline : neutralOutline);
					
					renderer.drawOval(
						x, y,
						fillWidth, fillHeight,
						ro, ro2);

				} else {
					
						renderer.drawRoundedRect(
							x, y,
							fillWidth, fillHeight,
							ro, ro2);

				}
				
				renderer.reset();
				
			}
			
		}
		
		CellRow rows[] = game.getBoardData().getColumns();
		CellRow row;

		textPaint.setUnderline(false);
		
		int letterX, letterY;
		
		// The outer loop steps x by one cell and the inner loop steps y, so letterY goes back to
		// the top row at each new x.
		letterX = offsetX + marginLeft;

		for(int r=0;r<extraTop;++r) {
			
			row = rows[r];

			letterY = marginTop + offsetY;
			// Moving the y by 0.375 of the font size puts the glyph centre on the cell centre;
			// subtracting hintX centres it horizontally.
			letterY += (int)Math.round(iconSize * .375);

			for(int c=0;c<extraLeft;++c) {

				square = row.cells[c];
				
				renderer.drawOutlinedString(square.getActualLetterAsString(), letterX - square.hintX, letterY);

				letterY += cellHeight;
				
			}

			letterX += cellWidth;
			
		}

		// With only a start cell the cell is filled; once an end exists a capsule from start to
		// end is filled and outlined, using the same length and angle rule as found words.
		if(selectionStart != null && selectionEnd == null) {
			
			x = marginLeft + (selectionStart.column * cellWidth);
			y = marginTop + (selectionStart.row * cellHeight);

			fillPaint.setColor(highlightColor);
			
			renderer.drawRectF(x, y, cellWidth, cellHeight, fillPaint);
			
		} else if(selectionStart != null && selectionEnd != null) {
			
			int dx = (selectionEnd.column - selectionStart.column);
			int dy = (selectionEnd.row - selectionStart.row);
			
			double angle = Math.atan2(dy, dx);

			float len = 1 + (float)Math.sqrt( Math.pow(Math.abs(dx), 2) + Math.pow(Math.abs(dy), 2));
			
			fillPaint.setColor(highlightColor);

			maxW = cellWidth * selectionStart.column;
			maxH = cellHeight * selectionStart.row;

			x = maxW + marginLeft;
			y = maxH + marginTop;
			
			y += padding;
		
			renderer.begin();
			renderer.rotate((float)Math.toDegrees(angle),
					(float)x + (cellWidth * .5f),
					(float)y - padding + (cellHeight * .5f));

			renderer.drawRoundedRect(
				x, y,
				(int)(cellWidth * len), fillHeight,
				ro, ro2);
			
			renderer.drawOval(
				x, y,
				(int)(cellWidth * len), fillHeight,
				ro, ro2);

			renderer.reset();
			
		}

		// Try to show found word.
		GridWord activeWord = game.getActiveWord();
		// The label shows while progress is below 100; as progress rises it fades and moves up. At
		// progress 50, f is 0.5, alpha is 255 - 127 = 128 and y is half of top + height / 2.
		int progress = game.getHintProgress();
		
		if(activeWord != null && progress < 100) {
			
			float f = progress;
			f /= 100;
			String text = activeWord.getWord(this.capitaliseWords);

			textPaint.setFontSize(hintSize);

			x = width/2;
			y = (int)((top + (height /2)) * (1 - f));

			int a = 255 - (int)(255f * f);
			int r = 0x60;
			int g = 0x60;
			int b = 0xff;
			
			progressColor = AppHost.instance.createRect(a, r, g, b);
			if(currentLineWidth != lineWidth2)
				strokePaint.setLineWidth(lineWidth2);
			textPaint.setColor(progressColor);
			renderer.drawString(text, x, y);

			}
			
		}

	public void onSizeChanged(int width, int height) {

		super.onSizeChanged(width, height);

		// Padding is one tenth of 40 dp in pixels.
		padding = AppHost.instance.getDisplay().dp(40) / 10;

		this.updateLayout();

		this.applyBackground();
	
	}

	public void selectRange(int x1, int y1, int x2, int y2) {
	
		// Once selectByDrag has accepted a drag, further moves are ignored until a press or
		// release resets the flag.
		if(selecting)
			return;
			
		if(game.selectByDrag(x1 - marginLeft, y1 - marginTop, x2 - marginLeft, y2 - marginTop, cellWidth, cellHeight))
			selecting = true;
	
	}

	public void setSelecting(boolean b) {
		selecting = b;
	}
	
	ArrayList pathHistory = new ArrayList();
	
	private Random random = new Random();
	private Canvas2 strokePaint, textPaint;
	private HashMap colorCache = new HashMap();
	
	private boolean selecting = false;
	
	/**
	 * Translucent black fills for the grid backdrop, with alpha 160 for bitmap schemes and 40 or
	 * 70 otherwise.
	 */
	private Color selectedColor = AppHost.instance.createRect(160, 0, 0, 0);
	private Color normalColor = AppHost.instance.createRect(40, 0, 0, 0);
	private Color highlightColor;
	private Color progressColor;
	private Color hintColor = AppHost.instance.createRect(70, 0, 0, 0);
	
	private boolean highlightMode, rtl;
	
	private WordSearchGame game;
	
	private int padding, hintSize, iconSize;
	
	private Canvas2 fillPaint = AppHost.instance.createPaint();
	private boolean showWords, capitaliseWords;
	private int offsetX, offsetY;

	/**
	 * Stores the settings for later frames; the chosen background feeds getOverrideColor in draw.
	 */
	public void applySettings(WordSearchSettings2 settings) {
		
		this.showWords = settings.isShowFoundWords();
		
		String fontName = settings.getSelectedFont();
		
		textPaint.setFontName(fontName);

		this.capitaliseWords = settings.isCapitaliseWords();

		this.background = settings.getBackgroundValue();
		
	}

	/**
	 * A solid colour picked as the game background also fills the panel behind the letters;
	 * background images give none.
	 */
	private Color getOverrideColor() {
		return background instanceof Color ? (Color) background : null;
	}

	private Object background;

	public void setHighlightMode(boolean b) {
		highlightMode = b;
	}

	/**
	 * Takes the board's width into extraLeft and its height into extraTop, then asks the screen to
	 * refresh its layout.
	 */
	public final void setGame(WordSearchGame game) {

		this.game = game;
		this.extraLeft = game.getBoardData().getWidth();
		this.extraTop = game.getBoardData().getHeight();

		ScreenHolder.instance.refreshLayout();
		
	}
	

}
