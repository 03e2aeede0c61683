/*
 * Holds the word-search settings on top of GameSettings: four extra integers with plain getters
 * and setters, an equality check, and byte-stream serialization. equals compares the four fields
 * and then the hint and time limits inherited from the base class. writeTo and readFrom each
 * handle the base fields first, then level, timeLimit2, columns, rows2, a string, mistakes and a
 * final integer, so the two orders must stay identical for saved data to read back.
 */
package wordsearch;

import app.settings.ByteStream;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;

public class WordSearchSettings extends GameSettings {
   private int level;
   private int timeLimit2;
   private int columns;
   private int rows2;

   public WordSearchSettings() {
      super(PuzzleType.WORD_SEARCH);
   }

   @Override
   public int getExtraIndex() {
      return -1;
   }

   public int getRows2() {
      return this.rows2;
   }

   public int getColumns() {
      return this.columns;
   }

   public final int getLevel() {
      return this.level;
   }

   @Override
   public String getAlternateName() {
      return "WS";
   }

   public int getTimeLimit2() {
      return this.timeLimit2;
   }

   public void setRows2(int value) {
      this.rows2 = value;
   }

   public void setColumns(int value) {
      this.columns = value;
   }

   public final void setLevel(int value) {
      this.level = value;
   }

   public void setTimeLimit2(int value) {
      this.timeLimit2 = value;
   }

   @Override
   public boolean equals(Object other) {
      boolean same = true;
      if (!super.equals(other)) {
         same = false;
      } else {
         // The cast relies on super.equals having returned true for this object.
         WordSearchSettings that = (WordSearchSettings)other;
         if (this.level != that.level) {
            same = false;
         } else if (this.timeLimit2 != that.timeLimit2) {
            same = false;
         } else if (this.columns != that.columns) {
            same = false;
         } else if (this.rows2 != that.rows2) {
            same = false;
         } else {
            // After the four local fields, the inherited hint and time limits also take part in
            // equality.
            int hintLimit = this.getHintLimit();
            int otherHintLimit = that.getHintLimit();
            if (hintLimit != otherHintLimit) {
               same = false;
            } else {
               int timeLimit = this.getTimeLimit();
               int otherTimeLimit = that.getTimeLimit();
               if (timeLimit != otherTimeLimit) {
                  same = false;
               }
            }
         }
      }

      return same;
   }

   @Override
   public void writeTo(ByteStream stream) {
      super.writeTo(stream);
      stream.writeInt(this.level);
      stream.writeInt(this.timeLimit2);
      stream.writeInt(this.columns);
      stream.writeInt(this.rows2);
      // A null string and a final 0 are written in fixed slots; readFrom reads both and discards
      // them, keeping the two methods in step.
      stream.writeString(null);
      stream.writeInt(this.mistakes);
      stream.writeInt(0);
   }

   @Override
   public void readFrom(ByteStream stream) {
      super.readFrom(stream);
      this.level = stream.readInt();
      this.timeLimit2 = stream.readInt();
      this.columns = stream.readInt();
      this.rows2 = stream.readInt();
      // Read only to advance the stream past the string slot written by writeTo.
      stream.readString();
      this.mistakes = stream.readInt();
      stream.readInt();
   }
}
