/*
 * Records one jigsaw piece: its index, an actual and a placed position, a list position, and flags
 * for being given by the program or marked wrong. saveState and loadState persist these fields
 * under keys built from the owning puzzle's store prefix and the piece index. A piece therefore
 * needs the same index at save time that is passed to the matching load.
 */
package jigsaw;

import app.settings.SettingsStore;

public class JigsawPiece {
   JigsawPuzzle game;
   
   public int index;
   public int actualX;
   public int actualY;

   public int listIndex;

   public int placedX;
   public int placedY;
   
   public boolean givenByProgram;
   public boolean markedAsWrong;

   /**
    * Leaves all fields at 0 or false until loadState fills them.
    */
   public JigsawPiece (JigsawPuzzle puzzle) {
      game = puzzle;
   }

   public void saveState(SettingsStore prefs) {
      // For index 5 a key reads prefix + "jigsawPiece.5.placedX", so two pieces sharing an index
      // overwrite each other's values.
      String prefix = game.getStore().getPrefix();

      prefs.setIntValue(prefix + "jigsawPiece." + index + ".actualX", actualX);
      prefs.setIntValue(prefix + "jigsawPiece." + index + ".actualY", actualY);
      prefs.setIntValue(prefix + "jigsawPiece." + index + ".placedX", placedX);
      prefs.setIntValue(prefix + "jigsawPiece." + index + ".placedY", placedY);
      prefs.setIntValue(prefix + "jigsawPiece." + index + ".listIndex", listIndex);
      prefs.setBoolean(prefix + "jigsawPiece." + index + ".given", givenByProgram);
      prefs.setBoolean(prefix + "jigsawPiece." + index + ".wrong", markedAsWrong);
   }
   
   public void loadState(SettingsStore prefs, int index) {
      String prefix = game.getStore().getPrefix();

      this.index = index;
      // Each missing int key falls back to -1 and each missing flag to false, so a piece that was
      // never saved reads back with -1 positions and listIndex -1.
      actualX = prefs.getIntWithDefault(prefix + "jigsawPiece." + index + ".actualX", -1);
      actualY = prefs.getIntWithDefault(prefix + "jigsawPiece." + index + ".actualY", -1);
      placedX = prefs.getIntWithDefault(prefix + "jigsawPiece." + index + ".placedX", -1);
      placedY = prefs.getIntWithDefault(prefix + "jigsawPiece." + index + ".placedY", -1);
      listIndex = prefs.getIntWithDefault(prefix + "jigsawPiece." + index + ".listIndex", -1);
      givenByProgram = prefs.getBoolean(prefix + "jigsawPiece." + index + ".given", false);
      markedAsWrong = prefs.getBoolean(prefix + "jigsawPiece." + index + ".wrong", false);
   }

   @Override
   public String toString() {
      return "JigsawPiece [actualX=" + actualX + ", actualY=" + actualY + ", placedX=" + placedX + ", placedY="
            + placedY + ", givenByProgram=" + givenByProgram + ", index=" + index + ", markedAsWrong="
            + markedAsWrong + "]";
   }

   /**
    * A new piece starts at its actual position, with listIndex -1, the same value loadState gives
    * when no key is stored.
    */
   public JigsawPiece(JigsawPuzzle puzzle, int index, int x, int y) {
      game = puzzle;
      this.index = index;
      listIndex = -1;
      placedX = actualX = x;
      placedY = actualY = y;
   }
}
