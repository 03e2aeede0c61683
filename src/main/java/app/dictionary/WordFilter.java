package app.dictionary;

/**
 * Decides which words, and which sources, a word list takes.
 */
public interface WordFilter {
	boolean acceptsWord(String word, DataKind kind, int index);

	boolean accepts(DataInfo info);
}
