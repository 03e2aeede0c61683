/*
 * Kinds a grid square can be, such as clue, letter or black.
 */
package app.crossword.grid;

public enum GridType {
  BLACK,
  EMPTY,
  EDGE,
  LETTER,
  CLUE
}
