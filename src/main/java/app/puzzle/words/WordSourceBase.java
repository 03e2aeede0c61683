package app.puzzle.words;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.ShortArrayTriple;
import app.dictionary.Dictionary;

/**
 * Base of the word sources that boards are made from (WordIndexSource and the games' sources):
 * it looks words up in the dictionary's word tables through its strategy, keeps the words the
 * board holds so none comes twice, leaves out the words of recent boards (filter) and carries the
 * word tables a Dictionary is made of.
 */
public abstract class WordSourceBase implements WordSourceOps {
	/** Words per page when the dictionary is gone through page by page. */
	public static final int PAGE_SIZE = 500;

	/** How the dictionary is gone through; the subclass picks it. */
	protected SourceStrategy strategy;
	protected final Dictionary dictionary;
	/** The word fill took (emit), index -1 when none. */
	protected final WordBuffer buffer = new WordBuffer();
	/** Where the emitted word starts and ends in its buffer's bytes; -1 before any. */
	protected int lastStart = -1;
	protected int lastEnd = -1;
	protected int pageSize = PAGE_SIZE;
	/** Set by setLimit: fill takes the first fitting word; -1 lets the strategy pick one. */
	protected int stopAt = -1;
	/** The word indexes (as shorts) of recent boards, left out; null when there are none. */
	protected Set<Integer> filter;
	/** Where the letters in use are reported, when set. */
	protected Platform platform;
	protected final PuzzleType type;
	protected final int columns;
	protected final int rows;
	protected final Random random = new Random();
	/** The word indexes of the words on the board, in the order they came. */
	private final LinkedHashSet<Integer> used = new LinkedHashSet<Integer>();

	public WordSourceBase(Dictionary dictionary, GameSettings settings, PuzzleType type) {
		this.dictionary = dictionary;
		this.type = type;
		columns = settings.getCols();
		rows = settings.getRows();
		if (settings.getSource() != null) {
			attachSource(settings.getSource(), false);
		}
	}

	/**
	 * Offered a fitting word (in aBuffer) while the dictionary is searched for aLength letters,
	 * of which reserved are given; returns false once the word is taken (emitted), true to go on.
	 * Words of another length, the word anExclude and words of recent boards are passed over.
	 */
	public boolean fill(WordBuffer aBuffer, int aLength, int reserved, int anExclude) {
		if (aBuffer.length != aLength || aBuffer.index == anExclude) {
			return true;
		}
		if (filter != null && filter.contains((int) (short) aBuffer.index)) {
			return true;
		}
		emit(aBuffer);
		return false;
	}

	/** Takes the word in aBuffer: it is copied into buffer. */
	public void emit(WordBuffer aBuffer) {
		buffer.index = aBuffer.index;
		buffer.length = aBuffer.length;
		buffer.bytes = aBuffer.bytes;
		buffer.offset = aBuffer.offset;
		lastStart = aBuffer.offset;
		lastEnd = aBuffer.offset + aBuffer.length;
	}

	/**
	 * The recent boards' word indexes to leave out: the first list, and with all also the second
	 * and third.
	 */
	public void attachSource(ShortArrayTriple source, boolean all) {
		Set<Integer> recent = new HashSet<Integer>();
		addAll(recent, source.firstShorts);
		if (all) {
			addAll(recent, source.secondShorts);
			addAll(recent, source.thirdShorts);
		}
		filter = recent.isEmpty() ? null : recent;
	}

	private static void addAll(Set<Integer> set, short[] values) {
		if (values != null) {
			for (short v : values) {
				set.add((int) v);
			}
		}
	}

	/** Whether the word with this index is on the board already. */
	public boolean isUsed(int index) {
		return used.contains(index);
	}

	/** The board is made: its words are the ones in use. */
	public void initialize(PuzzleGrid grid, GameSettings settings) {
		used.clear();
		for (GridWord word : grid.getWords()) {
			used.add(word.wordIndex);
		}
	}

	/** A word of the board changed: in use while it stands, free again when taken off. */
	public void onWordUpdated(PuzzleGrid grid, GridWord word, boolean placed) {
		if (placed) {
			used.add(word.wordIndex);
		} else {
			used.remove(word.wordIndex);
		}
	}

	@Override
	public void updateWord(PuzzleGrid grid, GridWord word, boolean placed) {
		onWordUpdated(grid, word, placed);
	}

