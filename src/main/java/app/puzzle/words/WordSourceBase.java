package app.puzzle.words;

/**
 * Base of the word sources (WordIndexSource and the generators' sources). So far it holds only the
 * word tables a Dictionary carries; the rest of the base belongs with the word sources.
 */
public abstract class WordSourceBase {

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
