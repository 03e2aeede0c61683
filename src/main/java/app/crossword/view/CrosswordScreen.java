package app.crossword.view;

import static app.puzzle.ui.PuzzleType.CROSSWORD;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.crossword.CrosswordGame;
import app.crossword.CrosswordListener;
import app.crossword.CrosswordPuzzle;
import app.crossword.CrosswordSettings;
import app.lang.Alphabets;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.input.InputHandler;
import app.input.InputRouter;
import app.input.KeyboardPanel;
import app.input.ScreenLifecycle;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.HelpOverlay;
import app.puzzle.ui.PuzzleListener2;
import app.dictionary.Dictionary;
import app.puzzle.res.PuzzleStrings;
import app.puzzle.ui.PuzzleData;
import app.puzzle.ui.SearchResults;
import app.puzzle.ui.WordItem;
import app.puzzle.ui.WordListener;
import app.puzzle.ui.WordSelection;
import app.screen.BaseScreen;
import app.thinglist.CrosswordHelpView;
import app.thinglist.DictionarySolver;
import app.thinglist.HelperPreferences;
import app.puzzle.ui.ViewState;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.ui.LinearLayoutPanel;
import app.strings.CommonStrings;
import gamestrings.GameStringIds;
import ui.scroll.ListScrollView;

import java.util.ArrayList;

/**
 * Crossword screen of the hub's crossword slots: the board, the clue list with the current clue
 * on top, and a keyboard that types into the selected cell. The game reports its changes through
 * CrosswordListener.
 */
public class CrosswordScreen extends BaseGameView implements CrosswordListener, ScreenLifecycle {
	private final int appId;
	private CrosswordGame game;
	private BoardView board;
	private ClueView clues;
	private KeyboardPanel keyboard;
	private InputRouter router;

	public CrosswordScreen(int appId, String name, CrosswordSettings settings) {
		super(name, settings, true);
		this.appId = appId;
	}

	/** The screen name of each crossword kind: 25 compact, 27 arrow, 29 US, else English. */
	public static String styleFor(int gameId) {
		if (gameId == 25) {
			return "CompactCrossword";
		} else if (gameId == 27) {
			return "ArrowCrossword";
		} else if (gameId == 29) {
			return "USCrossword";
		}
		return "Crossword";
	}

	@Override
	public ItemProgress createGame(ContentItem data) {
		return new CrosswordGame((CrosswordSettings) settingsState, (CrosswordPuzzle) data, this, (PuzzleListener2) this.store);
	}

	@Override
	public ContentItem newGameOptions() {
		return new CrosswordPuzzle();
	}

	/** For example "Crossword  13x13  Words:40". */
	@Override
	public String getGameTitle(AbstractPuzzleGame p) {
		CrosswordPuzzle puzzle = (CrosswordPuzzle) p.getSettings();
		StringBuilder sb = new StringBuilder(puzzle.getCategoryName());
		sb.append("  ").append(p.getWidth()).append("x").append(p.getHeight());
		if (p.getBoardData() != null) {
			sb.append("  ").append(AppHost.instance.getString(StringIds.wordsLabel));
			sb.append(":").append(p.getBoardData().getWords().size());
		}
		return sb.toString();
	}

	@Override
	public PuzzleType getGameType() {
		return PuzzleType.CROSSWORD;
	}

	@Override
	public void refreshState() {
		this.checkActiveApp(appId);
		super.refreshState();
		// As PuzzleScreen: a change is applied once (by super, with a game), so a game loaded
		// later is not compared with the options again.
		if (this.game != null && getActiveGame() == null) {
			settingsState.setChanged(false);
		}
	}

	@Override
	public void setGame(ItemProgress data) {
		super.setGame(data);
		this.game = (CrosswordGame) data;
		this.helpOverlay.attachGame(this.game);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		this.updateLayout();
		DeviceInfo info = AppHost.instance.getDisplay();
		this.helpOverlay.setPadding(info.scale(5), info.scaleHeight(5));
		super.onSizeChanged(w, h);
	}

