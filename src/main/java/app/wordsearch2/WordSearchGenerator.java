/*
 * Builds a word-search grid. generate rings the width by height area with EDGE cells, then
 * repeatedly takes a line from createCandidateWord, running from a start cell to the border, and
 * asks tryBuildWord for a dictionary word matching that line's current letters, writing accepted
 * letters into empty cells. Afterwards it sorts the words, resolves clues and fills leftover cells
 * with random letters. applyDifficulty separately derives a stored par time and difficulty count.
 * All these methods read the grid field, so generate or applyDifficulty must set it first.
 */
package app.wordsearch2;

import app.puzzle.words.Callbacks;
import app.puzzle.words.DeviceInfo;

import app.crossword.grid.CellRow;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;

import app.dictionary.Dictionary;

import app.server.DifficultyClassifier;

import wordsearch.WordSearchSettings;

import java.util.ArrayList;
import java.util.Collections;

public class WordSearchGenerator extends Callbacks {
  /**
   * Word counts per difficulty step; the hints-on branch of applyDifficulty picks the first entry
   * at or above the expected word count, with the index capped by the classified level.
   */
  private static final int[] difficultyWordCounts = {1, 3, 5, 10, 15, 20, 30, 50, 75, 100};

  /**
   * Maximum words for a grid whose side, the square root of its cell count, is 3 to 20; index 0 is
   * side 3.
   */
  private static final int[] gridWordLimits = {
    4, 6, 10, 15, 20, 25, 30, 36, 40, 46, 52, 58, 66, 74, 82, 91, 100, 108
  };

  /**
   * Par-time thresholds: featured levels 1 to 9 read entry level minus 1, and the hints-on branch
   * classifies a total par time against them.
   */
  private static final int[] parTimes =
      {1004 / 2, 3386 / 2, 6856 / 2, 15680 / 2, 21954 / 2, 52532 / 2, 99732 / 2, 75031, 99359};

  private static final int[] difficultyBounds = {62, 112, 170, 260, 365, 524, 664, 749, 919};

  private PuzzleGrid grid;

  boolean usesCustomSource = false;

  private int targetWordCount;

  private int verticalChance;

  private int diagonalChance;

  private int reversedChance;

  private boolean hasSeedWords;

  private int minWordLength;

  private int maxWordLength;

  private boolean allowBackwards;

  public WordSearchGenerator(Dictionary dictionary, WordSearchSettings settings) {
    super(dictionary, settings, settings.getRegions(), PuzzleType.WORD_SEARCH);

    targetWordCount = settings.getLevel();
    verticalChance = settings.getTimeLimit2();
    diagonalChance = settings.getColumns();
    reversedChance = settings.getRows2();
    hasSeedWords = settings.getLabel2() != null;
    minWordLength = settings.getHintLimit();
    maxWordLength = Math.max(settings.getTimeLimit(), settings.getHintLimit());
    allowBackwards = dictionary.isSameSource();
    // When set, tryBuildWord stores -1 as the word index, and generate then gives that word an
    // empty clue instead of a dictionary lookup.
    this.usesCustomSource = (source instanceof DeviceInfo);
  }

  private int computeExpectedWords(final WordSearchSettings settings, int gridSize, final PuzzleGrid grid) {
    // A 100-cell grid gives side 10 and index 7, so at most 36 words; sides outside 3 to 20 are
    // clamped first so the index stays inside the table.
    int indexInGridWordLimits =
        Math.min(20, Math.max(3, (int) Math.sqrt(gridSize))) - 3; /* for grid size 3-20 */
    int maxAvailableWords = gridWordLimits[indexInGridWordLimits];

    int expectedWordCount = Math.min(settings.getLevel(), maxAvailableWords);

    if (settings.getTimeLimit() == 3) expectedWordCount = Math.min(10, expectedWordCount);

    // Fall back to the placed word count when it is below half the expectation.
    if (grid.getWords().size() < expectedWordCount / 2)
      expectedWordCount = grid.getWords().size();

    // Example: level 50 on a 100-cell grid gives 36, or 10 when the time limit setting is 3; with
    // 15 words placed, below 36 / 2 = 18, the result becomes 15.
    System.out.printf("Expected Words: %d\n", expectedWordCount);
    return expectedWordCount;
  }

