package app.zenrino;

import java.util.ArrayList;

import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.CellRow;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.lang.LanguageManager;
import app.puzzle.ui.PuzzleListener2;
import app.screen.ScreenHolder;
import codeword.settings.CodewordSettings;

/**
 * A codeword in play. Every letter of the alphabet stands for one number (the grid's shuffle
 * order: number n is letter shuffleOrder[n]); the cells show their numbers, a few letters are
 * given at the start (the grid's hidden letters), and the player puts a letter on each number.
 * The letter panel (ZenriNo) holds one tile per number: its letter, and the letter the player
 * put there (its slot).
 */
public class PuzzleState extends AbstractPuzzleGame {
	private final CodewordSettings game;
	private final PuzzleItem item;
	private final Callbacks callbacks;
	private ZenriNo panel;
	private GridWord currentWord;
	private GridCell selectedSquare;
	private boolean crossOutUnused;

	public PuzzleState(CodewordSettings game, PuzzleItem item, Callbacks callbacks, PuzzleListener2 listener) {
		super(game, item, listener);
		this.game = game;
		this.item = item;
		this.callbacks = callbacks;
		crossOutUnused = game.getLetterState();
		// A started game is rebuilt from the stored grid and the stored panel.
		if (item.isStarted() && game.getGameId() != 0) {
			board = new PuzzleGrid(game, LanguageManager.getInstance().findSpec(item.getLabel()), height, width,
					PuzzleType.CODEWORD, true, true);
			board.loadState();
			board.setRankValue(game.getGameId());
			record = board;
			panel = new ZenriNo(random, alphabet, game);
			panel.reset();
			numberCells();
			for (CellRow row : board.getColumns()) {
				for (GridCell cell : row.cells) {
					if (cell.gridType != GridType.LETTER) {
						continue;
					}
					LetterTile tile = tileOf(cell);
					int saved = reader.getIntWithDefault(slotKey(tile), -1);
					if (saved == -2) {
						cell.setGivenToUser(true);
					} else if (saved >= 0) {
						cell.setUserLetterIndex(saved, alphabet.letterAt(saved));
					}
					if (cell.isGivenToUser()) {
						tile.setLocked(true);
					} else if (cell.getUserLetterIndex() != -1) {
						tile.placeInSlot(cell.getUserLetterIndex());
					}
				}
			}
			// A number no cell shows (Reveal gives those too) keeps its given letter from its slot.
			for (LetterTile tile : panel.getEntries()) {
				if (reader.getIntWithDefault(slotKey(tile), -1) == -2) {
					tile.setLocked(true);
				}
			}
			setTotal(countNumbers());
			setLetterState(crossOutUnused);
		}
	}

