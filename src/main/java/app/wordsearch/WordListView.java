/*
 * Lays out the game's word list, remaining words followed by found words, in a grid and scrolls it
 * either horizontally or vertically. onSizeChanged sets the font and line height, remeasures every
 * board word and calls refreshWords. refreshWords rebuilds the list, runs layoutRows and clamps
 * the scroll offsets; draw also calls it whenever the remaining-word count differs from the last
 * build. In the rows table the first index, counted by rowCount, is a group of words placed across
 * the screen with width rowWidths[r]; the second, counted by columnCount, is a screen line
 * rowHeight tall. getWordAt and getWordBounds map between those indices and pixels.
 */
package app.wordsearch;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.crossword.grid.GridWord;
import app.effect.Point2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.settings.TextStyle;

import java.util.ArrayList;

public class WordListView extends BaseGridView {

	public WordListView(Component parent) {

		super(parent);
		
		DeviceInfo di = AppHost.instance.getDisplay();
		
		underlineThickness = di.dp(3);
		padding = di.dp(5);

	}
	
	private int maxWordWidth;
	
	private void layoutRows() {

		int maxUsedWidth = 0;
		
		GridWord w;
		
		// Old placements are cleared first so slots from a larger earlier layout cannot leak into
		// this one.
		for(int c=0;c<columnCount;++c)
			for(int r=0;r<rowCount;++r) {

				w = ((GridWord[])rows.get(r))[c] = null;
				
			}
		
		rowCount = 0;
		columnCount = 0;
		
		if(horizontalScroll) {

			// Each group takes up to wordsPerRow words down the screen before the next group
			// starts: 7 words with wordsPerRow 3 fill groups of 3, 3 and 1, so rowCount is 3; 6
			// words end with c back at 0 and give rowCount 2.
			columnCount = Math.min(wordsPerRow, words.size());

			int c = 0;
			int r = 0;

			for(int x=0;x<words.size();++x) {
			
				w = (GridWord)words.get(x);
					
				((GridWord[])rows.get(r))[c] = w;
				
				if(c == columnCount - 1) {
					c = 0;
					r++;
				}
				else
					c++;

			}

			if(c != 0)
				rowCount = r + 1;
			else
				rowCount = r;

		} else {
			
			int wordWidth;

			// Without horizontal scroll, words go across a line, each taking maxWordWidth +
			// columnGap, and wrap to a new line when the word's own width no longer fits. With 300
			// px available, maxWordWidth 80 and gap 10, three words use 270, so a fourth 60 px
			// word wraps.
			int availableWidth = width - (2 *padding);
			int thisWidth;

			int c = 0;
			int r = 0;
			int runningWidth = 0;

			for(int x=0;x<words.size();++x) {

				w = (GridWord)words.get(x);

				wordWidth = w.spareIntW;
				
				if(r != 0 && availableWidth - runningWidth < wordWidth) {
					
					thisWidth = maxWordWidth + columnGap;

					c++;
					r = 0;
					
					((GridWord[])rows.get(r))[c] = w;
					
					runningWidth = thisWidth;
					r++;
					
				}
				else {

					thisWidth = maxWordWidth + columnGap;
	
					if(r >= rowCount)
						rowCount = r + 1;
					
					((GridWord[])rows.get(r))[c] = w;
	
					runningWidth += thisWidth;
	
					r++;
					
				}
				
				if(runningWidth > maxUsedWidth)
					maxUsedWidth = runningWidth;
				
			}

			columnCount = c + 1;

		}
		
		// Each group's width is its widest word plus columnGap, and fullWidth is the padding plus
		// every group width.
		int x = 0, rowWidth;
		
		fullWidth = padding;
		
		for(int r=0;r<rowCount;++r) {

			rowWidth = 0;
			
			for(int c2=0;c2<columnCount;++c2) {
				
				w = ((GridWord[])rows.get(r))[c2];

				if(w != null && w.spareIntW > rowWidth)
					rowWidth = w.spareIntW;
				
			}

			rowWidth = rowWidth + columnGap;
			
			rowWidths[x++] = rowWidth;
			
			fullWidth += rowWidth;

		}
		
	}
	