  @Override
  public int countWords(PuzzleGrid grid) {
    return grid.getWords().size();
  }

  /**
   * Returns the first index below size whose entry is at least value, or size when none is; with
   * size 5 over difficultyWordCounts, value 12 gives 4 and value 40 gives 5.
   */
  public int indexOfAtLeast(int size, int[] array, int value) {

    for (int i = 0; i < size && i < array.length; i++) {
      if (value <= array[i]) return i;
    }

    return size;
  }

  public void fillRandomLetters() {
    CellRow[] columns = grid.getColumns();

    for (int row = 0; row < height; row++) {
      for (int column = 0; column < width; column++) {
        // Indexes are shifted by one because column 0 and row 0 belong to the EDGE ring.
        GridCell cell = columns[column + 1].cells[row + 1];
        if (cell.gridType == GridType.EMPTY) {
          int ranIndex = random.nextInt(alphabet.size());
          char answer = alphabet.letterAt(ranIndex);
          String answerString = Character.toString(answer);
          byte[] answerCodes = dictionary.getLanguageInfo().encode(answerString);
          String answerShapeString = dictionary.getLanguageInfo().toDisplayString(answerString);
          cell.setAnswer(ranIndex, answerCodes[0], answer, answerShapeString);
          cell.gridType = GridType.LETTER;
        }
      }
    }
  }

  public void applyDifficulty(final GameSettings settings, final PuzzleGrid grid) {
    this.grid = grid;
    if (settings.isFeatured()) {
      int level = settings.getMistakes();
      grid.setCount(level);
      // Level 0 uses 100; level 3 reads 6856 / 2 = 3428, stored as 342.
      int parTime = level == 0 ? 100 : parTimes[level - 1];
      int parTimeScaled = parTime / 10; /* par time is scaled 1/10 time */

      grid.setFactorValue(parTimeScaled);
      System.out.println("ParTime = " + parTimeScaled);
    } else {
      WordSearchSettings settings2 = (WordSearchSettings) settings;
      int gridSize = settings2.getRows() * settings2.getCols();
      double parTimePerWord = gridSize / 5.0;
      parTimePerWord = parTimePerWord * (1.0 - (9.0 - (double) settings2.getRegions()) / 80.0);
      if (settings2.getLabel2() != null) parTimePerWord = parTimePerWord * .8;

      DifficultyClassifier dc = new DifficultyClassifier();

      // Penalize direction chances outside the 20-80 range.
      int numberMatters =
          100
              - Math.max(Math.max(settings2.getTimeLimit2() - 80, 0), 20 - settings2.getTimeLimit2())
              - Math.max(Math.max(settings2.getRows2() - 80, 0), 20 - settings2.getRows2())
              - Math.max(Math.max(settings2.getColumns() - 80, 0), 20 - settings2.getColumns());
      // Each direction chance loses points by how far it lies outside 20 to 80: 90 costs 10, 5
      // costs 15, 50 costs nothing.
      parTimePerWord = parTimePerWord * ((double) numberMatters / 100.0);

      double cardsMatterTotal =
          (100.0 - (double) settings2.getTimeLimit2()) * 0.3
              + (100.0 - (double) settings2.getRows2()) * 0.8
              + (100.0 - (double) settings2.getColumns()) * 0.4;
      // With all three chances at 50 the weighted total is 15 + 40 + 20 = 75, giving a factor of
      // (100 - 25) / 70, about 1.07.
      parTimePerWord = parTimePerWord * ((100.0 - cardsMatterTotal / 3.0) / 70.0);

      int details = Math.max(settings2.getRows(), settings2.getCols());
      int detailsMatter = Math.min(details, settings2.getHintLimit()) * 2 + Math.min(details, settings2.getTimeLimit());

      // Lengths are capped by the larger grid side; with side 10, minimum 3 and maximum 8 the sum
      // is 6 + 8 = 14, giving a factor of 1 - (14 / 3 - 3) / 25, about 0.93.
      parTimePerWord = parTimePerWord * (1.0 - ((double) detailsMatter / 3.0 - 3.0) / 25.0);

      // On a 10 by 10 grid with regions 9, no label and the values above, the per-word time comes
      // to 20, kept here as 200.
      parTimePerWord = parTimePerWord * 10.0;
      System.out.println("Par Time Per Word = " + parTimePerWord);

      // Get Expected Word Count
      int levelWords = 0;
      double parTime;
      // With hints on, the total par time for the expected words is classified against parTimes
      // and that class caps the index taken from difficultyWordCounts; with hints off, only the
      // per-word time is classified, and the total uses the words actually placed.
      if (settings2.isHintsOn()) {
        levelWords = computeExpectedWords(settings2, gridSize, grid);
        parTime = parTimePerWord * (double) levelWords;
        System.out.println("Par Time (for difficulty) = " + parTime);
        int classLevel = dc.classify(parTime, parTimes);
        levelWords = indexOfAtLeast(classLevel, difficultyWordCounts, levelWords);
      } else {
        levelWords = dc.classify(parTimePerWord, difficultyBounds);
        parTime = parTimePerWord * (double) grid.getWords().size();
      }

      grid.setFactorValue(parTime / 10); // stored par time is scaled 1/10 real time
      System.out.println("Stored Par Time = " + grid.getFactor());
      System.out.println("Difficulty = " + levelWords);
      grid.setCount(levelWords);
    }
  }