	/** The title is the app's name (text 2 + 2 * its app index, as Category.getNameId). */
	@Override
	protected void initLayout(PuzzleListener2 listener, ViewState mode) {
		super.restoreSavedView(listener, mode, 2 + 2 * Settings.getAppIndex(appId));
		this.setTransparentMode(Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND);
		this.bottomBar.setEnabled(true);
		if (AppHost.instance.getDisplay().isCompact()) {
			this.initSizeButtons(GameStringIds.sizeButtonLabels);
		}
		LinearLayoutPanel panel = new LinearLayoutPanel(this, false);
		this.secondaryPane.addChild(panel, 100, 1);
		this.primaryPane.addChild(this.bottomBar, this.getLayoutHeight(), 2);
		this.board = new BoardView(this);
		this.clues = new ClueView(this);
		this.keyboard = new KeyboardPanel(this);
		router = new InputRouter(this);
		router.setTarget(this.board);
		this.keyboard.setRouter(router);
		LinearLayoutPanel side = new LinearLayoutPanel(this, true);
		side.addChild(this.clues, 100, 1);
		side.addChild(this.keyboard, 100, 1);
		this.statusBar = this.createMenus(null, true, false);
		this.helpOverlay = new HelpOverlay(this, this.board, this.statusBar, side, this.bottomBar);
		this.helpOverlay.setFloating(false);
		this.helpOverlay.setScale(0.6);
		this.helpOverlay.setActive(this.active);
		this.primaryPane.addChild(this.helpOverlay, 100, 1);
		panel.addChild(this.helpOverlay, 100, 1);
		if (!AppHost.instance.getDisplay().isCompact()) {
			this.initSizeButtons(GameStringIds.sizeButtonLabels);
		}
		this.layoutContent();
		this.attachPanes();
		this.applyBackground();
	}

	/** Typed keys go to this screen's board (each crossword slot has its own router). */
	@Override
	public void onStart() {
		super.onStart();
		ScreenHolder.instance.getRenderer().setListener(this.router);
	}

	/** The crossword's own actions in the game menu; each goes through handleMenuAction. */
	@Override
	public void addExtraItems(ArrayList labels, ArrayList icons, ArrayList actions) {
		super.addExtraItems(labels, icons, actions);
		int[] ids = {StringIds.CHECK_CELL, StringIds.CHECK_PUZZLE, StringIds.VALIDATE_ITEM, PuzzleStrings.REVEAL_WORD_ITEM, PuzzleStrings.FINISH_ITEM, StringIds.RESET_ITEM, CommonStrings.SEARCH};
		String[] images = {"base/tick_on.png", "base/tick_on.png", "base/tick_on.png", "base/eyeball.png", "game/clear_wrong.png", "base/trash.png", "word/definition.png"};
		for (int i = 0; i < ids.length; i++) {
			labels.add(Integer.valueOf(ids[i]));
			icons.add(images[i]);
			actions.add(new ActionItem());
		}
	}

	/** Checking one square and the helper are the crossword's; checking the puzzle is the check action. */
	@Override
	protected void handleMenuAction(int id) {
		if (id == StringIds.CHECK_CELL) {
			this.game.checkCurrentCell();
		} else if (id == StringIds.CHECK_PUZZLE) {
			super.handleMenuAction(PuzzleStrings.CHECK_ITEM);
		} else if (id == CommonStrings.SEARCH) {
			openHelper();
		} else {
			super.handleMenuAction(id);
		}
	}

	/** Closes the menu, then runs its entry once the game has a board. */
	private class ActionItem implements ClickListener {
		@Override
		public void onClick(InteractiveWidget widget) {
			ScreenHolder.instance.dismissCurrentPopup();
			if (game != null && game.getBoardData() != null) {
				handleMenuAction(((TextLabel) widget).getTextResId());
			}
		}
	}

