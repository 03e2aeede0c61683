package app.puzzle2;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;

import gridpuzzle.GridPuzzleStrings;
import wordpuzzle.WordPuzzleStrings;

import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleType;

import app.effect.Point2;

import app.hangman.ui.Component;
import app.hangman.ui.FadingScrollBase;

import app.puzzle.GameSettingsScreen;
import app.puzzle.PuzzleGame;

import app.screen.ScreenHolder;

import app.settings.Settings;
import app.settings.Text;
import app.settings.TextStyle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The grid is transposed: each entry of gridRows is a vertical strip, and strips sit side by side
 * along x. Within a strip, col counts cells down the view, each cellHeight tall. rowHeights holds
 * strip widths, contentHeight is the total extent along x, and scrollY is a horizontal offset.
 */
public class BoardView extends FadingScrollBase
{
	// True when the whole grid fits without scrolling
	private boolean compact;
	private int leftMargin, contentWidth, contentHeight;
	
	private int arrowSize;			// Line width of the outline around the active group
	private int[] rowHeights;		// Extent of each row, including padding
	private int rowCount, columnCount;
	private int fontSize;			// Base font size before conversion to pixels

	private ArrayList gridRows;		// A list containing the grid items
	/**
	 * This is indexed by word length, so lengths must stay below 21. It holds the widest item of
	 * each length.
	 */
	private int[] columnWidths = new int[21];
	
	private int labelHeight;	// Font size of the group header labels

	// Display options
	private boolean showLabels = true, alignRight;
	private int textSize = 18;
	private int maxColumns = 1, groupCount;
	private double dpScale;
	private Color highlightColor = AppHost.instance.createRect(120, 0, 0, 0), 
		normalColor = AppHost.instance.createRect(80, 0, 0, 0), lightColor = AppHost.instance.createRect(220, 255, 255, 255);
	private int cellPadding;
	private Canvas2 strokePaint = AppHost.instance.createPaint(), fillPaint, textPaint, subTextPaint,
		iconPaint;

	private SymbolPainter adapter;
	private Bitmap2[] images;
	/**
	 * A horizontal offset in pixels, kept within [0, contentHeight - width].
	 */
	private int scrollY = 0, inset;
	
	ArrayList items = new ArrayList();	
	
	private PuzzleGame controller;
	private GameSettingsScreen settings;
	
	private GridWord lastList;		// Active word when last drawn
	
	private Color colorScheme;
	/**
	 * itemHeight is the word font size in pixels. cellHeight is the size of one cell along y and
	 * also the icon size.
	 */
	private int itemHeight = 1, cellHeight = 1;

	private int swipeThreshold, tapThreshold;
	private boolean dragging;
	private int iconSize;				// Thickness of underline and strike-through lines
	private boolean doubleGroups = true;
	
	// Ratio between the main and cross axis needed for a swipe
	private double swipeRatio = 1.5;

	public BoardView(Component parent)
	{
		super(parent, false);

		strokePaint.setPaintStyle(PaintStyle.STROKE);

		iconPaint = AppHost.instance.createPaint();
		iconPaint.setPaintStyle(PaintStyle.FILL);

		fillPaint = AppHost.instance.createPaint();
		fillPaint.setPaintStyle(PaintStyle.FILL);

		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setHorizontalAlign(Placement.LEFT);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setFontStyle(FontStyle.NORMAL);
		textPaint.setColor(ColorName.TEXT);

		subTextPaint = AppHost.instance.createPaint();
		subTextPaint.setPaintStyle(PaintStyle.FILL);
		subTextPaint.setHorizontalAlign(Placement.LEFT);
		subTextPaint.setVerticalAlign(Placement.CENTER);
		subTextPaint.setFontStyle(FontStyle.NORMAL);
		subTextPaint.setColor(ColorName.TEXT);
		
		// Fraction of a cell near its border that also selects the neighbour
		dpScale = AppHost.instance.getDisplay().isCompact() ? 0.1 : 1.0;

		DeviceInfo device = AppHost.instance.getDisplay();
		swipeThreshold = device.dp(15);
		tapThreshold = device.dp(25);
		iconSize = device.dp(2);
		inset = device.dp(5);
		setVertical(false);
		
		// Small phones get a thinner outline.
		arrowSize = device.dp(device.screenSize != DeviceInfo.ScreenSize.SMALL_PHONE ? 4 : 2);
	}
	
