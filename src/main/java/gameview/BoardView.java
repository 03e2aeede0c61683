/*
 * Lays out the puzzle tray's pieces as a scrollable grid, draws them, and turns touches into taps,
 * piece pickups and scroll moves. layoutGrid derives rows, columns, cell and tile sizes and the
 * scroll extent from the view size, zoom level and piece size. draw and drawCell read those
 * fields, and findCellAt and getCellCenter invert the same row-major geometry. A board must be
 * set, and onSizeChanged must have run, before layoutGrid gives usable sizes. onTouch changes the
 * board through its selection, pending-piece and move calls and then asks the screen to refresh;
 * scroll offsets are shared with the base class and kept within the content size.
 */
package gameview;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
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
import app.puzzle.ui.ScrollableBase;
import app.screen.ScreenHolder;
import jigsaw.JigsawGame;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import app.core.Debug;
import app.settings.Settings;

/**
 * The grid view. A scrollable container that renders the jigsaw
 * pieces of the puzzle tray. Handles layout, rendering, drag-and-drop, and scroll gestures.
*/
public class BoardView extends ScrollableBase
{
	/**
	 * A move counts as running along an axis when it exceeds 1.5 times the movement on the other
	 * axis.
	 */
	private double swipeRatio = 1.5;
	/**
	 * Shared paint for cell frames and tile fills. draw binds it to the renderer, and drawCell
	 * changes its colour and style for each rectangle.
	 */
	private Canvas2 cellPaint = AppHost.instance.createPaint();
	/**
	 * Border width in pixels (2 dp). layoutGrid reserves twice this value around the tiles of each
	 * piece.
	 */
	private int strokeWidth;
	private Canvas2 strokePaint;
	/**
	 * Tiles per piece side, read from the game settings in layoutGrid; each piece covers gridSize
	 * by gridSize board squares.
	 */
	private int gridSize;


	// ── State ───────────────────────────────────────────

	private Color background;
	private Canvas2 textPaint;
	private JigsawPuzzle board;
	private int zoomLevel;

	/**
	 * Tray grid shape set by layoutGrid: tray index i sits at column i % columns and row i /
	 * columns. columns stays zero until layout runs.
	 */
	private int columns, rows;
	/**
	 * Set once a scroll starts, so later moves keep scrolling without retesting the swipe and
	 * cannot start a pickup; cleared on release and on a quick tap.
	 */
	private boolean dragging;
	/**
	 * True when the whole grid fits along the scroll axis. In that case any move of dragThreshold
	 * picks up a piece and swipes never scroll.
	 */
	private boolean fitsView;

	/**
	 * Outer side of one piece cell in pixels: a whole number of tiles plus two stroke widths.
	 */
	private int cellSize;
	private int tileWidth, tileHeight;
	/**
	 * Half a tile, which centres each letter in its tile.
	 */
	private int textOffsetX, textOffsetY;

	private int maxCellSize;

	// ── Configuration ───────────────────────────────────
	private int padding;
	/**
	 * Set in the constructor to 15 dp and 25 dp; the pickup test in onTouch runs before the swipe
	 * test.
	 */
	private int swipeThreshold;
	private int dragThreshold;

	public BoardView(Component parent)
	{
		super(parent);
		cellPaint.setLineWidth(2);
		cellPaint.setPaintStyle(PaintStyle.FILL);

        var ua = AppHost.instance.getDisplay();

        strokeWidth = AppHost.instance.getDisplay().dp(2);
		strokePaint = AppHost.instance.createPaint();
		strokePaint.setPaintStyle(PaintStyle.STROKE);
		strokePaint.setLineWidth(strokeWidth);

		textPaint = AppHost.instance.createPaint();
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setHorizontalAlign(Placement.CENTER);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setFontStyle(FontStyle.NORMAL);
		textPaint.setColor(ColorName.DEFAULT_CELL);

		swipeThreshold = ua.dp( 15);
		dragThreshold = ua.dp( 25);
	}


