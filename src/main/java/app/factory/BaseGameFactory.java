package app.factory;

import java.util.ArrayList;
import java.util.Random;

import app.advert.AppHost;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.dictionary.Dictionary;
import app.lang.Alphabet;
import app.puzzle.ui.BaseGameView;
import app.puzzle.words.WordSourceBase;
import app.puzzle.words.WordSourceOps;
import game.BaseDispatcher;
import game.GameState;

/**
 * The engine of the grid games whose boards are crossing dictionary words (jigsaw, codeword): a
 * board of the game's size is filled word by word, each new word crossing one on the board, with
 * words the game's word source (createWordSource) finds for the letters already there. The source
 * then readies the board for its game (initialize) and works out its difficulty (attach). Words
 * are checked against the dictionary (submit).
 */
public abstract class BaseGameFactory extends BaseDispatcher {
	/** Words tried in a row without one fitting, before the board counts as full. */
	private static final int MAX_MISSES = 150;
	/** The shortest word placed. */
	private static final int MIN_LENGTH = 3;

	private final Random random = new Random();
	private BaseGameView view;

	/** The word source boards for these settings are filled from. */
	protected abstract WordSourceOps createWordSource(Dictionary dict, GameSettings settings);

	@Override
	public void attach(BaseGameView view) {
		super.attach(view);
		this.view = view;
	}

	@Override
	public PuzzleGrid generate(String name, GameSettings settings, boolean refresh, int threshold) {
		// Without an own dictionary, use the shared one registered under "<settings key>-<name>".
		Dictionary dict = dictionary != null ? dictionary : (Dictionary) GameState.games.get(settings.getLabel() + "-" + name);
		WordSourceOps source = createWordSource(dict, settings);
		PuzzleGrid grid = new PuzzleGrid(null, dict.getLanguageInfo(), settings.getCols(), settings.getRows(), settings.getVariant(), true, true);
		fill(source, grid, settings.getCols(), settings.getRows());
		source.initialize(grid, settings);
		source.attach(settings, grid);
		finish(name, source, settings, grid, refresh, threshold);
		return grid;
	}

	@Override
	public void apply(GameSettings settings, PuzzleGrid grid) {
		createWordSource(dictionary, settings).attach(settings, grid);
	}

	/**
	 * Answers from the dictionary: the word is a word when one of its word tables holds it. The
	 * answer reaches the view on the UI thread, after the caller has counted the check.
	 */
	@Override
	public void submit(String url, int requestCode, String puzzleName, String word, final Object tag) {
		final boolean valid = isWord(word);
		final BaseGameView target = view;
		if (target == null) {
			return;
		}
		AppHost.instance.getSoundManager().post(new Runnable() {
			@Override
			public void run() {
				target.setValidity(valid, tag);
			}
		});
	}

	private boolean isWord(String word) {
		if (dictionary == null || word == null) {
			return false;
		}
		Alphabet alphabet = dictionary.getLanguageInfo();
		byte[] letters = alphabet.encode(alphabet.normalize(word));
		WordSourceBase.Table[] tables = dictionary.getPrimaryTables();
		if (letters == null || tables == null) {
			return false;
		}
		for (WordSourceBase.Table table : tables) {
			if (table != null && table.findMatch(letters, 0) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first word goes across a middle row; every further word crosses a letter on the board
	 * at right angles, and touches no other letter side by side.
	 */
	private void fill(WordSourceOps source, PuzzleGrid grid, int cols, int rows) {
		int misses = 0;
		while (misses < MAX_MISSES) {
			GridWord slot = grid.getWords().isEmpty() ? firstSlot(grid, cols, rows) : crossingSlot(grid, cols, rows);
			if (slot != null && source.seekWord(slot.length, slot) && slot.cachedBytes != null) {
				source.storeWord(grid, slot);
				misses = 0;
			} else {
				misses++;
			}
		}
	}

	private GridWord firstSlot(PuzzleGrid grid, int cols, int rows) {
		if (cols < MIN_LENGTH) {
			return null;
		}
		int length = MIN_LENGTH + random.nextInt(cols - MIN_LENGTH + 1);
		int x = random.nextInt(cols - length + 1);
		return makeSlot(grid, x, rows / 2, Orientation.HORIZONTAL, length);
	}

	/** A slot at right angles through a random letter of a random word, or null when none fits. */
	private GridWord crossingSlot(PuzzleGrid grid, int cols, int rows) {
		ArrayList<GridWord> words = grid.getWords();
		GridWord through = words.get(random.nextInt(words.size()));
		GridCell cross = through.cells[random.nextInt(through.cells.length)];
		boolean vertical = through.orientation == Orientation.HORIZONTAL;
		int span = vertical ? rows : cols;
		if (span < MIN_LENGTH) {
			return null;
		}
		int length = MIN_LENGTH + random.nextInt(span - MIN_LENGTH + 1);
		int at = vertical ? cross.row : cross.column;
		// The slot starts at most length - 1 before the crossing cell and stays on the board.
		int lowest = Math.max(0, at - length + 1);
		int highest = Math.min(at, span - length);
		if (highest < lowest) {
			return null;
		}
		int start = lowest + random.nextInt(highest - lowest + 1);
		if (vertical) {
			return makeSlot(grid, cross.column, start, Orientation.VERTICAL, length);
		}
		return makeSlot(grid, start, cross.row, Orientation.HORIZONTAL, length);
	}

	/**
	 * A word slot with the pattern of the letters it crosses ('?' for open cells), or null when
	 * it would run into a letter at either end, share a letter's direction with another word, lie
	 * beside a letter, or add no letter.
	 */
	private GridWord makeSlot(PuzzleGrid grid, int x, int y, Orientation orientation, int length) {
		boolean across = orientation == Orientation.HORIZONTAL;
		int dx = across ? 1 : 0;
		int dy = across ? 0 : 1;
		if (isLetter(grid, x - dx, y - dy) || isLetter(grid, x + dx * length, y + dy * length)) {
			return null;
		}
		boolean leftToRight = grid.getAlphabet().isLeftToRight();
		byte[] pattern = new byte[length];
		int open = 0;
		for (int i = 0; i < length; i++) {
			int cx = x + dx * i;
			int cy = y + dy * i;
			GridCell cell = grid.getColumns()[cx].cells[cy];
			// Right-to-left alphabets put letter 0 of an across word at its far end.
			int letter = across && !leftToRight ? length - 1 - i : i;
			if (cell.gridType == GridType.LETTER) {
				if ((across ? cell.getHorizontalWord() : cell.getVerticalWord()) != null) {
					return null;
				}
				pattern[letter] = cell.getAnswerCode();
			} else {
				if (isLetter(grid, cx - dy, cy - dx) || isLetter(grid, cx + dy, cy + dx)) {
					return null;
				}
				pattern[letter] = (byte) '?';
				open++;
			}
		}
		if (open == 0) {
			return null;
		}
		GridWord slot = new GridWord(grid);
		slot.startX = x;
		slot.startY = y;
		slot.orientation = orientation;
		slot.length = length;
		slot.cachedBytes = pattern;
		return slot;
	}

	private static boolean isLetter(PuzzleGrid grid, int x, int y) {
		if (x < 0 || y < 0 || x >= grid.getColumns().length || y >= grid.getColumns()[x].cells.length) {
			return false;
		}
		return grid.getColumns()[x].cells[y].gridType == GridType.LETTER;
	}
}
