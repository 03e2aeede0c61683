/*
 * Arranges the game's words as centred rows of text in a vertically scrolling panel, draws them
 * with a highlight on the current word and an outline on found ones, and maps taps back to words.
 * initGame gathers and sorts the entries, and onSizeChanged sets scaled metrics and then lays them
 * out through updateScrollBounds, layoutWords and fitLayout, which pick the largest row height
 * that still fits. draw, getWordAt and getWordBounds all read the shared layout state: rows,
 * rowWidths2, columnCount, maxWordsPerRow, rowHeight, rowGap and columnGap.
 */
package app.wordsearch;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.crossword.grid.GridWord;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;
import app.settings.TextStyle;
import app.settings.Settings;

import wordsearch.WordSearchGame;

import java.util.ArrayList;
import java.util.Collections;

public class WordGridView extends BaseGridView {
	/** List of words to display */
	ArrayList wordEntries = new ArrayList();

    private Canvas2 strokePaint;
    private Color highlightPaint;

	/** Width of each row */
	private int[] rowWidths2;

	/** Width of left and right gutters */
	private int sidePadding;

	/** Minimum vertical margin around rows */
	private int margin;

	/** Gap between rows */
	private int rowGap;

	/** Minimum grid cell height */
	private int minCellSize;

	/** Maximum grid cell height */
	private int maxCellSize;

	/** Corner radius of row backgrounds */
	private int cornerRadius;

	/** Minimum indent of any row */
	private int minRowOffset;
	private Color textPaint2;
	private int maxWordsPerRow;

	
	public WordGridView(Component parent) {
		super(parent);

		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);