	/** A new board from the engine: numbers its cells and gives the start letters. */
	@Override
	public void setBoardState(PuzzleGrid grid) {
		board = grid;
		applyRecord(grid, countNumbers());
		panel = new ZenriNo(random, alphabet, game);
		panel.restoreState(grid.getShuffleOrder());
		panel.saveState();
		numberCells();
		byte[] given = grid.getHiddenLetters();
		if (given != null) {
			for (byte letter : given) {
				panel.getEntry(letter).setLocked(true);
			}
		}
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER) {
					cell.setUserLetterIndex(-1, ' ');
					if (tileOf(cell).isLocked()) {
						cell.setGivenToUser(true);
					}
				}
			}
		}
		for (LetterTile tile : panel.getEntries()) {
			reader.setIntValue(slotKey(tile), tile.isLocked() ? -2 : -1);
		}
		setTotal(countNumbers());
		setLetterState(crossOutUnused);
		grid.saveGameState();
		currentWord = null;
		selectedSquare = null;
	}

	/** Gives each letter cell the number of its letter. */
	private void numberCells() {
		int[] numbers = panel.getIndexMap();
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getLetterIndex() >= 0) {
					cell.setIndex(numbers[cell.getLetterIndex()]);
				}
			}
		}
	}

	/** The panel tile of the cell's number. */
	/** Where the letter the player put on a number (-2: given, -1: none) is kept with the game. */
	private String slotKey(LetterTile tile) {
		return game.getPrefix() + "zenriNoEntry." + tile.getIndex() + ".slot";
	}

	private LetterTile tileOf(GridCell cell) {
		return panel.getEntries()[cell.getIndex()];
	}

	/** How many different numbers the grid shows. */
	private int countNumbers() {
		boolean[] seen = new boolean[alphabet.size()];
		int n = 0;
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getLetterIndex() >= 0 && !seen[cell.getLetterIndex()]) {
					seen[cell.getLetterIndex()] = true;
					n++;
				}
			}
		}
		return n;
	}

	public ZenriNo getZenriNo() {
		return panel;
	}

	@Override
	public GameSettings getSettings() {
		return item;
	}

	@Override
	public GridWord getCurrentCell() {
		return currentWord;
	}

	/** The cell tapped last; all cells with its number are selected. */
	public GridCell getSelectedSquare() {
		return selectedSquare;
	}

	/** True when the selected number stands in more than one cell. */
	public boolean hasMultipleWords() {
		if (selectedSquare == null) {
			return false;
		}
		int n = 0;
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getIndex() == selectedSquare.getIndex()) {
					n++;
				}
			}
		}
		return n > 1;
	}

	/** A tap at x, y (grid pixels): selects that cell's number and one of its words. */
	public boolean hitTest(int x, int y, int cellWidth, int cellHeight) {
		if (board == null || cellWidth == 0 || cellHeight == 0 || x < 0 || y < 0) {
			return false;
		}
		int outer = x / cellWidth;
		int inner = y / cellHeight;
		CellRow[] rows = board.getColumns();
		if (outer >= rows.length || inner >= rows[outer].cells.length) {
			return false;
		}
		GridCell cell = rows[outer].cells[inner];
		if (cell.gridType != GridType.LETTER) {
			return false;
		}
		GridWord word = cell.getHorizontalWord() != null ? cell.getHorizontalWord() : cell.getVerticalWord();
		// A second tap on the same cell switches to its other word.
		if (cell == selectedSquare && currentWord == word && cell.getVerticalWord() != null) {
			word = cell.getVerticalWord();
		}
		selectCell(cell, word);
		return true;
	}

	/** A drag over cells: the word they lie on, if any, is selected. */
	public void selectCells(ArrayList cells, Orientation direction) {
		GridWord word = board.findMatchingWord(cells, false);
		if (word == null) {
			word = board.findMatchingWord(cells, true);
		}
		if (word != null) {
			selectCell(word.cells[0], word);
		}
	}

	/** Selects the cell (and every cell with its number) and the word. */
	public void selectCell(GridCell cell, GridWord word) {
		selectedSquare = cell;
		currentWord = word;
		panel.setSelectedIndex(cell.getIndex());
		for (CellRow row : board.getColumns()) {
			for (GridCell other : row.cells) {
				other.setSelected(other.gridType == GridType.LETTER && other.getIndex() == cell.getIndex());
			}
		}
		ScreenHolder.instance.finishFrame();
	}

	/** Selects the cell with its across word (else its down word). */
	public void selectCell(GridCell cell) {
		selectCell(cell, cell.getHorizontalWord() != null ? cell.getHorizontalWord() : cell.getVerticalWord());
	}

	/** The word the grid shows as current (null: none). */
	public void setWordFocus(GridWord word) {
		currentWord = word;
		ScreenHolder.instance.finishFrame();
	}

	/** Selects the first cell of the given letter. */
	public void focusEntry(int letter) {
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getLetterIndex() == letter) {
					selectCell(cell);
					return;
				}
			}
		}
	}

	/** The cells of number get letter (-1: none). */
	public void setTileValue(int number, int letter) {
		placeLetter(panel.getEntries()[number], letter);
	}

	/** Shows the tile's letter as a hint on the keypad. */
	public void markHint(LetterTile tile) {
		tile.setHighlighted(true);
		panel.setDirty(true);
	}

	public void clearHighlights() {
		for (LetterTile tile : panel.getEntries()) {
			tile.setHighlighted(false);
		}
		panel.setDirty(true);
	}

	/**
	 * For the tutorial: a word with no given letter gets its first letter given; any other word
	 * gives way to the next word of the grid.
	 */
	public GridWord advanceWord(GridWord word) {
		for (GridCell cell : word.cells) {
			if (tileOf(cell).isLocked()) {
				ArrayList<GridWord> words = board.getWords();
				return words.get((words.indexOf(word) + 1) % words.size());
			}
		}
		LetterTile tile = tileOf(word.cells[0]);
		tile.setLocked(true);
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getIndex() == tile.getIndex()) {
					cell.setGivenToUser(true);
				}
			}
		}
		return word;
	}

	/** Puts letter on the selected number; a letter already on another number moves here. */
	public void selectLetter(int letter) {
		if (selectedSquare == null || isNew()) {
			return;
		}
		LetterTile tile = tileOf(selectedSquare);
		if (tile.isLocked()) {
			return;
		}
		// A given letter is used up: it stands on its own number only.
		for (LetterTile other : panel.getEntries()) {
			if (other.isLocked() && other.getLetterIndex() == letter) {
				return;
			}
		}
		for (LetterTile other : panel.getEntries()) {
			if (other != tile && !other.isLocked() && other.getSlot() == letter) {
				placeLetter(other, -1);
			}
		}
		placeLetter(tile, letter);
		if (isDone()) {
			setFinished(true);
			callbacks.onAction(3, 0);
		}
		notifyChanged();
	}

	/** Takes the letter off the selected number. */
	public void deleteLetter() {
		if (selectedSquare == null || isNew()) {
			return;
		}
		LetterTile tile = tileOf(selectedSquare);
		if (!tile.isLocked()) {
			placeLetter(tile, -1);
			notifyChanged();
		}
	}

	/** The tile's number gets letter (-1: none) in every cell; a check's mark on it goes. */
	private void placeLetter(LetterTile tile, int letter) {
		tile.placeInSlot(letter);
		tile.setHighlighted(false);
		markSeen();
		reader.setIntValue(slotKey(tile), letter);
		reader.commit();
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getIndex() == tile.getIndex()) {
					cell.setUserLetterIndex(letter, letter == -1 ? ' ' : alphabet.letterAt(letter));
				}
			}
		}
		panel.rebuildSlotIndex();
	}

	/** The tile's letter is given on its number: every cell shows it, and no other number keeps it. */
	private void revealTile(LetterTile tile) {
		for (LetterTile other : panel.getEntries()) {
			if (other != tile && !other.isLocked() && other.getSlot() == tile.getLetterIndex()) {
				placeLetter(other, -1);
			}
		}
		tile.setLocked(true);
		reader.setIntValue(slotKey(tile), -2);
		reader.commit();
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getIndex() == tile.getIndex()) {
					cell.setGivenToUser(true);
				}
			}
		}
		panel.rebuildSlotIndex();
	}

	/** The number a hint gives: the selected one unless it is given, else the first number still open. */
	private LetterTile hintTile() {
		if (selectedSquare != null && !tileOf(selectedSquare).isLocked()) {
			return tileOf(selectedSquare);
		}
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && !tileOf(cell).isLocked()) {
					return tileOf(cell);
				}
			}
		}
		return null;
	}

	@Override
	public boolean canRevealHint() {
		return panel != null && hintTile() != null;
	}

	/** A hint gives one number's letter at the hint's price (count). */
	@Override
	public void onExtraOneUsed(int count) {
		revealTile(hintTile());
		showHint(count, "extra_one");
	}

	/** Reveal word: gives the numbers of the current word still open; each costs a hint. */
	@Override
	public int getRevealCount() {
		int n = 0;
		if (currentWord != null) {
			for (GridCell cell : currentWord.cells) {
				if (!tileOf(cell).isLocked()) {
					revealTile(tileOf(cell));
					n++;
				}
			}
		}
		return n;
	}

	@Override
	public void onWordRevealed(int count) {
		showHint(count * getHintLimit(), "reveal_word");
	}

	/** The price of revealing the current word: a hint for each of its numbers still open. */
	@Override
	public int getExtraCount() {
		int n = 0;
		if (currentWord != null) {
			boolean[] seen = new boolean[panel.getEntries().length];
			for (GridCell cell : currentWord.cells) {
				if (!tileOf(cell).isLocked() && !seen[cell.getIndex()]) {
					seen[cell.getIndex()] = true;
					n++;
				}
			}
		}
		return n * getHintLimit();
	}

	/** Reveal: every number gets its letter. */
	@Override
	public void fillSolution() {
		for (LetterTile tile : panel.getEntries()) {
			if (!tile.isLocked()) {
				revealTile(tile);
			}
		}
		notifyChanged();
	}

	/** Clear wrong: the numbers whose letter is wrong lose it; right letters stay. */
	@Override
	public void onFinish() {
		for (LetterTile tile : panel.getEntries()) {
			if (!tile.isLocked() && tile.getSlot() != -1 && tile.getSlot() != tile.getLetterIndex()) {
				placeLetter(tile, -1);
			}
		}
		notifyChanged();
	}

	/** Sweep: the letters the player put are all taken off; given letters stay. */
	@Override
	public void onStart() {
		for (LetterTile tile : panel.getEntries()) {
			if (!tile.isLocked() && tile.getSlot() != -1) {
				placeLetter(tile, -1);
			}
		}
		notifyChanged();
	}

	/** The numbers with a wrong letter; their letters show highlighted. */
	@Override
	public int countWrongCells(boolean allowBlank, boolean force) {
		int n = 0;
		for (LetterTile tile : panel.getEntries()) {
			boolean wrong = !tile.isLocked() && tile.getSlot() != -1 && tile.getSlot() != tile.getLetterIndex();
			tile.setHighlighted(wrong);
			if (wrong) {
				n++;
			}
		}
		panel.setDirty(true);
		return n;
	}

	/** A check that finds wrong numbers costs getMaxHints for each. */
	@Override
	public void onHintShown(int count) {
		if (count > 0) {
			showHint(count * getMaxHints(), "validate_fail");
			applyEase(count * getCellCount(), false);
		}
	}

	/** After each change the screen relabels its buttons. */
	@Override
	protected void notifyChanged() {
		super.notifyChanged();
		callbacks.refresh();
	}

	/** Crosses out (or not) the keypad letters the grid does not use. */
	public void setLetterState(boolean crossOut) {
		crossOutUnused = crossOut;
		if (panel == null) {
			return;
		}
		boolean[] used = new boolean[alphabet.size()];
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getLetterIndex() >= 0) {
					used[cell.getLetterIndex()] = true;
				}
			}
		}
		for (LetterTile tile : panel.getEntries()) {
			tile.setReserved(crossOut && !used[tile.getLetterIndex()]);
		}
		panel.setDirty(true);
	}

	/** The letters the player has in the word, '?' for open cells. */
	public String getWordLetters(GridWord word) {
		StringBuilder b = new StringBuilder();
		for (GridCell cell : word.cells) {
			b.append(cell.getUserLetterIndex() == -1 ? '?' : alphabet.letterAt(cell.getUserLetterIndex()));
		}
		return b.toString();
	}

	/**
	 * The codeword pattern of the current word: known letters as they are, open cells as digits,
	 * the same digit where the same number repeats.
	 */
	public String getPattern() {
		if (currentWord == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		ArrayList numbers = new ArrayList();
		for (GridCell cell : currentWord.cells) {
			if (cell.getUserLetterIndex() != -1) {
				b.append(alphabet.letterAt(cell.getUserLetterIndex()));
			} else {
				if (!numbers.contains(cell.getIndex())) {
					numbers.add(cell.getIndex());
				}
				b.append((char) ('1' + numbers.indexOf(cell.getIndex()) % 9));
			}
		}
		return b.toString();
	}

	/** Puts a word picked in the matches window into the current word's open cells. */
	public void selectWord(String word) {
		if (currentWord == null || word.length() != currentWord.cells.length) {
			return;
		}
		for (int i = 0; i < word.length(); i++) {
			GridCell cell = currentWord.cells[i];
			int letter = alphabet.indexOf(Character.toLowerCase(word.charAt(i)));
			if (letter == -1) {
				letter = alphabet.indexOf(word.charAt(i));
			}
			if (letter != -1 && cell.getUserLetterIndex() == -1 && !tileOf(cell).isLocked()) {
				selectCell(cell, currentWord);
				selectLetter(letter);
			}
		}
	}

	/** A hint is taken: it counts as an aid used. */
	public void prepareHint() {
		incrementSessions();
	}

	public void applyHintPenalty(int cost) {
		if (cost > 0) {
			showHint(cost, "matches");
		}
	}

	/** The cost of the matches hint: the fewer words fit, the more it tells. */
	public int computeHint(int matchCount) {
		if (matchCount <= 1) {
			return 10;
		}
		return matchCount < 5 ? 5 : 2;
	}

	/** The cost of revealing the letter of the word's cell cellIndex. */
	public int getHintCost(int cellIndex) {
		return cellIndex < 0 ? 0 : 10;
	}

	/** The first open cell of the word, or -1. */
	public int getCellIndex(GridWord word) {
		for (int i = 0; i < word.cells.length; i++) {
			if (word.cells[i].getUserLetterIndex() == -1) {
				return i;
			}
		}
		return -1;
	}

	/** Some number has a wrong letter. */
	public boolean hasErrors() {
		for (LetterTile tile : panel.getEntries()) {
			if (!tile.isLocked() && tile.getSlot() != -1 && tile.getSlot() != tile.getLetterIndex()) {
				return true;
			}
		}
		return false;
	}

	/** The current word has a wrong letter. */
	public boolean hasWrongLetters() {
		if (currentWord == null) {
			return false;
		}
		for (GridCell cell : currentWord.cells) {
			if (cell.getUserLetterIndex() != -1 && cell.getUserLetterIndex() != cell.getLetterIndex()) {
				return true;
			}
		}
		return false;
	}

	/** Every cell of the current word has a letter. */
	public boolean isWordDone() {
		return currentWord != null && getCellIndex(currentWord) == -1;
	}

	/** The current word has a definition to show. */
	public boolean hasWordHints() {
		return currentWord != null && currentWord.clue != null && currentWord.clue.length() > 0;
	}

	/** Every number of the grid has a letter. */
	public boolean isPuzzleDone() {
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getUserLetterIndex() == -1) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isAvailable() {
		return board != null && !isNew();
	}

	public int getPuzzleId() {
		return board.getRankValue();
	}

	@Override
	public boolean isDone() {
		if (board == null) {
			return false;
		}
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getUserLetterIndex() != cell.getLetterIndex()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Finished: the letters are stored with the grid. */
	@Override
	public void setFinished(boolean value) {
		board.saveGameState();
	}

	@Override
	public int getCellCount() {
		return countNumbers();
	}

	@Override
	public int countRemaining() {
		int n = 0;
		boolean[] used = new boolean[alphabet.size()];
		for (CellRow row : board.getColumns()) {
			for (GridCell cell : row.cells) {
				if (cell.gridType == GridType.LETTER && cell.getLetterIndex() >= 0) {
					used[cell.getLetterIndex()] = true;
				}
			}
		}
		for (LetterTile tile : panel.getEntries()) {
			if (used[tile.getLetterIndex()] && !tile.isLocked() && tile.getSlot() != tile.getLetterIndex()) {
				n++;
			}
		}
		return n;
	}

	@Override
	public PuzzleType getStatus() {
		return PuzzleType.CODEWORD;
	}

	@Override
	public int getMinHints() {
		return getHintLimit();
	}

	@Override
	public int getMaxHints() {
		return 5;
	}

	@Override
	public int getHintLimit() {
		return 10;
	}

	@Override
	public int getCellValue(GridWord word) {
		int n = 0;
		for (GridCell cell : word.cells) {
			if (cell.getUserLetterIndex() != cell.getLetterIndex()) {
				n++;
			}
		}
		return n;
	}

	@Override
	public String getTitle() {
		return currentWord != null ? getWordLetters(currentWord) : "";
	}

	@Override
	public int getRate() {
		return ceilScaled(1) + 1;
	}

	@Override
	public int getBonus() {
		return 0;
	}
}
