package app.puzzle.words;

import java.util.Random;

import app.dictionary.Dictionary;

/**
 * Finds dictionary words that fit a pattern ('?' for an open cell) in the word tables of the
 * pattern's length. Every fitting word is offered to the attached source (fill), which may take
 * it; otherwise one of them is picked at random. In paged mode only one page of each table is
 * searched at a time, and advance moves on to the next pages.
 */
public class CountingSource {
	protected final Dictionary dictionary;
	protected final Random random;
	private WordSourceBase source;
	private boolean pagedMode;
	private int page;
	private int found;
	private int missed;
	private byte[] lastWord;
	private final WordBuffer candidate = new WordBuffer();

	public CountingSource(Dictionary dictionary, Random random) {
		this.dictionary = dictionary;
		this.random = random;
	}

	public void attach(WordSourceBase source) {
		this.source = source;
	}

	public void setPagedMode(boolean paged) {
		pagedMode = paged;
		page = 0;
	}

	/** Pages on by count pages. */
	public void advance(int count) {
		page += count;
	}

	/** True when there is no further page to search. */
	public boolean isDone() {
		return !pagedMode || (long) page * pageSize() >= largestTable();
	}

	/** The share of the pages searched so far, or of the lookups that found a word. */
	public double getProgress() {
		if (pagedMode) {
			int size = largestTable();
			return size == 0 ? 1 : Math.min(1, (double) page * pageSize() / size);
		}
		return found + missed == 0 ? 0 : (double) found / (found + missed);
	}

	/**
	 * The word index of a word that fits the pattern and is not on the board yet, or -1: none
	 * fits, or the source took one in fill (it is then in the source's buffer).
	 */
	public int indexOf(byte[] pattern) {
		lastWord = null;
		WordSourceBase.Table[] tables = dictionary != null ? dictionary.getPrimaryTables() : null;
		if (pattern == null || tables == null) {
			return -1;
		}
		int picked = -1;
		int seen = 0;
		for (WordSourceBase.Table table : tables) {
			if (table == null || table.length != pattern.length) {
				continue;
			}
			int count = table.getCount();
			int from = 0;
			int to = count;
			if (pagedMode) {
				from = Math.min(count, page * pageSize());
				to = Math.min(count, from + pageSize());
			}
			// The search starts at a random word and wraps around, so a taken word is a random one.
			int start = to > from ? from + random.nextInt(to - from) : from;
			for (int pass = 0; pass < 2; pass++) {
				int end = pass == 0 ? to : start;
				for (int i = table.findMatch(pattern, pass == 0 ? start : from); i != -1 && i < end; i = table.findMatch(pattern, i + 1)) {
					int index = table.wordIndex(i);
					if (source != null && source.isUsed(index)) {
						continue;
					}
					if (source != null) {
						candidate.index = index;
						candidate.bytes = table.codes;
						candidate.offset = i * table.length;
						candidate.length = table.length;
						if (!source.fill(candidate, pattern.length, countGiven(pattern), -1)) {
							found++;
							return -1;
						}
					}
					// Each fitting word is kept with chance 1/seen, so every one is equally likely.
					seen++;
					if (random.nextInt(seen) == 0) {
						picked = index;
						lastWord = table.wordAt(i);
					}
				}
			}
		}
		if (picked == -1) {
			missed++;
		} else {
			found++;
		}
		return picked;
	}

	/** The letters of the word indexOf found last, when it has the given length; else null. */
	public byte[] wordAt(int count, int length) {
		if (lastWord == null || lastWord.length != length) {
			return null;
		}
		return lastWord.clone();
	}

	/** How many lookups found no word. */
	public int getMissCount() {
		return missed;
	}

	private int countGiven(byte[] pattern) {
		int n = 0;
		for (byte b : pattern) {
			if (b != '?') {
				n++;
			}
		}
		return n;
	}

	private int pageSize() {
		return source != null ? source.pageSize : WordSourceBase.PAGE_SIZE;
	}

	private int largestTable() {
		int size = 0;
		WordSourceBase.Table[] tables = dictionary != null ? dictionary.getPrimaryTables() : null;
		if (tables != null) {
			for (WordSourceBase.Table table : tables) {
				if (table != null) {
					size = Math.max(size, table.getCount());
				}
			}
		}
		return size;
	}
}