	/** The level of a value against ascending bounds: how many bounds it is above. */
	public int difficultyLevel(double value, int[] thresholds) {
		int level = 0;
		while (level < thresholds.length && value > thresholds[level]) {
			level++;
		}
		return level;
	}

	/** The pattern of aWord's cells into its cachedBytes: the letter codes, '?' for open cells. */
	@Override
	public void readWord(PuzzleGrid grid, GridWord aWord) {
		byte[] pattern = new byte[aWord.length];
		for (int i = 0; i < pattern.length; i++) {
			GridCell cell = aWord.cells != null ? aWord.cells[i] : null;
			byte code = cell != null ? cell.getAnswerCode() : 0;
			pattern[i] = code != 0 ? code : (byte) '?';
		}
		aWord.cachedBytes = pattern;
	}

	/** Puts the word found for target (its cachedBytes) on the board. */
	@Override
	public void storeWord(PuzzleGrid grid, GridWord target) {
		target.length = target.cachedBytes.length;
		target.setWord(dictionary.getLanguageInfo().decodeAll(target.cachedBytes));
		grid.addWord(target);
		used.add(target.wordIndex);
	}

	/** Writes l letters of aWord into data from position i; returns the position after them. */
	@Override
	public int encodeWord(GridWord aWord, int l, int i, byte[] data) {
		int n = Math.min(l, aWord.cachedBytes != null ? aWord.cachedBytes.length : 0);
		if (n > 0) {
			System.arraycopy(aWord.cachedBytes, 0, data, i, n);
		}
		return i + n;
	}

	/** Two slots holding the same word: add is taken off the board, and true returned. */
	@Override
	public boolean mergeWord(GridWord keep, GridWord add, PuzzleGrid grid) {
		if (keep.cachedBytes == null || !java.util.Arrays.equals(keep.cachedBytes, add.cachedBytes)) {
			return false;
		}
		grid.removeWord(add);
		return true;
	}

	/** The words of a saved board are in use too. */
	@Override
	public void loadIndexes(int[] indexes) {
		for (int index : indexes) {
			if (index != -1) {
				used.add(index);
			}
		}
	}

	/** The words in use into indexes, -1 after the last. */
	@Override
	public void copyIndexes(int[] indexes) {
		ArrayList<Integer> list = new ArrayList<Integer>(used);
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = i < list.size() ? list.get(i) : -1;
		}
	}

	/** Keeps the words in use, for restoreIndexes to go back to. */
	@Override
	public void saveIndexes(int[] indexes) {
		copyIndexes(indexes);
	}

	/** Back to the words in use that saveIndexes kept. */
	@Override
	public void restoreIndexes(int[] indexes) {
		used.clear();
		loadIndexes(indexes);
	}

	/** From now on fill takes the first fitting word it is offered. */
	@Override
	public void setLimit(int i) {
		stopAt = i;
	}

	@Override
	public boolean isComplete() {
		return strategy.getDelegate().isDone();
	}


	/**
	 * The words of one length, their letters (alphabet codes) one word after another. Word i of
	 * the table of length L has the word index (L - 1) * 100000 + i, which also finds its clue
	 * through Dictionary.resolveText.
	 */
	public static class Table {
		public final int length;
		public final byte[] codes;

		public Table(int length, byte[] codes) {
			this.length = length;
			this.codes = codes;
		}

		public int getCount() {
			return codes.length / length;
		}

		/** The word index of word i of this table. */
		public int wordIndex(int i) {
			return (length - 1) * 100000 + i;
		}

		/** A copy of the letters of word i. */
		public byte[] wordAt(int i) {
			byte[] word = new byte[length];
			System.arraycopy(codes, i * length, word, 0, length);
			return word;
		}

		/**
		 * The first word from position from on that fits the pattern, or -1. A '?' in the pattern
		 * stands for any letter; every other code must be equal.
		 */
		public int findMatch(byte[] pattern, int from) {
			if (pattern.length != length)
				return -1;
			int count = getCount();
			for (int i = from; i < count; i++) {
				int at = i * length;
				int j = 0;
				while (j < length && (pattern[j] == '?' || pattern[j] == codes[at + j]))
					j++;
				if (j == length)
					return i;
			}
			return -1;
		}
	}

	/** A named group of glossary words; no dictionary of this build has any. */
	public static class GlossaryGroup {
	}
}
