package app.puzzle.ui;

import java.io.Serializable;

/**
 * Type of the current puzzle.
 *
 */
public enum PuzzleType implements Serializable {
    /**
     * The crossword type.
     */
    CROSSWORD,
    /**
     * The anagram type.
     */
    ANAGRAM,
    /**
     * The codeword type.
     */
    CODEWORD, CRYPTIC, CLUE
}