		highlightPaint = AppHost.instance.createRect(0x50, 0, 0, 0);
	}
	
	private void layoutWords() {
		int rowHeight;
		int maxRows;

		// Determine the starting row height and the number of words per row
		int numWords = wordEntries.size();
		// Words-per-row divisor: 1 word gives 1, up to 8 give 2, more give 3. With 10 words, 3 and
		// ceil(10/3) = 4, so each row holds at most 4 words.
		int words = (numWords == 1) ? 1 : (numWords <= 8) ? 2 : 3;
		maxRows = (int)Math.ceil((double)numWords / words);
		// Start from 90% of the view height divided by words, clamped to [minCellSize,
		// maxCellSize]. With height 300 and words 2 that is 135 before clamping.
		rowHeight = Math.min(Math.max((int)((double)this.height / words * 0.9),minCellSize),maxCellSize);
       	columnGap = rowHeight / 2;
		
		// Shrink the row height until the words fit or the minimum is reached
		while (true) {
			// Empties the slots filled by the previous attempt, bounded by its row count and
			// capacity, so stale words don't survive into a shorter layout.
			for (int r=0; r<columnCount; r++) {
				for (int c=0; c<maxWordsPerRow; c++) {
					((GridWord[])rows.get(r))[c] = null;
				}
			}
			// The minimum height is accepted even when it overflows; scrolling then covers the
			// excess.
			if (fitLayout(rowHeight,maxRows) || rowHeight == minCellSize) {
				return;
			}
			rowHeight--;
			columnGap = rowHeight / 2;
		}
	}
	
	private void updateScrollBounds() {
		if ((game == null) || (game.getBoardData() == null)) {
			return;
		}
		
		layoutWords();
		// Uses the same formula as fitLayout's fit test, so content exactly fits when that test
		// passed. The offset is then clamped so a shrink can't leave the view scrolled past the
		// end.
		fullHeight = (rowHeight + margin) * columnCount + margin;
		horizontalOffset = 0;
		if (fullHeight < this.height) {
			verticalOffset = 0;
		} else if (verticalOffset > (fullHeight - this.height)) {
			verticalOffset = fullHeight - this.height;
		}
	}
	
	@Override
	public void setHorizontalScroll(boolean allow) {
		// The argument is ignored; this list only ever scrolls vertically.
		setVertical(true);
	}

	@Override
	public GridWord getWordAt(int x,int y) {
		// Find the row that contains the click
		int r = y / (rowHeight + rowGap);
		if (r >= columnCount) {
			return null;
		}
		
		// Find the word that contains the click
		GridWord[] rowWords = (GridWord[])rows.get(r);
		// Rows are centred, so a row 200 wide in a view 300 wide starts at 50. A first word 80
		// wide then covers x 50 to 130, and a tap in the gap after it matches nothing.
		int left = (this.width - rowWidths2[r]) / 2;
		for (int c=0; c<maxWordsPerRow; c++) {
			GridWord w = rowWords[c];
			if (w == null) {
				return null;
			}
			if ((x >= left) && (x <= left+w.spareIntW)) {
				return w;
			}
			left += w.spareIntW + columnGap;
		}
		return null;
	}

	@Override
	public Point2 getWordBounds(GridWord word) {
		// Returns the centre of the word in parent coordinates, shifted by the scroll offsets, or
		// null if the word is not in the layout.
		int top = this.top + rowHeight / 2 + rowGap;
		for (int r=0; r<columnCount; r++) {
			int left = (this.width - rowWidths2[r]) / 2;
			int x = left + this.left;
			int y = top + r * (rowHeight + rowGap);
			GridWord[] rowWords = (GridWord[])rows.get(r);
			for (int c=0; c<maxWordsPerRow; c++) {
				GridWord wordB = rowWords[c];
				if (wordB == null) {
					break;
				}
				if (word == wordB) {
					return new Point2(x + word.spareIntW / 2 - horizontalOffset, y - verticalOffset);
				}
				x += wordB.spareIntW + columnGap;
			}
		}
		return null;
	}
	
	@Override
	public void initGame(WordSearchGame model) {	
		super.initGame(model);
		wordEntries.clear();
		wordEntries.addAll(model.getFoundWords());
		wordEntries.addAll(model.getRemainingWords());
		// Sorted by GridWord's natural order, so found and unfound words mix rather than staying
		// in two blocks.
		Collections.sort(wordEntries);
	}

	/**
	 * Greedy row filling at the given font size: a word moves to a new row when it exceeds the
	 * space left, unless it would be first in its row, and a row also closes after maxRows words.
	 * With usable width 288, gap 20 and three words 100 wide, the third finds only 48 left and
	 * starts row two.
	 */
	public boolean fitLayout(int rowHeight,int maxRows) {
		textPaint.setFontSize(rowHeight);		
		measureWords(wordEntries);
		
		int maxRowWidth = this.width - 2 * sidePadding;
		int remaining = maxRowWidth;
		int row = 0;
		int col = 0;

		// Distribute the words into rows
		for (int i=0; i<wordEntries.size(); i++) {
			GridWord word = (GridWord)wordEntries.get(i);
			if ((col > 0) && (word.spareIntW > remaining)) {
				row++;
				col = 0;
				remaining = maxRowWidth;
			}

			((GridWord[])rows.get(row))[col] = word;
			remaining -= word.spareIntW + columnGap;
			if (col < maxRows-1) {
				col++;
			} else {
				row++;
				col = 0;
				remaining = maxRowWidth;
			}
		}
		maxWordsPerRow = maxRows;
		// When the last word closed its row, col is back to 0 and row already counts it.
		columnCount = (col == 0) ? row : row + 1;
		this.rowHeight = rowHeight;

		// Save the width of each row and the smallest row indent
		rowWidths2 = new int[columnCount];
		minRowOffset = Integer.MAX_VALUE;
		for (int r=0; r<columnCount; r++) {			
			int w = 0;
			GridWord[] rowWords = (GridWord[])rows.get(r);
			int c = 0;
			while (true) {
				GridWord word = rowWords[c];
				if (word == null) {
					break;						
				}
				w += word.spareIntW;
				c++;
				if (c == rowWords.length) {
					break;
				}
			}
			// A row's width is its word widths plus a gap between each pair; with two words of 100
			// and a gap of 20, that is 220.
			rowWidths2[r] = w + (c-1) * columnGap;
			int offset = (this.width - rowWidths2[r]) / 2;
			minRowOffset = Math.min(minRowOffset,offset);
		}
		// Uses margin, not rowGap, for the fit test, since rowGap is only derived after layout.
		return columnCount * (rowHeight + margin) + margin <= this.height;
	}
	
	@Override
	public void onTouch(TouchEvent event) {
		if ((game == null) || !contains(event)) {
			return;
		}
		
		super.onTouch(event);
		if (event.isTap()) {
			handleTap(event.getCurrentX() - this.left,
					 event.getCurrentY() - this.top);
		} else if (event.isMove()) {
			int dx = event.getDx();
			int dy = event.getDy();
			// Only mostly vertical drags that start and stay right of the left edge scroll the list.
			if ((Math.abs(dx) < Math.abs(dy)) &&
				(event.getStartX() > this.left) &&
				(event.getCurrentX() > this.left)) {
				// The offset is clamped to [0, fullHeight - height].
				if (fullHeight > this.height) {
					// Positive dy (dragging down) lowers the offset and shows earlier rows.
					verticalOffset -= dy;
					if (verticalOffset < 0) {
						verticalOffset = 0;
					} else if (verticalOffset > (fullHeight - this.height)) {
						verticalOffset = fullHeight - this.height;
					}
					ScreenHolder.instance.dispatchTouchTarget(this);
				}
			}
		}
	}

	@Override
	public void draw(Renderer renderer) {
		if (game == null) {
			return;
		}

		// Fill background and draw scrollbar
		super.draw(renderer);
        if ( Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND  )
		{

		    	backgroundPaint.setColor( cellColor );
		    	// Inset by half the smallest row indent on each side, so the fill hugs the widest
		    	// row.
		    	int x = this.left+minRowOffset/2;
		    	int y = this.top;
		    	int width = this.width-minRowOffset;
		    	int height = this.height;
		        renderer.drawRoundedRect(x,y,width,height,cornerRadius, cornerRadius);
        }

		// Figure out where words are to be drawn
		renderer.applyStyle(strokePaint);
		int top = this.top + rowHeight / 2 + rowGap;
		GridWord current = game.getCurrentCell();
		int halfGap = columnGap / 2;
		TextStyle palette = Settings.getTextStyle();
		
		for (int row=0; row<columnCount; row++) {
			int left = (this.width - rowWidths2[row]) / 2;
			int x = left + this.left;
			int y = top + row * (rowHeight + rowGap);
			GridWord[] rowWords = (GridWord[])rows.get(row);
			
			if ((Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_FULL) || (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK) )
			{
		    	backgroundPaint.setColor( scrollbarColor );
				
				// Horizontal padding is capped at a third of the row indent, so a wide row's
				// background stays inside the view.
				int paddingX = Math.min(rowHeight / 4,left / 3);
				int paddingY = Math.min(rowHeight / 4,rowGap / 3);
			    // Top of the row, padded, matching the centre line y used for its words minus half
			    // the row height.
			    int rectY = (rowHeight + rowGap) * row - verticalOffset + this.top + rowGap - paddingY;
			    int rectX = x - horizontalOffset - paddingX;
				renderer.drawRoundedRect(rectX,rectY,rowWidths2[row] + 2 * paddingX ,rowHeight + 2 * paddingY,cornerRadius,cornerRadius);
			}
			
			// Draw row words
			for (int i=0; i<maxWordsPerRow; i++) {
				GridWord word = rowWords[i];
				if (word == null) {
					break;
				}

				boolean select = (word == current);
				final String wordStr = word.getWord(showHints);
				// The highlight and outline start a quarter gap left of the text and are half a
				// gap wider, leaving a quarter gap on each side.
				int wordWidth = word.spareIntW + (columnGap / 2);

				if (select) {
                    backgroundPaint.setColor(highlightPaint);
				    renderer.drawRoundedRect(x - horizontalOffset - columnGap / 4,y - verticalOffset - rowHeight / 2, wordWidth, rowHeight,halfGap, halfGap);
				}
				if (word.done) {
					strokePaint.setColor(select ? ColorName.HIGHLIGHT : ColorName.NORMAL );
					renderer.drawOval(x - horizontalOffset - columnGap / 4,y - verticalOffset - rowHeight / 2, wordWidth, rowHeight,halfGap, halfGap);
				}
				// Found words use textPaint2, chosen in onSizeChanged to differ from the solid
				// fill.
				textPaint.setColor( select ? ColorName.SELECTED_TEXT : (word.done ) ? textPaint2 : palette.color);
				renderer.drawOutlinedText(wordStr,x - horizontalOffset,y - verticalOffset,textPaint);
				x += word.spareIntW + columnGap;
			}
		}
		
		super.drawThumb(renderer);
		renderer.end();
	}
	
	@Override
	public void onSizeChanged(int width,int height) {
		super.onSizeChanged(width, height);
		if ((game == null) || (game.getBoardData() == null)) {
			return;
		}
		
		textPaint.setHorizontalAlign(Placement.LEFT);
		DeviceInfo deviceInfo = AppHost.instance.getDisplay();		
		minCellSize = deviceInfo.scale(lineHeight);
		sidePadding = deviceInfo.scale(6);
		margin = deviceInfo.scale(4);
		strokePaint.setLineWidth(deviceInfo.scale(2));

		textPaint.setFontSize(minCellSize);
		// Provisional row height before layout: height 100 with minimum 30 gives 3 rows of 33.
		wordsPerRow = Math.max((int)Math.floor(height/(minCellSize*1.0)),1);
		rowHeight = Math.max(height / wordsPerRow,1);
        cornerRadius = deviceInfo.scale(8);
        textPaint2 = ColorName.BACKGROUND;
        // When the cells are filled with the background colour, found words switch to the
        // alternate colour so they stay visible.
        if ((Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) && (cellColor == ColorName.BACKGROUND)) {
        	textPaint2 = ColorName.ALT_BACKGROUND;
        }
        maxCellSize = minCellSize * 2;

		measureWords(game.getBoardData().getWords());
		updateScrollBounds();
		// Spreads the height left over by the rows across columnCount + 1 gaps, never below
		// margin: height 300 with 4 rows of 40 gives 28.
		rowGap = Math.max(margin, (height - columnCount * rowHeight) / (columnCount + 1));
	}

	@Override
	public int getRange() {
		// Scroll range is the full laid-out content height.
		return fullHeight;
	}
}
