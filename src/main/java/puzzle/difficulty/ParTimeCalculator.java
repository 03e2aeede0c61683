/*
 * Fills puzzle slots and rates generated puzzles. For number puzzles it fills slots with random
 * digits, keeping any already present, and otherwise defers to WordIndexSource. initialize places
 * a capped number of extra words and, for number puzzles, picks a range theme from a
 * comma-separated list. attach estimates a par time from grid area and difficulty, adjusts it for
 * puzzle kind, word filter, digit count and word order, then stores the par time and a
 * threshold-based difficulty rating on the grid. buildSettings turns a difficulty into preset
 * PuzzleInfo values that downgradeDifficulty and attach compare with the player's settings.
 */
package puzzle.difficulty;

import app.crossword.grid.GameSettings;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;
import app.puzzle.GameSettingsScreen;
import app.puzzle.PuzzleGenerator;
import app.puzzle.PuzzleInfo;
import app.puzzle.words.WordIndexSource;

import java.io.PrintStream;
import java.util.Collections;

public class ParTimeCalculator extends WordIndexSource {
  /**
   * Ascending par-time boundaries handed to difficultyLevel to turn a par time into a rating.
   */
  private static final int[] DIFFICULTY_THRESHOLDS = {26, 73, 207, 302, 904, 1887, 4138, 9174, 16515};

  /** A number puzzle's digits run from 0 up to below its symbol count (PuzzleInfo's level). */
  private final int symbols;

  public ParTimeCalculator(Dictionary zDictionary, PuzzleInfo zOptions, PuzzleType zType) {
    super(zDictionary, zOptions, zType);
    // Levels 1 to 9 give that many digits; anything else gives ten. E.g. level 6 allows '0' to
    // '5'.
    symbols = zOptions.getLevel() > 0 && zOptions.getLevel() < 10 ? zOptions.getLevel() : 10;
  }

  /** Number puzzles are made of digits: random ones, keeping those the crossing numbers give. */
  @Override
  public boolean seekWord(int aLength, GridWord aTarget) {
    if (type != PuzzleType.NUMBER_PUZZLE) return super.seekWord(aLength, aTarget);
    byte[] digits = new byte[aLength];
    for (int i = 0; i < aLength; i++) {
      // Without cached bytes every cell counts as open ('?').
      byte given = aTarget.cachedBytes != null ? aTarget.cachedBytes[i] : (byte) '?';
      digits[i] = given != '?' ? given : (byte) ('0' + random.nextInt(symbols));
    }
    aTarget.cachedBytes = digits;
    // Keeps the length in the hundred-thousands place: length 4 gives 300000 to 399999.
    aTarget.wordIndex = (aLength - 1) * 100000 + random.nextInt(100000);
    aTarget.kind = 1;
    return true;
  }

  @Override
  public void storeWord(PuzzleGrid grid, GridWord target) {
    if (type != PuzzleType.NUMBER_PUZZLE) {
      super.storeWord(grid, target);
      return;
    }
    // The length comes from the digits seekWord stored, so seekWord must have filled this slot
    // first.
    target.length = target.cachedBytes.length;
    target.setWord(new String(target.cachedBytes, java.nio.charset.StandardCharsets.US_ASCII));
    grid.addWord(target);
  }
  
  /**
   * Exponent that attach uses as 2^multiplier: level 2 gives 4x, 5 gives 2x, 9 about 1.11x, and
   * levels without a case (such as 7) give 2^0.5, about 1.41x.
   */
  private double difficultyMultiplier(int zDifficulty) {
    switch (zDifficulty) {
      case 2: return 2;
      case 3: return 1.5;
      case 4: return 1.2;
      case 5: return 1;
      case 6: return .75;
      case 8: return .25;
      case 9: return .15;
    }
    return .5;    
  }