	/**
	 * The crossword helper on the dictionary the boards are made from. With a word selected it
	 * lists the words that fit its letters ("???-????", getWordPattern), with its clue above them,
	 * and a word picked there fills the word in; otherwise it is the helper's own search.
	 */
	private void openHelper() {
		Dictionary dictionary = ((PuzzleListener2) getStore()).getDictionary();
		final GridWord word = game.getCurrentWord();
		TextLabel top = null;
		WordListener picker = null;
		if (word != null) {
			top = new TextLabel(this, clues.label(word), new ClickListener() {
				@Override
				public void onClick(InteractiveWidget widget) {
					ScreenHolder.instance.setMainView(CrosswordScreen.this);
				}
			});
			picker = new WordPicker();
		}
		CrosswordHelpView helper = new CrosswordHelpView(new HelperPreferences("ch."), top, picker);
		helper.parentView = this;
		helper.setup(new DictionarySolver(dictionary, word != null ? CROSSWORD : null), null, 0);
		helper.onLanguageChanged(false, true);
		if (word != null) {
			helper.showMatches(this, CROSSWORD, game.getWordPattern(word), 0, word.clue);
			helper.updateSearch(true, 0);
		}
		ScreenHolder.instance.setMainView(helper);
	}

	/** A word picked in the helper goes into the selected word. */
	private class WordPicker implements WordListener {
		@Override
		public void onWordPicked(WordItem item) {
			game.fillWithWord(item.getWord());
		}

		@Override
		public void onSourceChanged(PuzzleData source) {
		}

		@Override
		public void onWordChange(WordSelection change) {
		}

		@Override
		public void onWordsLoaded(SearchResults words) {
		}

		@Override
		public void onWordsAdded(SearchResults words) {
		}

		@Override
		public void onWordsChanged(String[] words) {
		}

		@Override
		public void onLanguageChanged(boolean defaultSelected, boolean downloaded) {
		}

		@Override
		public void showWord(BaseScreen screen, String word) {
		}
	}

	@Override
	public void onGameUpdated(boolean fastUpdate) {
		super.onGameUpdated(fastUpdate);
		// The keys are the letters of the board's language: its QWERTY-family layout when the
		// settings ask for one, else its letters in order; upper case as the settings say.
		if (this.game != null && this.game.getBoardData() != null) {
			CrosswordSettings keys = (CrosswordSettings) settingsState;
			String language = this.game.getBoardData().getAlphabet().getLangCode();
			this.keyboard.setLayout(keys.useQwertyIfPossible() ? Alphabets.forOrder(language) : this.game.getBoardData().getAlphabet().getLayout());
			this.keyboard.setShift(keys.isKeyboardUppercase());
		}
		this.clues.showWord(this.game != null ? this.game.getCurrentWord() : null);
	}

	@Override
	public void onPuzzleLoaded(CrosswordPuzzle puzzle, GridWord acrossWord, GridCell selectedCell) {
		this.clues.showWord(acrossWord);
	}

	@Override
	public void onCursorMoved(int x, int y) {
		ScreenHolder.instance.finishFrame();
	}

	@Override
	public void onRefresh() {
		ScreenHolder.instance.finishFrame();
	}

	@Override
	public void refresh() {
		ScreenHolder.instance.finishFrame();
	}

	/** Typed keys reach the board only while this screen shows; nothing else changes. */
	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	/** The grid: blocks, letter cells with clue numbers, the current word and cell marked. */
	private class BoardView extends Component implements InputHandler {
		private final Canvas2 fill = AppHost.instance.createPaint();
		private final Canvas2 line = AppHost.instance.createPaint();
		private final Canvas2 letter = AppHost.instance.createPaint();
		private final Canvas2 number = AppHost.instance.createPaint();
		private int cell, originX, originY;