  /**
   * The orientation is chosen by the diagonal percentage, then the vertical one, and every cell
   * from the start to the border is collected, so the line is as long as the grid allows and
   * tryBuildWord later picks a stretch of it.
   */
  public GridWord createCandidateWord() {
    Orientation orientation;
    int column = 0;
    int row = 0;

    if (random.nextInt(100) < diagonalChance) {
      boolean reversed = random.nextBoolean();

      // One index walks the start positions along two edges of the grid.
      int startIndex = random.nextInt((width + height + 1) - minWordLength * 2);

      // startIndex walks two edges: down-right lines start up the left edge from row height -
      // minWordLength to the corner, then along the top; up-right lines start down the left edge
      // from row minWordLength - 1, then along the bottom. On a 10 by 8 grid with minimum 3,
      // startIndex 0 to 12 leaves at least 3 cells, e.g. 12 starts at top column 7.
      if (reversed) {
        column = startIndex <= height - minWordLength ? 0 : startIndex - (height - minWordLength);
        row = startIndex >= height - minWordLength ? 0 : (height - minWordLength - startIndex);
        orientation = Orientation.DIAGNOL_TTB;
      } else {
        column = startIndex <= height - minWordLength ? 0 : startIndex - (height - minWordLength);
        row = startIndex >= height - minWordLength ? height - 1 : startIndex + minWordLength - 1;
        orientation = Orientation.DIAGNOL_BTT;
      }
    } else {
      boolean vertical = random.nextInt(100) < verticalChance;
      // Straight lines start at column 0 or row 0, so they span a whole row or column.
      if (!vertical) row = random.nextInt(height);
      else column = random.nextInt(width);

      orientation = vertical ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }
    column++;
    row++;

    GridWord word = new GridWord(grid);

    word.startX = column;
    word.startY = row;
    word.orientation = orientation;
    ArrayList<GridCell> cells = new ArrayList<>();
    cells.add(grid.getColumns()[column].cells[row]); // first cell

    while (true) {
      // DIAGNOL_TTB falls through into VERTICAL so it steps both column and row.
      switch (orientation) {
      case DIAGNOL_TTB:
        column++;
      case VERTICAL:
        row++;
        break;

      case HORIZONTAL:
        column++;
        break;

      case DIAGNOL_BTT:
        column++;
        row--;
        break;

      default:
        break;
      }
      GridCell cell = grid.getColumns()[column].cells[row];
      if (cell.gridType == GridType.EDGE) break;
      cells.add(cell);
    }

    word.cells = cells.toArray(new GridCell[0]);

    // Decide character orientation
    boolean isReversed = random.nextInt(100) < reversedChance;
    // Reversal is the percentage roll XOR a forced flip: when backwards words are not allowed,
    // every non-vertical line is flipped unless the roll also says reverse, which cancels it.
    if (isReversed != (!allowBackwards && orientation != Orientation.VERTICAL)) {
      for (int i = 0; i < word.cells.length / 2; i++) {
        GridCell start_cell = word.cells[i];
        word.cells[i] = word.cells[word.cells.length - i - 1];
        word.cells[word.cells.length - i - 1] = start_cell;
      }
      word.reversed = true;
    }

    if (word.cells.length < 3)
      System.out.println("STOP");

    word.spareIntX = -1;
    return word;
  }

