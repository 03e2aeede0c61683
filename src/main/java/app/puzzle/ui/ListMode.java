/*
 * Chooses whether each list item shows one string or two.
 */
package app.puzzle.ui;

public enum ListMode {
    ONESTRING, TWOSTRING
}
