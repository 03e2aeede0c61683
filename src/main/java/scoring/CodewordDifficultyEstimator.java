/*
 * Estimates a codeword puzzle's difficulty and stores it on the grid. For non-featured puzzles,
 * attach estimates the item count, sums a growing per-item time over the capped count, subtracts
 * the share of the puzzle's own words, scales the result by grid size, and hands the per-item
 * figure with ITEM_THRESHOLDS to difficultyLevel. Word updates and initialization keep the
 * platform's letter state and the grid's hidden letters in step.
 */
package scoring;

import app.crossword.grid.GameSettings;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.zenrino.PuzzleItem;
import app.puzzle.words.Platform;
import app.puzzle.words.WordIndexSource;

import java.io.PrintStream;

public class CodewordDifficultyEstimator extends WordIndexSource  {
    /**
     * Indexed by regions minus one in attach, so only region counts from 1 to 9 are in range.
     */
    private static final double[] TIME_FACTORS = {.5, 1.1, 1.95, 2.3, 3.43, 4.1, 4.9, 5.5, 5.88};
    private static final int[] ITEM_THRESHOLDS = {2004, 3421, 4185, 4819, 5575, 5737, 6637, 7312, 7739};

    public CodewordDifficultyEstimator(Dictionary dictionary, PuzzleItem source) {
        super(dictionary, source, PuzzleType.CODEWORD);
        platform = source;
    }

    /**
     * By area: up to 25 cells gives twice the square root plus the shorter side minus 2 (5x5: 10 +
     * 5 - 2 = 13). Under 100 cells, wordCount is cut by a truncated (120 - area)/170 share of
     * itself (9x9 with 26: 26 - 5 = 21). Otherwise it returns n, so 26 gives 24 and 32 gives 29.
     */
    private int estimateItemCount(GameSettings settings, int wordCount) {
        int wordCount2 = wordCount;
        int area = settings.getCols() * settings.getRows();
        int n = wordCount2 > 30 ? Math.max(wordCount2 - 6, 29) : wordCount2 - 2;
        if (area < 100) {
            if (area <= 25) {
                return (int) (Math.sqrt(area) * 2.0d)
                        + Math.min(settings.getCols(), settings.getRows())
                        - 2;
            }
            return wordCount2 - ((int) (((double) wordCount2)
                    * (((double) (120 - area)) / 170.0d)));
        }
        return n;
    }

    /**
     * Sums n times baseTime for as many values as the puzzle has words, counting down from
     * wordCount and doubling the top three. For 24, five words and 1.0: (24+23+22)*2 + 21 + 20 =
     * 179.
     */
    private double getWordCountPenalty(PuzzleItem puzzleGrid, double baseTime, int wordCount) {
        double totalTime = 0.0d;
        int wordCount2 = puzzleGrid.getWordCount();

        int n = wordCount;
        while (n > (wordCount - wordCount2)) {
            if (n > (wordCount - 4)) {
                totalTime += ((double) n) * baseTime * 2.0d;
            } else {
                totalTime += ((double) n) * baseTime;
            }
            n--;
        }
        return totalTime;
    }

    /**
     * Returns 1.0 for 100 to 169 cells inclusive; outside that band it loses 1/500 per cell, so 81
     * gives 0.962 and 225 gives 0.888.
     */
    private double getGridPenalty(PuzzleItem settings) {
        int gridSize = settings.getRows() * settings.getCols();
        if (((gridSize <= 169 ? 1 : 0) &
                (gridSize >= 100 ? 1 : 0)) != 0) {
            return 1.0d;
        }
        if (gridSize < 100) {
            gridSize = 100 - gridSize;
        } else {
            gridSize -= 169;
        }
        return 1.0d - (((double) gridSize) / 500.0d);
    }

    /**
     * Caps the count at 26, but label el with exactly 24 returns 26; a null label throws from
     * equals.
     */
    private int clampWordCount(GameSettings settings, int wordCount) {
        int lang = wordCount > 26 ? 26 : wordCount;
        return !settings.getLabel().equals("el") ||
                wordCount != 24 ? lang : 26;
    }

