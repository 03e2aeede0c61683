package app.puzzle.words;

/**
 * One word as a word source hands it on: its letters (alphabet codes) are bytes[offset] to
 * bytes[offset + length - 1], and index is its word index (-1 for none).
 */
public class WordBuffer {
	public int index = -1;
	public int length;
	public byte[] bytes;
	public int offset;
}
