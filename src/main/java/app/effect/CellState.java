package app.effect;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

/**
 * Stores the state used to draw a cell.
 */

public class CellState implements TaggedVisitor {
  /**
   * remaining starts at 4, the highest index of the TileEffects tables.
   */
  private int mode, remaining = 4;

  /**
   * If the mode demands strict rules, a boolean array that determines
   * which parts of the tile to draw.
*/

  private byte[] flags;

  /**
   * Construct an empty CellState.
   */

  public CellState() {}

  /**
   * Construct a CellState with the specified mode.
   */

  public CellState(int mode) {
    this.mode = mode;

    // Only strict modes get flags. isSet and markSet need flags to be present.
    if (TileEffects.isStrictMode(mode))
      flags = new byte[4];
  }

  public int getRemaining() {
    return remaining;
  }

  public int getMode() {
    return mode;
  }

  @Override
  public void visitField(
    TaggedBuffer buffer, byte fieldTag,
    boolean signed
  ) {
    // Unknown tags are ignored.
    switch (fieldTag) {
      case 1:
        mode = buffer.readIntField();
        break;
      case 2:
        remaining = buffer.readIntField();
        break;
      case 3:
        flags = buffer.readBytesField();
        break;
    }
  }

  /**
   * flags read from a buffer can have any length, so index must be below it.
   */
  public boolean isSet(int index) {
    return flags[index] == 1;
  }

  @Override
  public void visitObject(TaggedBuffer buffer, boolean forwards) {
    buffer.writeIntField((byte) 1, mode);
    buffer.writeIntField((byte) 2, remaining);

    if (flags != null)
      buffer.writeByteArrayField((byte) 3, flags);
  }

  public void consume() {
    --remaining;

    // With flags cleared, visitObject then omits field 3.
    if (remaining == 0)
      flags = null;
  }

  public void markSet(int index) {
    flags[index] = 1;
  }
}
