package app.crossword.data;

import app.crossword.grid.Category;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;
import app.puzzle.words.Callbacks;
import game.BaseDispatcher;
import game.GameState;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The engine of the crossword slots: makes each board from the dictionary, filling a grid of the
 * settings' size with words that cross one another, looked up through the word-source engine.
 */
public class CrosswordDatabase extends BaseDispatcher {
	@Override
	public PuzzleGrid generate(String name, GameSettings settings, boolean refresh, int threshold) {
		// Without an own dictionary, use the shared one registered under "<settings key>-<name>".
		Dictionary words = dictionary != null ? dictionary : (Dictionary) GameState.games.get(settings.getLabel() + "-" + name);
		if (words == null) {
			return null;
		}
		PuzzleGrid grid = new Generator(words, settings).generate();
		finish(name, null, settings, grid, refresh, threshold);
		return grid;
	}

	/** Crossword boards carry no difficulty of their own: the settings' level stands. */
	@Override
	public void apply(GameSettings settings, PuzzleGrid grid) {
	}

	/**
	 * Places a first word across the middle row, then words through letters already placed, in the
	 * other direction, each one a dictionary word that fits the letters it crosses. By kind: an
	 * arrow crossword gives each word a clue cell just before its first letter (a cell holds at
	 * most two clues); a US crossword places each word with its twin turned half round the centre,
	 * so the pattern is symmetric.
	 */
	private static class Generator extends Callbacks {
		private static final int MIN_LENGTH = 3;
		private final Dictionary words;
		private final Category kind;
		private PuzzleGrid grid;

		Generator(Dictionary dictionary, GameSettings settings) {
			super(dictionary, settings, settings.getRegions(), PuzzleType.CROSSWORD);
			words = dictionary;
			kind = settings.getLanguage();
		}

		/** A US board is made again (up to 20 times) until its two halves are joined. */
		PuzzleGrid generate() {
			for (int attempt = 0; attempt < 20; attempt++) {
				fill();
				ArrayList joined = new ArrayList();
				if (kind != Category.US || grid.getWords().isEmpty()) {
					break;
				}
				grid.collectConnected(joined, grid.getWords().get(0));
				if (joined.size() == grid.getWords().size()) {
					break;
				}
			}
			finishBoard();
			return grid;
		}

		private void fill() {
			grid = new PuzzleGrid(null, words.getLanguageInfo(), width, height, PuzzleType.CROSSWORD, true, true);
			int first = kind == Category.ARROW ? 1 : 0;
			for (int length = width - first; length >= MIN_LENGTH && grid.getWords().isEmpty(); length--) {
				place(kind == Category.US ? (width - length) / 2 : first, kind == Category.US && height % 2 == 0 ? 1 : height / 2, Orientation.HORIZONTAL, length);
			}
			// Each round picks a letter of the board and tries a crossing word through it.
			int failures = 0;
			while (failures < 300 && !grid.getWords().isEmpty()) {
				ArrayList<GridWord> placed = grid.getWords();
				GridWord base = placed.get(random.nextInt(placed.size()));
				GridCell cell = base.cells[random.nextInt(base.cells.length)];
				Orientation o = base.orientation == Orientation.HORIZONTAL ? Orientation.VERTICAL : Orientation.HORIZONTAL;
				int span = o == Orientation.HORIZONTAL ? width : height;
				int at = o == Orientation.HORIZONTAL ? cell.column : cell.row;
				int length = chooseLength(MIN_LENGTH, Math.min(span, 8), -1);
				int start = at - random.nextInt(length);
				boolean ok = start >= 0 && start + length <= span
						&& place(o == Orientation.HORIZONTAL ? start : cell.column, o == Orientation.HORIZONTAL ? cell.row : start, o, length);
				failures = ok ? 0 : failures + 1;
			}
		}