  /**
   * Presets per difficulty: seed2 holds the level's sort order, variant falls from 11 at level 0
   * to 1 at level 6 (left unset above that), hint limit holds the minimum word length, time limit
   * the maximum, and level the digit count (8 at 6, 9 at 5, else 10).
   */
  public PuzzleInfo buildSettings(int zDifficulty, PuzzleInfo zOptions) {
    PuzzleInfo settings = new PuzzleInfo(type);
    settings.setSeed2(GameSettingsScreen.levelToSortOrder(zDifficulty));
    if (zDifficulty == 0) settings.setVariant(11); else if (zDifficulty == 1) settings.setVariant(8); else if (zDifficulty == 2) settings.setVariant(6); else if (zDifficulty == 3) settings.setVariant(4); else if (zDifficulty == 4) settings.setVariant(3); else if (zDifficulty == 5) settings.setVariant(2); else if (zDifficulty == 6) settings.setVariant(1);

    int minLen;
    int maxLen;
    int gridSize = Math.min(zOptions.getRows(), zOptions.getCols());
    // Minimum length 4 only at difficulty 0 when the shorter side exceeds 5, e.g. 8x10; otherwise
    // 3.
    minLen = zDifficulty == 0 && gridSize > 5 ? 4 : 3;
    settings.setHintLimit(minLen);

    int diff = zDifficulty <= 2 ? 2 : 3;
    // If the span minLen + maxCols - 1 does not fit with a margin of 2 cells (up to difficulty 2)
    // or 3, that span, capped at 13, becomes maxLen; otherwise the per-level table applies.
    if (minLen + settings.getMaxCols() - 1 > gridSize - diff) {
      maxLen = Math.min(minLen + settings.getMaxCols() - 1, 13);
    } else {
      if (zDifficulty == 6) {
        maxLen = 5;
      } else if (zDifficulty == 5) {
        maxLen = 6;
      } else if (zDifficulty == 4) {
        maxLen = 7;
      } else if (zDifficulty == 3) {
        maxLen = 8;
      } else if (zDifficulty == 2) {
        maxLen = 10;
      } else {
        maxLen = 13;
      }
    }
    maxLen = Math.max(minLen, maxLen);
    settings.setTimeLimit(maxLen);
    settings.setPosition(0);
    settings.setLevel(zDifficulty == 6 ? 8 : zDifficulty == 5 ? 9 : 10);
    return settings;
  }


  /**
   * Starts from the mistakes value and steps down while the player's max columns or maximum or
   * minimum word length exceed the preset's. diff >= 0 is checked before each decrement, so this
   * loop can stop at -1, which attach treats as below the easiest level.
   */
  protected int downgradeDifficulty(PuzzleInfo zSettings) {
    int diff = zSettings.getMistakes();
    PuzzleInfo nextOptions = buildSettings(diff, zSettings);
    while ((zSettings.getMaxCols() > nextOptions.getMaxCols() || zSettings.getTimeLimit() > nextOptions.getTimeLimit() || zSettings.getHintLimit() > nextOptions.getHintLimit()) && diff >= 0) {
      diff--;
      nextOptions = buildSettings(diff, zSettings);
    }

    if (zSettings.getVariant() == PuzzleType.NUMBER_PUZZLE) { // decrease difficulty further while the number gap exceeds the preset's.
      while (zSettings.getLevel() > nextOptions.getLevel()) {
        diff--;
        nextOptions = buildSettings(diff, zSettings);
      }
    }
    
    // Caps by minimum word length: hint limit 5 allows at most 4, 9 or more allows 0. A negative
    // diff stays negative.
    diff = Math.min(diff, Math.max(0, 9 - zSettings.getHintLimit()));
    if (diff != zSettings.getMistakes()) {
      System.out.println("Downgraded General Difficulty to " + diff);
    }
    return diff;
  }