		BoardView(Component parent) {
			super(parent);
			fill.setPaintStyle(PaintStyle.FILL);
			line.setPaintStyle(PaintStyle.STROKE);
			line.setColor(ColorName.STROKE);
			letter.setHorizontalAlign(Placement.CENTER);
			letter.setVerticalAlign(Placement.CENTER);
			letter.setFontStyle(FontStyle.NORMAL);
			letter.setColor(ColorName.TEXT);
			number.setHorizontalAlign(Placement.LEFT);
			number.setVerticalAlign(Placement.TOP);
			number.setColor(ColorName.TEXT);
		}

		/** Square cells as large as fit, the board centred. */
		private void measure() {
			if (game == null || game.getWidth() == 0 || game.getHeight() == 0) {
				cell = 0;
				return;
			}
			cell = Math.min(width / game.getWidth(), height / game.getHeight());
			originX = left + (width - cell * game.getWidth()) / 2;
			originY = top + (height - cell * game.getHeight()) / 2;
			letter.setFontSize(cell * 3 / 5);
			number.setFontSize(Math.max(1, cell / 4));
		}

		@Override
		public void draw(Renderer r) {
			PuzzleGrid grid = game != null ? game.getBoardData() : null;
			measure();
			if (grid == null || cell == 0) {
				return;
			}
			GridWord word = game.getCurrentWord();
			GridCell current = game.getCurrentCell2();
			for (int x = 0; x < game.getWidth(); x++) {
				for (int y = 0; y < game.getHeight(); y++) {
					GridCell c = grid.getColumns()[x].cells[y];
					int px = originX + x * cell;
					int py = originY + y * cell;
					if (c.gridType == GridType.CLUE) {
						drawClueCell(r, c, px, py);
						continue;
					}
					if (c.gridType != GridType.LETTER) {
						fill.setColor(ColorName.BLACK);
						r.drawRect(px, py, cell, cell, fill);
						continue;
					}
					fill.setColor(c == current ? ColorName.ACTIVE_CELL : (word != null && c.containsWord(word) ? ColorName.SELECTED_CELL : ColorName.WHITE));
					r.drawRect(px, py, cell, cell, fill);
					r.drawRect(px, py, cell, cell, line);
					if (c.getClueNumber() > 0) {
						r.drawText(Integer.toString(c.getClueNumber()), px + 2, py + 1, number);
					}
					if (c.getUserLetterIndex() != -1) {
						letter.setColor(c.isChecked() && !c.isValid() ? ColorName.WRONG : ColorName.TEXT);
						r.drawText(c.getUserLetterAsString(), px + cell / 2, py + cell / 2, letter);
					}
				}
			}
		}

		/**
		 * An arrow crossword's clue cell: the numbers of its clues, and for each word an arrow on
		 * the side where the word starts (right for an across word, bottom for a down word).
		 */
		private void drawClueCell(Renderer r, GridCell c, int px, int py) {
			GridWord[] words = {c.getPrimaryWord(), c.getSecondaryWord()};
			GridWord current = game.getCurrentWord();
			fill.setColor(current != null && (words[0] == current || words[1] == current) ? ColorName.SELECTED_CELL : ColorName.LIGHT_GRAY);
			r.drawRect(px, py, cell, cell, fill);
			r.drawRect(px, py, cell, cell, line);
			fill.setColor(ColorName.TEXT);
			int size = Math.max(2, cell / 5);
			for (int i = 0; i < words.length; i++) {
				GridWord w = words[i];
				if (w == null) {
					continue;
				}
				r.drawText(Integer.toString(w.clueNumber), px + 2, py + 1 + i * cell / 2, number);
				boolean across = w.orientation == Orientation.HORIZONTAL;
				// A triangle of thin bars pointing toward the word's first letter.
				for (int k = 0; k < size; k++) {
					int len = 2 * (size - k);
					if (across) {
						r.drawRect(px + cell - size + k, py + cell / 2 - size + k, 1, len, fill);
					} else {
						r.drawRect(px + cell / 2 - size + k, py + cell - size + k, len, 1, fill);
					}
				}
			}
		}