	/**
	 * Rebuild the word list and its layout, then clamp the scroll offsets.
	 */
	private void refreshWords() {

		if(game == null || game.getBoardData() == null)
			return;

		words.clear();
		
		// draw compares the game's remaining count with this value to detect that a word was
		// found.
		lastWordCount = game.getRemainingWords().size();
		words.addAll(game.getRemainingWords());
		words.addAll(game.getFoundWords());

		maxWordWidth = 0;
		
		for(GridWord word : (ArrayList<GridWord>)words) {

			if(word.spareIntW > maxWordWidth)
				maxWordWidth = word.spareIntW;
			
		}
		
		this.layoutRows();
		
		// The list is as tall as its number of lines times the line height.
		this.fullHeight = (this.columnCount * rowHeight);
		
		// Offsets on the axis that does not scroll go to 0, and the other is clamped so the end of
		// the content stops at the view's edge.
		if(horizontalScroll) {
			
			if(fullWidth < width)
				horizontalOffset = 0;
			else if(horizontalOffset > fullWidth - width)
				horizontalOffset = fullWidth - width;

			verticalOffset = 0;

		} else {
		
			horizontalOffset = 0;
			
			if(this.fullHeight < height)
				verticalOffset = 0;
			else if(verticalOffset > fullHeight - height)
				verticalOffset = fullHeight - height;
			
		}
		
	}
	
	public GridWord getWordAt(int tapX, int tapY) {
		
		// Picks the line from y, then walks the groups adding widths until x falls inside one. The
		// last group takes any x beyond, and an empty slot on a short line yields null. With
		// widths 100, 80 and 90, tapX 150 passes group 0 (100) and lands in group 1 (180).
		int row = tapY / rowHeight;

		if(row >= this.columnCount)
			return null;

		GridWord w = null;

		int r = 0, maxX = 0;
		
		while(r < this.rowCount) {

			w = ((GridWord[])this.rows.get(r))[row];
			
			if(r == rowCount - 1)
				break;
			
			if(w == null)
				break;
				
			maxX += this.rowWidths[r];
			
			if(tapX < maxX)
				break;
			
			r++;
			
		}

		if(w == null)
			return null;

		return ((GridWord[])this.rows.get(r))[row];
	
	}
	
	/**
	 * Returns the centre of the word's group and line in view pixels, less the scroll offsets, or
	 * null if the word is not placed.
	 */
	public Point2 getWordBounds(GridWord word) {
		
		int x = 0;
		
		GridWord[] row;
		
		int centreX, centreY;
		
		for(int r=0;r<this.rowCount;++r) {

			row = ((GridWord[])this.rows.get(r));

			for(int c=0;c<this.columnCount;++c) {

				if(word == row[c]) {

					centreX = left + x + (this.rowWidths[r] / 2) - this.horizontalOffset;
					centreY = top + (c * rowHeight) + (rowHeight / 2) - this.verticalOffset;

					Point2 p = new Point2(centreX, centreY);

					return p;
				}

			}
			
			x += this.rowWidths[r];
			
		}
		
		return null;
	
	}
	
	/**
	 * Handle a touch event.
	 * 
	 * @param e Touch event.
	 */
	public void onTouch(TouchEvent e) {

		if(game == null)
			return;
		
		if(!contains(e))
			return;
		
		super.onTouch(e);
		
		if(e.isTap()) {
			
			// Coordinates are made view-relative here; handleTap then adds the scroll offsets.
			this.handleTap(e.getCurrentX() - left, e.getCurrentY() - top);
			
		} else if(e.isMove()) {
			
			int dx = e.getDx();
			int dy = e.getDy();

			// Horizontal scrolling reacts only to moves at least as wide as they are tall, and
			// vertical scrolling only to moves taller than they are wide; each offset is clamped
			// to 0..content size minus view size.
			if(horizontalScroll) {

				// Ignore if x is small.
				if(Math.abs(dx) < Math.abs(dy)) {

				} else if(
						e.getStartY() > top && 
						e.getCurrentY() < top + height) {
					
					if(fullWidth > width) {

						horizontalOffset -= dx;
						
						if(horizontalOffset < 0)
							horizontalOffset = 0;
						else if(horizontalOffset > fullWidth - width)
							horizontalOffset = fullWidth - width;
						
						ScreenHolder.instance.dispatchTouchTarget(this);

					}
				}
				
			} else {

				// Scroll only when the movement is mostly vertical.
				if(Math.abs(dx) < Math.abs(dy)) {

					if(e.getStartX() > left &&
							e.getCurrentX() > left) {

						if(fullHeight > height) {
							
							verticalOffset -= dy;
							
							if(verticalOffset < 0)
								verticalOffset = 0;
							else if(verticalOffset > fullHeight - height)
								verticalOffset = fullHeight - height;
							
							ScreenHolder.instance.dispatchTouchTarget(this);
	
						}
					}
				}
				
			}
			
		}

	}

