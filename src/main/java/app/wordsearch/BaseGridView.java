/*
 * Shared base for scrollable word-list views over a WordSearchGame. The constructor prepares a
 * background paint and a text paint. initGame sizes the word table from the total word count.
 * applySettings and onSizeChanged restyle the text paint, and measureWords caches each word's
 * pixel width in spareIntW. Subclasses supply getWordAt and getWordBounds; handleTap shifts a tap
 * into content coordinates, looks the word up through getWordAt and makes it the game's active
 * word. draw only binds paints and clips, and both draw and onSizeChanged do nothing until
 * initGame has set a game.
 */
package app.wordsearch;

import app.advert.AppHost;
import app.advert.ColorName;
import app.crossword.grid.GridWord;
import app.effect.Point2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.puzzle.ui.ScrollableBase;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.settings.TextStyle;
import wordsearch.WordSearchGame;
import wordsearch.WordSearchSettings2;

import java.util.ArrayList;

public abstract class BaseGridView extends ScrollableBase {

	public BaseGridView(Component parent) {
		super(parent);
		
		backgroundPaint = AppHost.instance.createPaint();
		backgroundPaint.setPaintStyle(PaintStyle.FILL);
		backgroundPaint.setColor(ColorName.BACKGROUND);
		
		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setHorizontalAlign(Placement.LEFT);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setFontStyle(FontStyle.NORMAL);
		textPaint.setColor(ColorName.ACCENT);
		
		scrollbarColor = AppHost.instance.createRect(90, 0, 0, 0);

	}
	
	/**
	 * Widths are measured with the text paint's current font and size, so they go stale after
	 * either changes and must be measured again; the floor of 1 keeps an empty word from getting a
	 * zero width.
	 */
	protected void measureWords(ArrayList words) {

		GridWord word;
		String text; 

		for(int w=0;w<words.size();++w) {

			word = (GridWord)words.get(w);
			
			text = word.getWord(showHints);

			word.spareIntW = textPaint.getTextWidth(text);
			word.spareIntW = Math.max(1, word.spareIntW);

		}
		
	}
	
	public void handleTap(int tapX, int tapY) {

		// Adding the scroll offsets turns a view-relative tap into a content position: a tap at x
		// 30 with horizontalOffset 100 and columnOffset 0 is looked up at content x 130.
		GridWord word = this.getWordAt(tapX + horizontalOffset - columnOffset, tapY + verticalOffset);

		game.setActiveWord(word);

		ScreenHolder.instance.finishFrame();
		
	}

	public void initGame(WordSearchGame game) {

		// One slot per word, remaining plus found, with a floor of 1 so a game with no words still
		// gets non-empty arrays.
		rowLengths = new int[Math.max(game.getRemainingWords().size() + game.getFoundWords().size(), 1)];

		this.game = game;

		this.horizontalOffset = 0;

		int columns = rowLengths.length;
		
		rows = new ArrayList();

		// The table is square, with as many arrays as words and each that long, so a layout can
		// put every word into a single row or a single column; 12 words give 12 arrays of 12
		// slots.
		for(int x=0;x<columns;++x)
			rows.add(new GridWord[columns]);
		
		rowCount = 0;
		
		columnCount = 0;
	
		rowWidths = new int[columns];

	}
	
	public abstract Point2 getWordBounds(GridWord word);

	public abstract GridWord getWordAt(int x, int y);
	
	public void applySettings(WordSearchSettings2 settings) {

		String fontName = settings.getSelectedFont();
		
		textPaint.setFontName(fontName);

		cellColor = settings.getListBackgroundColor();
		
		// The capitalise setting is stored as showHints, which is the flag measureWords and
		// subclasses pass to getWord, so it decides the casing of the measured and drawn text.
		showHints = settings.isCapitaliseWords();

		lineHeight = settings.getWordFontSize();
		
		ScreenHolder.instance.refreshLayout();
		
	}

	/**
	 * Overridden to bind the paints and clip to the view.
	 * 
	 * @param renderer Renderer.
	 */
	public void draw(Renderer renderer) {

		if(game == null)
			return;

		renderer.bindCanvas(backgroundPaint);
		renderer.setCanvas(textPaint);

		// Clipping to the view's rectangle keeps scrolled text that subclasses draw afterwards
		// inside the view.
		renderer.clipRect(left, top, width, height);
		
	}
	
	public void onSizeChanged(int width, int height) {

		super.onSizeChanged(width, height);
		
		if(game == null || game.getBoardData() == null)
			return;

		TextStyle tsText = Settings.getTextStyle();
		textPaint.setColor(tsText.color);
		textPaint.setOutlineColor(tsText.outlineColor);
		textPaint.setFontStyle(tsText.fontStyle);
		
		// The alphabet's direction sets rtl, which subclasses use to mirror text alignment and
		// placement.
		this.rtl = !game.getBoardData().getAlphabet().isLeftToRight();

		textPaint.setClipEnabled(rtl);
		
		textPaint.setUnderline(rtl);

	}

	protected boolean showHints;
	/**
	 * rowWidths holds the pixel width of each layout group as filled in by a subclass; rowLengths
	 * is sized per word.
	 */
	protected int[] rowLengths, rowWidths;
	protected ArrayList rows;
	protected int rowCount, columnCount;
	/**
	 * wordsPerRow, rowHeight and columnGap are set by subclasses from the view height and the line
	 * height; lineHeight comes from the word font size setting.
	 */
	protected int columnOffset, wordsPerRow, rowHeight, lineHeight, columnGap;
	protected WordSearchGame game;
	protected boolean rtl;
	protected Canvas2 backgroundPaint, textPaint;
	protected Color cellColor, scrollbarColor;

}
