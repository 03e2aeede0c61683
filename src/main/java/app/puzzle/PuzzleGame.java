/*
 * Runs one word or number placement puzzle on a crossword grid: the player picks a source word
 * from a list and drops it into a slot of the same length. Each GridWord plays both roles, linked
 * by placedAt (source to slot) and placedOn (slot to source). Taps and list picks go through
 * handleTap, handleWordSelection and chooseBestWord, which set the shared activeWord (selected
 * slot) or pendingWord (selected source) and call tryPlaceWord. Placements, removals and checks
 * save each word through the reader and move the correct count, while countWrongCells and
 * onBoardChecked mark words wrong or validated and pay coins through hintHelper. After most
 * changes, updateState reduces the selection, the board and the pause flag to a single bar state
 * for the listener.
 */
package app.puzzle;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.EventListener;
import app.book.ItemProgress;
import app.book.TierManager;
import app.settings.Settings;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.Side;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.numbers.NumberResources;
import app.puzzle.ui.PuzzleListener2;
import app.screen.ScreenHolder;
import app.settings.ByteStream;
import app.settings.PreferenceDefaults;
import app.words.WordResources;

import java.util.ArrayList;

public class PuzzleGame extends AbstractPuzzleGame {
    /**
     * Number of hints shown, raised by each onHintShown call and stored after the parent's body by
     * writeBody and readBody.
     */
    private int hintCount;
    private GridWord solvedWord;
    /**
     * Set from outside; a non-null value given to setHintWord also clears pendingWord.
     */
    private GridWord hintWord;
    private PuzzleListener callbacks;
    private PuzzleType type;
    /**
     * Theme of a number puzzle, kept for when no board exists: set in the constructor and in
     * readSummary, and returned by getAnswer only while board is null.
     */
    private String savedAnswer;
    protected GameSettingsScreen gameSettings;
    protected PuzzleInfo info;
    /**
     * Slot and first list entry of the last failed handleWordSelection; picking the same pair
     * again turns that entry into the pending word.
     */
    private GridWord lastActiveWord;
    private GridWord lastPendingWord;
    private int cursorX;
    private int cursorY;
    /**
     * Last value computed by updateState, one of the STATE constants; -1 only until the
     * constructor's first updateState.
     */
    private int state = -1;
    private boolean paused;
    /**
     * Bar states computed by updateState and passed to callbacks.onLevelChanged. PLAIN and LOCKED
     * describe the selected placement; PENDING, CONFIRMED and ACTIVE describe the board; DISABLED
     * marks a finished board.
     */
    public static int STATE_PLAIN = 1;
    public static int STATE_LOCKED = 2;
    public static int STATE_PENDING = 3;
    public static int STATE_CONFIRMED = 4;
    public static int STATE_ACTIVE = 5;
    public static int STATE_DISABLED = 6;
    public static int STATE_NONE = 7;
    /**
     * Selected slot. setActiveWord always clears pendingWord, so right after it at most one of the
     * two is set; chooseBestWord and handleWordSelection also assign these fields directly.
     */
    private GridWord activeWord;
    /**
     * Selected source word waiting for a slot; handleTap and chooseBestWord try to drop it into
     * the tapped or best slot.
     */
    private GridWord pendingWord;

    public PuzzleGame(PuzzleType puzzleType, GameSettingsScreen gameSettings, PuzzleInfo puzzleInfo, PuzzleListener callbacks, PuzzleListener2 puzzleListener2) {
        super(gameSettings, puzzleInfo, puzzleListener2);
        this.gameSettings = gameSettings;
        this.info = puzzleInfo;
        this.callbacks = callbacks;
        this.type = puzzleType;
        // The theme is kept for number puzzles so that getAnswer has a value before any board is
        // built.
        if (puzzleInfo.getVariant() == PuzzleType.NUMBER_PUZZLE) {
            this.savedAnswer = gameSettings.getCurrentTheme();
        }
        // A started puzzle uses its saved game id as the starting rank; a fresh one uses 0, and no
        // board is built here.
        int startingLevel = puzzleInfo.isStarted() ? gameSettings.getGameId() : 0;
        if (startingLevel != 0) {
            Alphabet alphabet = LanguageManager.getInstance().findSpec(puzzleInfo.getLabel());
            PuzzleGrid puzzleGrid = new PuzzleGrid(gameSettings, alphabet, this.width, this.height, puzzleType, true, true);
            this.board = puzzleGrid;
            // restoreWords reads placedAtIndex and placedOnIndex, so the saved state must be
            // loaded before the links are rebuilt.
            puzzleGrid.loadState();
            this.board.setRankValue(startingLevel);
            this.record = this.board;
            restoreWords();
        }
        // This runs even without a board, because updateState scans words only when board is
        // non-null.
        updateState();
    }

    /**
     * Adds the words that PuzzleGenerator.matchDuplicates reports to the correct count. Once every
     * empty slot is already filled by crossing letters, isEligible gets the chance to solve the
     * whole board; only if some word is still unplaced does countWrongCells(false, false) check
     * the placements within the tries the player can afford.
     */
    private void updateProgress() {
        int matchDuplicates = PuzzleGenerator.matchDuplicates(this.board, this.reader, this.type);
        setCorrect(this.correct + matchDuplicates);
        // isEligible has side effects: when every word is placed, it validates and pays for all of
        // them. The short-circuit keeps it from running before isComplete2 holds.
        if (isComplete2() && !isEligible()) {
            countWrongCells(false, false);
        }
        updateState();
    }

    /**
     * Bonus multiplier per level: 0.2 at level 1, then rising from 0.4 at level 3 to 2.0 at level
     * 9. Level 0, level 2 and any other level fall back to 0.25.
     */
    private double getDifficultyFactor() {
        switch (this.level) {
            case 1:
                return 0.2d;
            case 3:
                return 0.4d;
            case 4:
                return 0.75d;
            case 5:
                return 1.0d;
            case 6:
                return 1.25d;
            case 7:
                return 1.5d;
            case 8:
                return 1.75d;
            case 9:
                return 2.0d;
            default:
                return 0.25d;
        }
    }

