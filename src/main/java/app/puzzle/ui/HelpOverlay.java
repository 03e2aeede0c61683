package app.puzzle.ui;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.crossword.grid.AbstractPuzzleGame;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.ui.TextBubble;

/**
 * The panel a game screen lays its board, word list and status bar out in. While active the
 * status bar sits in the settings row (BaseGameView.startBackgroundTask, hideOverlay).
 * Portrait: the status bar on top, the board below it, the list under the board. Landscape: the
 * board on one side, the status bar and the list on the other.
 */
public class HelpOverlay extends Component {
	private boolean active;
	private Component board;
	private TextBubble statusBar;
	private Component list;
	private AbstractPuzzleGame game;
	private boolean floating;
	private boolean listOnRight = true;
	private double scale = 0.75;
	private double widthScale = 0.75;
	private int fixedWidth = -1, fixedHeight = -1;
	private int hPad, vPad;

	public HelpOverlay(Component parent) {
		super(parent);
	}

	/**
	 * board: the grid view; statusBar: the size/level bubble; list: the word list; toolbar: the
	 * screen's toolbar, whose settings row takes the status bar while the overlay is active.
	 */
	public HelpOverlay(Component parent, Component board, TextBubble statusBar, Component list, Component toolbar) {
		super(parent);
		this.board = board;
		this.statusBar = statusBar;
		this.list = list;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether the status bar is still put away in the settings row. */
	public boolean isShowing() {
		return statusBar != null && statusBar.isHidden();
	}

	/** Brings the status bar back from the settings row into this panel. */
	public void hide() {
		statusBar.onReset();
	}

	/** The panel the game's background is drawn on. */
	public Component getComponent() {
		return this;
	}

	/** The word list shown beside the board (a screen may switch between two list views). */
	public void setActiveView(Component list) {
		this.list = list;
	}

	/** The game whose grid shape the board is sized to. */
	public void attachGame(AbstractPuzzleGame game) {
		this.game = game;
	}

	/** Floating: the board takes its share of the area whatever the grid's shape, and the list the rest. */
	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	/** In landscape, the list on the right of the board (else on the left). */
	public void setListOnRight(boolean listOnRight) {
		this.listOnRight = listOnRight;
	}

	/** The largest share of the height (portrait) or width (landscape) the board may take. */
	public void setScale(double scale) {
		this.scale = scale;
		this.widthScale = scale;
	}

	/** The largest share of the width the board may take in landscape. */
	public void setWidthRatio(double ratio) {
		widthScale = ratio;
	}

	/** The largest share of the height the board may take in portrait. */
	public void setHeightRatio(double ratio) {
		scale = ratio;
	}

	/** Width of the list beside the board in landscape, in pixels; -1: the board's share decides. */
	public void setFixedWidth(int width) {
		fixedWidth = width;
	}

	/** Height of the list under the board in portrait, in pixels; -1: the board's share decides. */
	public void setFixedHeight(int height) {
		fixedHeight = height;
	}

	/** The room the board may take out of total: what the fixed list size leaves, else its share. */
	private static int boardRoom(int total, double share, int fixedList) {
		return fixedList > 0 ? total - fixedList : (int) (total * share);
	}

	/** Space around the board, in pixels. */
	public void setPadding(int hPad, int vPad) {
		this.hPad = hPad;
		this.vPad = vPad;
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		layout();
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		layout();
	}

	/** Places the board, the status bar and the list in this panel's box. */
	private void layout() {
		if (board == null || width <= 0 || height <= 0) {
			return;
		}
		DeviceInfo info = AppHost.instance.getDisplay();
		boolean showStatus = statusBar != null && !active;
		int statusHeight = showStatus ? info.scale(info.getButtonHeight()) : 0;
		// Columns over rows of the grid; square until a game is attached.
		double aspect = 1.0;
		if (game != null && game.getWidth() > 0 && game.getHeight() > 0) {
			aspect = (double) game.getWidth() / game.getHeight();
		}
		// The screen's orientation (the game screen is the parent), not this panel's shape.
		if (getParent().getHeight() >= getParent().getWidth()) {
			if (showStatus) {
				place(statusBar, left, top, width, statusHeight);
			}
			int boardWidth = width - 2 * hPad;
			int space = height - statusHeight;
			int boardHeight = Math.min((int) (boardWidth / aspect), boardRoom(space, scale, fixedHeight)) - 2 * vPad;
			if (floating) {
				boardHeight = boardRoom(space, scale, fixedHeight) - 2 * vPad;
			}
			int boardTop = top + statusHeight + vPad;
			place(board, left + hPad, boardTop, boardWidth, boardHeight);
			if (list != null) {
				int listTop = floating ? top + statusHeight + boardRoom(space, scale, fixedHeight) : boardTop + boardHeight + vPad;
				place(list, left, listTop, width, top + height - listTop);
			}
		} else {
			int boardHeight = height - 2 * vPad;
			int boardWidth = Math.min((int) (boardHeight * aspect), boardRoom(width, widthScale, fixedWidth)) - 2 * hPad;
			if (floating) {
				boardWidth = boardRoom(width, widthScale, fixedWidth) - 2 * hPad;
			}
			int sideWidth = floating ? width - boardRoom(width, widthScale, fixedWidth) : width - boardWidth - 2 * hPad;
			int boardLeft = listOnRight ? left + hPad : left + width - hPad - boardWidth;
			int sideLeft = listOnRight ? left + width - sideWidth : left;
			place(board, boardLeft, top + vPad, boardWidth, boardHeight);
			if (showStatus) {
				place(statusBar, sideLeft, top, sideWidth, statusHeight);
			}
			if (list != null) {
				place(list, sideLeft, top + statusHeight, sideWidth, height - statusHeight);
			}
		}
	}

	private static void place(Component c, int x, int y, int w, int h) {
		c.setSize(Math.max(w, 0), Math.max(h, 0));
		c.setPosition(x, y);
	}

	@Override
	public void draw(Renderer r) {
		super.draw(r);
		if (board == null) {
			return;
		}
		board.draw(r);
		if (list != null && list.isVisible()) {
			list.draw(r);
		}
		if (statusBar != null && !active && statusBar.isVisible()) {
			statusBar.draw(r);
		}
	}

	@Override
	public void onTouch(TouchEvent e) {
		if (board == null) {
			return;
		}
		// A gesture goes first to the view it started on. The status bar and the list are asked
		// first. Moves and the release also go to the other
		// of board and list: an item held in one (a word, a piece) is moved and dropped by the other.
		int x = e.getStartX(), y = e.getStartY();
		boolean onList = list != null && list.isVisible() && list.contains(x, y);
		if (statusBar != null && !active && statusBar.contains(x, y)) {
			statusBar.onTouch(e);
		} else if (onList) {
			list.onTouch(e);
			if (!e.isPress()) {
				board.onTouch(e);
			}
		} else {
			board.onTouch(e);
			if (!e.isPress() && list != null && list.isVisible()) {
				list.onTouch(e);
			}
		}
	}
}
