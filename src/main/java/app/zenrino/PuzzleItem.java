package app.zenrino;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;
import app.puzzle.words.Platform;
import app.settings.ByteStream;

/**
 * One codeword level: the base grid fields plus how many letters are given at the start. While
 * the board is made, the word source reports here which letters the board uses.
 */
public class PuzzleItem extends GameSettings implements Platform {
	private int startLetters;
	private int usedLetters;
	private byte[] missingLetters;

	public PuzzleItem() {
		super(PuzzleType.CODEWORD);
	}

	/** The letters revealed when the puzzle starts. */
	public int getWordCount() {
		return startLetters;
	}

	public void setWordCount(int count) {
		startLetters = count;
	}

	/** How many letters of the alphabet the board uses. */
	public int getUsedLetters() {
		return usedLetters;
	}

	public byte[] getMissingLetters() {
		return missingLetters;
	}

	@Override
	public void setUsedLetters(int count) {
		usedLetters = count;
	}

	@Override
	public void setMissingLetters(byte[] letters) {
		missingLetters = letters;
	}

	@Override
	public String getAlternateName() {
		return "CW";
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && startLetters == ((PuzzleItem) o).startLetters;
	}

	@Override
	public void writeTo(ByteStream stream) {
		super.writeTo(stream);
		stream.writeInt(startLetters);
		stream.writeInt(mistakes);
	}

	@Override
	public void readFrom(ByteStream stream) {
		super.readFrom(stream);
		startLetters = stream.readInt();
		mistakes = stream.readInt();
	}
}
