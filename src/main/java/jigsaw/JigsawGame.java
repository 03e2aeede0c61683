/*
 * Holds the jigsaw-specific parts of a game's settings on top of GameSettings: piece size, the
 * number of start pieces, and the screen size the game was made for. JigsawSettings fills these
 * when it builds a game. writeTo and readFrom extend the inherited stream format with the same
 * fields in the same sequence, so a change to one must be mirrored in the other.
 */
package jigsaw;

import app.settings.ByteStream;

import app.advert.DeviceInfo;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleType;

public class JigsawGame extends GameSettings {

   public JigsawGame() {
      super(PuzzleType.JIGSAW);
   }

   private int pieceSize;
   private int startPieces;
   private DeviceInfo.ScreenSize deviceType;

   public int getPieceSize() {
      return pieceSize;
   }

   public int getStartPieces() {
      return startPieces;
   }

   public DeviceInfo.ScreenSize getDeviceType() {
      return deviceType;
   }

   @Override
   public String getAlternateName() {
      return "JS";
   }

   public void setPieceSize(int pieceSize) {
      this.pieceSize = pieceSize;
   }

   public void setStartPieces(int startPieces) {
      this.startPieces = startPieces;
   }

   public void setDeviceType(DeviceInfo.ScreenSize deviceType) {
      this.deviceType = deviceType;
   }
   
   @Override
   public boolean equals(Object o) {
      if (!super.equals(o)) return false;
      JigsawGame other = (JigsawGame) o;
      
      // Equality adds start pieces and piece size to the inherited checks; deviceType is not
      // compared.
      if (this.startPieces != other.startPieces) return false;
      return this.pieceSize == other.pieceSize;
   }

   @Override
   public void writeTo(ByteStream stream) {
      // readFrom reads back exactly this sequence after the inherited fields, so adding, removing
      // or reordering a write here needs the same change there.
      super.writeTo(stream);
      stream.writeInt(pieceSize);
      stream.writeInt(startPieces);

      // mistakes is inherited; JigsawSettings stores the difficulty level in it, or -1 for a game
      // built from the piece preferences.
      stream.writeInt(mistakes);
      // Placeholder values kept for compatibility with the stored format
      String blank = null;
      stream.writeString(blank);
      int zero = 0;
      stream.writeInt(zero);
      stream.writeInt(zero);
   }

   @Override
   public void readFrom(ByteStream stream) {
      super.readFrom(stream);
      pieceSize = stream.readInt();
      startPieces = stream.readInt();

      mistakes = stream.readInt();
      stream.readString();
      stream.readInt();
      stream.readInt();
   }
}
