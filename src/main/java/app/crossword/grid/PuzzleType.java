package app.crossword.grid;

/**
 * The kind of grid game. The ordinal is persisted (GameSettings.writeTo, the gridGameType
 * preferences), so reordering the constants changes how saved data is read. GameSettingsScreen
 * offers ordinals 2 and 3 as its grid types: the word puzzle and the number puzzle.
 */
public enum PuzzleType {
    CROSSWORD,
    CODEWORD,
    WORD_PUZZLE,
    NUMBER_PUZZLE,
    JIGSAW,
    WORD_SEARCH
}
