/*
 * Counts whole pieces: a 10x9 board with size 3 gives 3*3 = 9.
 */
package jigsaw;

public abstract class JigsawUtil {
   public static int calcPieceCount(JigsawGame game) {
      int pieceSize = game.getPieceSize();
      return (game.getCols() / pieceSize) * (game.getRows() / pieceSize);
   }

}