  /**
   * Returns null when no source word fits, the word holds a banned extra letter or the grid
   * already contains it, and generate counts that as a failed attempt. The candidate needs at
   * least minWordLength cells, or the random bound is not positive.
   */
  public GridWord tryBuildWord(GridWord word) {

    /* Create a GridWord from input */
    GridWord theWord = new GridWord(grid);

    theWord.orientation = word.orientation;
    theWord.reversed = word.reversed;

    int maxChars = word.cells.length;
    int maxPossibleWordLengths = maxChars - minWordLength;
    // With 10 cells and minimum 3 the start is 0 to 7, and a start of 6 leaves at most 4 letters.
    int startCharIndex = random.nextInt(maxPossibleWordLengths + 1);

    int maxWordLength = Math.min(maxChars - startCharIndex, this.maxWordLength);

    int randomWordLength = chooseLength(minWordLength, maxWordLength, -1);

    byte[] target = new byte[randomWordLength];
    String w2;

    // Copy the cells from the word onto a byte array
    for (int i = 0; i < randomWordLength; i++) {
      GridCell cell = word.cells[startCharIndex + i];
      byte codeValue = cell.getAnswerCode();
      // Cells without a letter yet have code 0 and enter the pattern as '?', while cells holding
      // letters from earlier words enter with their own code.
      if (codeValue == 0) codeValue = (byte) '?';
      target[i] = codeValue;
    }

    int wordIndex = source.indexOf(target);

    if (wordIndex != -1) {
      theWord.cachedBytes = source.wordAt(wordIndex, randomWordLength);
      theWord.wordIndex = usesCustomSource ? -1 : wordIndex;

      char[] bannedLetters = dictionary.getLanguageInfo().getExtraLetters();
      boolean bannedTest = false;
      if (bannedLetters != null && bannedLetters.length > 0) {
        w2 = dictionary.getLanguageInfo().decodeAll(theWord.cachedBytes);

        for (int i = 0; i < bannedLetters.length; i++) {
          if (w2.indexOf(bannedLetters[i]) != -1) {
            bannedTest = true;
            break;
          }
        }
      }

      // If the candidate word does not contains any banned letters
      // and does not exist elsewhere in the puzzle grid, accept it
      // as a valid word.
      if (!bannedTest && !grid.containsWord(theWord.cachedBytes)) {
        GridCell firstCell = word.cells[startCharIndex];

        theWord.startX = firstCell.column;
        theWord.startY = firstCell.row;
        // The new word shares the grid's GridCell objects, so letters written through it land in
        // the grid.
        theWord.cells = new GridCell[randomWordLength];
        for (int i = 0; i < theWord.cells.length; i++) {
          theWord.cells[i] = word.cells[startCharIndex + i];
        }

        return theWord;
      }
    }
    return null;
  }

