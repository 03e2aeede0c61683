package app.input;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.lang.PreferenceProvider;
import app.screen.ScreenHolder;

/**
 * On-screen keyboard: the letter rows of a layout, then a row with shift, space and delete. A tap
 * on a key types into the InputRouter: the letter in lower case, or upper case while shift is on,
 * the space character, or a deletion. The space key shows the text set with setText.
 */
public class KeyboardPanel extends Component {
  private static final char SHIFT = '\u21e7';
  private static final char DELETE = '\u232b';

  private String[] rows = new String[0];
  private InputRouter router;
  private boolean shift;
  private char spaceChar = ' ';
  private String spaceText = "";
  private boolean hintsVisible = true;
  private int keyWidth, keyHeight, gap;
  private int pressedRow = -1, pressedIndex = -1;
  private Canvas2 keyPaint, pressedPaint, textPaint;

  public KeyboardPanel(Component parent) {
    super(parent);
    keyPaint = AppHost.instance.createPaint();
    keyPaint.setColor(ColorName.surface);
    keyPaint.setPaintStyle(PaintStyle.FILL);
    pressedPaint = AppHost.instance.createPaint();
    pressedPaint.setColor(ColorName.HIGHLIGHT);
    pressedPaint.setPaintStyle(PaintStyle.FILL);
    textPaint = AppHost.instance.createPaint();
    textPaint.setColor(ColorName.TEXT);
    textPaint.setHorizontalAlign(Placement.CENTER);
    textPaint.setVerticalAlign(Placement.CENTER);
  }

  public void setLayout(PreferenceProvider layout) {
    rows = layout.rows;
    onSizeChanged(width, height);
  }

  public void setRouter(InputRouter router) {
    this.router = router;
  }

  public void setShift(boolean shift) {
    this.shift = shift;
  }

  public void setSpaceChar(char spaceChar) {
    this.spaceChar = spaceChar;
  }

  /**
   * Shown on the space key.
   */
  public void setText(String text) {
    spaceText = text == null ? "" : text;
  }

  /**
   * Whether the space key shows its text (setText), the keyboard's one hint.
   */
  public void setHintsVisible(boolean visible) {
    hintsVisible = visible;
  }

  /**
   * The keys of a row; the last row is shift, space and delete.
   */
  private String keysOf(int row) {
    return row < rows.length ? rows[row] : "" + SHIFT + spaceChar + DELETE;
  }

  @Override
  public void onSizeChanged(int w, int h) {
    super.onSizeChanged(w, h);
    int longest = 3;
    for (String row : rows) {
      longest = Math.max(longest, row.length());
    }
    gap = AppHost.instance.getDisplay().scale(2);
    keyWidth = w / longest;
    keyHeight = h / (rows.length + 1);
    textPaint.setFontSize(Math.min(keyWidth, keyHeight) / 2);
  }

  /**
   * Left edge and width of a key; the keys of a shorter row are centred, and the space key of the
   * last row takes what shift and delete leave.
   */
  private int[] keyBounds(int row, int index) {
    if (row == rows.length) {
      int side = Math.max(keyWidth, width / 6);
      if (index == 0) {
        return new int[] {left, side};
      }
      if (index == 2) {
        return new int[] {left + width - side, side};
      }
      return new int[] {left + side, width - 2 * side};
    }
    int start = left + (width - keysOf(row).length() * keyWidth) / 2;
    return new int[] {start + index * keyWidth, keyWidth};
  }

  @Override
  public void draw(Renderer r) {
    super.draw(r);
    for (int row = 0; row <= rows.length; row++) {
      String keys = keysOf(row);
      int y = top + row * keyHeight;
      for (int i = 0; i < keys.length(); i++) {
        int[] b = keyBounds(row, i);
        boolean pressed = row == pressedRow && i == pressedIndex
            || row == rows.length && i == 0 && shift;
        r.drawGradientBox(b[0] + gap, y + gap, b[1] - 2 * gap, keyHeight - 2 * gap, gap * 2, gap * 2,
            pressed ? pressedPaint : keyPaint);
        String label;
        if (row == rows.length && i == 1) {
          label = hintsVisible ? spaceText : "";
        } else {
          char c = keys.charAt(i);
          label = String.valueOf(shift ? Character.toUpperCase(c) : Character.toLowerCase(c));
        }
        r.drawText(label, b[0] + b[1] / 2, y + keyHeight / 2, textPaint);
      }
    }
  }

  @Override
  public void onTouch(TouchEvent e) {
    if (!isVisible()) {
      return;
    }
    int row = -1, index = -1;
    if (contains(e) && keyHeight > 0) {
      row = Math.min((e.getCurrentY() - top) / keyHeight, rows.length);

      String keys = keysOf(row);
      for (int i = 0; i < keys.length(); i++) {
        int[] b = keyBounds(row, i);
        if (e.getCurrentX() >= b[0] && e.getCurrentX() < b[0] + b[1]) {
          index = i;
        }
      }
    }
    if (e.isReleaseEvent()) {
      // Only a key pressed here types: the tap that shows the keyboard over a field is the field's.
      boolean pressedHere = pressedRow >= 0;
      pressedRow = -1;
      pressedIndex = -1;
      if (index >= 0 && pressedHere) {
        e.setHandled(true);
        press(row, index);
      }
    } else {
      pressedRow = row;
      pressedIndex = index;
    }
    ScreenHolder.instance.dispatchTouchTarget(this);
  }

  private void press(int row, int index) {
    if (row == rows.length && index == 0) {
      shift = !shift;
    } else if (router == null) {
      return;
    } else if (row == rows.length && index == 2) {
      router.deleteChar();
    } else if (row == rows.length) {
      router.typeChar(spaceChar);
    } else {
      char c = rows[row].charAt(index);
      router.typeChar(shift ? Character.toUpperCase(c) : Character.toLowerCase(c));
    }
  }
}