    /**
     * At level 0 the base is a third of the points times scaleByFactor(1, 1.0), adjusted by
     * TierManager.scaleByTier with 102. Other levels multiply points by getRate and the level
     * factor and truncate; only levels below 3 then pass through scaleByTier. Example: level 4,
     * 100 points and rate 3 give 300 × 0.75 = 225, unchanged. Any result of 0 or less becomes 1.
     */
    @Override
    public int getBonus() {
        int scaleByTier;
        if (this.level == 0) {
            // The cast applies to the result of scaleByFactor before the multiplication, and the
            // division by 3 is integer division.
            scaleByTier = TierManager.scaleByTier(getPoints() * (int) scaleByFactor(1, 1.0d) / 3, 102);
        } else {
            double difficultyFactor = getDifficultyFactor();
            double d = getPoints() * getRate();
            int i = (int) (d * difficultyFactor);
            if (this.level > 2) {
                scaleByTier = i;
            } else {
                scaleByTier = TierManager.scaleByTier(i, 102);
            }
        }
        if (scaleByTier > 0) {
            return scaleByTier;
        }
        return 1;
    }

    @Override
    public void onBoardChecked(boolean right) {
        // right is the check result. With an active slot only the word placed in it is updated, even
        // when a word is also pending.
        GridWord gridWord = this.activeWord;
        if (gridWord != null) {
            GridWord gridWord2 = gridWord.placedOn;
            // A selected slot with nothing placed in it ends the check without updating the state.
            if (gridWord2 != null) {
                gridWord2.markedAsWrong = !right;
                gridWord2.validated = right;
                if (right && this.options.coinsEnabled) {
                    this.hintHelper.earn(getRate(), true, "EARN", null, true, this);
                }
                // The save with true follows the flag changes, so the stored placement carries the
                // check result.
                this.activeWord.placedOn.savePlacement(this.reader, true);
                updateState();
                return;
            }
            return;
        }
        GridWord gridWord3 = this.pendingWord;
        if (gridWord3 != null) {
            gridWord3.markedAsWrong = !right;
            gridWord3.validated = right;
            // A pending word's reward goes through scaleByTier with 100, while the active-slot
            // branch pays getRate unchanged.
            if (right && this.options.coinsEnabled) {
                this.hintHelper.earn(TierManager.scaleByTier(getRate(), 100), true, "EARN", null, true, this);
            }
            this.pendingWord.savePlacement(this.reader, true);
            updateState();
        }
    }

    @Override
    public void fillDetails(EventListener eventListener) {
        super.fillDetails(eventListener);
        // info.getMistakes is used as the index into the default order labels and is also sent as
        // the event value.
        int typeIndex = this.info.getMistakes();
        eventListener.onEventData(StringIds.TYPE_LABEL, PreferenceDefaults.defaultOrderNoAll.getLabel(typeIndex), typeIndex);
        // Options id 33 reports no theme; otherwise a null answer falls back to the default theme
        // name.
        if (this.options.id != 33) {
            eventListener.onEvent(StringIds.THEME_LABEL, AppHost.instance.getString(getAnswer() == null ? StringIds.DEFAULT_THEME_NAME : this.gameSettings.themeToResource(getAnswer())));
        }
    }

    /**
     * Locks wrongly placed words and marks correctly placed ones as solved,
     * limited by the number of tries the player can afford.
     *
     * @return the number of wrong words found
     */
    @Override
    public int countWrongCells(boolean z, boolean z2) {
        PuzzleGrid puzzleGrid = this.board;
        if (puzzleGrid == null) {
            return 0;
        }
        // The selection is dropped first, so the updateState at the end reflects the board rather
        // than a selection.
        clearActiveWord();
        this.pendingWord = null;
        // z2 removes the limit. Otherwise tries are balance / getMaxHints, but at least 1, so one
        // wrong word can always be marked.
        int remainingTries = z2 ? Integer.MAX_VALUE : getRemainingTries() > 1 ? getRemainingTries() : 1;
        // Coins left over after whole tries. Each newly solved word adds getRate, and each time
        // the total reaches getMaxHints one more try is freed. Example: price 30 and balance 70
        // give 2 tries with 10 left; a solved word at rate 25 makes 35, so tries become 3 and 5
        // carries over.
        int triesRemainder = getTriesRemainder();
        int solvedNow = 0;
        int wrongCount = 0;
        wordLoop:
        for (GridWord gridWord : puzzleGrid.getWords()) {
            GridWord gridWord2 = gridWord.placedAt;
            if (gridWord2 != null && gridWord2 != gridWord) {
                // Letters are compared position by position over the slot's length, and the first
                // mismatch decides the word.
                for (int i = 0; i < gridWord.placedAt.cells.length; i++) {
                    if (gridWord.cells[i].getLetterIndex() != gridWord.placedAt.cells[i].getLetterIndex()) {
                        // Only a word that is newly found wrong costs a try and is saved; a word
                        // already marked wrong counts toward the result only when z is set.
                        if (!gridWord.markedAsWrong) {
                            wrongCount++;
                            remainingTries--;
                            gridWord.markedAsWrong = true;
                            gridWord.savePlacement(this.reader, false);
                        } else if (z) {
                            wrongCount++;
                        }
                        // Checking stops at the word that uses up the last try, and later words
                        // keep their previous flags.
                        if (remainingTries == 0) {
                            break wordLoop;
                        }
                        continue wordLoop;
                    }
                }
                // Every letter matched, so the wrong mark is cleared and the word is validated;
                // only a word not validated before counts toward the reward and the freed tries.
                gridWord.markedAsWrong = false;
                if (!gridWord.validated) {
                    solvedNow++;
                    triesRemainder += getRate();
                    int maxHints = getMaxHints();
                    if (triesRemainder >= maxHints) {
                        remainingTries++;
                        triesRemainder -= maxHints;
                    }
                }
                gridWord.validated = true;
                gridWord.savePlacement(this.reader, false);
                continue;
            }
            // At this point placedAt is either null or the word itself, so this skips unplaced
            // words with no wrong mark; the remaining words are treated as solved below.
            if (!gridWord.markedAsWrong && (gridWord2 == null || gridWord2 != gridWord)) {
                continue;
            }
            gridWord.markedAsWrong = false;
            if (!gridWord.validated) {
                solvedNow++;
                triesRemainder += getRate();
                int maxHints = getMaxHints();
                if (triesRemainder >= maxHints) {
                    remainingTries++;
                    triesRemainder -= maxHints;
                }
            }
            gridWord.validated = true;
            gridWord.savePlacement(this.reader, false);
        }
        // Coins for all words solved in this pass are paid at once, and the same amount is stored
        // as the last gain.
        if (this.options.coinsEnabled && solvedNow > 0) {
            setLastGainValue(getRate() * solvedNow);
            this.hintHelper.earn(solvedNow * getRate(), true, "EARN", null, true, this);
        }
        updateState();
        // Saves inside the loop pass false, and a single commit follows at the end.
        this.reader.commit();
        return wrongCount;
    }

