/*
 * Three outcomes of a word check: valid, invalid or not yet known.
 */
package app.crossword.grid;

public enum WordValidity  {
    VALID,
    INVALID,
    UNKNOWN;
}