	public void draw(Renderer g) {
				
		if(game == null)
			return;
		
		super.draw(g);
		
		// Bitmap schemes cover the list with the translucent dark colour, and the solid scheme
		// with the list background colour from settings.
		if(Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_FULL ||
				Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK) {
			// Fill background.
			backgroundPaint.setColor(scrollbarColor);
			g.fillRectangle(left, top, width, height);

		} else if(Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
			// Fill background.
			backgroundPaint.setColor(cellColor);
			g.fillRectangle(left, top, width, height);
			
		}
		
		// The accent colour is set back so the underlines of found words below are filled with it.
		backgroundPaint.setColor(ColorName.ACCENT);
	
		if(game.getRemainingWords().size() != lastWordCount) {

			this.refreshWords();

		}

		// Text is centred on each line, then moved down by 0.375 of the font size.
		double fracRowHeight = rowSpacing;
		fracRowHeight *= .375f;

		int baseY = top + (rowHeight / 2) + (int)(Math.round(fracRowHeight));

		int y = baseY;
		int x;

		GridWord selectedWord = game.getCurrentCell();

		String text;
		GridWord w;
		
		TextStyle tsText = Settings.getTextStyle();
		 
		int y2;
		
		for(int r=0;r<columnCount;++r) {

			// Left-to-right text is right-aligned, so x starts at the right edge of the first
			// group, its width minus the gap; right-to-left text is left-aligned from the padding.
			x = left + padding + (rtl ? 0 : (rowWidths[0] - columnGap));

			y = baseY + (r * rowHeight);

			y2 = top + (r * rowHeight) + (rowHeight / 2) - (underlineThickness / 2) - verticalOffset;
	
			for(int c=0;c<rowCount;++c) {
		
				w = ((GridWord[])rows.get(c))[r];

				if(w == null)
					break;

				boolean selected = w == selectedWord;
				
				text = w.getWord(showHints);

				// On the solid background the selected word is bold; otherwise it changes colour
				// instead.
				if(solidBackground)
					textPaint.setFontStyle(selected ? FontStyle.BOLD : tsText.fontStyle);
				else if(selected)
					textPaint.setColor(highlightTextColor);
				else
					textPaint.setColor(tsText.color);

				g.drawOutlinedString(
						text, x - horizontalOffset, y - verticalOffset);
				
				// Done words get an underline exactly as wide as the word, ending at x for
				// right-aligned text or starting there for left-aligned text.
				if(w.done)
					g.fillRectangle(x - horizontalOffset - (rtl ? 0 : w.spareIntW), y2, w.spareIntW, underlineThickness);

				// x is a right edge for left-to-right text, so reaching the next group's right
				// edge needs that group's width: with widths 100 and 80 and gap 10, x goes from
				// padding + 90 to padding + 170.
				if(rtl || c == rowCount - 1)
					x += rowWidths[c];
				else
					x += rowWidths[c + 1]; // Land with correct gaps.

			}

		}
		
		super.drawThumb(g);
		g.end();

	}

	public void onSizeChanged(int width, int height) {
		
		super.onSizeChanged(width, height);
		
		if(game == null || game.getBoardData() == null)
			return;

		this.textPaint.setHorizontalAlign(this.rtl ? Placement.LEFT : Placement.RIGHT);
		
		DeviceInfo di = AppHost.instance.getDisplay();
		
		// The gap is half the line height and the font size the full line height, both in dp.
		columnGap = di.dp(lineHeight / 2);
		rowSpacing = di.dp(lineHeight);

		textPaint.setFontSize(rowSpacing);
		
		double availableHeight = height;

		// As many lines as whole font heights fit, at least one, with the spare height spread over
		// them: height 500 with a 48 px font gives 10 lines of 50 px.
		wordsPerRow = Math.max(((int)Math.floor(availableHeight / (rowSpacing * 1.0))), 1);

		rowHeight = height / wordsPerRow;
		rowHeight = Math.max(rowHeight, 1);

		highlightTextColor = ColorName.highlightText;

		solidBackground = Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;

		if(horizontalScroll) {

			for(int x=0;x<wordsPerRow;++x) {

				if(x >= rowLengths.length)
					break;

				rowLengths[x] = 0;

			}

		}
		
		// Remeasuring must follow the font size change and come before refreshWords, since
		// maxWordWidth and the layout read spareIntW.
		this.measureWords(game.getBoardData().getWords());
		
		this.refreshWords();
		
	}

	ArrayList words = new ArrayList();
	private int underlineThickness, padding;
	private int rowSpacing;
	private Color highlightTextColor;
	private int lastWordCount;
	private boolean solidBackground;
	
}
