/*
 * Kinds of data a ChoiceValue holds; ChoiceList falls back to GENERIC_COLOR.
 */
package app.settings;

public enum ValueKind {
  STRING,
  BITMAP_NAME,
  GENERIC_COLOR;
}
