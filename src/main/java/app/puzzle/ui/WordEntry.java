package app.puzzle.ui;

/**
 * A word in a result list: its text, description and where the dictionary keeps it.
 */
public interface WordEntry {
    /** The text shown for the word in a one-line row. */
    String getDisplayText();

    boolean isInDictionary();

    String getWord();

    String getDescription();

    int getDictionaryId();

    int getWordId();
}