	/**
	 * Returns true for a move that onTouch treats as a piece pickup. When the grid fits, any move
	 * of dragThreshold on either axis qualifies; otherwise the move must run across the scroll
	 * axis. For example, with horizontal scrolling and a threshold of 25, dx 10 and dy 30 passes
	 * because 10 < 45.
	 */
	private boolean isScrollGesture(TouchEvent touchEvent)
	{
		int dx = Math.abs(touchEvent.getCurrentX() - touchEvent.getStartX());
		int dy = Math.abs(touchEvent.getCurrentY() - touchEvent.getStartY());

		if (fitsView)
		{
			return dx >= dragThreshold || dy >= dragThreshold;
		}
		if (horizontalScroll)
		{
			if (dy >= dragThreshold && dx < (dy * swipeRatio))
			{
				return true;
			}
		}
		if (!horizontalScroll)
		{
			// With vertical scrolling, the finger must travel dragThreshold sideways and dx times
			// 1.5 must exceed dy; dx 30 and dy 40 passes because 45 > 40.
			if (dx >= dragThreshold && dx * swipeRatio> (dy))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for a move mostly along the scroll axis, and never when the grid fits. For
	 * example, horizontally dx 40 and dy 20 passes because 40 exceeds the swipe threshold and 30.
	 */
	private boolean isSwipeGesture(TouchEvent touchEvent)
	{
		int dx = Math.abs(touchEvent.getCurrentX() - touchEvent.getStartX());
		int dy = Math.abs(touchEvent.getCurrentY() - touchEvent.getStartY());

		if (fitsView)
			return false;

		if (horizontalScroll && dx > swipeThreshold && dx > dy * swipeRatio)
			return true;

		if (!horizontalScroll && dy >= swipeThreshold && dx * swipeRatio< dy)
			return true;

		return false;
	}

	/**
	 * Draws one tray piece in slot (col, row): first its frame or filled square, then a tile for
	 * each letter square of its board region. actualX and actualY times gridSize give the region's
	 * top-left board square. Tile (x, y) therefore shows board square (xx+x, yy+y) at screen tile
	 * (sx+x, sy+y).
	 */
	private void drawCell(Renderer renderer, JigsawPiece cell, int col, int row)
	{
		// These offsets read the view's left and top fields. The locals named left and top below
		// hold the padding gaps before this column and row.
		int drawX = left + padding - horizontalOffset;
		int drawY = top + padding - verticalOffset;

		int sx = col * gridSize ;
		int sy = row * gridSize;

		boolean outline = Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
		int left = col * padding;
		int top = row * padding;

		if (outline)
		{
			cellPaint.setColor(ColorName.STROKE);
			cellPaint.setLineWidth(2);
			cellPaint.setPaintStyle(PaintStyle.STROKE);
			// With cellSize 40 and padding 6, column 2 starts at drawX + 80 + 12. This is the same
			// 46-pixel pitch that findCellAt divides by.
			renderer.drawRect(drawX + cellSize * col + left, drawY + cellSize * row + top, cellSize, cellSize, cellPaint);
			// Restored to FILL so that the tile rectangles below are filled.
			cellPaint.setPaintStyle(PaintStyle.FILL);
		}
		else
		{
			cellPaint.setColor(ColorName.FILL);
			renderer.drawRect(drawX + cellSize * col + left, drawY + cellSize * row + top, cellSize, cellSize, cellPaint);
		}

		var xx = cell.actualX;
		var yy = cell.actualY;

		xx *= gridSize;
		yy *= gridSize;
		for (int y = 0; y < gridSize; y++)
		{
			for (int x = 0; x < gridSize; x++)
			{
				var xx1 = sx + x;
				var yy1 = sy + y;

				var puzzleSquare = board.getBoardData().getColumns()[xx + x].cells[yy + y];
				// Only letter squares get a tile; other grid types leave their spot blank.
				if (puzzleSquare.gridType == GridType.LETTER)
				{
					// One stroke for each side of every earlier cell, plus one for this cell's
					// near side. Tiles therefore start just inside the frame; for example, col 2
					// adds 5 stroke widths.
					int borderX = left + (2 * col + 1) * strokeWidth;
					int borderY = top + (2 * row + 1) * strokeWidth;

					if (outline)
					{
						cellPaint.setColor(JigsawImages.lineImage);
						// A backing rectangle one pixel larger on each side, under a marker fill
						// one pixel smaller, leaves a line around each tile when outlines are on.
						renderer.drawRect(drawX + tileWidth * xx1 + borderX - 1, drawY + tileHeight * yy1 + borderY - 1, tileWidth + 2, tileHeight + 2, cellPaint);
					}

					cellPaint.setColor(JigsawImages.markerImage);
					renderer.drawRect(drawX + tileWidth * xx1 + borderX + 1, drawY + tileHeight * yy1 + borderY + 1, tileWidth - 2, tileHeight - 2, cellPaint);

					renderer.drawText(puzzleSquare.getActualLetterAsString(),
							drawX + tileWidth * xx1 + textOffsetX +
									borderX, drawY + tileHeight * yy1 + textOffsetY + borderY, textPaint);
				}
			}
		}
	}

	// ── Properties ──────────────────────────────────────

	public final JigsawPuzzle getBoard()
	{
		return this.board;
	}

	/** Whether the scroll mode is locked (see setLocked). */
	public boolean isLocked()
	{
		return this.scrollLocked;
	}

	/**
	 * Maps a touch point to the tray piece in that slot by dividing the scrolled position by the
	 * pitch cellSize + padding. With pitch 46, left 0 and no scroll, x 100 gives column 2. Returns
	 * null outside the view, beyond the last column or row, or past the tray's end.
	 */
	public JigsawPiece findCellAt(int touchX, int touchY)
	{
		if (!this.contains(touchX, touchY))
			return null;

		int col = (touchX - this.left + this.horizontalOffset) / (this.cellSize + this.padding);
		int row = (touchY - this.top + this.verticalOffset) / (this.cellSize + this.padding);

		if (col >= this.columns || row >= this.rows)
			return null;

		var cells = board.getTray();
		// A partly filled last row can yield an index past the tray, which is why the size is
		// checked.
		int index = row * this.columns + col;
		var value = index >= cells.size() ? null : cells.get(index);
		return value;
	}

	/**
	 * Returns the centre of the piece's slot, using its listIndex with the same layout and pitch
	 * as drawCell; the result shifts with the current scroll offsets.
	 */
	public Point2 getCellCenter(JigsawPiece cell)
	{
		int col = cell.listIndex % this.columns;
		int row = cell.listIndex / this.columns;
		int drawX = this.left + this.padding - this.horizontalOffset;
		int drawY = this.top + this.padding - this.verticalOffset;

		cellPaint.setColor(JigsawImages.lineImage);
		int x = drawX + col * this.cellSize + col * padding + this.cellSize / 2 ;
		int y = drawY + row * this.cellSize + row * padding + this.cellSize / 2;

		return new Point2(x,y);
	}

	/**
	 * Moves a dragged piece onto the slot under the drop point, then clears highlights, rechecks
	 * all words and redoes the layout. A drop outside the view, or of a piece whose actualX is -1,
	 * does nothing. A drop on an empty slot passes a null target to movePiece.
	 */
	public void dropCell(JigsawPiece cell, int touchX, int touchY)
	{
		if (!this.contains(touchX, touchY))
			return;
		if (cell.actualX == -1)
			return;

		// Find the tray cell under the drop point
		var targetCell = findCellAt(touchX, touchY);

		this.board.movePiece(cell, targetCell, true);
		this.board.clearHighlights();
		this.board.validateAllWords();
		layoutGrid();
	}

	/**
	 * Fits the tray into the view. The number of lines across the scroll axis comes from the
	 * maximum cell size, the pieces are spread along the scroll axis, and the cells are then
	 * snapped to whole tiles. Does nothing until a board with a tray is set.
	 */
	public void layoutGrid()
	{
		if (this.board == null || this.board.getTray() == null)
			return;

		gridSize = ((JigsawGame) board.getSettings()).getPieceSize();
		var ua = AppHost.instance.getDisplay();
		// For example, zoom 10 gives 13, and the cap is gridSize times the display-scaled value of
		// 13.
		var zz = (int)(zoomLevel * 1.3);
		maxCellSize =  gridSize*ua.scale(zz);

		int availableSize;
		int totalCells;

		totalCells = board.getTray().size();

		if (horizontalScroll)
		{
			// As many rows as fit the height, at least one, and enough columns for every piece; 10
			// pieces in 3 rows need 4 columns.
			this.rows = Math.max(1, this.height / maxCellSize);
			this.columns = (int) Math.ceil((double) totalCells / this.rows);
			// The height left after the gaps between rows and the padding at both edges, shared
			// equally among the rows.
			availableSize = this.height - (this.rows - 1) * padding - padding * 2;
			this.cellSize = availableSize / this.rows;
		}
		else
		{
			this.columns = Math.max(1, this.width / maxCellSize);
			this.rows = (int) Math.ceil((double) totalCells / this.columns);
			availableSize = this.width - (this.columns - 1) * padding - padding * 2;
			this.cellSize = availableSize / this.columns;
		}

		this.cellSize = Math.min(this.cellSize, maxCellSize);

		// Rounds down to whole tiles inside the stroke border. For example, gridSize 3, cellSize
		// 100 and stroke 4 give 99, then a tile of (99-8)/3 = 30, then a cellSize of 90 + 8 = 98.
		this.cellSize = (this.cellSize / gridSize) * gridSize;
		this.tileWidth = (this.cellSize-strokeWidth*2)/gridSize;
		this.tileHeight = tileWidth;

		var z = tileWidth * gridSize;
		this.cellSize = z+ 2*strokeWidth;

		if (horizontalScroll)
		{
			// One pitch per column plus trailing padding. A larger offset is pulled back to the
			// right edge, or to 0 when everything fits.
			this.fullWidth = (this.columns) * (this.cellSize + this.padding) + padding; // trailing padding on the right
			this.fitsView = this.fullWidth <= this.width;

			if (this.horizontalOffset > this.fullWidth  - this.width)
			{
				this.horizontalOffset = Math.max(0, this.fullWidth - this.width);// at boundaries
			}
			// The cross axis never scrolls, so its offset is reset.
			this.verticalOffset = 0;
		}
		else
		{
			this.fullHeight = (this.rows) * (this.cellSize + this.padding) + padding;
			this.fitsView = this.fullHeight <= this.height;

			if (this.verticalOffset > this.fullHeight - this.height) // at boundaries
			{
				this.verticalOffset= Math.max(0, this.fullHeight - this.height);
			}
			this.horizontalOffset = 0;
		}

		// Letters take three quarters of the tile height.
		this.textPaint.setFontSize((int)(tileHeight * 0.75f));
		textOffsetX = tileWidth / 2;
		textOffsetY = tileHeight / 2;
	}

	public void setMessage(String cs)
	{
		this.textPaint.setFontName(cs);
	}

	public final void setBoard(JigsawPuzzle board)
	{
		this.board = board;
		// Columns and sizes keep their old values until layoutGrid runs for the new tray.
		this.horizontalOffset = 0;
	}

	public final void setBackgroundColor(Color background)
	{
		this.background = background;
	}

	public final void setZoomLevel(int zoomLevel)
	{
		this.zoomLevel = zoomLevel;
	}

	@Override
	public void onTouch(TouchEvent touchEvent)
	{
		// Without a board, the base class does not see the touch either.
		if (this.board == null)
			return;

		super.onTouch(touchEvent);

		// Quick tap: swap the selected piece with the tapped cell
		if (touchEvent.isQuickTap() && this.contains(touchEvent))
		{
			// Tapping inside the view with a selected piece whose givenByProgram is false, on an
			// enabled tray, swaps that piece with the one under the tap, or resets the board if
			// the slot is empty. Either way the selection and the dragging state are cleared.
			this.board.clearPending();

			if (this.board.getSelectedPiece() != null && !this.board.getSelectedPiece().givenByProgram && this.board.isTrayEnabled())
			{
				var selectedWord = this.findCellAt(touchEvent.getCurrentX(), touchEvent.getCurrentY());// piece at target cell
				if (selectedWord != null)
				{
					this.board.swapPieces(selectedWord, this.board.getSelectedPiece(), true);
				}
				else
				{
					this.board.onReset();
				}
			}
			this.board.selectPiece(null);
			this.dragging = false;
			ScreenHolder.instance.refreshLayout();
		}
		// Drag: pick up a cell for dragging
		else if (touchEvent.isMove() && (this.board.getPendingPiece() != null || this.isScrollGesture(touchEvent)) && !this.dragging)
		{
			// Picks up the piece under the touch's start point, but only when nothing is already
			// pending.
			if (this.board.getPendingPiece() == null)
			{
				var qq = this.findCellAt(touchEvent.getStartX(), touchEvent.getStartY());
				if (qq != null)
				{
					// Moves back half a cell so the piece is centred under the finger.
					var x = touchEvent.getCurrentX() - this.cellSize / 2;
					var y = touchEvent.getCurrentY() - this.cellSize / 2;
					this.board.setPending(qq, x, y);
					this.board.selectPiece(null);
					ScreenHolder.instance.refreshLayout();
				}
			}
		}
		// Swipe: scroll the board
		else if (touchEvent.isMove() && this.contains(touchEvent) && (this.dragging || this.isSwipeGesture(touchEvent)))
		{
			// Reached once dragging is set or the move reads as a swipe. Setting dragging lets
			// later moves skip the swipe test.
			var ddx = touchEvent.getDx();
			var ddy = touchEvent.getDy();

			this.dragging = true;

			if (horizontalScroll)
			{
				if (Math.abs(ddx) < Math.abs(ddy))
					return;

				// Ignores moves that start at or above the view's top, or reach its bottom edge.
				if (touchEvent.getStartY() <= this.top || touchEvent.getCurrentY() >= this.top + this.height)
				{
					return;
				}

				if (this.fullWidth <= this.width)
				{
					return;
				}

				// The offset drops by the move delta so the content follows the finger, and is
				// then kept within 0 to fullWidth - width.
				this.horizontalOffset = this.horizontalOffset - ddx;

				if (this.horizontalOffset < 0)
					this.horizontalOffset = 0;
				else if (this.horizontalOffset > this.fullWidth - this.width)
					this.horizontalOffset = this.fullWidth - this.width;
				ScreenHolder.instance.refreshLayout();
			}
			else
			{
				// The vertical branch needs more vertical than horizontal motion and content
				// taller than the view.
				if (Math.abs(ddx) >= Math.abs(ddy))
					return;

				if (touchEvent.getStartX() <= this.left || touchEvent.getCurrentX() <= this.left)
				{
					return;
				}

				if (this.fullHeight <= this.height)
				{
					return;
				}

				this.verticalOffset = verticalOffset - ddy;

				if (this.verticalOffset < 0)
					this.verticalOffset = 0;
				else if (this.verticalOffset > this.fullHeight - this.height)
					this.verticalOffset = fullHeight - this.height;

				ScreenHolder.instance.refreshLayout();
			}
		}
		else if (touchEvent.isReleaseEvent())
		{
			// Release ends any scroll, so the next move is tested afresh.
			this.dragging = false;
		}
	}

	// ── Drawing ─────────────────────────────────────────

	@Override
	public void draw(Renderer renderer)
	{
		// Clips to the view and fills the background only under the solid background scheme. Then
		// it draws every tray piece in its row-major slot, except the pending piece and pieces
		// with a negative actualX or actualY, and finally draws the base class's scroll thumb.
		if (this.board == null || this.board.getBoardData() == null)
			return;

		// A non-empty tray with zero columns has not been laid out, and i % columns below would
		// divide by zero.
		if (this.board.getTray().size() > 0 && this.columns == 0)
			return;

		renderer.bindCanvas(this.cellPaint);
		renderer.clipRect(this.left, this.top, this.width, this.height);

		if (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND)
		{
			cellPaint.setColor(this.background);
			renderer.fillRectangle(this.left, this.top, this.width, this.height);
		}

		var cells = this.board.getTray();
		int count = cells.size();
		var pending = this.board.getPendingPiece();

		for (int i = 0; i < count; i++)
		{
			var cell = cells.get(i);
			if (cell == pending)
				continue;
			if (cell.actualX < 0 || cell.actualY < 0)
				continue;

			int col = i % this.columns;
			int row = i / this.columns;
			this.drawCell(renderer, cell, col, row);
		}

		super.drawThumb(renderer);

		renderer.end();
	}

	// ── Overrides ───────────────────────────────────────

	@Override
	public void setPosition(int horizontalOffset, int verticalOffset)
	{
		super.setPosition(horizontalOffset, verticalOffset);
	}

	@Override
	public void onSizeChanged(int oldWidth, int oldHeight)
	{
		if (Debug.enabled)
		{
            var ua = AppHost.instance.getDisplay();
            strokeWidth = ua.dp(2);
            padding = ua.dp(ua.isLarge()? 5 : 3);
		}

		super.onSizeChanged(oldWidth, oldHeight);
		// Padding is 6 dp when cells are outlined, otherwise 5 or 3 dp by screen size; this also
		// replaces the padding set in debug mode. Layout is redone only when a board is set.
		boolean colouredEdges = Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;

		var ua = AppHost.instance.getDisplay();
		this.padding = ua.dp(colouredEdges ? 6 : (ua.isLarge() ? 5 : 3));

		if (this.board == null)
			return;

		this.layoutGrid();
	}
}
