package app.puzzle.words;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;
import app.lang.AlphabetMap;

/**
 * Base of the board generators that place the words themselves (word search): a word source on
 * the dictionary whose lookups (source) the generator makes one pattern at a time, with the board
 * size and the letters of the language.
 */
public abstract class Callbacks extends WordIndexSource {
	protected final int width;
	protected final int height;
	protected final AlphabetMap alphabet;
	/** The dictionary search of the strategy: indexOf a pattern, then wordAt for its letters. */
	protected final CountingSource source;

	/**
	 * The word difficulty is the settings' regions, which WordIndexSource passes on to its
	 * strategy.
	 */
	public Callbacks(Dictionary dictionary, GameSettings settings, int wordDifficulty, PuzzleType type) {
		super(dictionary, settings, type);
		width = settings.getCols();
		height = settings.getRows();
		alphabet = dictionary.getLanguageInfo().getLetterMap();
		source = getStrategy().getDelegate();
	}

	/** A word length from min to max; preferred when it lies between them, else a random one. */
	public int chooseLength(int min, int max, int preferred) {
		if (max < min)
			return min;
		if (preferred >= min && preferred <= max)
			return preferred;
		return min + random.nextInt(max - min + 1);
	}

	/** Relaxed: words of recent boards may come again. */
	public void setRelaxed(boolean relaxed) {
		if (relaxed)
			filter = null;
	}

	/**
	 * The word indexes of the board's words (as shorts), for the record of recent boards; after
	 * those of previous, when given.
	 */
	public short[] buildJigsawGroups(short[] previous) {
		// copyIndexes ends the list with -1 when there is room, so the room doubles until there is.
		int[] indexes = new int[64];
		copyIndexes(indexes);
		while (indexes[indexes.length - 1] != -1) {
			indexes = new int[indexes.length * 2];
			copyIndexes(indexes);
		}
		int count = 0;
		while (indexes[count] != -1)
			count++;
		int start = previous != null ? previous.length : 0;
		short[] groups = new short[start + count];
		for (int i = 0; i < start; i++)
			groups[i] = previous[i];
		for (int i = 0; i < count; i++)
			groups[start + i] = (short) indexes[i];
		return groups;
	}
}