		/** A tap picks a cell (again: the other direction) through the game. */
		@Override
		public void onTouch(TouchEvent e) {
			if (game == null || cell == 0 || !e.isReleaseEvent() || !contains(e)) {
				return;
			}
			e.setHandled(true);
			game.onTouchCell(e.getCurrentX() - originX, e.getCurrentY() - originY, cell, cell);
		}

		@Override
		public void typeChar(char ch) {
			if (game != null && game.getCurrentCell2() != null && ch != ' ') {
				game.enterLetter(ch, true);
			}
		}

		@Override
		public void deleteChar() {
			if (game != null && game.getCurrentCell2() != null) {
				game.eraseLetter();
			}
		}

		@Override
		public void onAttach() {
		}

		@Override
		public void onRelease() {
		}

		@Override
		public void onDetach() {
		}
	}

	/**
	 * The current clue pinned on top (a tap on its left half goes to the previous word, on its
	 * right half to the next one), then every across and every down clue, scrolled by dragging
	 * and kept in view as the selection moves; a tap on a clue selects its word.
	 */
	private class ClueView extends ListScrollView {
		private final Canvas2 text = AppHost.instance.createPaint();
		private final Canvas2 mark = AppHost.instance.createPaint();
		private final ArrayList<GridWord> rows = new ArrayList<GridWord>();
		private GridWord shown;

		ClueView(Component parent) {
			super(parent);
			setInverted(true);
			text.setHorizontalAlign(Placement.LEFT);
			text.setVerticalAlign(Placement.CENTER);
			text.setColor(ColorName.TEXT);
			mark.setPaintStyle(PaintStyle.FILL);
		}

		void showWord(GridWord word) {
			shown = word;
			rows.clear();
			if (game != null && game.getBoardData() != null) {
				for (int pass = 0; pass < 2; pass++) {
					Orientation o = pass == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
					for (GridWord w : game.getBoardData().getWords()) {
						if (w.orientation == o) {
							rows.add(w);
						}
					}
				}
			}
			relayout();
			int at = rows.indexOf(word);
			int y = (at + 1) * itemSize - scrollOffset;
			if (at >= 0 && (y < itemSize || y + itemSize > height)) {
				scrollTo(at * itemSize);
				// Whole rows under the pinned clue, even at the end of the list.
				scrollOffset = (scrollOffset + itemSize - 1) / itemSize * itemSize;
				updateRange();
			}
			ScreenHolder.instance.finishFrame();
		}

		String label(GridWord w) {
			return w.clueNumber + (w.orientation == Orientation.HORIZONTAL ? "A " : "D ") + (w.clue != null ? w.clue : "") + " (" + w.length + ")";
		}

		@Override
		public int getItemSize() {
			return AppHost.instance.getDisplay().scale(20);
		}

		@Override
		protected int getItemCount() {
			return rows.size() + 1;
		}

		@Override
		protected void drawItem(Renderer r, int i, int y) {
			GridWord w = i == 0 ? shown : rows.get(i - 1);
			mark.setColor(i == 0 ? ColorName.SELECTED_CELL : (w == shown ? ColorName.ACTIVE_CELL : ColorName.BACKGROUND));
			r.drawRect(left, y, width, itemSize, mark);
			if (w != null) {
				text.setFontSize(getItemSize() * 2 / 3);
				r.drawText(label(w), left + 4, y + getItemSize() / 2, text);
			}
		}

		@Override
		public void placeItem(int index, int x, int y) {
			if (game == null || game.getBoardData() == null || rows.isEmpty()) {
				return;
			}
			if (index == 0) {
				game.selectNextWord(x >= width / 2);
			} else {
				game.selectWord(rows.get(index - 1));
			}
		}
	}
}