  public PuzzleGrid generate() {
    long start = System.currentTimeMillis();

    grid = new PuzzleGrid(null, dictionary.getLanguageInfo(), width, height, PuzzleType.WORD_SEARCH, false, false);

    // Clamping to the shorter side lets a line hold the minimum and keeps the diagonal start range
    // positive.
    if (minWordLength > width || minWordLength > height)
      minWordLength = Math.min(width, height);

    // Populate the grid with edge and empty cells
    CellRow[] columns = grid.getColumns();
    // Allocates width + 2 by height + 2 cells, and the outer ring of EDGE cells stops candidate
    // walks at the border.
    for (int row = 0; row < height + 2; row++)
      for (int column = 0; column < width + 2; column++) {
        GridType gridType = (row == 0 || row == height + 1 || column == 0 || column == width + 1) ? GridType.EDGE
                                                                                                 : GridType.EMPTY;
        GridCell cell = new GridCell(column, row, gridType, dictionary.getLanguageInfo());
        columns[column].cells[row] = cell;
      }

    ArrayList<GridWord> words = grid.getWords();
    boolean canRelax = true;
    int placedWords = 0;
    int failedAttemptsToPlaceWord = 0;
    for (int i = 0; i < 2000; i++) {
      GridWord candidateWord = createCandidateWord();

      GridWord buildWord = tryBuildWord(candidateWord);
      if (buildWord != null) {
        placedWords++;

        /* Accept the word, but defer Placing target letters */
        words.add(buildWord);
        updateWord(grid, buildWord, true);

        String w2 = dictionary.getLanguageInfo().decodeAll(buildWord.cachedBytes);
        buildWord.setWord(w2);
        for (int w = 0; w < buildWord.cells.length; w++) {
          GridCell c = buildWord.cells[w];
          // Only empty cells are written; crossing cells keep the letter an earlier word put
          // there.
          if (c.gridType == GridType.EMPTY) {
            c.gridType = GridType.LETTER;

            int uniqueCode = alphabet.indexOf(w2.charAt(w));

            String answerString = Character.toString(w2.charAt(w));
            String displayAnswerString = dictionary.getLanguageInfo().toDisplayString(answerString);

            c.setAnswer(uniqueCode, buildWord.cachedBytes[w], w2.charAt(w), displayAnswerString);
          }
        }

        if (placedWords >= targetWordCount) break;
      } else if (canRelax && ++failedAttemptsToPlaceWord > 100) {
        // After more than 100 failures, with seed words and under half the target placed, relaxed
        // mode is switched on once; canRelax then turns false, so the failure counter stops and
        // the printed count covers failures only up to that point.
        if (hasSeedWords && (placedWords < (targetWordCount / 2))) {
          setRelaxed(true);
          canRelax = false;
        }
      }
    }

    Collections.sort(words);

    short[] jigsawGroups = buildJigsawGroups(null);
    grid.setJigsawGroups(jigsawGroups);

    System.out.println("Words in Grid: " + words.size());

    int letterCount = 0;
    for (GridWord word : words) {
      word.setWord(dictionary.getLanguageInfo().decodeAll(word.cachedBytes));
      letterCount += word.cachedBytes.length;

      // Resolve the hint of the word as found in the dictionary.
      if (word.wordIndex != -1)
        word.clue = dictionary.resolveText(word.wordIndex, true);
      else
        word.clue = "";
    }
    System.out.println("Letters in Words: " + letterCount);
    System.out.println("Unused Squares: " + grid.countEmptyCells());
    System.out.println("failedAttemptsToFindWord: " + failedAttemptsToPlaceWord);

    // Random filling comes after the counts above, so the printed unused squares are cells no word
    // covers.
    fillRandomLetters();

    System.out.println("GenerationTime: " + (System.currentTimeMillis() - start));

    return grid;
  }
}
