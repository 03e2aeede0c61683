package app.puzzle.ui;

import app.book.Database;

/**
 * The Interface PuzzleListener.
 *
 */
public interface PuzzleListener extends Database {
    void saveState(String user, String date, boolean complete, String key, String state, String type);

    /**
     * startGame takes the same arguments as startPuzzle, plus the selected word.
     */
    void startPuzzle(String user, String date, int downloadID, String point, String section, int type, int position, GridCell pos);

    void startGame(String user, String date, int downloadID, String point, String section, int type, int position, GridCell pos, WordSelection info);

    /**
     * Registers the receiver of results, messages, puzzles and word selection events.
     */
    void setCallback(ResultListener callback);

    /**
     * Open a word
     *
     * @param user the current user
     * @param language the language code
     * @param dictionaryId the dictionary of the word
     * @param wordId the word within the dictionary
     * @param word the word
     */
    void openWord(String user, String language, int dictionaryId,
                  int wordId, String word);

    void saveWord(String user, String word);
    void removeWord(String user, String word);
}