    /**
     * Decides whether source gridWord fits slot gridWord2. Lengths must match, the slot must not
     * be validated, every given letter in the slot must equal the source's letter, and every
     * letter already typed there must match too; empty cells (-1) are ignored. Example: a slot
     * holding C, empty, T accepts CAT but not COW.
     */
    public boolean canPlaceWord(GridWord gridWord, GridWord gridWord2, boolean z) {
        if (gridWord.cells.length != gridWord2.cells.length || gridWord2.validated) {
            return false;
        }
        // With z set, the crossing word consulted is the vertical one only when the slot is
        // horizontal and already occupied, and the horizontal one otherwise. A typed letter counts
        // only if that crossing word has something placed on it.
        boolean matchedHorizontal = gridWord2.placedOn != null && gridWord2.orientation == Orientation.HORIZONTAL;
        for (int i = 0; i < gridWord2.cells.length; i++) {
            GridCell gridSquare = gridWord2.cells[i];
            if (gridSquare.isGivenToUser() && gridWord.cells[i].getLetterIndex() != gridSquare.getLetterIndex()) {
                return false;
            }
            int userLetterIndex = gridSquare.getUserLetterIndex();
            // Letters not fixed by a crossing placed word are ignored
            if (z && (matchedHorizontal
                    ? (gridSquare.getVerticalWord() == null || gridSquare.getVerticalWord().placedOn == null)
                    : (gridSquare.getHorizontalWord() == null || gridSquare.getHorizontalWord().placedOn == null))) {
                userLetterIndex = -1;
            }
            if (userLetterIndex != -1 && gridWord.cells[i].getLetterIndex() != userLetterIndex) {
                return false;
            }
        }
        return true;
    }

    public GridWord getHintWord() {
        return this.hintWord;
    }

    public final GridWord getSolvedWord() {
        return this.solvedWord;
    }

    @Override
    public int getTitleId() {
        return this.type == PuzzleType.WORD_PUZZLE ? StringIds.WORD_PUZZLE_TITLE : NumberResources.NUMBER_TITLE;
    }

    public int getCursorX() {
        return this.cursorX;
    }

    /**
     * Passes getScore(10) to showHint under "extra_one" and then applies an ease of i, without the
     * cell-count scaling that onHintShown uses.
     */
    @Override
    public void onExtraOneUsed(int i) {
        showHint(getScore(10), "extra_one");
        applyEase(i, false);
    }

    public int getCursorY() {
        return this.cursorY;
    }

    @Override
    public int getTotalTitleId() {
        return this.type == PuzzleType.WORD_PUZZLE ? StringIds.WORD_PUZZLE_DESCRIPTION : NumberResources.NUMBER_DESCRIPTION;
    }

