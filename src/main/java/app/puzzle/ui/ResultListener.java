package app.puzzle.ui;

/**
 * A listener interface for the results list.
 */
public interface ResultListener {
    /**
     * Receives reports from a PuzzleListener once it is registered through setCallback.
     */
    void showResults(SearchResults results);

    /**
     * Shows a message.
     *
     * @param messageID the message
     */
    void showMessage(String messageID);

    void showPuzzle(PuzzleData puzzle);

    void onWordSelected(WordSelection selection);

    void onWordDeselected(WordSelection selection);

    /**
     * Sets the word list.
     *
     * @param keys the words
     */
    void setWordList(String[] keys);

}
