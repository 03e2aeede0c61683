package app.puzzle.ui;

/**
 * A word a solver search found: the word, its description (word type or clue), whether a
 * definition can be opened, how many clues the word has (-1 opens the definition instead), and
 * the language id (LanguageUtil) of words from another language. As the state of its clue list
 * it gives the list's mode and titles.
 */
public interface WordItem extends ListState {
    String getWord();

    String getDescription();

    boolean hasDefinition();

    int getClueCount();

    boolean hasLanguage();

    int getLanguage();
}