    /**
     * Counts letter cells given to the player. Cells are read as getColumns()[x].cells[y], so the
     * column index comes first; getHintLimit is built on this count.
     */
    public int countFilledLetters() {
        if (this.board == null) {
            return 0;
        }
        int i = 0;
        for (int i2 = 0; i2 < this.height; i2++) {
            for (int i3 = 0; i3 < this.width; i3++) {
                GridCell gridSquare = this.board.getColumns()[i3].cells[i2];
                if (gridSquare.gridType == GridType.LETTER && gridSquare.isGivenToUser()) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Only a positive number of failed checks has any effect: showHint gets getMaxHints for each
     * failure, while the ease applied is getCellCount whatever the count.
     */
    @Override
    public void onValidated(int i) {
        if (i > 0) {
            showHint(getMaxHints() * i, "validate_fail");
            int cellCount = getCellCount();
            if (i == 0) {
                cellCount = 0;
            }
            applyEase(cellCount, false);
        }
    }

    public final GridWord getActiveWord() {
        return this.activeWord;
    }

    /**
     * Unlike onValidated, both the hint amount and the ease scale with i, and each call raises
     * hintCount by exactly one whatever i is.
     */
    @Override
    public void onHintShown(int i) {
        int cellCount = getCellCount() * i;
        this.hintCount++;
        showHint(i * getMaxHints(), "validate_fail");
        applyEase(cellCount, false);
    }

    public final GridWord getPendingWord() {
        return this.pendingWord;
    }

    /**
     * Restarts play but keeps solved words: each unvalidated word loses its placement and wrong
     * mark and is saved, and every cell outside a validated word is emptied.
     */
    @Override
    public void onStart() {
        ArrayList<GridWord> words = getBoardData().getWords();
        this.pendingWord = null;
        clearActiveWord();
        int i = 0;
        for (GridWord gridWord2 : words) {
            if (gridWord2.validated) {
                i++;
            } else {
                gridWord2.placedAt = null;
                gridWord2.placedOn = null;
                gridWord2.markedAsWrong = false;
                gridWord2.savePlacement(this.reader, false);
            }
        }
        // A cell shared with a validated crossing word keeps its letter, even when its other word
        // is being reset.
        for (int i2 = 0; i2 < this.height; i2++) {
            for (int i3 = 0; i3 < this.width; i3++) {
                GridCell gridSquare = this.board.getColumns()[i3].cells[i2];
                if ((gridSquare.getHorizontalWord() == null || !gridSquare.getHorizontalWord().validated) && (gridSquare.getVerticalWord() == null || !gridSquare.getVerticalWord().validated)) {
                    gridSquare.setUserLetterIndex(-1, ' ');
                }
            }
        }
        // The correct count restarts at the number of validated words before updateProgress adds
        // any matches it finds.
        setCorrect(i);
        updateProgress();
        // The commit follows the per-word saves, and only then are listeners and layout refreshed.
        this.reader.commit();
        notifyChanged();
        ScreenHolder.instance.refreshLayout();
    }

    /**
     * Maps a point to a letter cell, with i and i2 the cell width and height in the same units as
     * d and d2. Example: d = 130 and i = 40 give column 3. When the cell under the point is not a
     * letter or lies outside the grid, the neighbour on the side reported by sideAt is tried
     * instead. A zero cell size returns null before any division.
     */
    public GridCell findLetterAt(double d, double d2, int i, int i2) {
        GridCell gridSquare;
        GridCell gridSquare2 = null;
        if (i == 0 || i2 == 0) {
            return null;
        }
        double d3 = i;
        int i3 = (int) (d / d3);
        double d4 = i2;
        int i4 = (int) (d2 / d4);
        Side side = this.board.sideAt(d, d2, i, i2);
        if (i3 < 0 || i3 >= this.width || i4 < 0 || i4 >= this.height) {
            gridSquare = null;
        } else {
            gridSquare = this.board.getColumns()[i3].cells[i4];
        }
        GridCell neighbour = this.board.neighbourCell(i3, i4, side);
        if (gridSquare != null && gridSquare.gridType == GridType.LETTER) {
            gridSquare2 = gridSquare;
        } else if (neighbour != null && neighbour.gridType == GridType.LETTER) {
            gridSquare2 = neighbour;
        }
        return gridSquare2;
    }

    /**
     * Takes back every placement still marked wrong, passing false to each removeWord save, then
     * commits once and recomputes the state.
     */
    @Override
    public void onFinish() {
        for (GridWord gridWord : this.board.getWords()) {
            if (gridWord.placedAt != null && gridWord.markedAsWrong) {
                removeWord(gridWord, false);
            }
        }
        this.reader.commit();
        updateState();
    }

    public String getAnswer() {
        PuzzleGrid puzzleGrid = this.board;
        return puzzleGrid != null ? puzzleGrid.getNumberTheme() : this.savedAnswer;
    }

    /**
     * Takes back the word in the current selection, either from the active slot or from wherever
     * the pending word was placed. Nothing happens on a finished board, without a placement, or
     * when the pending word is already validated.
     */
    @Override
    public void onReset() {
        if (isDone()) {
            return;
        }
        GridWord placedWord = this.pendingWord;
        GridWord targetWord;
        if (placedWord == null) {
            targetWord = this.activeWord;
            if (targetWord == null) {
                return;
            }
            placedWord = targetWord.placedOn;
            if (placedWord == null) {
                return;
            }
            GridWord targetMatch = targetWord.placedOn;
            // The active slot is also left alone when the word placed in it is already solved.
            if (targetMatch != null && targetMatch.validated) {
                return;
            }
        } else {
            targetWord = placedWord.placedAt;
            if (targetWord == null || placedWord.validated) {
                return;
            }
        }
        int i = 0;
        while (i < targetWord.cells.length) {
            GridCell gridSquare = targetWord.cells[i];
            // A vertical slot keeps the letters in cells whose horizontal crossing word is
            // occupied, and a horizontal slot does the reverse, so crossing placements keep their
            // letters.
            if (targetWord.orientation != Orientation.VERTICAL || gridSquare.getHorizontalWord() == null || gridSquare.getHorizontalWord().placedOn == null) {
                if (targetWord.orientation != Orientation.HORIZONTAL || gridSquare.getVerticalWord() == null || gridSquare.getVerticalWord().placedOn == null) {
                    gridSquare.setUserLetterIndex(-1, ' ');
                }
            }
            i++;
        }
        // Links are cut on both sides, so neither word still points at the other.
        GridWord gridWord6 = this.pendingWord;
        if (gridWord6 == null) {
            this.activeWord.placedOn = null;
            placedWord.placedAt = null;
        } else {
            gridWord6.placedAt = null;
            targetWord.placedOn = null;
        }
        // Undoes the incrementCorrect done in tryPlaceWord.
        decrementCorrect();
        placedWord.markedAsWrong = false;
        ScreenHolder.instance.finishFrame();
        notifyChanged();
        // As in tryPlaceWord, the selected word is saved with false and the word taken out is
        // saved last with true.
        GridWord gridWord7 = this.pendingWord;
        if (gridWord7 == null) {
            this.activeWord.savePlacement(this.reader, false);
        } else {
            gridWord7.savePlacement(this.reader, false);
        }
        placedWord.savePlacement(this.reader, true);
        updateState();
    }

    /**
     * Lets PuzzleGenerator place words on the board; with z set it gets no reader. A positive
     * count raises the correct count, and any non-zero count is reported as success.
     */
    public boolean autoFill(boolean z) {
        if (isDone()) {
            return false;
        }
        int placedCount = PuzzleGenerator.placeWord(this.info, this.board, z ? null : this.reader, this.type);
        if (placedCount > 0) {
            setCorrect(this.correct + placedCount);
        }
        return placedCount != 0;
    }

    /**
     * True when every slot with nothing placed on it already has all its cells given or typed, as
     * happens when crossing placements fill it; slots holding a placed word are not inspected.
     */
    public boolean isComplete2() {
        for (GridWord next : this.board.getWords()) {
            if (next.placedOn == null) {
                for (GridCell gridSquare : next.cells) {
                    if (!gridSquare.isGivenToUser() && gridSquare.getUserLetterIndex() == -1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tells whether a cell lies in the selected slot, or, when only a pending word is selected, in
     * the slot that word occupies.
     */
    public boolean touchesActiveWord(GridCell gridSquare) {
        GridWord gridWord = this.activeWord;
        if (gridWord != null) {
            return gridSquare.getVerticalWord() == gridWord || gridSquare.getHorizontalWord() == gridWord;
        }
        GridWord gridWord2 = this.pendingWord;
        if (gridWord2 != null) {
            GridWord verticalWord = gridSquare.getVerticalWord();
            if (verticalWord != null && verticalWord.placedOn == gridWord2) {
                return true;
            }
            GridWord horizontalWord = gridSquare.getHorizontalWord();
            if (horizontalWord != null && horizontalWord.placedOn == gridWord2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole tries the coin balance buys at getMaxHints each: balance 70 at price 30 gives 2.
     * Without coins the tries are unlimited.
     */
    public int getRemainingTries() {
        return this.options.coinsEnabled ? this.hintHelper.getBalance() / getMaxHints() : Integer.MAX_VALUE;
    }

    /**
     * Copies the letters of the source word into the target slot and links both.
     */
    public boolean tryPlaceWord(GridWord gridWord, GridWord gridWord2, boolean z) {
        // Refuses when either word is null, the source is already placed, the slot is occupied, or
        // canPlaceWord rejects the pair without the crossing-word rule.
        if (gridWord2 == null || gridWord == null || gridWord.placedAt != null || gridWord2.placedOn != null || !canPlaceWord(gridWord, gridWord2, false)) {
            return false;
        }
        for (int i = 0; i < gridWord2.cells.length; i++) {
            GridCell gridSquare = gridWord.cells[i];
            // Cells take the source's letter index and actual letter, overwriting whatever the
            // player typed.
            gridWord2.cells[i].setUserLetterIndex(gridSquare.getLetterIndex(), gridSquare.getActualLetter());
        }
        markSeen();
        gridWord.placedAt = gridWord2;
        gridWord2.placedOn = gridWord;
        // The bar's count of placed words follows each placement and removal.
        incrementCorrect();
        ScreenHolder.instance.finishFrame();
        gridWord.savePlacement(this.reader, false);
        gridWord2.savePlacement(this.reader, true);
        // With z set, updateProgress checks whether this placement completes the board.
        if (z) {
            updateProgress();
        }
        ScreenHolder.instance.finishFrame();
        // Selecting the filled slot also clears pendingWord and recomputes the state.
        setActiveWord(gridWord2);
        return true;
    }

    /**
     * Price of one try, computed by computeScore with 10 and level + 1; getRemainingTries and
     * getTriesRemainder split the coin balance by it.
     */
    @Override
    public int getMaxHints() {
        return computeScore(10, this.level + 1);
    }

    /**
     * Picks one state by priority: the selected placement first, then the board, then a finished
     * board. Pause overrides everything.
     */
    public void updateState() {
        int noState = STATE_NONE;
        int newState;
        GridWord gridWord = this.activeWord;
        // An active slot whose placed word is not yet validated gives LOCKED if that word is
        // marked wrong and PLAIN otherwise; a validated or empty slot falls through to the board
        // scan.
        if (gridWord != null) {
            GridWord gridWord2 = gridWord.placedOn;
            if (gridWord2 != null && !gridWord2.validated) {
                newState = gridWord2.markedAsWrong ? STATE_LOCKED : STATE_PLAIN;
            } else {
                newState = noState;
            }
        } else {
            newState = noState;
            // Without an active slot, the slot holding the pending word is judged the same way.
            GridWord gridWord3 = this.pendingWord;
            if (gridWord3 != null) {
                GridWord gridWord4 = gridWord3.placedAt;
                if (gridWord4 != null) {
                    GridWord gridWord5 = gridWord4.placedOn;
                    if (gridWord5 != null && !gridWord5.validated) {
                        newState = gridWord5.markedAsWrong ? STATE_LOCKED : STATE_PLAIN;
                    }
                }
            }
        }
        if (newState == noState) {
            PuzzleGrid puzzleGrid = this.board;
            if (puzzleGrid != null) {
                boolean anyLocked = false;
                // The first slot holding a word that is neither wrong nor validated gives PENDING
                // and ends the scan; failing that, any word marked wrong gives CONFIRMED.
                for (GridWord next : puzzleGrid.getWords()) {
                    GridWord placedWord = next.placedOn;
                    if (placedWord != null && !placedWord.markedAsWrong && !placedWord.validated) {
                        newState = STATE_PENDING;
                        break;
                    }
                    anyLocked |= next.markedAsWrong;
                }
                int none = STATE_NONE;
                if (newState == none && anyLocked) {
                    newState = STATE_CONFIRMED;
                }
                // With nothing to check or retry, a selection that holds a word, or is a pending
                // word, gives ACTIVE.
                if (newState == none) {
                    if ((this.activeWord != null && this.activeWord.placedOn != null) || this.pendingWord != null) {
                        newState = STATE_ACTIVE;
                    }
                }
            }
        }
        // DISABLED applies only when no other state does and every word is validated.
        if (newState == STATE_NONE && isDone()) {
            newState = STATE_DISABLED;
        }
        // Paused: a state the screen labels Start (PuzzleScreen.onLevelChanged).
        if (this.paused) {
            newState = STATE_LOCKED;
        }
        this.state = newState;
        // The listener is told on every call, even when the state has not changed.
        this.callbacks.onLevelChanged(newState);
    }

    /** Pause (true) and Start (false) of the bottom bar: the clock stands while paused. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        updateState();
    }

    @Override
    public void incrementReps() {
        if (!this.paused) {
            super.incrementReps();
        }
    }

    /**
     * Coins beyond whole tries: balance 70 at price 30 leaves 10. Without coins the remainder is
     * 0.
     */
    public int getTriesRemainder() {
        return this.options.coinsEnabled ? this.hintHelper.getBalance() % getMaxHints() : 0;
    }

    /**
     * True while some placed word is not yet validated, whether or not it is marked wrong; false
     * without a board.
     */
    @Override
    public boolean isAvailable() {
        PuzzleGrid boardData = getBoardData();
        if (boardData == null) {
            return false;
        }
        for (GridWord next : boardData.getWords()) {
            if (next.placedAt != null && !next.validated) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes gridWord out of its slot. The slot's letters are cleared except where an occupied
     * crossing word holds them, both links are cut, the correct count drops and the wrong mark is
     * cleared. z is passed to the source word's save. An unplaced word is left as it is.
     */
    public void removeWord(GridWord gridWord, boolean z) {
        GridWord gridWord2 = gridWord.placedAt;
        if (gridWord2 == null) {
            return;
        }
        int i = 0;
        while (i < gridWord2.cells.length) {
            GridCell gridSquare = gridWord2.cells[i];
            if (gridWord2.orientation != Orientation.VERTICAL || gridSquare.getHorizontalWord() == null || gridSquare.getHorizontalWord().placedOn == null) {
                if (gridWord2.orientation != Orientation.HORIZONTAL || gridSquare.getVerticalWord() == null || gridSquare.getVerticalWord().placedOn == null) {
                    gridSquare.setUserLetterIndex(-1, ' ');
                }
            }
            i++;
        }
        GridWord placedAt = gridWord.placedAt;
        placedAt.placedOn = null;
        // The slot is saved as soon as its link is cut, before the source word.
        placedAt.savePlacement(this.reader, false);
        gridWord.placedAt = null;
        decrementCorrect();
        gridWord.markedAsWrong = false;
        gridWord.savePlacement(this.reader, z);
        ScreenHolder.instance.finishFrame();
        notifyChanged();
    }

    @Override
    public int getMinHints() {
        return getScore(10);
    }

    /**
     * Rebuilds placement links from saved word indices once a board is loaded; -1 means no link.
     * Each source gets its slot back and copies its letters into the slot's cells, each occupied
     * slot counts as correct, and cells marked '1' in givenLetters become given. The total is set
     * to the word count.
     */
    public void restoreWords() {
        ArrayList<GridWord> words = this.board.getWords();
        int i = 0;
        for (GridWord next : words) {
            if (next.placedAtIndex != -1) {
                next.placedAt = words.get(next.placedAtIndex);
                int i3 = 0;
                while (i3 < next.placedAt.cells.length) {
                    GridCell gridSquare = next.cells[i3];
                    next.placedAt.cells[i3].setUserLetterIndex(gridSquare.getLetterIndex(), gridSquare.getActualLetter());
                    i3++;
                }
            }
            if (next.placedOnIndex != -1) {
                next.placedOn = words.get(next.placedOnIndex);
                i++;
            }
            int i2 = 0;
            while (i2 < next.cells.length) {
                GridCell gridSquare2 = next.cells[i2];
                // When givenLetters is present, it must be at least as long as the word, with one
                // character per cell.
                if (next.givenLetters != null && next.givenLetters.charAt(i2) == '1') {
                    gridSquare2.setGivenToUser(true);
                }
                i2++;
            }
        }
        setTotal(words.size());
        setCorrect(i);
        // Called for its side effect: if every word is placed, all of them are validated and paid
        // for.
        isEligible();
    }

    /**
     * Starts at 15 with no given letters and grows by 15 for each one, then is halved with integer
     * division unless Settings.fullHintLimit is set. Example: 4 given letters give 75, or 37 when
     * halved.
     */
    @Override
    public int getHintLimit() {
        int countFilledLetters = ((countFilledLetters() - 1) * 15) + 30;
        return !Settings.fullHintLimit ? countFilledLetters / 2 : countFilledLetters;
    }

    /**
     * Routes a tap. A tap outside any letter cell clears the selection; a tap on the selected slot
     * switches to the crossing slot of the other orientation, if there is one.
     */
    public boolean handleTap(double d, double d2, int i, int i2) {
        GridCell letterAt = findLetterAt(d, d2, i, i2);
        if (letterAt == null) {
            setActiveWord(null);
            return false;
        }
        if (letterAt.containsWord(this.activeWord)) {
            if (this.activeWord.orientation == Orientation.VERTICAL && letterAt.getHorizontalWord() != null) {
                setActiveWord(letterAt.getHorizontalWord());
            } else if (this.activeWord.orientation == Orientation.HORIZONTAL && letterAt.getVerticalWord() != null) {
                setActiveWord(letterAt.getVerticalWord());
            }
        } else if (this.pendingWord != null && letterAt.getHorizontalWord() != null && tryPlaceWord(this.pendingWord, letterAt.getHorizontalWord(), true)) {
            setActiveWord(letterAt.getHorizontalWord());
        } else if (this.pendingWord != null && letterAt.getVerticalWord() != null && tryPlaceWord(this.pendingWord, letterAt.getVerticalWord(), true)) {
            setActiveWord(letterAt.getVerticalWord());
        } else if (letterAt.getHorizontalWord() != null && letterAt.getHorizontalWord().cells[0] == letterAt && letterAt.getHorizontalWord().placedOn == null) {
            setActiveWord(letterAt.getHorizontalWord());
        } else if (letterAt.getVerticalWord() != null && letterAt.getVerticalWord().cells[0] == letterAt && letterAt.getVerticalWord().placedOn == null) {
            setActiveWord(letterAt.getVerticalWord());
        } else if (letterAt.getHorizontalWord() != null && letterAt.getHorizontalWord().cells[0] == letterAt) {
            setActiveWord(letterAt.getHorizontalWord());
        } else if (letterAt.getVerticalWord() != null && letterAt.getVerticalWord().cells[0] == letterAt) {
            setActiveWord(letterAt.getVerticalWord());
        } else if (letterAt.getHorizontalWord() != null && letterAt.getHorizontalWord().placedOn == null) {
            setActiveWord(letterAt.getHorizontalWord());
        } else if (letterAt.getVerticalWord() != null && letterAt.getVerticalWord().placedOn == null) {
            setActiveWord(letterAt.getVerticalWord());
        } else if (letterAt.getHorizontalWord() != null) {
            setActiveWord(letterAt.getHorizontalWord());
        } else {
            // The vertical word may be null here, in which case the selection is simply cleared.
            setActiveWord(letterAt.getVerticalWord());
        }
        // The pending word is dropped even when the tap only switched orientation or found no
        // crossing slot.
        this.pendingWord = null;
        return true;
    }

    @Override
    public final GameSettings getSettings() {
        return this.info;
    }

    /**
     * Selects the word of the given orientation that crosses most of the given squares.
     */
    public final void chooseBestWord(ArrayList<GridCell> arrayList, Orientation orientation) {
        this.activeWord = null;
        // spareCount on each word serves as a scratch counter: reset to 1 when the word is first
        // seen in this call and raised for each further square it covers.
        ArrayList<GridWord> candidates = new ArrayList<>();
        for (GridCell next : arrayList) {
            if (next.gridType != GridType.LETTER) {
                continue;
            }
            if (next.getHorizontalWord() != null) {
                if (!candidates.contains(next.getHorizontalWord())) {
                    candidates.add(next.getHorizontalWord());
                    next.getHorizontalWord().spareCount = 1;
                } else {
                    next.getHorizontalWord().spareCount++;
                }
            }
            if (next.getVerticalWord() != null) {
                if (!candidates.contains(next.getVerticalWord())) {
                    candidates.add(next.getVerticalWord());
                    next.getVerticalWord().spareCount = 1;
                } else {
                    next.getVerticalWord().spareCount++;
                }
            }
        }
        int maxCrossCount = 0;
        for (GridWord gridWord : candidates) {
            // Strict greater-than keeps the earliest word on a tie; if no word has the given
            // orientation, activeWord stays null.
            if (gridWord.orientation == orientation && gridWord.spareCount > maxCrossCount) {
                this.activeWord = gridWord;
                maxCrossCount = gridWord.spareCount;
            }
        }
        GridWord gridWord2 = this.activeWord;
        if (gridWord2 != null) {
            GridWord gridWord3 = this.pendingWord;
            if (gridWord3 != null) {
                // A pending word is dropped into the chosen slot if it fits, and is cleared either
                // way.
                tryPlaceWord(gridWord3, gridWord2, true);
            }
        }
        this.pendingWord = null;
        updateState();
        this.callbacks.onReset();
    }

    /**
     * A non-null hint word replaces a pending selection; null leaves pendingWord as it is.
     */
    public void setHintWord(GridWord gridWord) {
        if (gridWord != null) {
            this.pendingWord = null;
        }
        this.hintWord = gridWord;
    }

    @Override
    public PuzzleType getStatus() {
        return this.type;
    }

    public void setCursor(int i, int i2) {
        this.cursorX = i;
        this.cursorY = i2;
    }

    @Override
    public int getPaintColor() {
        return this.type == PuzzleType.WORD_PUZZLE ? WordResources.WORD_ICON : NumberResources.NUMBER_ICON;
    }

    public final void setSolvedWord(GridWord gridWord) {
        this.solvedWord = gridWord;
    }

    /**
     * Returns true only when every word is placed somewhere. It then validates each word not yet
     * validated, commits their saves if there were any, and with coins enabled pays getRate per
     * newly validated word. The letters of the placements are not compared here.
     */
    @Override
    public boolean isEligible() {
        if (this.board == null) {
            return false;
        }
        for (GridWord gridWord : this.board.getWords()) {
            if (gridWord.placedAt == null) {
                return false;
            }
        }
        int i = 0;
        for (GridWord gridWord : this.board.getWords()) {
            if (!gridWord.validated) {
                i++;
                gridWord.validated = true;
                gridWord.savePlacement(this.reader, false);
            }
        }
        if (i > 0) {
            this.reader.commit();
        }
        if (this.options.coinsEnabled && i > 0) {
            this.hintHelper.earn(i * getRate(), true, "EARN", null, true, this);
        }
        return true;
    }

    public final void setActiveWord(GridWord gridWord) {
        this.activeWord = gridWord;
        this.pendingWord = null;
        updateState();
    }

    /**
     * Spells the selection with alphabet.letterAt: a pending word from its own letters, an active
     * slot from what is typed in it. Returns null if any cell of the slot is empty or nothing is
     * selected.
     */
    @Override
    public final String getTitle() {
        if (this.pendingWord != null || this.activeWord != null) {
            StringBuffer stringBuffer = new StringBuffer();
            if (this.pendingWord != null) {
                for (int i = 0; i < this.pendingWord.cells.length; i++) {
                    stringBuffer.append(this.alphabet.letterAt(this.pendingWord.cells[i].getLetterIndex()));
                }
            } else {
                for (int i2 = 0; i2 < this.activeWord.cells.length; i2++) {
                    if (this.activeWord.cells[i2].getUserLetterIndex() == -1) {
                        return null;
                    }
                    stringBuffer.append(this.alphabet.letterAt(this.activeWord.cells[i2].getUserLetterIndex()));
                }
            }
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Unselects each cell of the active slot before clearing it; setActiveWord(null) also drops
     * any pending word, but with no active slot the pending word is left as it is.
     */
    public void clearActiveWord() {
        if (this.activeWord == null) {
            return;
        }
        for (int i = 0; i < this.activeWord.cells.length; i++) {
            this.activeWord.cells[i].setSelected(false);
        }
        setActiveWord(null);
    }

    /**
     * Adds the type label, then the seed, answer, variant and column values from info. Number
     * puzzles also get the theme name and level and use NumberResources labels; word puzzles use
     * WordResources labels except for the column label.
     */
    @Override
    protected StringBuilder buildDetails(int i) {
        StringBuilder sbBuildDetails = super.buildDetails(i);
        String strLabelFor = PreferenceDefaults.defaultOrderNoAll.getLabel(this.info.getMistakes());
        ItemProgress.appendStringValue(sbBuildDetails, StringIds.TYPE_LABEL, strLabelFor, true);
        if (this.type == PuzzleType.NUMBER_PUZZLE) {
            ItemProgress.appendValue(sbBuildDetails, NumberResources.SEED_LABEL, this.info.getSeed2(), true);
            ItemProgress.appendValue(sbBuildDetails, NumberResources.ANSWER_LABEL, this.info.getHintLimit(), true);
            ItemProgress.appendValue(sbBuildDetails, NumberResources.VARIANT_LABEL, this.info.getTimeLimit(), true);
            ItemProgress.appendValue(sbBuildDetails, NumberResources.COLS_LABEL, this.info.getMaxCols(), true);
            int themeResource = this.gameSettings.themeToResource(getAnswer());
            ItemProgress.appendStringValue(sbBuildDetails, StringIds.THEME_LABEL, AppHost.instance.getString(themeResource), true);
            ItemProgress.appendValue(sbBuildDetails, NumberResources.LEVEL_LABEL, this.info.getLevel(), true);
        } else {
            ItemProgress.appendValue(sbBuildDetails, WordResources.SEED_LABEL, this.info.getSeed2(), true);
            ItemProgress.appendValue(sbBuildDetails, WordResources.ANSWER_LABEL, this.info.getHintLimit(), true);
            ItemProgress.appendValue(sbBuildDetails, WordResources.VARIANT_LABEL, this.info.getTimeLimit(), true);
            ItemProgress.appendValue(sbBuildDetails, NumberResources.COLS_LABEL, this.info.getMaxCols(), true);
        }
        return sbBuildDetails;
    }

    /**
     * Handles a pick from the word list, which must not be empty; every entry is taken to have the
     * first entry's length. If the selected slot is empty and has that length, the first entry
     * that fits is placed there.
     */
    public final void handleWordSelection(ArrayList<GridWord> arrayList, boolean z) {
        int i = arrayList.get(0).length;
        GridWord gridWord = this.activeWord;
        if (gridWord != null && gridWord.placedOn == null && gridWord.length == i) {
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                if (tryPlaceWord(arrayList.get(i2), this.activeWord, true)) {
                    return;
                }
            }
            GridWord gridWord2 = arrayList.get(0);
            // On the first failure for this slot and first entry, a message names the first
            // unplaced entry, or a general message is shown when z is set, and the pair is
            // remembered; nothing is shown if every entry is placed.
            if (this.lastActiveWord != this.activeWord || this.lastPendingWord != gridWord2) {
                for (GridWord gridWord3 : arrayList) {
                    if (gridWord3.placedAt != null) {
                        continue;
                    }
                    if (z) {
                        ScreenHolder.instance.showMessage(NumberResources.SELECT_WORD_MESSAGE);
                    } else {
                        ScreenHolder.instance.showMessage("'" + gridWord3.getWord(this.gameSettings.isCapitaliseWords()) + "' " + AppHost.instance.getString(NumberResources.NOT_PLACED_SUFFIX));
                    }
                    break;
                }
                this.lastActiveWord = this.activeWord;
                this.lastPendingWord = gridWord2;
                return;
            }
            // Picking the same failed pair again drops the slot and keeps the word as pending, so
            // the next tap chooses where it goes.
            if (this.lastPendingWord == gridWord2) {
                this.activeWord = null;
                this.pendingWord = gridWord2;
                this.lastPendingWord = null;
                this.lastActiveWord = null;
                updateState();
            }
            return;
        }
        // Without a usable active slot, the first entry simply becomes the pending word.
        this.activeWord = null;
        this.pendingWord = arrayList.get(0);
        this.lastPendingWord = null;
        this.lastActiveWord = null;
        updateState();
    }

    /**
     * hintCount follows the parent's body, and readBody reads it back in the same order.
     */
    @Override
    public void writeBody(ByteStream byteStream) {
        super.writeBody(byteStream);
        byteStream.writeInt(this.hintCount);
    }

    public void clearSelection() {
        setActiveWord(null);
    }

    /**
     * After the parent's step, each slot holding a word other than its own is selected and reset.
     * Then each word is placed on its own slot: tryPlaceWord refuses words already placed or slots
     * already filled, and false skips the progress check for each word.
     */
    @Override
    public void fillSolution() {
        super.fillSolution();
        for (GridWord gridWord : this.board.getWords()) {
            GridWord placedOn = gridWord.placedOn;
            if (placedOn != null && placedOn != gridWord) {
                setActiveWord(gridWord);
                onReset();
            }
        }
        for (GridWord gridWord2 : this.board.getWords()) {
            tryPlaceWord(gridWord2, gridWord2, false);
        }
    }

    @Override
    public boolean readBody(ByteStream byteStream) {
        // If the parent's read fails, hintCount is left unchanged and false is returned.
        if (!super.readBody(byteStream)) {
            return false;
        }
        this.hintCount = byteStream.readInt();
        return true;
    }

    @Override
    public GridWord getCurrentCell() {
        return this.activeWord;
    }

    /**
     * Number puzzles read their theme string after the parent's summary, so getAnswer has it
     * before any board exists.
     */
    @Override
    public void readSummary(ByteStream byteStream) {
        super.readSummary(byteStream);
        if (this.type == PuzzleType.NUMBER_PUZZLE) {
            this.savedAnswer = byteStream.readString();
        }
    }

    /**
     * Ease amount used by onValidated and, multiplied by the count, by onHintShown.
     */
    @Override
    public int getCellCount() {
        return scaleGain(20);
    }

    /**
     * The word in play: the pending source, or the word placed in the active slot, which may be
     * null.
     */
    @Override
    public GridWord getActiveCell() {
        GridWord gridWord = this.pendingWord;
        if (gridWord != null) {
            return gridWord;
        }
        GridWord gridWord2 = this.activeWord;
        if (gridWord2 != null) {
            return gridWord2.placedOn;
        }
        return null;
    }

    /**
     * Revealing succeeds when autoFill(false) reports a non-zero count of placed words.
     */
    @Override
    public boolean canRevealHint() {
        return autoFill(false);
    }

    /**
     * True while some placed word is waiting to be checked, being neither validated nor marked
     * wrong.
     */
    @Override
    public boolean isBlocked() {
        PuzzleGrid puzzleGrid = this.board;
        if (puzzleGrid == null || puzzleGrid.getWords() == null) {
            return false;
        }
        for (GridWord gridWord : this.board.getWords()) {
            if (gridWord.placedAt != null && !gridWord.validated && !gridWord.markedAsWrong) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when the selection is unplaced or its placed letters differ, and 0 when it sits on
     * its own slot, all its letters match, or nothing is selected. For the active slot the
     * comparison is with the word placed on it; for a pending word, with the slot it was placed
     * in.
     */
    @Override
    public int countRemaining() {
        GridWord gridWord = this.activeWord;
        if (gridWord != null) {
            if (gridWord.placedOn == null) {
                return 1;
            }
            if (gridWord.placedOn == gridWord) {
                return 0;
            }
            int i = 0;
            while (i < this.activeWord.placedOn.cells.length) {
                if (this.activeWord.cells[i].getLetterIndex() != this.activeWord.placedOn.cells[i].getLetterIndex()) {
                    return 1;
                }
                i++;
            }
            return 0;
        }
        GridWord gridWord2 = this.pendingWord;
        if (gridWord2 != null) {
            if (gridWord2.placedAt == null) {
                return 1;
            }
            if (gridWord2.placedAt == gridWord2) {
                return 0;
            }
            int i2 = 0;
            while (i2 < this.pendingWord.placedAt.cells.length) {
                if (this.pendingWord.cells[i2].getLetterIndex() != this.pendingWord.placedAt.cells[i2].getLetterIndex()) {
                    return 1;
                }
                i2++;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Turning the mode on drops the selection first; in both cases updateState runs after the
     * parent.
     */
    @Override
    public void setMode(boolean on) {
        if (on) {
            setActiveWord(null);
        }
        super.setMode(on);
        updateState();
    }

    /** Done once every word is placed and solved. */
    @Override
    public boolean isDone() {
        // Without a board nothing counts as done, while an empty word list counts as done.
        if (this.board == null) {
            return false;
        }
        for (GridWord gridWord : this.board.getWords()) {
            if (!gridWord.validated) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCellValue(GridWord gridWord) {
        return 0;
    }

    /**
     * The tier index comes from the level: 0 stays 0, levels 1 and 2 share tier 1, and higher
     * levels use level - 1, so level 5 uses tier 4. The tier's score then goes through
     * scaleByFactor and is truncated.
     */
    @Override
    public int getRate() {
        int i = this.level;
        return (int) scaleByFactor(1, TierManager.scoreForTier(i == 0 ? 0 : i < 3 ? 1 : i - 1));
    }

    @Override
    public void setFinished(boolean z) {
    }

    /**
     * Installs a grid: applyRecord receives its word count, a puzzle not yet started runs
     * updateProgress to take up any matches, a started one rebuilds its saved links, and the grid
     * state is saved last.
     */
    @Override
    public void setBoardState(PuzzleGrid puzzleGrid) {
        this.board = puzzleGrid;
        applyRecord(puzzleGrid, puzzleGrid.getWords().size());
        if (!this.info.isStarted()) {
            updateProgress();
        } else {
            restoreWords();
        }
        puzzleGrid.saveGameState();
    }
}