    /**
     * Equals baseTime times items(items+1)/2, so 24 items at 1.0 give 300.
     */
    private double getTotalTimeNeeded(double baseTime, int items) {
        double totalTime = 0.0d;
        for (int i = 0; i < items; i++) {
            totalTime += baseTime * ((double) (i + 1));
        }
        return totalTime;
    }

    @Override
    public void attach(GameSettings settings, PuzzleGrid grid) {
        if (settings.isFeatured()) {
            grid.setCount(settings.getMistakes());
        } else {
            // Assumes the settings object is also a PuzzleItem; otherwise a ClassCastException
            // is thrown.
            PuzzleItem puzzleGrid = (PuzzleItem) settings;
            int hasLabel2 = settings.getLabel2() != null ? 1 : 0;
            Alphabet currentSpec = LanguageManager.getInstance().getCurrentSpec();
            int extraCellCount = 0;
            if (currentSpec.getExtraLetters() != null) {
                extraCellCount = currentSpec.getExtraLetters().length;
            }
            int baseTime = estimateItemCount(puzzleGrid, Math.max(currentSpec.getLetters().size() - extraCellCount, 26));
            PrintStream printStream = System.out;
            StringBuilder sb = new StringBuilder();
            sb.append("Approx Number Of Items = ");
            sb.append(baseTime);
            printStream.println(sb.toString());
            // For example, 2 regions gives 1.1 * 0.9 + 0.9 = 1.89.
            double avgTimePerItem = (TIME_FACTORS[settings.getRegions() - 1] * 0.9d) + 0.9d;
            double baseTime2 = (double) clampWordCount(settings, baseTime);
            double avgTimePerItem2 = hasLabel2 != 0 ? avgTimePerItem / 2.0d : avgTimePerItem;
            // With 24 items at 1.0 and five words, this gives 300 - 179 = 121.
            double baseTime3 = getTotalTimeNeeded(avgTimePerItem2, (int) baseTime2) - getWordCountPenalty(puzzleGrid, avgTimePerItem2, (int) baseTime2);
            double gridPenalty = getGridPenalty(puzzleGrid);
            PrintStream printStream2 = System.out;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Grid Size Penalty = ");
            sb2.append(gridPenalty);
            printStream2.println(sb2.toString());
            double baseTime4 = baseTime3 * gridPenalty;
            // Divides by the unclamped estimate; this is floating-point division, so an estimate
            // of 0 gives Infinity or NaN instead of throwing.
            double avgTimePerItem3 = (baseTime4 * 100.0d) / ((double) baseTime);
            PrintStream printStream3 = System.out;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Par Time Per Word = ");
            sb3.append(avgTimePerItem3);
            printStream3.println(sb3.toString());
            int difficultyLevel = difficultyLevel(avgTimePerItem3, ITEM_THRESHOLDS);
            PrintStream printStream4 = System.out;
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Base Time = ");
            sb4.append(avgTimePerItem2);
            printStream4.println(sb4.toString());
            PrintStream printStream5 = System.out;
            StringBuilder sb5 = new StringBuilder();
            sb5.append("Total Time = ");
            sb5.append(baseTime4);
            printStream5.println(sb5.toString());
            PrintStream printStream6 = System.out;
            StringBuilder sb6 = new StringBuilder();
            sb6.append("Difficulty = ");
            sb6.append(difficultyLevel);
            printStream6.println(sb6.toString());
            PrintStream printStream7 = System.out;
            StringBuilder sb7 = new StringBuilder();
            sb7.append("Avg Ranking = ");
            sb7.append(grid.averageScore());
            printStream7.println(sb7.toString());
            grid.setCount(difficultyLevel);
            grid.setFactorValue(baseTime4);
        }
    }

    @Override
    public void onWordUpdated(PuzzleGrid grid, GridWord word, boolean isCorrect) {
        super.onWordUpdated(grid, word, isCorrect);
        platform.setUsedLetters(grid.getUsedLetters());
        platform.setMissingLetters(grid.getMissingLetterBytes());
    }

    @Override
    public void initialize(PuzzleGrid grid, GameSettings settings) {
        // Shuffling and filling the hidden letters happen before the superclass initialize, so it
        // sees the prepared grid; settings must be a PuzzleItem.
        grid.shuffleOrder();
        grid.fillHiddenLetters(((PuzzleItem) settings).getWordCount());
        super.initialize(grid, settings);
    }
}
