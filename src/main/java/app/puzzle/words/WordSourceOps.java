/*
 * Declares the operations a word source offers to puzzle code. These cover listing, counting,
 * seeking and editing words on a grid, and keeping word indexes in int arrays. Sources also react
 * to page events and report progress, completion and settled state. Callers reach the source's
 * strategy and page callback through two getters.
 */
package app.puzzle.words;

import java.util.ArrayList;

import app.crossword.grid.GameSettings;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;

public interface WordSourceOps {

	public abstract ArrayList listWords(PuzzleGrid grid);

	/**
	 * Four methods take an int array of indexes (load, save, restore and copy); the array's size
	 * and meaning are left to each implementation.
	 */
	public abstract void loadIndexes(int indexes[]);

	public abstract PuzzleGrid currentPage();

	public abstract int countWords(PuzzleGrid grid);

	public abstract SourceStrategy getStrategy();

	public abstract void readWord(PuzzleGrid grid, GridWord aWord);

	public abstract void saveIndexes(int indexes[]);

	public abstract boolean seekWord(int aLength, GridWord aTarget);

	public abstract void storeWord(PuzzleGrid grid, GridWord target);

	public abstract double getProgress();

	public abstract int encodeWord(GridWord aWord, int l, int i, byte data[]);

	public abstract boolean acceptsPage(PuzzleGrid aPuzzle, int aPage);

	public abstract void restoreIndexes(int indexes[]);

	public abstract void setStage(int aStage);

	public abstract boolean mergeWord(GridWord keep, GridWord add, PuzzleGrid grid);

	public abstract void onPageChanged(PuzzleGrid grid, int page);

	public abstract void copyIndexes(int indexes[]);

	public abstract void setLimit(int i);

	public abstract void updateWord(PuzzleGrid gameState, GridWord gw, boolean test);

	public abstract boolean isComplete();

	public abstract boolean isSettled();

	public abstract void attach(GameSettings aPuzzle, PuzzleGrid aGrid);

	public abstract void onPageLoaded(PuzzleGrid aPage);
	
	public abstract void initialize(PuzzleGrid aState, GameSettings aSettings);

	public abstract WordSourceCallback getCallback();

}
