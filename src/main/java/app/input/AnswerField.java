package app.input;

import app.hangman.ui.Component;
import app.lang.PreferenceProvider;

import java.util.ArrayList;

/**
 * On-screen keyboard of a given set of keys (the letters of the language plus extras such as '-'
 * or digits), in the order of a keyboard layout or, without one, in the order given.
 */
public class AnswerField extends KeyboardPanel {
  private static final int ROW_LENGTH = 10;

  private ArrayList letters = new ArrayList();
  private PreferenceProvider order;

  public AnswerField(Component parent) {
    super(parent);
  }

  /** The keys, as Characters. */
  public void setLetters(ArrayList letters) {
    this.letters = letters;
    updateRows();
  }

  /** The layout whose rows order the keys; null keeps the order of setLetters. */
  public void setOrder(PreferenceProvider order) {
    this.order = order;
    updateRows();
  }

  /**
   * With a layout, each of its rows keeps the keys it holds, and the keys no row holds follow in
   * rows of ten; without one, all keys go in rows of ten.
   */
  private void updateRows() {
    ArrayList rows = new ArrayList();
    StringBuilder rest = new StringBuilder();
    for (Object letter : letters) {
      rest.append(Character.toLowerCase(((Character) letter).charValue()));
    }
    if (order != null) {
      for (String layoutRow : order.rows) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < layoutRow.length(); i++) {
          char c = Character.toLowerCase(layoutRow.charAt(i));
          int at = rest.indexOf(String.valueOf(c));
          if (at >= 0) {
            row.append(c);
            rest.deleteCharAt(at);
          }
        }
        if (row.length() > 0) {
          rows.add(row.toString());
        }
      }
    }
    for (int i = 0; i < rest.length(); i += ROW_LENGTH) {
      rows.add(rest.substring(i, Math.min(rest.length(), i + ROW_LENGTH)));
    }
    setLayout(new PreferenceProvider(order != null ? order.keyboardType : "AtoZ", (String[]) rows.toArray(new String[0])));
  }
}