		/** Places the word, and in a US crossword its twin too, or neither. */
		private boolean place(int x, int y, Orientation o, int length) {
			if (!tryPlace(x, y, o, length)) {
				return false;
			}
			if (kind != Category.US) {
				return true;
			}
			ArrayList<GridWord> placed = grid.getWords();
			GridWord word = placed.get(placed.size() - 1);
			int dx = o == Orientation.HORIZONTAL ? length - 1 : 0;
			int dy = o == Orientation.HORIZONTAL ? 0 : length - 1;
			int mx = width - 1 - x - dx;
			int my = height - 1 - y - dy;
			if (mx == x && my == y || tryPlace(mx, my, o, length)) {
				return true;
			}
			grid.removeWord(word);
			updateWord(grid, word, false);
			return false;
		}

		private GridCell cellAt(int x, int y) {
			if (x < 0 || y < 0 || x >= width || y >= height) {
				return null;
			}
			return grid.getColumns()[x].cells[y];
		}

		private static boolean hasLetter(GridCell c) {
			return c != null && c.gridType == GridType.LETTER;
		}

		/**
		 * Puts a word of length letters at x,y when the cells allow one (no letters just before or
		 * after it, no new letter beside another, at least one open cell) and the dictionary has
		 * a word that fits the letters it crosses.
		 */
		private boolean tryPlace(int x, int y, Orientation o, int length) {
			int dx = o == Orientation.HORIZONTAL ? 1 : 0;
			int dy = 1 - dx;
			if (hasLetter(cellAt(x - dx, y - dy)) || hasLetter(cellAt(x + dx * length, y + dy * length))) {
				return false;
			}
			GridCell clue = cellAt(x - dx, y - dy);
			if (kind == Category.ARROW && (clue == null || clue.getSecondaryWord() != null)) {
				return false;
			}
			byte[] pattern = new byte[length];
			int open = 0;
			for (int i = 0; i < length; i++) {
				GridCell c = cellAt(x + dx * i, y + dy * i);
				if (c == null || c.gridType == GridType.CLUE) {
					return false;
				}
				if (hasLetter(c)) {
					if ((o == Orientation.HORIZONTAL ? c.getHorizontalWord() : c.getVerticalWord()) != null) {
						return false;
					}
					pattern[i] = c.getAnswerCode();
				} else {
					if (hasLetter(cellAt(c.column + dy, c.row + dx)) || hasLetter(cellAt(c.column - dy, c.row - dx))) {
						return false;
					}
					pattern[i] = (byte) '?';
					open++;
				}
			}
			if (open == 0) {
				return false;
			}
			GridWord word = new GridWord(grid);
			word.cachedBytes = pattern;
			if (!seekWord(length, word) || grid.containsWord(word.cachedBytes)) {
				return false;
			}
			word.startX = x;
			word.startY = y;
			word.orientation = o;
			word.length = length;
			if (kind == Category.ARROW) {
				word.arrowClueX = clue.column;
				word.arrowClueY = clue.row;
			}
			word.setWord(words.getLanguageInfo().decodeAll(word.cachedBytes));
			grid.addWord(word);
			updateWord(grid, word, true);
			return true;
		}

		/** Open cells become blocks; words are numbered in reading order and get their clues. */
		private void finishBoard() {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					GridCell c = cellAt(x, y);
					if (c.gridType == GridType.EMPTY) {
						c.gridType = GridType.BLACK;
					}
				}
			}
			int number = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					GridCell c = cellAt(x, y);
					GridWord across = c.getHorizontalWord();
					GridWord down = c.getVerticalWord();
					boolean startsAcross = across != null && across.cells[0] == c;
					boolean startsDown = down != null && down.cells[0] == c;
					if (startsAcross || startsDown) {
						number++;
						c.setClueNumber(number);
						if (startsAcross) {
							across.clueNumber = number;
						}
						if (startsDown) {
							down.clueNumber = number;
						}
					}
				}
			}
			ArrayList<GridWord> list = grid.getWords();
			Collections.sort(list);
			for (GridWord w : list) {
				w.clue = w.wordIndex != -1 ? words.resolveText(w.wordIndex, true) : "";
			}
		}
	}
}
