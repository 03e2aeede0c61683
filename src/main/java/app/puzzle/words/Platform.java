package app.puzzle.words;

/**
 * Where a word source reports the letters of a board as its words change: how many letters are
 * in use and which are still missing.
 */
public interface Platform {

	void setUsedLetters(int count);

	void setMissingLetters(byte[] letters);
}