	private void measureTexts(ArrayList list)
	{
		TextStyle style = Settings.getTextStyle();
		textPaint.setFontStyle(style.fontStyle);

		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			GridWord word = (GridWord)iter.next();
			String text = word.getWord(showLabels);
			// The width is at least 1, so item widths are never zero.
			word.spareIntK = Math.max(1, textPaint.getTextWidth(text));
		}
	}
	
	/**
	 * slot -1 marks a header, and length holds its group's word length, which clampScroll and
	 * draw match against. The text is the length followed by the label.
	 */
	private GridWord createHeaderItem(int length)
	{
		// Header item showing the word length of the following group
		GridWord gw = new GridWord(controller.getBoardData());
		String text = controller.getStatus() == PuzzleType.WORD_PUZZLE
			? AppHost.instance.getString(WordPuzzleStrings.WORD_LABEL)
			: AppHost.instance.getString(GridPuzzleStrings.CELL_LABEL);

		// Prepend length to any base text
		gw.setWord(length + " " + (showLabels ? text : Text.translate(text)));
		gw.gridIndex = -1;
		gw.length = length;
		gw.spareIntK = subTextPaint.getTextWidth(gw.getWord(showLabels));
		return gw;
	}
	
	// Returns the number of rows that can be drawn within the width.
	
	private int countVisibleRows() 
	{
		// A zero entry marks the end of the laid-out strips, since rowHeights is sized for the
		// most strips possible. Counting starts at the first strip and ignores scrollY.
		int height = 0, rows = 0;
		for (int i = 0; i < rowHeights.length; i++) {
			if ((height += rowHeights[i]) >= width || rowHeights[i] == 0)
				break;

			rows++;
		}
		// Safety net
		return Math.max(rows, 1);
	}
	
	private int measureItemWidth(GridWord item)
	{
		// Item sizes change depending on the settings
		int w = adapter == null || adapter.getShape() == 5 || item.gridIndex == -1 
			? item.spareIntK : item.cells.length * cellHeight;
			
		// Minimum width returned
		return Math.max(1, w);
	}
	
	/**
	 * Scrollbar touches count, as do points within one cell above or below the view.
	 */
	private boolean isNearEdge(TouchEvent event)
	{
		if (contains(event))
			return true;

		// Check whether the point is just outside the top or bottom of the view
		return (event.getCurrentY() < this.top && event.getCurrentY() > this.top - cellHeight)
			|| (event.getCurrentY() > this.top + height && event.getCurrentY() < this.top + height + cellHeight);
	}
	
	private boolean isVerticalSwipe(TouchEvent event)
	{
		int dx = Math.abs(event.getCurrentX() - event.getStartX());
		int dy = Math.abs(event.getCurrentY() - event.getStartY());

		// In compact mode any movement past the threshold counts
		return compact ? (dx >= tapThreshold || dy >= tapThreshold) 
			: (dy >= tapThreshold && dx < swipeRatio * dy);
	}
	
	private boolean isHorizontalSwipe(TouchEvent event)
	{
		int dx = Math.abs(event.getCurrentX() - event.getStartX());
		int dy = Math.abs(event.getCurrentY() - event.getStartY());

		// Compact grids never scroll
		return !compact && dx > swipeThreshold && dx > swipeRatio * dy;
	}
	
	/**
	 * Old cells are blanked using the previous rowCount and columnCount, so those counts must be
	 * reset only after this loop. Items must arrive sorted so that equal word lengths sit next to
	 * each other, because each run of one length becomes a group.
	 */
	private boolean layoutGrid()
	{
		// Blank the existing grid
		for (int col = 0; col < columnCount; col++)
			for (int row = 0; row < rowCount; row++)
				((GridWord[])gridRows.get(row))[col] = null;

		rowCount = columnCount = 0;

		// Each group adds header cells to the items
		int itemCount = items.size() + groupCount * (doubleGroups ? 2 : 1);
		int rowIndex = 0, colIndex = 0;
		
		// Added collection to represent a group
		ArrayList group = new ArrayList();
		boolean wrapped = false;
		
		for (int index = 0; index < items.size(); index++) {
			GridWord item = (GridWord)items.get(index);
			int length = item.cells.length;

			// Build up group of items
			group.clear();
			group.add(item);

			for (int i = index + 1; i < items.size(); i++) {
				item = (GridWord)items.get(i);

				if (length != item.cells.length) {
					// Next item isn't in this group - dec index to restart it
					index = i - 1;
					break;
				}
				group.add(item);
				
				// Final item in list
				if (i == items.size() - 1)
					index = i;
			}

			// Move to next row if current group too deep for rest of row
			if (colIndex != 0 && (wrapped || (group.size() + 1 > maxColumns - colIndex))) {
				colIndex = 0;
				rowIndex++;
			}

			// Add a dummy item for the number of letters in answer
			((GridWord[])gridRows.get(rowIndex))[colIndex++] = createHeaderItem(length);

			wrapped = false;
			
			for (int i = 0; i < group.size(); i++) {
				item = (GridWord)group.get(i);
				((GridWord[])gridRows.get(rowIndex))[colIndex] = item;

				// Useful if a group is wrapped
				if (colIndex == maxColumns - 1) {
					colIndex = 0;
					rowIndex++;
					
					// Check from here whether this group is wrapped
					if (i != group.size() - 1) {
						// The continuation starts at cell 1, leaving cell 0 empty under the
						// header's position.
						wrapped = true;
						colIndex = 1;
					}

				} else colIndex++;
			}

			// Leave a gap after the group, or move to the next row
			if (colIndex < maxColumns - 1) {
				// One empty cell separates groups unless the strip has just wrapped to cell 0.
				colIndex = (colIndex != 0 ? colIndex + 1 : colIndex);
			} else {
				colIndex = 0;
				rowIndex++;
			}
		}

		// Actual height and width of grid; some items may wrap
		columnCount = Math.min(maxColumns, itemCount);
		rowCount = colIndex != 0 ? rowIndex + 1 : rowIndex;
			
		// For example, strips of 100 and 120, inset 5 and padding 10 give 10 + 2 + 220 - 10 = 222.
		contentHeight = inset * 2 + 2;

		for (int row = 0; row < rowCount; row++) {
			// Work out the maximum width of the items in each column of the row
			int width = 0;

			for (int col = 0; col < columnCount; col++) {
				GridWord[] items = ((GridWord[])gridRows.get(row));
				
				if (items[col] != null && measureItemWidth(items[col]) > width)
					width = measureItemWidth(items[col]);
			}
			// Row extent is the widest item plus padding
			width = rowHeights[row] = width + cellPadding;

			// Add to total height to be used for scrolling
			contentHeight += width;
		}
		// Do not overhang the end
		contentHeight -= cellPadding;
		// True if the grid can be shown in one screen
		return contentHeight <= width;
	}
	
	public ArrayList findItemsAt(int x, int y, boolean all)
	{
		if (cellHeight == 0)
			return null;

		// Column of cells under the point
		int index = y / cellHeight;

		// index may equal columnCount, so a point just below the last cell can still pick up its
		// previous neighbour.
		if (x < 0 || index < 0 || index >= columnCount + 1)
			return null;

		// Adjacent column that is closest to the point
		int offs = (y % cellHeight) <= cellHeight / 2 ? -1 : 1;

		ArrayList list = new ArrayList();
		int offsetX = 0;

		for (int row = 0; row < rowCount; row++) {
			if ((offsetX += rowHeights[row]) <= x)
				continue;

			GridWord prev = null, next = null, 
				cell = index < columnCount ? ((GridWord[])gridRows.get(row))[index] : null;

			if (index > 0)
				prev = ((GridWord[])gridRows.get(row))[index  - 1];
			if (index < columnCount - 1)
				next = ((GridWord[])gridRows.get(row))[index + 1];

			// Neighbours count only if the point is close to their border
			int hotZone = (int)(dpScale * cellHeight);

			if (prev != null && y - index * cellHeight > hotZone)
				prev = null;

			if (next != null && (index + 1) * cellHeight - y > hotZone)
				next = null;

			// Order the neighbours so that the nearest comes first
			GridWord cell0 = offs < 0 ? prev : next;
			GridWord cell1 = offs < 0 ? next : prev;

			// Collect compatible items
			if (cell != null && cell.gridIndex != -1 && (cell.placedAt == null || all))
				list.add(cell);

			if (cell0 != null && cell0.gridIndex != -1 && (cell0.placedAt == null || all))
				list.add(cell0);

			if (cell1 != null && cell1.gridIndex != -1 && (cell1.placedAt == null || all))
				list.add(cell1);

			// Only the first strip that reaches past x is examined. The list may be empty.
			return list;
		}
		return null;
	}
	
	//***************************************************************************************************
	// Accessors
	
	public final PuzzleGame getController()
	{
		return controller;
	}
	
	public int getTotalWidth()
	{
		return contentWidth + inset * 2;
	}
	
	public Point2 getItemPoint(GridWord item)
	{
		int xPos = 0;
		for (int row = 0; row < rowCount; row++) {
			GridWord[] items = ((GridWord[])gridRows.get(row));
			
			for (int col = 0; col < columnCount; col++) {
				if (item == items[col]) {
					int rh = rowHeights[row];
					return new Point2(this.left + (xPos + rh / 2), this.top + col * cellHeight + cellHeight / 2);
				}
			}
			xPos += rowHeights[row];
		}
		return null;
	}
	
	// Return the current screen scroll position
	
	public final int getScrollOffset() 
	{
		return scrollY;
	}
	
	// Checks whether the item lies in one of the visible rows
	
	public boolean isItemVisible(GridWord gw) 
	{
		int rows = countVisibleRows(), cols = columnCount;

		for (int row = 0; row < rows; row++) {
			GridWord[] items = ((GridWord[])gridRows.get(row));
			
			for (int col = 0; col < cols; col++)
				if (gw == items[col])
					return true;
		}
		return false;
	}	
 
	//***************************************************************************************************
	// Calculated values

	public void recalculateLayout()
	{
		if (controller == null || controller.getBoardData() == null)
			return;

		// Text is left-aligned from x1 - width0; the direction and the adapter decide alignRight
		alignRight = !controller.getBoardData().getAlphabet().isLeftToRight() || adapter != null;
		textPaint.setClipEnabled(alignRight);
		textPaint.setHorizontalAlign(Placement.LEFT);

		// Symbol adapters use a larger font
		fontSize = textSize;
		// For example, a size of 18 becomes 24.
		if (adapter != null) fontSize = Math.round(fontSize * 1.33f);
			
		DeviceInfo device = AppHost.instance.getDisplay();
		cellPadding = device.dp(fontSize / 2);
		int size = device.dp(fontSize);
		itemHeight = Math.max(size, 1);
		labelHeight = (int)(0.66 * size);

		textPaint.setFontSize(itemHeight);
		subTextPaint.setFontSize(labelHeight);

		// Text widths are only needed when words are drawn as text
		if (adapter == null || adapter.getShape() == 5 || adapter.getShape() == 2)
			measureTexts(controller.getBoardData().getWords());

		// Leave room for the outline
		int effWidth = height - arrowSize;
		// For example, height 300 with arrowSize 8 gives 292 / 36 = 8 cells per strip, and
		// cellHeight is then 292 / 8 = 36.
		maxColumns = Math.max((int)Math.floor(effWidth / itemHeight), 1);
		
		// Always show at least two columns
		if (maxColumns < 2) {
			// Two cells must fit, so the font shrinks to 45% of the view height.
			maxColumns = 2;
			itemHeight = (int)(0.45 * height);
			labelHeight = (int)(0.66 * itemHeight);
			textPaint.setFontSize(itemHeight);
			subTextPaint.setFontSize(labelHeight);

			if (adapter == null || adapter.getShape() == 5 || adapter.getShape() == 2)
				measureTexts(controller.getBoardData().getWords());
		}
		
		// Adjust the cell height
		cellHeight = Math.max(effWidth / maxColumns, 1);

		// Icon-shapes only - load from adapter - only if size is different to last
		if (adapter != null && adapter.getShape() == 1 && cellHeight != lastWidth) {
			String[] names = adapter.getNames();
			images = new Bitmap2[names.length];

			for (int i = 0; i < names.length; i++) {
				images[i] = AppHost.instance.loadImageFile(names[i], cellHeight, cellHeight);
			}
			// We don't need to reload icons when size hasn't changed
			lastWidth = cellHeight;
		}

		// Collect the words and find the maximum width
		items.clear(); items.addAll(controller.getBoardData().getWords());
		contentWidth = 0;

		// Widths are kept per word length
		for (int i = 3; i < columnWidths.length; i++)
			columnWidths[i] = 0;

		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			GridWord item = (GridWord)iter.next();
			int width = measureItemWidth(item);

			if (width > contentWidth)
				contentWidth = width;			

			if (width > columnWidths[item.cells.length])
				columnWidths[item.cells.length] = width;
		}
		// scrollY is clamped after layoutGrid because contentHeight changes there.
		layoutGrid();
		
		// Ensure scrollY is within a valid range
		if (contentHeight < width)
			scrollY = 0;
		else if (scrollY > contentHeight - width)
			scrollY = contentHeight - width;
			
		compact = (contentHeight <= width);
	}
	
	public void loadSettings()
	{
		// Read configuration settings
		showLabels = settings.isCapitaliseWords();
		colorScheme = settings.getBackgroundColor();
		textSize = settings.getWordFontSize();
	}
	
	// Allow external objects to reset the scroll position
	
	public void resetScroll() 
	{ 
		scrollY = 0; 
	}
	
	// Scrolls to the group of the active word
	
	public void clampScroll()
	{
		// Trivial case: If it isn't scrollable, don't scroll it
		if (compact)
			return;
		
		// The active word must be non-null here. If no matching header is found, scrollTo sums all
		// strips and the cap below applies.
		int scrollTo = 0, length = controller.getActiveWord().cells.length;
		boolean found = false;

		// Loop over rows and columns
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				// Header of the active word's group
				GridWord item = ((GridWord[])gridRows.get(row))[col];
				
				if (item != null && item.gridIndex == -1 && item.length == length) {
					found = true; break;
				}
			}
			if (found) break;
			scrollTo += rowHeights[row];
		}
		// This scrolls the strip holding the group's header to the left edge, without passing the
		// end of the content.
		scrollY = Math.min(scrollTo, contentHeight - width);
	}
	
	// Overridden methods
	
	/**
	* Accessor for the scroll offset to be displayed in the thumb.
	*/
	@Override
	public int getOffset()
	{
		return scrollY;
	}
	
	/**
	* Accessor for the total content height.
	*/
	@Override
	public int getRange()
	{
		return contentHeight;
	}
	
	@Override
	public void onTouch(TouchEvent event)
	{
		if (controller == null)
			return;

		super.onTouch(event);

		if (event.isTap() && isNearEdge(event)) {
			selectAt(event.getCurrentX() - this.left, event.getCurrentY() - this.top);
			controller.setHintWord(null);
			dragging = false;

		// Dragging a hint word, or starting to drag one from the grid
		} else if (event.isMove() && (controller.getHintWord() != null 
			|| this.isVerticalSwipe(event)) && !dragging)
		{
			if (controller.getHintWord() != null) {
				controller.setCursor(event.getCurrentX(), event.getCurrentY());

			// Pick up the word under the start of the drag
			} else {
				ArrayList list = findItemsAt(
					event.getStartX() - this.left + scrollY - leftMargin, event.getStartY() - this.top, false);

				if (list != null && list.size() > 0) {
					GridWord item = (GridWord)list.get(0);

					// Accept the first available, unsolved, cell
					if (item != null && item.placedAt == null && item.gridIndex >= 0) {
						controller.setHintWord(item);
					}
				}
			}
			ScreenHolder.instance.finishFrame();

		// Drop the dragged word
		} else if (event.isReleaseEvent()) {

			if (controller.getHintWord() != null) {
				controller.tryPlaceWord(controller.getHintWord(), controller.getSolvedWord(), true);
				// Recording the active word here stops the next draw from scrolling away after a
				// placement.
				lastList = controller.getActiveWord();
				controller.setSolvedWord(null);
				controller.setHintWord(null);

				event.setHandled(true);

			} else if (dragging)
				// We might have been dragging the grid, so just clear the flag
				dragging = false;

		} else if (event.isMove() && contains(event) && (dragging || isHorizontalSwipe(event))) {
			// Allow horizontal dragging over the grid to scroll
			int dx = event.getDx(), dy = event.getDy();
			dragging = true;
			
			if (Math.abs(dx) < Math.abs(dy))
				return;

			// Only scroll when the drag stays within the view
			if (event.getStartY() <= this.top || event.getCurrentY() >= this.top + height)
				return;

			if (contentHeight > width) {
				scrollY -= dx;

				// Clamp the resultant value
				if (scrollY < 0)
					scrollY = 0;
				else if (scrollY > contentHeight - width)
					scrollY = contentHeight - width;

				// Repaint region and fade scrollbar
				ScreenHolder.instance.dispatchTouchTarget(this);
			}
		}
	}
	
	@Override
	public void draw(Renderer renderer)
	{
		if (controller == null)
			return;
		
		renderer.bindCanvas(fillPaint);
		renderer.applyStyle(strokePaint);
		renderer.setCanvas(textPaint);

		// Scroll to the active word when it changes
		if (controller.getActiveWord() != null && lastList != controller.getActiveWord()) {
			clampScroll();
		}

		lastList = controller.getActiveWord();
		renderer.clipRect(this.left, this.top, width, height);

		Color fontColor = textPaint.getColor(), penLine = ColorName.BORDER;
		Color fillColor, hint, shade = null;

		if (adapter != null && adapter.getShape() == 3 && Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
			fillColor = normalColor;
			hint = ColorName.SHADE;

		} else if (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_FULL || Settings.colorScheme == AdColorScheme.COLOR_SCHEME_BITMAP_DARK) {
			fillColor = lightColor;
			shade = ColorName.TEXT;
			hint = this.highlightColor;

		} else if (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
			// Solid background, with a muted outline on light colours
			fillPaint.setColor(colorScheme);
			renderer.fillRectangle(this.left, this.top, width, height);
			fillColor = normalColor;
			penLine = colorScheme == ColorName.WHITE || colorScheme == ColorName.SHADE || colorScheme == ColorName.CREAM 
				? ColorName.MUTED : ColorName.BORDER;
			hint = null;

		} else if (adapter != null && adapter.getShape() == 1) {
			fillColor = ColorName.BAR;
			hint = ColorName.SHADE;

		} else if (fontColor == ColorName.SHADE) {
			fillColor = lightColor;
			shade = ColorName.TEXT;
			hint = null;

		} else {
			fillColor = normalColor;
			shade = ColorName.SHADE;
			hint = null;
		}

		GridWord pend = controller.getPendingWord();
		GridWord hint0 = controller.getActiveWord(), hint1 = controller.getHintWord();
		int len = hint0 != null ? hint0.cells.length : -1;

		// Backgrounds are drawn first when labels are hidden
		fillPaint.setColor(fillColor);
		boolean shapes = (adapter != null && adapter.getShape() != 5 && adapter.getShape() != 2);

		// With labels hidden, highlight backgrounds get their own pass before the text. With
		// labels shown, they are drawn inside the main pass.
		for (int col = 0; !showLabels && col < columnCount; col++) {
			int offset = this.left + inset;

			for (int row = 0; row < rowCount; row++) {
				GridWord[] items = ((GridWord[])gridRows.get(row));
				GridWord item = items[col];
				
				if (item == null) {
					// Step
					offset += rowHeights[row];
				} else {
					GridCell[] letters = item.cells;
					boolean match = item.gridIndex == -1 && item.length == len || (letters != null && letters.length == len);
					boolean grey = (item == pend || item == hint1 || (item.placedAt == null && match && !shapes));

					int rowY = this.top + cellHeight * col;

					if (hint != null && item.gridIndex != -1) {
						fillPaint.setColor(hint);
						renderer.fillRectangle(offset - scrollY, rowY, 
							Math.min(columnWidths[item.cells.length], rowHeights[row] - cellPadding), cellHeight);
						fillPaint.setColor(fillColor);
					}
					if (grey && item.gridIndex != -1)
						renderer.fillRectangle(offset - scrollY, rowY, 
							Math.min(columnWidths[item.cells.length], rowHeights[row] - cellPadding), cellHeight);

					// Track row height with current x
					offset += rowHeights[row];
				}
			}
		}
		int heightY = this.top + cellHeight / 2;

		// Offsets within a cell
		int barHeight = Math.max(2, (int)(cellHeight * 0.15));
		int cellOffsetY = (cellHeight - barHeight) / 2;
		int bottomY = (int)Math.round(0.375 * labelHeight);
		int topY = (int)Math.round(0.375 * itemHeight);
		int subY = (int)Math.round(0.1 * labelHeight);

		// Current size: label
		int fontSize = labelHeight;
		textPaint.setFontSize(fontSize);

		shapes = (adapter != null && adapter.getShape() != 5 && adapter.getShape() != 2);
		
		int left = -1, right = -1, top = -1, bottom = -1;

		for (int col = 0; col < columnCount; col++) {
			// Unless right-aligned, x1 marks the right edge of the text area, and text is drawn
			// ending there. With strips of 100 and 120 and padding 10, x1 starts at inset + 90,
			// then steps by the next strip's width to inset + 210.
			int x1 = this.left + inset + (alignRight ? 0 : rowHeights[0] - cellPadding);
			int offset = this.left + inset, offY = heightY + cellHeight * col;

			for (int row0 = 0; row0 < rowCount; row0++) {
				GridWord[] items = ((GridWord[])gridRows.get(row0));
				GridWord item = items[col];
				
				if (item == null) {
					// The last strip has no successor, so it steps by its own width.
					int step = alignRight || row0 == rowCount - 1 ? rowHeights[row0] : rowHeights[row0 + 1];
					x1 += step; offset += rowHeights[row0];

				} else {
					GridCell[] letters = item.cells;
					boolean match = (item.gridIndex == -1 && item.length == len) || (letters != null && letters.length == len);
					boolean grey = (item == pend || item == hint1 || (item.placedAt == null && match && !shapes));

					// The bounding box of matched items is to be outlined
					if (match) {
						if (left == -1) 
							left = right = row0;
						else 
							right = Math.max(right, row0);

						if (top == -1) 
							top = bottom = col;
						else 
							bottom = Math.max(bottom, col);
					}
					int rowY = this.top + cellHeight * col;

					if (showLabels && hint != null && item.gridIndex != -1) {
						fillPaint.setColor(hint);
						renderer.fillRectangle(offset - scrollY, rowY, 
							Math.min(columnWidths[item.cells.length], rowHeights[row0] - cellPadding), cellHeight);
						// Restore pending bkgnd
						fillPaint.setColor(fillColor);
					}
					if (showLabels && grey && item.gridIndex != -1)
						renderer.fillRectangle(offset - scrollY, rowY, 
							Math.min(columnWidths[item.cells.length], rowHeights[row0] - cellPadding), cellHeight);

					// Words are drawn as shapes by the adapter
					if (shapes && item.gridIndex != -1) {
						for (int i = 0; i < letters.length; i++) {
							int index = letters[i].getLetterIndex();
							adapter.paintShape(renderer, x1 - scrollY + i * cellHeight, rowY, cellHeight, cellHeight, index, images[index]);
						}
						if (item.placedAt != null) {
							// Draw bar across solved words
							iconPaint.setColor(ColorName.TEXT);
							renderer.drawRect(x1 - scrollY, rowY + cellOffsetY, letters.length * cellHeight, barHeight, iconPaint);
						}
					} else {
						// Words and headers drawn as text
						String str = item.getWord(showLabels);
						textPaint.setBold(item.placedAt != null);
						int width0 = alignRight ? 0 : item.spareIntK;

						if (item.gridIndex == -1) {
							// The local fontSize tracks the paint's size so it is reset only when
							// switching between headers and words.
							if (fontSize != labelHeight)
								textPaint.setFontSize(fontSize = labelHeight);

							renderer.drawOutlinedString(str, x1 - scrollY - width0, offY + bottomY);

							// Underline the header
							iconPaint.setColor(textPaint.getColor());
							renderer.drawRect(x1 - scrollY - width0, offY + subY + bottomY, item.spareIntK, iconSize, iconPaint);

						} else {
							if (fontSize != itemHeight)
								textPaint.setFontSize(fontSize = itemHeight);

							if (grey && shade != null) {
								textPaint.setColor(shade);
								renderer.drawPlainText(str, x1 - scrollY - width0, offY + topY);
								textPaint.setColor(fontColor);

							} else {
								renderer.drawOutlinedString(str, x1 - scrollY - width0, offY + topY);
							}
							if (item.placedAt != null) {
								// Strike through solved words
								iconPaint.setColor(ColorName.TEXT);
								renderer.drawRect(x1 - scrollY - width0, offY - iconSize / 2, item.spareIntK, iconSize, iconPaint);
							}
						}
					}
					// Advance to the next row
					int step = alignRight || row0 == rowCount - 1 ? rowHeights[row0] : rowHeights[row0 + 1];
					x1 += step; offset += rowHeights[row0];
				}
			}
		}
		// Outline the items matching the current word
		if (left != -1) {
			// left and right are strips and top and bottom are cells. They bound every header and
			// word of the active word's length.
			right++; bottom++;  // exclusive

			// Despite the names, height holds the outline's extent along x (summed strip widths)
			// and width its extent along y.
			int startX = this.left + inset - scrollY - arrowSize, height = -cellPadding + 2 * arrowSize;
			for (int i = 0; i < left; startX += rowHeights[i++]) {}
			int startY = this.top + cellHeight * top + arrowSize / 2;
			for (int i = left; i < right; height += rowHeights[i++]) {}
			int width = cellHeight * (bottom - top);

			strokePaint.setColor(penLine);
			strokePaint.setLineWidth(arrowSize);
			renderer.drawLine(startX, startY, height, width);
		}
		super.drawThumb(renderer);		
		
		renderer.end();
	}
	
	//***************************************************************************************************
	//setters
	
	public void selectAt(int x, int y)
	{
		// Convert to content coordinates
		ArrayList list = findItemsAt(x + scrollY - leftMargin, y, true);

		// All items, solved ones included, are passed on. A miss clears the active word.
		if (list != null && list.size() > 0)
			controller.handleWordSelection(list, adapter != null);
		else
			controller.setActiveWord(null);
		
		ScreenHolder.instance.finishFrame();
	}
	
	public void setAdapterState(PuzzleGame game, SymbolPainter adapter)
	{
		this.adapter = adapter; 

		// lastWidth 0 forces the icons to load at the next layout.
		images = adapter == null ? null : new Bitmap2[10];
		lastWidth = 0;

		// Shape 5 adapters supply the text of each word
		if (adapter != null && adapter.getShape() == 5 && game != null && game.getBoardData() != null) {
			ArrayList list = game.getBoardData().getWords();

			if (list != null) {
				for (Iterator iter = list.iterator(); iter.hasNext(); ) {
					GridWord item = (GridWord)iter.next();
					item.setWord(adapter.buildText(item.cells));
				}
			}
		}
	}
	
	public void setFontName(String name)
	{
		textPaint.setFontName(name);
		subTextPaint.setFontName(name);
		this.recalculateLayout();		
	}
	
	public final void setSelectedItem(GridWord lastList)
	{
		this.lastList = lastList;
	}
	
	public void setSettings(GameSettingsScreen settings)
	{
		this.settings = settings;
		loadSettings();
	}
	
	public void setScrollY(int scrollY)
	{
		this.scrollY = scrollY;
		
		// Clip value out of range
		if (contentHeight < width) 
			this.scrollY = 0;
		else if (scrollY > contentHeight - width) 
			this.scrollY = contentHeight - width;			
	}

	public final void setController(PuzzleGame controller)
	{
		this.controller = controller;

		if (controller == null)
			return;

		scrollY = 0;
		ArrayList list = controller.getBoardData().getWords();

		// Shape 5 adapters supply the text of each word
		if (adapter != null && adapter.getShape() == 5) {
			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				GridWord item = (GridWord)iter.next();
				item.setWord(adapter.buildText(item.cells));
			}
		}
		// Count the groups of equal word length
		groupCount = 1;
		// The word list must be non-empty. Groups are counted as runs of equal length in list
		// order, matching the grouping in layoutGrid.
		int length = ((GridWord)list.get(0)).cells.length;

		for (int i = 1; i < list.size(); i++) {
			if (((GridWord)list.get(i)).cells.length != length) {
				// Count as next group
				length = ((GridWord)list.get(i)).cells.length;
				groupCount++;
			}
		}
		// The maximum grid specification depends on the size of the contained items
		int rows = list.size() + groupCount * (doubleGroups ? 2 : 1);
		// Each strip gets as many cells as there are strips. This upper bound means no item can
		// fall outside the arrays.
		gridRows = new ArrayList();

		for (int i = 0; i < rows; i++)
			gridRows.add(new GridWord[rows]);

		rowCount = columnCount = 0;
		rowHeights = new int[rows];
		
		// gridRows and rowHeights must exist before this call, because layoutGrid writes into
		// them.
		recalculateLayout();
	}
	
	@Override
	public void onSizeChanged(int width, int height)
	{
		super.onSizeChanged(width, height);

		// Apply the current text style to the paints
		TextStyle style = Settings.getTextStyle();
		textPaint.setColor(style.color);
		textPaint.setOutlineColor(style.outlineColor);
		textPaint.setFontStyle(style.fontStyle);
		subTextPaint.setColor(style.color);
		subTextPaint.setOutlineColor(style.outlineColor);
		subTextPaint.setFontStyle(style.fontStyle);

		iconPaint.setColor(style.color);
		
		// Layout depends on the view's size, so it is recomputed after the base class handles the
		// change.
		this.recalculateLayout();
	}
	
	// Cell size the icons were last loaded at
	private int lastWidth;

}
