/*
 * Base for a grid word puzzle whose progress is tracked as an item: the constructor copies the
 * grid size and regions from the settings and looks up the letter map by the settings' label.
 * Subclasses supply the board state, current word, hint limits and counts through abstract methods
 * and hooks that default to zero, false or nothing. The hint actions share one path: get a count
 * from a hook, bump the session counter when there is work, repaint or check completion through
 * notifyChanged, call a follow-up hook, and log a "hint" event. setBoard must run before saving or
 * serializing, since those read the board directly.
 */
package app.crossword.grid;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.EventListener;
import app.book.ItemProgress;
import app.book.ProgressScope;
import app.book.TierManager;
import app.settings.Settings;
import app.lang.AlphabetMap;
import app.lang.LanguageManager;
import app.puzzle.ui.PuzzleListener2;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.settings.ByteStream;
import app.theme.Palette;
import app.util.ShortCodec;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractPuzzleGame extends ItemProgress {
	protected PuzzleGrid board;
	/**
	 * Per word index, the list of strings already recorded for that word by markSeen.
	 */
	private HashMap seenWords = new HashMap();
	protected int width, height;
	protected int level2;
	protected AlphabetMap alphabet;
	protected PuzzleListener2 progress;

	public int getRegionCount() {
		return 0;
	}

	public AbstractPuzzleGame(PreferenceScreen r, GameSettings gs, PuzzleListener2 l) {
		super(r, gs);
		alphabet = LanguageManager.getInstance().findSpec(gs.getLabel()).getLetterMap();
		width = gs.getCols();
		height = gs.getRows();
		level2 = gs.getRegions();
		progress = l;
	}

	public abstract GameSettings getSettings();

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void setBoard(PuzzleGrid m) {
		board = m;
	}

	@Override
	public int getTitleId() {
		return StringIds.title;
	}
	
	@Override
	public int getTotalTitleId() {
		return StringIds.totalTitle;
	}

	public boolean canRevealHint() {
		return false;
	}
	
	public final PuzzleGrid getBoardData() {
		return board;
	}

	public abstract void setBoardState(PuzzleGrid g);

	public abstract GridWord getCurrentCell();

	public GridWord getActiveCell() {
		return getCurrentCell();
	}
	
	/**
	 * Counts cells of the word whose user letter index is -1, the value used here for an empty
	 * cell.
	 */
	public final int countEmptyCells(GridWord g) {
		int n = 0;
		for (int i = 0; i < g.cells.length; i++) {
			int c = g.cells[i].getUserLetterIndex();
			if (c == -1) {
				n++;
			}
		}
		return n;
	}
	
	public abstract int getCellCount();

	public int countRemaining() {
		return 0;
	}

	public abstract PuzzleType getStatus();

	protected String getWrongMessage() {
		return AppHost.instance.getString(StringIds.wrongCellsTitle) + ". " + AppHost.instance.getString(StringIds.wrongCellsHint);
	}

	public int countWrongCells(boolean allowBlank, boolean force) {
		return 0;
	}

	public boolean isBlocked() {
		return false;
	}

	public void fillSolution() {
	}
	
	public void revealOneHint() {
		// With free hints the count passed on is 0, otherwise the subclass hint limit; nothing
		// else happens unless the game is unfinished and canRevealHint, false in this base class,
		// allows it.
		int hc = options.freeHints ? 0 : getHintLimit();
		if (!isDone()) {
			if (canRevealHint()) {
				incrementSessions();
				onExtraOneUsed(hc);
				AppHost.instance.getCache().logEvent("hint", "extra_one");
				notifyChanged();
			}
		}
	}

	public void onExtraOneUsed(int count) {
	}

	/**
	 * After a hint the view repaints; a game view also checks whether the hint finished the game.
	 */
	protected void notifyChanged() {
		if (ScreenHolder.instance.getMainView() instanceof BaseGameView) {
			((BaseGameView) ScreenHolder.instance.getMainView()).checkGameCompletion();
		} else {
			ScreenHolder.instance.finishFrame();
		}
	}

	public void onReset() {
	}

	/** Leaves the play the player asked to exit; the games say what that undoes. */
	public void onStart() {
	}
	
	public void onFinish() {
	}
	
	public int getExtraCount() {
		return 0;
	}

	/**
	 * Resets the word to VALID and not done, then returns null at the first empty cell, leaving
	 * done false. Only a fully filled word is mapped letter by letter through the alphabet, e.g.
	 * indices 2,0,19 giving the letters at those positions, and marked done.
	 */
	public String formatWord(GridWord w) {
		w.validity = WordValidity.VALID;
		w.done = false;
		for (int i = 0; i < w.cells.length; i++) {
			int n = w.cells[i].getUserLetterIndex();
			if (n == -1) {
				return null;
			}
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < w.cells.length; i++) {
			b.append(alphabet.letterAt(w.cells[i].getUserLetterIndex()));
		}
		w.done = true;
		return b.toString();
	}

	public void onHintShown(int n) {
	}

	public int showWrongCells() {
		// Both flags false; the base count is 0, so only subclasses ever show the message or bump
		// sessions here.
		int n = countWrongCells(false, false);
		if (n > 0) {
			if (options.freeHints) {
				if (isBlocked()) {
					// The wrong-cells message appears only with free hints, a blocked game and no
					// popup already open, so it never stacks over another popup.
					if (ScreenHolder.instance.getPopup() == null) {
						ScreenHolder.instance.showMessage(getWrongMessage());
					}
				}
			}
			incrementSessions();
		}
		// Repaint, the hook and the log run even when no cell is wrong.
		notifyChanged();
		onHintShown(n);
		AppHost.instance.getCache().logEvent("hint", "show_wrong");
		return n;
	}

	public void onValidated(int n) {
	}

	public abstract int getMinHints();

	public abstract int getMaxHints();

	@Override
	public void fillDetails(EventListener l) {
		super.fillDetails(l);
		GameSettings gs = getSettings();
		// Reports the size as "colsxrows" with its area, e.g. 15 columns and 13 rows give "15x13"
		// and 195.0.
		String sz = gs.getCols() + "x" + gs.getRows();
		Double area = (double) (gs.getCols() * gs.getRows());
		l.onEventData(StringIds.gridSize, sz, area);
	}
	
	public int validateBoard() {
		// countRemaining is 0 in this base class, so without an override every check counts as a
		// success and leaves sessions unchanged.
		int n = countRemaining();
		if (n > 0) {
			incrementSessions();
		}
		notifyChanged();
		onBoardChecked(n == 0);
		onValidated(n);
		AppHost.instance.getCache().logEvent("hint", n == 0 ? "validate_success" : "validate_fail");
		return n;
	}

	public void onBoardChecked(boolean right) {
	}
	
	@Override
	protected StringBuilder buildDetails(int levelCount) {
		StringBuilder b = super.buildDetails(levelCount);
		GameSettings gs = getSettings();
		// The details text spaces the size, e.g. "15 x 13", unlike the compact form sent with
		// event data.
		String sz = gs.getCols() + " x " + gs.getRows();
		ItemProgress.appendStringValue(b, StringIds.gridSize, sz, true);
		return b;
	}

	public abstract int getHintLimit();
	
	/**
	 * Level scaling applies only when options ask for it: level 0 halves, other levels multiply.
	 * Rewards off halves again; rewards on doubles for non-premium users. E.g. cell 10 at level 3
	 * for a free user with rewards on gives 10*3*2 = 60 before scaleEasy.
	 */
	public int computeScore(int cell, int level) {
		int n = cell;
		if (options.scoreByLevel) {
			if (level == 0) {
				n /= 2;
			} else {
				n *= level;
			}
		}
		boolean free = !Settings.getAppSettings().isPremium();
		if (!Settings.rewardsEnabled) {
			n /= 2;
		} else if (free) {
			n *= 2;
		}
		return TierManager.scaleEasy(n);
	}

	public int getScore(int cell) {
		// Uses the level field inherited from the superclass.
		return computeScore(cell, level);
	}

	// Stores the encoded grid, pieces and borders in rotating save slots.
	public void saveState(int maxSaves, int pieceSaves, int borderSaves) {
		PreferenceScreen r = (PreferenceScreen) getStore();
		// Each kind advances its own slot index modulo its slot count, e.g. index 2 with 3 slots
		// writes slot 0; pieces and borders are skipped when the board returns null for them.
		int i = (r.getMainIndex() + 1) % maxSaves;
		short[] a = board.getJigsawPositions();
		String v = ShortCodec.encode(a);
		r.putState(v, i);
		a = board.getJigsawPieceSet();
		if (a != null) {
			i = (r.getQuickIndex() + 1) % pieceSaves;
			v = ShortCodec.encode(a);
			r.putPieces(v, i);
		}
		a = board.getJigsawBorders();
		if (a != null) {
			i = (r.getDeepIndex() + 1) % borderSaves;
			v = ShortCodec.encode(a);
			r.putBorders(v, i);
		}
	}

	@Override
	public void setMode(boolean on) {
		// Switched on before the puzzle is solved, the store's current game is marked completed
		// before the superclass switches mode.
		if (!isDone() && on && getStore().getGameId() == getLevelValue()) {
			getStore().setGameCompleted();
		}
		super.setMode(on);
	}

	public int revealWord() {
		int n = getRevealCount();
		if (n > 0) {
			onWordRevealed(n);
			incrementSessions();
			notifyChanged();
			AppHost.instance.getCache().logEvent("hint", "reveal_word");
		}
		return n;
	}

	public void onWordRevealed(int n) {
	}

	public int getRevealCount() {
		return 0;
	}

	// Returns true if the word was already recorded; records it unless peeking.
	public boolean markSeen(GridWord w, String s, boolean peek) {
		// Lists exist only for words recorded at least once; a peek on an unknown word creates
		// nothing, and a string already present is never added twice.
		ArrayList a = (ArrayList) seenWords.get(w.wordIndex);
		if (a == null) {
			if (!peek) {
				a = new ArrayList();
				seenWords.put(w.wordIndex, a);
			}
		} else if (a.contains(s)) {
			return true;
		}
		if (!peek) {
			a.add(s);
		}
		return false;
	}

	public AlphabetMap getAlphabetSet() {
		return alphabet;
	}
	
	public int getTextColor() {
		return Palette.TEXT_COLOR;
	}

	public int getPaintColor() {
		return Palette.PAINT_COLOR;
	}
	
	public final char getLetter(int n) {
		return alphabet.letterAt(n);
	}

	public abstract void setFinished(boolean b);

	public abstract int getCellValue(GridWord word);

	public abstract String getTitle();
	
	@Override
	public void writeBody(ByteStream s) {
		// Serializes the board's state scope; readBody hands the stream to the board's readEmpty
		// and returns its result.
		board.writeData(s, ProgressScope.STATE);
	}
	
	@Override
	public boolean readBody(ByteStream s) {
		return board.readEmpty(s);
	}
}
