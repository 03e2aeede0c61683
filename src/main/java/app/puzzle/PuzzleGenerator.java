/*
 * Reveals one empty cell of a crossword grid to the user, then links filled-in words to words with
 * the same letters. placeWord scans words and cells from random start points, marks the chosen
 * cell given and appends its letter to the grid's short saved state. It then runs matchDuplicates,
 * and markSolved on the two words crossing that cell. Links and solved flags are saved through the
 * settings store whenever one is passed.
 */
package app.puzzle;

import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Random;

public abstract class PuzzleGenerator {
    /**
     * Shared by all calls; picks where each placeWord scan starts.
     */
    private static Random random = new Random();

    /**
     * Sets validated only when every cell was given to the user, so a word with any typed or empty
     * cell is left alone; a null crossing word is ignored.
     */
    private static void markSolved(GridWord gridWord, SettingsStore propertyStore, PuzzleType puzzleType) {
        if (gridWord == null) {
            return;
        }
        for (GridCell gridCell : gridWord.cells) {
            if (gridCell.isGivenToUser()) continue;
            return;
        }
        gridWord.validated = true;
        if (propertyStore != null) {
            gridWord.savePlacement(propertyStore, true);
        }
    }

    // Links every fully filled-in word to a word whose letters it matches; returns the number of new links.
    public static int matchDuplicates(PuzzleGrid puzzleGrid, SettingsStore propertyStore, PuzzleType puzzleType) {
        int matched = 0;
        for (GridWord gridWord : puzzleGrid.getWords()) {
            if (gridWord.placedOn != null) continue;
            GridCell[] cells = gridWord.cells;
            boolean linked = false;
            int index = 0;
            // The walk stops at the first empty cell, so only words whose every cell is typed or
            // given reach the comparison at the last index.
            while (index < cells.length && (cells[index].getUserLetterIndex() != -1 || cells[index].isGivenToUser())) {
                if (index == cells.length - 1) {
                    for (GridWord other : puzzleGrid.getWords()) {
                        if (other.placedAt != null) continue;
                        if (gridWord.cells.length != other.cells.length) continue;
                        GridCell[] otherCells = other.cells;
                        for (int i = 0; i < otherCells.length; ++i) {
                            // Given cells compare their own letter and typed cells compare the
                            // user's letter, so typed C, given A, typed T matches a word spelled C
                            // A T.
                            boolean same = cells[i].isGivenToUser() ? cells[i].getLetterIndex() == otherCells[i].getLetterIndex() : cells[i].getUserLetterIndex() == otherCells[i].getLetterIndex();
                            if (!same) break;
                            if (i != otherCells.length - 1) continue;
                            // Only the first matching word of the same length without placedAt is
                            // linked, both ways, and both sides are saved.
                            gridWord.placedOn = other;
                            other.placedAt = gridWord;
                            ++matched;
                            if (propertyStore != null) {
                                gridWord.savePlacement(propertyStore, false);
                                other.savePlacement(propertyStore, true);
                            }
                            linked = true;
                        }
                        if (!linked) continue;
                        break;
                    }
                }
                ++index;
            }
        }
        return matched;
    }

    // Gives the user one empty cell, preferring letters missing from the saved state; returns the new links, -1 if none.
    public static int placeWord(PuzzleInfo puzzleInfo, PuzzleGrid puzzleGrid, SettingsStore propertyStore, PuzzleType puzzleType) {
        // This is the target for sameCount below; a seed of 0 or less becomes 1.
        int target = Math.max(1, puzzleInfo.getSeed());
        int wordCount = puzzleGrid.getWords().size();
        // Random.nextInt throws for a bound of 0, so the grid needs at least one word and each
        // unlinked word at least one cell.
        int start = random.nextInt(wordCount);
        // Holds the last few given letters and must be non-null; a cell whose letter is in it is
        // chosen only as a fallback.
        String savedState = puzzleGrid.getSavedState();
        GridCell cell = null;
        GridWord word = null;
        int wordIndex = start;
        boolean firstWord = true;
        int bestCount = 0;
        boolean inState = false;
        boolean firstCandidate = true;
        boolean found = false;
        while (firstWord || wordIndex != start) {
            if (found) break;
            GridWord current = puzzleGrid.getWords().get(wordIndex);
            if (current.placedOn == null) {
                int cellCount = current.cells.length;
                int cellStart = random.nextInt(cellCount);
                int cellIndex = cellStart;
                boolean firstCell = true;
                while (firstCell || cellIndex != cellStart) {
                    GridCell candidate = current.cells[cellIndex];
                    if (!(candidate.getUserLetterIndex() != -1 || candidate.isGivenToUser())) {
                        boolean contains = savedState.contains(candidate.getActualLetterAsString());
                        // Fallback: the first empty cell found, replaced once by one whose letter
                        // is not in the saved state.
                        if (word == null || inState && !contains) {
                            cell = candidate;
                            inState = contains;
                            word = current;
                        }
                        // Preferred cells have a letter outside the saved state and belong to only
                        // one word.
                        if (!contains && (candidate.getVerticalWord() == null || candidate.getHorizontalWord() == null)) {
                            if (firstCandidate) {
                                firstCandidate = false;
                                cell = candidate;
                                word = current;
                            }
                            // Counts 1 for this word plus each other word of the same length with
                            // the same letter at this index.
                            int sameCount = 1;
                            for (int i = 0; i < puzzleGrid.getWords().size(); ++i) {
                                GridWord other = puzzleGrid.getWords().get(i);
                                if (current == other || current.cells.length != other.cells.length || current.cells[cellIndex].getLetterIndex() != other.cells[cellIndex].getLetterIndex()) continue;
                                ++sameCount;
                            }
                            // Takes a count that moves toward the target from either side;
                            // bestCount starts at 0, so the first preferred cell is always taken.
                            // With target 2, counts 1, 3 and 2 give bestCount 1, then 3, then 2,
                            // which stops the scan.
                            if (bestCount < target && sameCount > bestCount || bestCount > target && sameCount < bestCount) {
                                bestCount = sameCount;
                                cell = candidate;
                                word = current;
                                if (sameCount == target) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    ++cellIndex;
                    cellIndex %= cellCount;
                    firstCell = false;
                }
            }
            ++wordIndex;
            wordIndex %= wordCount;
            firstWord = false;
        }
        if (cell != null) {
            cell.setGivenToUser(true);
            // Keeps the last three letters: "AB" plus X gives "ABX", and "ABC" plus X gives "BCX".
            puzzleGrid.setSavedState(savedState.length() < 3 ? savedState + cell.getActualLetterAsString() : savedState.substring(1, 3) + cell.getActualLetterAsString());
            int matched = propertyStore == null ? 0 : PuzzleGenerator.matchDuplicates(puzzleGrid, propertyStore, puzzleType);
            PuzzleGenerator.markSolved(cell.getHorizontalWord(), propertyStore, puzzleType);
            PuzzleGenerator.markSolved(cell.getVerticalWord(), propertyStore, puzzleType);
            if (propertyStore != null) {
                word.savePlacement(propertyStore, true);
                // With a store the result is the number of new links, or -1 for none; without a
                // store, or when no empty cell was found, it is 0.
                if (matched == 0) {
                    return -1;
                }
                return matched;
            }
        }
        return 0;
    }
}
