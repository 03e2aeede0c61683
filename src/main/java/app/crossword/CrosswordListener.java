/*
 * Callback interface, on top of Refreshable, for puzzle loading, cursor moves and refreshes.
 */
package app.crossword;

import app.book.Refreshable;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;

public interface CrosswordListener extends Refreshable {
    void onPuzzleLoaded(CrosswordPuzzle puzzle, GridWord acrossWord, GridCell selectedCell);

    void onCursorMoved(int x, int y);

    void onRefresh();
}
