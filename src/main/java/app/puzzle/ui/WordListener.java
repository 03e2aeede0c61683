package app.puzzle.ui;

/**
 * Receives what a solver session reports: loaded and added result pages, the word list and word
 * source, word changes and language changes; a picked word in matches mode; and, as a Navigator,
 * requests to open a word.
 */
public interface WordListener extends Navigator {
    void onWordPicked(WordItem item);

    void onSourceChanged(PuzzleData source);

    void onWordChange(WordSelection change);

    void onWordsLoaded(SearchResults words);

    void onWordsAdded(SearchResults words);

    void onWordsChanged(String[] words);

    void onLanguageChanged(boolean defaultSelected, boolean downloaded);
}