  @Override
  public void attach(GameSettings zSettings, PuzzleGrid zGrid) {
    int diff;
    boolean isLowerDiff;
    PuzzleInfo options = (PuzzleInfo)zSettings;
    isLowerDiff = false;
    // A fixed difficulty skips downgrading; a downgrade below 0 is clamped but remembered, later
    // cutting par time by 25% and capping the rating at 1.
    if (options.hasFixedDifficulty()) {
      diff = options.getMistakes();
    } else {
      diff = downgradeDifficulty(options);
      if (diff < 0) {
        isLowerDiff = true;
        diff = 0;
      }
    }
    int gridSize = options.getCols() * options.getRows();

    double parTime;
    double sizeTime;
    double diffPowerToUse;
    double sizeTimeOverStep = 0;
    double sizeTimeStep = 50;
    double GRID_TIME_FOR_SIZE = 5;
    double BASE_DIFFICULTY_POWER = 2;
    double GRID_TIME_OVER_STEP_POWER = 1.07;
    
    // Base time 5 doubles per 50 cells up to 4.5 steps, then grows 1.07 per extra step: 100 cells
    // give 5*2^2 = 20, and 300 cells give 5*2^4.5 ≈ 113.1 times 1.07^1.5 ≈ 1.107, about 125.2.
    double sizeTimeNumSteps = (double)gridSize / sizeTimeStep;
    if (sizeTimeNumSteps > 4.5) {
      sizeTimeOverStep = sizeTimeNumSteps - 4.5;
      sizeTimeNumSteps = 4.5;
    }
    sizeTime = GRID_TIME_FOR_SIZE * (Math.pow(BASE_DIFFICULTY_POWER, sizeTimeNumSteps));
    if (sizeTimeOverStep > 0) {
      sizeTime *= Math.pow(GRID_TIME_OVER_STEP_POWER, sizeTimeOverStep);
    }
    PrintStream out = System.out;
    out.println("Grid Size Time = " + sizeTime);

    int DIFF_POWER_STEP = 140;
    // Below 126 cells the per-level factor grows with area (70 cells: 1.1 + 0.5 = 1.6); from 126
    // cells on it is 2.
    if (gridSize < 126) {
      diffPowerToUse = 1.1 + (double)gridSize / DIFF_POWER_STEP;
    } else {
      diffPowerToUse = BASE_DIFFICULTY_POWER;
    }
    out.println("diffPowerToUse = " + diffPowerToUse);

    // E.g. 100 cells at difficulty 3: 20 * (1.1 + 100/140)^3 ≈ 20 * 5.97 ≈ 119.
    parTime = sizeTime * (Math.pow(diffPowerToUse, diff));

    if (diff == 6 && zSettings.getTimeLimit() == 3) {
      parTime *= 1.8;
    }

    if (isLowerDiff) {
      parTime *= .75;
    }

    // A filtered word puzzle keeps 40% of the time, cut further for few words: 15 words give 0.4 *
    // 0.5 = 0.2 overall.
    if (options.getVariant() == PuzzleType.WORD_PUZZLE) {
      String filter = options.getLabel2();
      if (filter != null && !filter.equals("All")) {
        parTime *= .4;
        if (!filter.equals("All")) {
          int numWords = zGrid.getWords().size();
          if (numWords < 10) {
            parTime *= .2;
          } else if (numWords < 20) {
            parTime *= .5;
          } else if (numWords < 30) {
            parTime *= .7;
          }
        }
      }
    }

    out.println("Initial Par Time = " + parTime);
    // Fewer than 10 digits scales by 2^difficultyMultiplier; 10 digits leaves the time unchanged.
    if (options.getVariant() == PuzzleType.NUMBER_PUZZLE) {
      int gapDiff = options.getLevel();
      if (gapDiff < 10) {
        parTime *= Math.pow(2, difficultyMultiplier(gapDiff));
      }
    }

    // Each step of preset sort order above the player's adds 10%. Below it the factor starts at
    // 0.7 and drops 0.1 per step: -2 gives 0.5 and +2 gives 1.2.
    PuzzleInfo optionsForRangeTime = buildSettings(diff, options);
    int wordRangeDiff = optionsForRangeTime.getSeed2() - options.getSeed2();
    if (wordRangeDiff < 0) {
      parTime *= .7 + wordRangeDiff * .1;
    } else if (wordRangeDiff > 0) {
      parTime *= 1 + wordRangeDiff * .1;
    }

    // Large negative differences make that factor negative (-8 gives -0.1), so the time is floored
    // at 0.
    parTime = Math.max(0, parTime);
    diff = difficultyLevel(parTime, DIFFICULTY_THRESHOLDS);
    if (isLowerDiff) {
      diff = Math.min(1, diff);
    }

    out.println("Par Time = " + parTime);
    out.println("Difficulty = " + diff);
    
    // A fixed difficulty replaces the rating stored on the grid, but the stored par time is still
    // the computed one.
    if (options.hasFixedDifficulty()) {
      zGrid.setCount(options.getFixedDifficulty());
    } else {
      zGrid.setCount(diff);
    }
    zGrid.setFactorValue(parTime);
  }


  @Override
  public void initialize(PuzzleGrid zGrid, GameSettings zSettings) {
    super.initialize(zGrid, zSettings);
    // Words are put in their natural order before further placement.
    Collections.sort(zGrid.getWords());
    PuzzleInfo options = (PuzzleInfo)zSettings;
    int spareSpacesLeft = 0;
    // Counts letter cells over this source's columns and rows and holds two back. The rest caps
    // the extra placements from seed2, e.g. 30 letter cells and seed2 40 give 28.
    for (int x = 0; x < columns; x++) {
      for (int y = 0; y < rows; y++) {
        if (zGrid.getColumns()[x].cells[y].gridType == GridType.LETTER) {
          spareSpacesLeft++;
        }
      }
    }
    int wordsToPlace = options.getSeed2();
    spareSpacesLeft -= 2;
    if (spareSpacesLeft < wordsToPlace) wordsToPlace = spareSpacesLeft;
    for (int i = 0; i < wordsToPlace; i++) {
      PuzzleGenerator.placeWord(options, zGrid, null, type);
    }

    if (type == PuzzleType.NUMBER_PUZZLE) { // pick a range number, different from the previous one when possible.
      String validRanges = options.getTitle();
      String[] validPieces = validRanges.split(",");
      String previousRangeNumber = options.getAnswer();
      String newRangeNumber;
      // With no previous answer, or only one range listed, the first range is used.
      if (previousRangeNumber == null) {
        newRangeNumber = validPieces[0];
      } else {
        if (validPieces.length == 1) {
          newRangeNumber = validPieces[0];
        } else {
          newRangeNumber = previousRangeNumber;
          while (newRangeNumber.equals(previousRangeNumber)) {
            newRangeNumber = validPieces[random.nextInt(validPieces.length)];
          }
        }
      }
      zGrid.setNumberTheme(newRangeNumber);
    }
  }
}
