/*
 * Runs a crossword session on top of AbstractPuzzleGame. It tracks the selected word and cursor
 * cell, turns taps and key presses into letter entries, and saves each changed cell through
 * CrosswordSettings and the default preferences. The check, reveal and reset paths mark cells as
 * given or wrong, close any word whose cells are all given, and pay a coin rate per closed word
 * through hintHelper. Costs come from the level, getScore and roundInterval. After letters change,
 * updateCompletion must run so the words' done flags, allFilled and the correct count are current
 * before isDone, isEligible or the view reads them. Most actions end with the listener's
 * onPuzzleLoaded and refresh calls.
 */
package app.crossword;

import app.advert.AppHost;
import app.advert.StringIds;
import app.bonus.Bonus;
import app.book.EventListener;
import app.book.GenreCatalog;
import app.book.ItemProgress;
import app.book.TierManager;
import app.settings.Settings;
import app.crosswordres.CrosswordStrings;
import app.puzzle.res.PuzzleStrings;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.Category;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.Side;
import app.crossword.grid.WordValidity;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.registry.AppFlags;
import app.screen.ScreenHolder;
import app.puzzle.ui.PuzzleListener2;
import app.settings.PreferenceDefaults;
import app.settings.PrefsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * currentWord and currentCell form the selection and are changed together by selectWord,
 * onTouchCell, clearSelection and markComplete. The key-driven actions return early unless both
 * are set, but onBoardChecked, getSolveCost, getExtraCount and isCrossingComplete expect
 * currentWord to be set already.
 */
public class CrosswordGame extends AbstractPuzzleGame {
    /**
     * Indexed by level in getBaseReward, so the level must stay within 0 to 9.
     */
    public static final int[] LEVEL_POINTS = new int[] {100, 200, 350, 600, 900, 1400, 2300, 3200, 4400, 6600};
    private GridWord currentWord;
    private GridCell currentCell;
    /**
     * Only setNeedsRefresh ever clears this; every selection or letter change sets it to true
     * together with focusMode.
     */
    private boolean needsRefresh;
    private int focusMode;
    /**
     * True after selectWord and false after a tap picks a new cell. onTouchCell swaps direction on
     * a repeated tap of the same cell only while this is false, so the first tap after choosing a
     * word keeps that word.
     */
    private boolean wordPicked;
    /**
     * This and hasWrong are computed only by refreshStatus and keep their old values until it runs
     * again, so isBlocked and getHasWrong can lag behind the board.
     */
    private boolean hasFillable;
    private boolean hasWrong;
    /**
     * Recomputed by updateCompletion on every call: true when every word has a letter in each
     * cell. isDone and isEligible both return false while it is false.
     */
    private boolean allFilled;
    /**
     * Holds each cell's entered letter; every path that changes a letter calls save, remove or
     * commit on it for that cell.
     */
    private CrosswordSettings store2;
    private CrosswordPuzzle spec;
    private CrosswordListener listener;

    /**
     * Protects letters shared with a crossing word: for a horizontal current word it asks whether
     * the cell's vertical word is fully filled, and the reverse for a vertical one. onReset and
     * hasCorrectableCells use it to leave such cells untouched.
     */
    private boolean isCrossingComplete(GridCell cell){
        if (currentWord.orientation == Orientation.HORIZONTAL && cell.getVerticalWord() != null && isWordFilled(cell.getVerticalWord())) return true;
        if (currentWord.orientation == Orientation.VERTICAL && cell.getHorizontalWord() != null && isWordFilled(cell.getHorizontalWord())) return true;
        return false;
    }

    /**
     * Despite the name, it returns the names of the answered genres joined by commas as soon as
     * any genre from 1 to 22 is unanswered, and the all-genres string only when all 22 are
     * answered.
     */
    private String describeUnsolved() {
        boolean[] answered = this.spec.getAnswered();
        int start = 1;

        // The outer loop only finds the first unanswered index and then returns. The inner loop
        // always starts at 1 and lists every answered index up to 22, so the array needs at least
        // 23 slots, and slot 0 is never read.
        for(int i = 1; i <= 22; ++i) {
            if (!answered[i]) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;

                int genre;
                // Example: with only indexes 3 and 7 answered, the result is the name of genre 3,
                // a comma and space, then the name of genre 7.
                for(genre = start; genre <= 22; ++genre) {
                    if (answered[genre]) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(", ");
                        }

                        sb.append(GenreCatalog.getGenreName(genre));
                    }
                }

                return sb.toString();
            }
        }

        return AppHost.instance.getString(StringIds.allGenres);
    }

    /**
     * A user letter index of -1 marks an empty cell; a word with no cells counts as filled.
     */
    private boolean isWordFilled(GridWord word) {
        for(int i = 0; i < word.cells.length; ++i) {
            if (word.cells[i].getUserLetterIndex() == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks the word that runs through the cursor cell in currentWord's direction. That word is
     * taken from the cell, so it can differ from currentWord when the cell lies in another word.
     * With skipFilled false it steps one cell ahead; with true it scans forward for the first
     * empty cell. At the last cell of a word the loop never runs and the cursor stays put.
     */
    private void moveToNextCell(boolean skipFilled) {
        GridWord word;
        if (this.currentWord.orientation == Orientation.HORIZONTAL) {
            word = this.currentCell.getHorizontalWord();
        } else {
            word = this.currentCell.getVerticalWord();
        }

        int nextIndex;
        int wordStart;
        if (this.currentWord.orientation == Orientation.HORIZONTAL) {
            nextIndex = this.currentCell.column;
            wordStart = word.startX;
        } else {
            nextIndex = this.currentCell.row;
            wordStart = word.startY;
        }

        // Position just after the cursor inside the word. Example: a horizontal word starting at
        // column 2 with the cursor in column 4 gives 4 - 2 + 1 = 3, its fourth cell.
        int relativeIndex = nextIndex - wordStart + 1;
        GridCell originalCell = this.currentCell;
        GridCell firstCell = null;
        GridCell firstEmptyCell = null;

        // Each step moves currentCell itself. Any exit path that leaves it on a filled cell is
        // corrected below.
        for(GridCell[] cells = word.cells; relativeIndex < cells.length; ++relativeIndex) {
            this.currentCell = cells[relativeIndex];
            if (firstCell == null) {
                firstCell = this.currentCell;
            }

            if (!skipFilled || this.currentCell.getUserLetterIndex() == -1) {
                break;
            }

            // Only filled cells reach this point, so the fallback recorded here is the first
            // filled cell that is not revealed, not an empty one.
            if (firstEmptyCell == null && !this.currentCell.isRevealed()) {
                firstEmptyCell = this.currentCell;
            }
        }

        // no empty cell ahead: use the first non-revealed one, or stay where we were
        if (this.currentCell.getUserLetterIndex() != -1) {
            if (firstEmptyCell != null) {
                this.currentCell = firstEmptyCell;
            } else {
                this.currentCell = originalCell;
            }
        }

    }

    /**
     * Writes the word's given and wrong state into the default preferences, passing the checking
     * flag through. A null word, such as a missing crossing, is ignored.
     */
    private void updateWordView(GridWord word, boolean isChecking) {
        if (word != null) {
            word.saveGivenAndWrong(PrefsManager.getInstance().getDefaultPrefs(), isChecking);
        }

    }

    /**
     * Returns true only when it turns an unvalidated word into a solved one because every cell is
     * given. Callers pay the rate only on true, so a word is paid once. A null or already
     * validated word returns false without saving, and an incomplete word is saved and returns
     * false.
     */
    private boolean tryCompleteWord(GridWord word, boolean isChecking) {
        if (word != null && !word.validated) {
            GridCell[] allCells = word.cells;

            for(int i = 0; i < allCells.length; ++i) {
                GridCell cell = allCells[i];
                if (!cell.isGivenToUser()) {
                    this.updateWordView(word, isChecking);
                    return false;
                }
            }

            this.markWordSolved(word, isChecking);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the wrong mark only when the value differs. Both crossing words are saved then, and
     * an unchanged cell causes no preference writes.
     */
    private void setCellFlag(GridCell cell, boolean value) {
        if (cell.isChecked() != value) {
            cell.setChecked(value);
            this.updateWordView(cell.getHorizontalWord(), true);
            this.updateWordView(cell.getVerticalWord(), true);
        }

    }

    /**
     * With flat rate on, the bonus is points times the rate, tier-scaled only for levels 0 and 1.
     * Otherwise a multiplier comes from the bonus card's tier, or from the seed when there is no
     * card, and the rounded product is always tier-scaled.
     */
    @Override
    public int getBonus() {
        if (Settings.getAppSettings().isFlatRate()) {
            int bonus = this.getPoints() * this.getRate();
            return this.level < 2 ? TierManager.scaleByTier(bonus, 102) : bonus;
        } else {
            Bonus pass = this.getCard();
            float multiplier;
            if (pass != null) {
                switch(pass.getTier()) {
                case 0:
                    multiplier = 0.5F;
                    break;
                case 1:
                    multiplier = 1.0F;
                    break;
                case 2:
                    multiplier = 1.5F;
                    break;
                default:
                    multiplier = 0.5F;
                }
            } else {
                // Seeds 1 to 6 map to rising multipliers; any other seed falls back to 0.5.
                // Example: 400 points at seed 3 gives round(400 * 1.2) = 480 before scaleByTier.
                switch(this.spec.getSeed()) {
                case 1:
                    multiplier = 0.75F;
                    break;
                case 2:
                    multiplier = 1.0F;
                    break;
                case 3:
                    multiplier = 1.2F;
                    break;
                case 4:
                    multiplier = 1.35F;
                    break;
                case 5:
                    multiplier = 1.5F;
                    break;
                case 6:
                    multiplier = 1.75F;
                    break;
                default:
                    multiplier = 0.5F;
                }
            }

            return TierManager.scaleByTier(Math.round((float)this.getPoints() * multiplier), 102);
        }
    }

    /**
     * Applies a whole-word check to currentWord. A solved word with coins enabled earns one rate
     * unless it was already validated. Wrong cells are marked one by one against the coin budget
     * from getRemainingCount. When the word is solved or the budget is non-negative, the matching
     * cells become given and their vertical crossing words may close for more coins.
     */
    @Override
    public void onBoardChecked(boolean solved) {
        int points = 0;
        if (this.options.coinsEnabled && !this.currentWord.validated && solved) {
            points = this.getRate();
        }

        // Set before the cell loop, so a solved word is validated whatever happens to its cells
        // below.
        this.currentWord.validated = solved;
        boolean full = true;
        int remaining = this.getRemainingCount();
        // full turns false only for an unsolved check with a negative budget. With coins off the
        // budget is Integer.MAX_VALUE, so matching cells are always given.
        if (!solved && remaining < 0) {
            full = false;
        }

        GridCell[] cells = this.currentWord.cells;

        for(int i = 0; i < cells.length; ++i) {
            GridCell cell = cells[i];
            // The crossing word taken here is always the cell's vertical word, whatever the
            // orientation of the current word.
            GridWord perpendicular = cell.getVerticalWord();
            if (cell.getLetterIndex() != cell.getUserLetterIndex()) {
                cell.setChecked(true);
                --remaining;
                this.updateWordView(perpendicular, true);
                // Each wrong cell uses one unit of budget. Example: balance 6 and getMaxHints 2
                // give a budget of 3, so marking stops after the third wrong cell, and cells after
                // it are left unchecked.
                if (remaining <= 0) {
                    break;
                }
            } else if (full) {
                cell.setGivenToUser(true);
                if (this.tryCompleteWord(perpendicular, true) && this.options.coinsEnabled) {
                    points += this.getRate();
                }
            }
        }

        if (points > 0) {
            this.hintHelper.earn(points, true, "EARN", null, true, this);
        }

        this.updateWordView(this.currentWord, true);
        this.listener.refresh();
    }

    /**
     * After the base class marks wrong cells, refreshStatus recomputes the flags so that isBlocked
     * sees the new marks. The wrong-letter message is shown only when no popup is already open.
     */
    @Override
    public int showWrongCells() {
        int wrongCount = super.showWrongCells();
        if (this.options.coinsEnabled && wrongCount > 0) {
            this.refreshStatus();
            if (this.isBlocked() && ScreenHolder.instance.getPopup() == null) {
                ScreenHolder.instance.showMessage(this.getWrongMessage());
            }
        }

        return wrongCount;
    }

    /**
     * Adds the pack event and, for games without a bonus card, the language event. The genre label
     * comes from the card type name for the US category and otherwise from the default order at
     * seed + 1.
     */
    @Override
    public void fillDetails(EventListener stats) {
        super.fillDetails(stats);
        int levelNum = this.spec.getSeed();
        String genre;
        if (this.spec.getLanguage() == Category.US) {
            genre = this.getCardTypeName();
            stats.onEventData(StringIds.packEvent, genre, levelNum);
        } else {
            genre = PreferenceDefaults.defaultOrder.getLabel(this.spec.getSeed() + 1);
            stats.onEventData(StringIds.packEvent, genre, levelNum);
        }

        if (!this.hasCard()) {
            int puzzleType = this.options.typeId;
            // Type ids 29 and 33 skip the language event, matching the same exclusion in
            // buildDetails.
            if (puzzleType != 29 && puzzleType != 33) {
                Category language = this.spec.getLanguage();
                genre = AppHost.instance.getString(Category.getNameId(language));
                stats.onEvent(PuzzleStrings.languageLabel, genre);
            }
        }
    }

    /**
     * Checks every entered, not-yet-judged cell on the board: a matching cell becomes given, and a
     * mismatch is marked wrong and counted. Each word touched is then tried for completion. When
     * coins earned this way exactly exhaust the budget, they become a new budget and the scan
     * repeats. The check changes cells and may pay coins, so isEligible calling this has the same
     * effects.
     */
    @Override
    public int countWrongCells(boolean isNewlySolved, boolean revealHidden) {
        int remaining;
        // revealHidden removes the budget. Otherwise it is the coin budget from getRemainingCount,
        // but never below 1, so at least one cell is always judged.
        if (revealHidden) {
            remaining = Integer.MAX_VALUE;
        } else {
            remaining = this.getRemainingCount() > 1 ? this.getRemainingCount() : 1;
        }

        HashSet solvedWords = new HashSet();
        int wrongCount = 0;

        // coins earned by completing words pay for checking further cells
        while(true) {
            Iterator wordIterator = this.board.getWords().iterator();

            while(wordIterator.hasNext()) {
                GridWord word = (GridWord)wordIterator.next();
                GridCell[] cells = word.cells;

                for(int i = 0; i < cells.length; ++i) {
                    GridCell cell = cells[i];
                    // Only cells holding a letter that are neither given nor already marked wrong
                    // are judged. Each judged cell enters both of its crossing words into the set,
                    // so each word is tried once per pass.
                    if (cell.getUserLetterIndex() != -1 && !cell.isGivenToUser() && !cell.isChecked()) {
                        if (cell.getUserLetterIndex() == cell.getLetterIndex()) {
                            cell.setGivenToUser(true);
                        } else {
                            cell.setChecked(true);
                            ++wrongCount;
                            --remaining;
                        }

                        if (cell.getHorizontalWord() != null) {
                            solvedWords.add(cell.getHorizontalWord());
                        }

                        if (cell.getVerticalWord() != null) {
                            solvedWords.add(cell.getVerticalWord());
                        }
                    } else if (isNewlySolved && cell.isChecked()) {
                        ++wrongCount;
                    }

                    if (remaining == 0) {
                        break;
                    }
                }

                if (remaining == 0) {
                    break;
                }
            }

            // No cell was judged in this pass, so nothing can have closed and the loop ends.
            if (solvedWords.size() <= 0) {
                break;
            }

            int points = this.getRate();
            int earned = 0;
            Iterator solvedIterator = solvedWords.iterator();

            while(solvedIterator.hasNext()) {
                GridWord word = (GridWord)solvedIterator.next();
                if (this.tryCompleteWord(word, false) && this.options.coinsEnabled) {
                    earned += points;
                }
            }

            // Words are tried with isChecking false, and each one that closes adds one rate when
            // coins are on.
            if (earned <= 0) {
                break;
            }

            this.hintHelper.earn(earned, true, "EARN", null, true, this);
            // A budget that is not used up means every judgeable cell was already seen, so another
            // pass would find nothing new.
            if (remaining != 0) {
                break;
            }

            solvedWords.clear();
            // The coins just earned become the next budget. Example: a budget of 2 used up by two
            // cells that close one word at rate 3 allows up to 3 more cells in the next pass.
            remaining = earned;
        }

        // The word saves inside the loop use isChecking false, and this single commit writes them
        // out together.
        PrefsManager.getInstance().getDefaultPrefs().commit();
        this.listener.refresh();
        return wrongCount;
    }

    /**
     * Shows the wrong-letter message only when the current word still has entered cells that are
     * neither given nor marked wrong, and no popup is open.
     */
    @Override
    public int validateBoard() {
        int wrongCount = super.validateBoard();
        if (this.options.coinsEnabled && wrongCount > 0 && this.hasUncheckedCells() && ScreenHolder.instance.getPopup() == null) {
            ScreenHolder.instance.showMessage(this.getWrongMessage());
        }

        return wrongCount;
    }

    /**
     * Does nothing once the puzzle is done or without a selected cell and word. Both crossing
     * words get their validity reset even when the cell is locked. The cursor still moves and the
     * listener is still notified in that case.
     */
    public void enterLetter(char letter, boolean moveNext) {
        if (!this.isDone() && this.currentCell != null && this.currentWord != null) {
            this.markSeen();
            if (this.currentCell.getHorizontalWord() != null) {
                this.currentCell.getHorizontalWord().validity = WordValidity.VALID;
            }

            if (this.currentCell.getVerticalWord() != null) {
                this.currentCell.getVerticalWord().validity = WordValidity.VALID;
            }

            boolean crossingsSolved = this.currentCell.isGivenToUser();
            // A cell is locked when it is given or when either crossing word is validated; locked
            // cells keep their letter.
            if ((this.currentCell.getHorizontalWord() == null || !this.currentCell.getHorizontalWord().validated) && (this.currentCell.getVerticalWord() == null || !this.currentCell.getVerticalWord().validated) && !crossingsSolved) {
                // The key is normalised through the board's alphabet, but its index is looked up
                // in this game's alphabet. The raw key is still stored as the shown letter.
                char newChar = this.board.getAlphabet().normalize(letter);
                int newIndex = this.alphabet.indexOf(newChar);
                // Typing the letter already present changes nothing and keeps any wrong mark. A
                // new letter clears the mark.
                if (newIndex != this.currentCell.getUserLetterIndex()) {
                    this.currentCell.setUserLetterIndex(newIndex, letter);
                    this.setCellFlag(this.currentCell, false);
                }
            }

            // Saves even when nothing changed, so the stored state always matches the cell after a
            // key press.
            this.store2.saveUserLetterIndex(this.currentCell);
            // moveNext decides whether filled cells ahead are skipped; see moveToNextCell.
            this.moveToNextCell(moveNext);
            this.updateCompletion();
            this.needsRefresh = true;
            this.focusMode = 1;
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.listener.refresh();
        }
    }

    /**
     * Sets hasFillable when any cell holds a letter that is neither revealed nor marked wrong, and
     * hasWrong when any cell is marked wrong. It returns as soon as both are known, so each flag
     * is false only after a full scan.
     */
    public void refreshStatus() {
        this.hasWrong = false;
        this.hasFillable = false;

        for(int col = 0; col < this.board.getWidth(); ++col) {
            for(int row = 0; row < this.board.getHeight(); ++row) {
                GridCell cell = this.board.getColumns()[row].cells[col];
                if (cell.getUserLetterIndex() != -1 && !cell.isRevealed() && !cell.isChecked()) {
                    this.hasFillable = true;
                    if (this.hasWrong) {
                        return;
                    }
                }

                if (cell.isChecked()) {
                    this.hasWrong = true;
                    if (this.hasFillable) {
                        return;
                    }
                }
            }
        }

    }

    /**
     * The listener gets null for both word and cell, so the view can drop its highlight.
     */
    public final void clearSelection() {
        this.currentWord = null;
        this.currentCell = null;
        this.listener.onPuzzleLoaded(this.spec, null, null);
        this.listener.refresh();
    }

    /**
     * Clears the cursor cell unless it is locked by being given or by a validated crossing word.
     * The cursor then steps back within currentWord, except when a letter was just removed from
     * the word's last cell.
     */
    public void eraseLetter() {
        if (!this.isDone() && this.currentCell != null && this.currentWord != null) {
            // Validation of either crossing word locks the cell even when the cell itself is not
            // given.
            boolean isSolved = this.currentCell.isGivenToUser();
            if (this.currentCell.getHorizontalWord() != null && this.currentCell.getHorizontalWord().validated) {
                isSolved = true;
            } else if (this.currentCell.getVerticalWord() != null && this.currentCell.getVerticalWord().validated) {
                isSolved = true;
            }

            // True only when this call actually removed a letter. An already empty or locked cell
            // makes the cursor step back at once.
            boolean wasFilled = !isSolved && this.currentCell.getUserLetterIndex() != -1;
            if (!isSolved) {
                // Removing the stored entry, rather than saving an empty letter, drops the cell
                // from the letter store.
                this.currentCell.setUserLetterIndex(-1, ' ');
                this.store2.removeUserLetterIndex(this.currentCell);
                if (this.currentCell.isChecked()) {
                    this.setCellFlag(this.currentCell, false);
                }
            }

            if (this.currentCell.getHorizontalWord() != null) {
                this.currentCell.getHorizontalWord().validity = WordValidity.VALID;
            }

            if (this.currentCell.getVerticalWord() != null) {
                this.currentCell.getVerticalWord().validity = WordValidity.VALID;
            }

            // step back unless a letter was just erased from the last cell
            if (!wasFilled || this.currentCell != this.currentWord.cells[this.currentWord.cells.length - 1]) {
                int index;
                if (this.currentWord.orientation == Orientation.HORIZONTAL) {
                    // Position of the cursor inside currentWord, which assumes the cursor lies in
                    // that word. Example: a word of five cells starting at column 3 with the
                    // cursor in column 7 gives index 4, its last cell. Erasing a letter there
                    // keeps the cursor; a second press finds it empty and moves to index 3.
                    index = this.currentCell.column - this.currentWord.startX;
                } else {
                    index = this.currentCell.row - this.currentWord.startY;
                }

                // At index 0 there is no cell before the first one, so the cursor stays.
                if (index != 0) {
                    this.currentCell = this.currentWord.cells[index - 1];
                }

                if (this.currentWord.orientation == Orientation.VERTICAL) {
                    this.needsRefresh = true;
                    this.focusMode = 1;
                }
            }

            this.updateCompletion();
            this.listener.refresh();
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.listener.refresh();
        }
    }

    @Override
    public int getTitleId() {
        return CrosswordStrings.title;
    }

    /**
     * Level 0 always charges 2 per letter; higher levels take the score for key 3.
     */
    public int getLetterPenalty() {
        return this.level == 0 ? 2 : this.getScore(3);
    }

    @Override
    public int getTotalTitleId() {
        return CrosswordStrings.totalTitle;
    }

    /**
     * Applies the base reward as ease and charges the cost of the revealed letters. Example: at
     * level 0, four letters cost roundInterval(4 * 2).
     */
    @Override
    public void onWordRevealed(int count) {
        this.applyEase(this.getBaseReward(), false);
        this.showHint(this.getCostForLetters(count), "reveal_word");
    }

    public int getRevealWordCost() {
        return this.roundInterval(this.getScore(6));
    }

    /**
     * Ease and hint cost both scale with the number of failed words; zero failures leaves
     * everything untouched. onHintShown applies the same amounts.
     */
    @Override
    public void onValidated(int wordCount) {
        if (wordCount > 0) {
            this.applyEase(this.getCellCount() * wordCount, false);
            this.showHint(wordCount * this.getMaxHints(), "validate_fail");
        }

    }

    public int getCostForLetters(int count) {
        return this.roundInterval(count * this.getLetterPenalty());
    }

    @Override
    public void onHintShown(int wordCount) {
        if (wordCount > 0) {
            this.applyEase(this.getCellCount() * wordCount, false);
            this.showHint(this.getMaxHints() * wordCount, "validate_fail");
        }

    }

    /**
     * Charges only the current word's cells that are not yet given. A single word under ten such
     * cells pays half the letter penalty per cell; longer or multi-part words pay three quarters.
     * Example: 5 cells at penalty 3 gives 5 * 3 * 3 / 4 = 11, since integer division follows the
     * multiplications, and roundInterval is applied last.
     */
    public int getSolveCost() {
        int remaining = this.currentWord.countUngivenCells();
        int score;
        if (remaining < 10 && this.currentWord.wordLengths == null) {
            score = remaining * this.getLetterPenalty() / 2;
        } else {
            score = remaining * this.getLetterPenalty() * 3 / 4;
        }

        return this.roundInterval(score);
    }

    public int getCheckCost() {
        return this.roundInterval(this.getScore(3));
    }

    /**
     * Clears every cell marked wrong, saving it as empty and dropping its mark. The crossing
     * words' checked flag is used as a marker so each affected word is saved once, however many of
     * its cells were wrong, and the preferences are committed only when something changed.
     */
    @Override
    public void onFinish() {
        if (this.board != null) {
            boolean isPrefChanged = false;

            int col;
            int row;
            for(col = 0; col < this.board.getWidth(); ++col) {
                for(row = 0; row < this.board.getHeight(); ++row) {
                    GridCell currCell = this.board.getColumns()[row].cells[col];
                    if (currCell.isChecked()) {
                        currCell.setUserLetterIndex(-1, ' ');
                        this.store2.saveUserLetterIndex(currCell);
                        currCell.setChecked(false);
                        if (currCell.getHorizontalWord() != null) {
                            currCell.getHorizontalWord().checked = true;
                        }

                        if (currCell.getVerticalWord() != null) {
                            currCell.getVerticalWord().checked = true;
                        }
                    }
                }
            }

            Iterator wordIterator = this.board.getWords().iterator();

            // The loop resets the marker it set above, so checked is false on every word
            // afterwards.
            while(wordIterator.hasNext()) {
                GridWord word = (GridWord)wordIterator.next();
                if (word.checked) {
                    word.checked = false;
                    isPrefChanged = true;
                    this.updateWordView(word, false);
                }
            }

            if (isPrefChanged) {
                PrefsManager.getInstance().getDefaultPrefs().commit();
            }

            this.updateCompletion();
            this.listener.refresh();
            this.listener.refresh();
        }
    }

    /**
     * Builds a pattern of the entered letters with "?" for empty cells and "-" between the parts
     * of a multi-part word. Parts are used only when wordIndexInMultiWord is -1. Example: part
     * lengths {3, 2} with entries A, empty, C, D, empty give "A?C-D?".
     */
    public final String getWordPattern(GridWord finalWord) {
        StringBuffer finalPattern = new StringBuffer();
        int[] currentSpaces = null;
        if (finalWord.wordIndexInMultiWord == -1) {
            currentSpaces = finalWord.wordLengths;
        }

        int currentChar = finalWord.cells.length;
        int currentSpacePosition = 0;
        int originalLength = 0;

        for(int currentPosition = 0; currentPosition < currentChar; ++currentPosition) {
            // A dash goes in when the position reaches the end of the current part. The index into
            // the lengths stays inside the array when the lengths add up to at least the cell
            // count.
            if (currentSpaces != null && currentPosition == currentSpaces[currentSpacePosition] + originalLength) {
                originalLength += currentSpaces[currentSpacePosition];
                ++currentSpacePosition;
                finalPattern.append("-");
            }

            GridCell cell = finalWord.cells[currentPosition];
            // Entered letters pass through the language spec's display form, so the pattern shows
            // letters as the language writes them.
            if (cell.getUserLetterIndex() != -1) {
                finalPattern.append(LanguageManager.getInstance().findSpec(this.spec.getLabel()).toDisplayString(cell.getUserLetterAsString()));
            } else {
                finalPattern.append("?");
            }
        }

        return finalPattern.toString();
    }

    /**
     * Empties every cell of the unvalidated current word that is neither given nor shared with a
     * fully filled crossing word, and clears its wrong mark. hasCorrectableCells reports whether
     * this would clear anything.
     */
    @Override
    public void onReset() {
        if (!this.isDone() && this.currentWord != null && !this.currentWord.validated) {
            for(int i = 0; i < this.currentWord.cells.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                if (!cell.isGivenToUser() && !this.isCrossingComplete(cell)) {
                    cell.setUserLetterIndex(-1, ' ');
                    this.setCellFlag(cell, false);
                    this.store2.saveUserLetterIndex(cell);
                    this.currentWord.validity = WordValidity.VALID;
                    this.listener.refresh();
                }
            }

            this.updateCompletion();
            // Reselecting puts the cursor on the first empty cell and switches focusMode to the
            // whole word.
            this.selectWord(this.currentWord);
            this.needsRefresh = true;
        }

    }

    public final int getFocusMode() {
        return focusMode;
    }

    public final GridWord getCurrentWord() {
        return currentWord;
    }

    public final GridCell getCurrentCell2() {
        return currentCell;
    }

    /**
     * The level's points are split evenly across the words, rounded, multiplied by 40/10 and
     * halved without full rewards. Example: level 2 with 14 words gives 350 / 14 = 25, then 100,
     * then 50 when halved.
     */
    public int getBaseReward() {
        double base = (double)LEVEL_POINTS[this.level] / (double)this.board.getWords().size();
        int reward = (int)Math.round(base) * 40 / 10;
        if (!Settings.fullRewards) {
            reward /= 2;
        }

        return reward;
    }

    public int getTierScale() {
        return Settings.fullRewards ? 5 : 2;
    }

    /**
     * Starts at 1 and, when times are scaled and the level is above 0, uses scaleEasy of the level
     * times 1.5, rounded up. Example: level 3 gives scaleEasy(5).
     */
    @Override
    public int getMaxHints() {
        int max = 1;
        if (this.options.scaleTimes && this.level != 0) {
            max = TierManager.scaleEasy((int)Math.ceil((double)this.level * 1.5));
        }

        // Halving can reach zero, so the result is raised back to 1. getRemainingCount divides by
        // this value.
        if (!Settings.fullRewards) {
            max /= 2;
            if (max == 0) {
                max = 1;
            }
        }

        return max;
    }

    public boolean getHasWrong() {
        return this.hasWrong;
    }

    /**
     * Prices revealing the rest of the current word at the per-letter cost; currentWord must be
     * set.
     */
    @Override
    public int getExtraCount() {
        return this.getCostForLetters(this.currentWord.countUngivenCells());
    }

    /**
     * True when the unvalidated current word has a letter in every cell and none is marked wrong.
     * The entries are not compared with the answer here.
     */
    public boolean isWordCorrect() {
        if (this.currentWord != null && !this.currentWord.validated) {
            for(int i = 0; i < this.currentWord.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                if (cell.getUserLetterIndex() == -1) {
                    return false;
                }

                if (cell.isChecked()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the unvalidated current word still has an entered cell that is neither marked
     * wrong nor given, meaning a check would have something to judge.
     */
    public boolean hasUncheckedCells() {
        if (this.currentWord != null && !this.currentWord.validated) {
            for(int i = 0; i < this.currentWord.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                if (cell.getUserLetterIndex() != -1 && !cell.isChecked() && !cell.isGivenToUser()) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getMinHints() {
        return this.getRevealWordCost();
    }

    /**
     * Needs the unvalidated current word to have no cell marked wrong and at least one empty cell.
     * A wrong mark anywhere in the word blocks the hint even when empty cells remain.
     */
    public boolean canHintEmpty() {
        if (this.currentWord != null && !this.currentWord.validated) {
            for(int i = 0; i < this.currentWord.length; ++i) {
                if (this.currentWord.cells[i].isChecked()) {
                    return false;
                }
            }

            for(int i = 0; i < this.currentWord.length; ++i) {
                if (this.currentWord.cells[i].getUserLetterIndex() == -1) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getHintLimit() {
        return 0;
    }

    public final boolean getNeedsRefresh() {
        return needsRefresh;
    }

    @Override
    public final GameSettings getSettings() {
        return this.spec;
    }

    public boolean isCellEmpty() {
        return this.currentCell != null && this.currentCell.getUserLetterIndex() == -1;
    }

    /**
     * An empty cell is not editable; the cell must hold a letter that is neither revealed nor
     * marked wrong.
     */
    public boolean isCellEditable() {
        return this.currentCell != null && this.currentCell.getUserLetterIndex() != -1 && !this.currentCell.isRevealed() && !this.currentCell.isChecked();
    }

    @Override
    public PuzzleType getStatus() {
        return PuzzleType.CROSSWORD;
    }

    public boolean isCellWrong() {
        return this.currentCell != null && this.currentCell.isChecked();
    }

    /**
     * Counts cells whose entry differs from the answer, stopping early once the count reaches the
     * coin budget. Example: a budget of 3 and a word with five mismatches returns 3.
     */
    public int countWrongInWord(GridWord word, boolean strict) {
        int wrongCount = 0;

        for(int j = 0; j < word.cells.length; ++j) {
            GridCell cell = word.cells[j];
            if (cell.getLetterIndex() != cell.getUserLetterIndex()) {
                ++wrongCount;
                // The check follows the increment, so a budget of 0 still returns 1 at the first
                // mismatch.
                if (wrongCount >= this.getRemainingCount()) {
                    return wrongCount;
                }
            }
        }

        // Only strict calls close the word. countRemaining and getCellValue pass false, so for
        // them this is a pure count.
        if (wrongCount == 0 && !word.validated && strict) {
            this.markWordSolved(word, true);
        }

        return wrongCount;
    }

    /**
     * Eligible only when every word is filled and a full check over the board finds no wrong
     * cells.
     */
    @Override
    public boolean isEligible() {
        if (this.board != null && this.board.getWords() != null) {
            // The check runs with no budget and isNewlySolved set, so cells already marked wrong
            // also block eligibility. It also judges cells and may pay coins as a side effect.
            return !this.allFilled ? false : this.countWrongCells(true, true) == 0;
        } else {
            return false;
        }
    }

    public boolean isWordSolved() {
        return this.currentWord != null && this.currentWord.validated;
    }

    /**
     * Spells the current word from its answer letter indexes, not from what the user typed; null
     * when no word is selected.
     */
    @Override
    public final String getTitle() {
        if (this.currentWord == null) {
            return null;
        } else {
            StringBuffer title = new StringBuffer();

            for(int i = 0; i < this.currentWord.cells.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                title.append(this.alphabet.letterAt(cell.getLetterIndex()));
            }

            return title.toString();
        }
    }

    /**
     * Adds the pack label, which is the card type name for type id 29 and otherwise the default
     * order at seed + 1. For types other than 29 and 33 it also adds the filter, the language and
     * the genre list from describeUnsolved.
     */
    @Override
    protected StringBuilder buildDetails(int puzzleId) {
        StringBuilder sb = super.buildDetails(puzzleId);
        ClueFilter filter = this.spec.getFilter();
        String pack = PreferenceDefaults.defaultOrder.getLabel(this.spec.getSeed() + 1);
        if (this.options.typeId == 29) {
            ItemProgress.appendStringValue(sb, CrosswordStrings.packLabel, this.getCardTypeName(), true);
        } else {
            ItemProgress.appendStringValue(sb, CrosswordStrings.packLabel, pack, true);
        }

        if (this.options.typeId != 29 && this.options.typeId != 33) {
            ItemProgress.appendStringValue(sb, CrosswordStrings.filterLabel, AppHost.instance.getString(ClueFilter.getOptionKey(filter)), true);
        }

        if (this.options.typeId != 29 && this.options.typeId != 33) {
            Category lang = this.spec.getLanguage();
            ItemProgress.appendStringValue(sb, PuzzleStrings.languageLabel, AppHost.instance.getString(Category.getLabelId(lang)), true);
            ItemProgress.appendStringValue(sb, CrosswordStrings.genresLabel, this.describeUnsolved(), true);
        }

        return sb;
    }

    /**
     * True when the unvalidated current word has an entered cell that is not given and not shared
     * with a fully filled crossing word. These are exactly the cells onReset would clear.
     */
    public boolean hasCorrectableCells() {
        if (this.currentWord != null && !this.currentWord.validated) {
            for(int i = 0; i < this.currentWord.cells.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                if (cell.getUserLetterIndex() != -1 && !cell.isGivenToUser() && !this.isCrossingComplete(cell)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Moves through the board's word list with wrap-around; with no selection it takes the first
     * word, so the list must not be empty.
     */
    public void selectNextWord(boolean isNext) {
        ArrayList words = this.board.getWords();
        int index;
        if (this.currentWord == null) {
            this.selectWord((GridWord)words.get(0));
        } else {
            // Example: with 10 words, going forward from index 9 gives 10, which wraps to 0, and
            // going back from 0 gives -1, which wraps to 9. A current word missing from the list
            // has index -1, so forward gives 0 and back gives the last word.
            index = words.indexOf(this.currentWord) + (isNext ? 1 : -1);
            if (index < 0) {
                index = words.size() - 1;
            } else if (index == words.size()) {
                index = 0;
            }

            this.selectWord((GridWord)words.get(index));
        }

    }

    /**
     * Reveals every word whose given flag is unset by selecting it and calling getRevealCount,
     * which fills its cells with the answer. currentWord is left on the last such word.
     */
    @Override
    public void markComplete() {
        super.markComplete();
        AppFlags.puzzleCompleted = true;
        Iterator wordIterator = this.board.getWords().iterator();

        while(wordIterator.hasNext()) {
            GridWord word = (GridWord)wordIterator.next();
            if (!word.given) {
                this.currentWord = word;
                this.getRevealCount();
            }
        }
    }

    /**
     * Returns the selected word, not a cell.
     */
    @Override
    public GridWord getCurrentCell() {
        return this.currentWord;
    }

    /**
     * Validation is set before the save, so the stored state already records the word as solved.
     */
    public void markWordSolved(GridWord word, boolean isChecking) {
        word.validated = true;
        this.updateWordView(word, isChecking);
    }

    @Override
    public int getCellCount() {
        return Settings.fullRewards ? 5 : 2;
    }

    /**
     * With coins on, the budget is how many checks the balance covers. Example: balance 7 with
     * getMaxHints 2 gives 3. With coins off it is unlimited.
     */
    public int getRemainingCount() {
        if (this.options.coinsEnabled) {
            return this.hintHelper.getBalance() / this.getMaxHints();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * A word is done when every cell has a letter, right or wrong. The number of done words goes
     * to setCorrect.
     */
    public void updateCompletion() {
        ArrayList words = this.board.getWords();
        int filledCount = 0;
        Iterator wordIterator = words.iterator();

        nextWord:
        while(wordIterator.hasNext()) {
            GridWord word = (GridWord)wordIterator.next();
            GridCell[] cells = word.cells;

            for(int i = 0; i < cells.length; ++i) {
                if (cells[i].getUserLetterIndex() == -1) {
                    word.done = false;
                    continue nextWord;
                }
            }

            word.done = true;
            ++filledCount;
        }

        this.setCorrect(filledCount);
        // An empty word list gives 0 == 0, so allFilled is true.
        this.allFilled = filledCount == words.size();
    }

    /**
     * Writes the answer into the cursor cell, marks it given and clears any wrong mark. It then
     * applies ease weighted by where the cell sits, charges the reveal cost and closes either
     * crossing word if it is now complete. It does nothing for a cell that is already given.
     */
    public void revealLetter(boolean moveNext) {
        if (this.currentCell != null && !this.currentCell.isGivenToUser() && this.currentWord != null) {
            this.markSeen();
            this.currentCell.setGivenToUser(true);
            this.currentCell.setChecked(false);
            this.currentCell.setUserLetterIndex(this.currentCell.getLetterIndex(), this.currentCell.getActualLetter());
            this.store2.saveUserLetterIndex(this.currentCell);
            boolean hasBothDirections = this.currentCell.getHorizontalWord() != null && this.currentCell.getVerticalWord() != null;
            boolean isWordStart = this.currentCell.getHorizontalWord() != null && this.currentCell.getHorizontalWord().cells[0] == this.currentCell || this.currentCell.getVerticalWord() != null && this.currentCell.getVerticalWord().cells[0] == this.currentCell;
            // The division is done on ints before the cast. Example: a base reward of 100 over a
            // 6-cell word gives 16; a cell in both directions then yields (int)(16 * 3.3) = 52.
            double multiplier = (double)(this.getBaseReward() / this.currentWord.cells.length);
            double multiplier1;
            if (hasBothDirections) {
                multiplier1 = 3.3D;
            } else if (isWordStart) {
                multiplier1 = 2.3D;
            } else {
                multiplier1 = 1.5D;
            }

            this.applyEase((int)(multiplier * multiplier1), false);
            // A single letter is charged at getRevealWordCost, the same cost used as getMinHints.
            this.showHint(this.getRevealWordCost(), "reveal_letter");
            this.currentWord.validity = WordValidity.VALID;
            // Closing a word here uses isChecking true and pays no coins, unlike checkCurrentCell.
            this.tryCompleteWord(this.currentCell.getHorizontalWord(), true);
            this.tryCompleteWord(this.currentCell.getVerticalWord(), true);
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.updateCompletion();
            this.resetHighlight();
            // The cursor moves after the completion update. A cell that is now given stays filled,
            // so moveToNextCell never keeps the cursor on it when an empty cell lies ahead and
            // skipping is on.
            this.moveToNextCell(moveNext);
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.listener.refresh();
            AppHost.instance.getCache().logEvent("hint", "reveal_letter");
        }

    }

    @Override
    public boolean isBlocked() {
        return this.hasFillable;
    }

    /** The hint reveals the selected square's letter. */
    @Override
    public boolean canRevealHint() {
        return this.currentCell != null && this.currentWord != null && !this.currentCell.isGivenToUser();
    }

    /**
     * Whether filled cells are skipped after the reveal follows the stored jump setting.
     */
    @Override
    public void onExtraOneUsed(int count) {
        this.revealLetter(this.store2.isJumpFilledSquares());
    }

    /**
     * Writes one character of the string per cell of the current word, so the string must be at
     * least as long as the word. Every cell is overwritten and saved whatever its given or
     * validated state, and wrong marks are left as they are.
     */
    public final void fillWithWord(String word) {
        for(int i = 0; i < this.currentWord.cells.length; ++i) {
            // Each character goes through the same normalise-then-index steps as enterLetter.
            char ch = word.charAt(i);
            GridCell cell = this.currentWord.cells[i];
            char newChar = this.board.getAlphabet().normalize(ch);
            cell.setUserLetterIndex(this.alphabet.indexOf(newChar), ch);
            this.store2.saveUserLetterIndex(cell);
        }

        this.markSeen();
        this.currentWord.validity = WordValidity.VALID;
        this.updateCompletion();
        AppHost.instance.getCache().logEvent("hint", "matches");
        this.listener.onRefresh();
    }

    public final void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }

    /**
     * The puzzle is over once every word is filled with its right letters (markComplete reveals
     * them all).
     */
    @Override
    public boolean isDone() {
        if (this.board == null || !this.allFilled) {
            return false;
        }
        // allFilled comes from the last updateCompletion, so a stale value can end the check
        // early. Otherwise every cell must hold the answer's index.
        Iterator wordIterator = this.board.getWords().iterator();
        while (wordIterator.hasNext()) {
            GridWord word = (GridWord) wordIterator.next();
            for (int i = 0; i < word.cells.length; ++i) {
                if (word.cells[i].getUserLetterIndex() != word.cells[i].getLetterIndex()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The view redraws the cursor's cell, which is focused again on its own. */
    private void resetHighlight() {
        this.needsRefresh = true;
        this.focusMode = 1;
    }

    /**
     * Uses the non-strict count, so asking never closes the word; 0 without a selection.
     */
    @Override
    public int countRemaining() {
        return this.currentWord != null ? this.countWrongInWord(this.currentWord, false) : 0;
    }

    /**
     * Places the cursor on the word's first empty cell, or on its first cell when the word is
     * full. focusMode 2 highlights the whole word.
     */
    public final void selectWord(GridWord word) {
        this.currentWord = word;
        this.wordPicked = true;
        this.currentCell = word.cells[0];

        for(int i = 0; i < this.currentWord.cells.length; ++i) {
            if (this.currentWord.cells[i].getUserLetterIndex() == -1) {
                this.currentCell = word.cells[i];
                break;
            }
        }

        this.needsRefresh = true;
        this.focusMode = 2;
        // Notifying is skipped when no listener is set; the selection itself is already stored.
        if (this.listener != null) {
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.listener.refresh();
        }

    }

    @Override
    public void setMode(boolean isStudy) {
        super.setMode(isStudy);
        this.listener.refresh();
    }

    /**
     * Non-strict count, so the word is never closed by this query.
     */
    @Override
    public int getCellValue(GridWord word) {
        return this.countWrongInWord(word, false);
    }

    /**
     * Maps a touch to a grid cell and updates the selection. Returns false without changes when
     * cellSize or offsetY is 0, and false after clearing the selection when the touch hits neither
     * a clue cell nor a letter cell nor a letter cell next to the touched side.
     */
    public boolean onTouchCell(double x, double y, int cellSize, int offsetY) {
        if (cellSize != 0 && offsetY != 0) {
            boolean highlightWord = false;
            boolean highlightCell = false;
            // Example: cellSize 40 and offsetY 40 with a touch at (130, 85) give column 3 and row
            // 2.
            int col = (int)(x / (double)cellSize);
            int row = (int)(y / (double)offsetY);
            Side side = this.board.sideAt(x, y, cellSize, offsetY);
            GridCell newCell = null;
            // Out-of-range touches leave newCell null, but the neighbouring cell is still looked
            // up below.
            if (col >= 0 && col < this.width && row >= 0 && row < this.height) {
                newCell = this.board.getColumns()[col].cells[row];
            }

            GridCell neighbourCell = this.board.neighbourCell(col, row, side);
            if (newCell != null && newCell.gridType == GridType.CLUE) {
                // A clue cell picks its primary word, unless that word is already selected and a
                // secondary word exists. Repeated taps on a clue cell with two words therefore
                // switch between them, and each pick puts the cursor on the word's first cell.
                if (newCell.getPrimaryWord() != null && (this.currentWord != newCell.getPrimaryWord() || newCell.getSecondaryWord() == null)) {
                    this.currentWord = newCell.getPrimaryWord();
                    this.currentCell = this.currentWord.cells[0];
                } else if (newCell.getSecondaryWord() != null) {
                    this.currentWord = newCell.getSecondaryWord();
                    this.currentCell = this.currentWord.cells[0];
                }

                highlightWord = true;
            } else if (newCell != null && newCell.gridType == GridType.LETTER) {
                highlightCell = true;
            } else if (neighbourCell != null && neighbourCell.gridType == GridType.LETTER) {
                newCell = neighbourCell;
                highlightCell = true;
            } else {
                this.currentCell = null;
                this.currentWord = null;
                this.listener.onPuzzleLoaded(this.spec, null, null);
                this.listener.onRefresh();
                this.listener.refresh();
                return false;
            }

            if (!highlightWord) {
                // tapping the selected cell again switches the direction
                if (this.currentCell != null && this.currentCell == newCell && !this.wordPicked && this.currentWord != null) {
                    if (this.currentWord.orientation == Orientation.VERTICAL && this.currentCell.getHorizontalWord() != null) {
                        this.currentWord = this.currentCell.getHorizontalWord();
                    } else if (this.currentWord.orientation == Orientation.HORIZONTAL && this.currentCell.getVerticalWord() != null) {
                        this.currentWord = this.currentCell.getVerticalWord();
                    }
                } else {
                    this.currentCell = newCell;
                    this.wordPicked = false;

                    // prefer a word starting here, then an unfilled one
                    if (this.currentWord == null || newCell.getHorizontalWord() != this.currentWord && this.currentCell.getVerticalWord() != this.currentWord) {
                        // The current word is kept when it runs through the new cell. Otherwise
                        // horizontal wins every tie: a word starting here and not done, then any
                        // word starting here, then one not done, then the horizontal word, then
                        // the vertical one.
                        if (this.currentCell.getHorizontalWord() != null && this.currentCell.getHorizontalWord().cells[0] == this.currentCell && !this.currentCell.getHorizontalWord().done) {
                            this.currentWord = this.currentCell.getHorizontalWord();
                        } else if (this.currentCell.getVerticalWord() != null && this.currentCell.getVerticalWord().cells[0] == this.currentCell && !this.currentCell.getVerticalWord().done) {
                            this.currentWord = this.currentCell.getVerticalWord();
                        } else if (this.currentCell.getHorizontalWord() != null && this.currentCell.getHorizontalWord().cells[0] == this.currentCell) {
                            this.currentWord = this.currentCell.getHorizontalWord();
                        } else if (this.currentCell.getVerticalWord() != null && this.currentCell.getVerticalWord().cells[0] == this.currentCell) {
                            this.currentWord = this.currentCell.getVerticalWord();
                        } else if (this.currentCell.getHorizontalWord() != null && !this.currentCell.getHorizontalWord().done) {
                            this.currentWord = this.currentCell.getHorizontalWord();
                        } else if (this.currentCell.getVerticalWord() != null && !this.currentCell.getVerticalWord().done) {
                            this.currentWord = this.currentCell.getVerticalWord();
                        } else if (this.currentCell.getHorizontalWord() != null) {
                            this.currentWord = this.currentCell.getHorizontalWord();
                        } else {
                            this.currentWord = this.currentCell.getVerticalWord();
                        }
                    }
                }
            }

            if (highlightCell) {
                this.listener.onCursorMoved(newCell.column, newCell.row);
            }

            this.needsRefresh = true;
            // 2 focuses the whole word, 1 the single cell
            this.focusMode = highlightWord ? 2 : 1;
            this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
            this.listener.refresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the cursor cell. A match marks it given and may close either crossing word,
     * paying one rate per closed word when coins are on. A mismatch costs ease and the check
     * price, then marks the cell wrong and saves it.
     */
    public void checkCurrentCell() {
        if (this.currentCell != null) {
            String name = "validate_fail";
            int points = 0;
            // An empty cell is compared the same way, with -1 against the answer index.
            boolean isSolved = this.currentCell.getLetterIndex() == this.currentCell.getUserLetterIndex();
            if (isSolved) {
                this.currentCell.setGivenToUser(true);
                this.store2.saveUserLetterIndex(this.currentCell);
                this.currentWord.validity = WordValidity.VALID;
                // Both crossing words are tried separately, so a cell that closes two words earns
                // two rates.
                boolean crossingsSolved = this.tryCompleteWord(this.currentCell.getHorizontalWord(), true);
                if (crossingsSolved && this.options.coinsEnabled) {
                    points += this.getRate();
                }

                crossingsSolved = this.tryCompleteWord(this.currentCell.getVerticalWord(), true);
                if (crossingsSolved && this.options.coinsEnabled) {
                    points += this.getRate();
                }

                if (points > 0) {
                    this.hintHelper.earn(points, true, "EARN", null, true, this);
                }

                name = "validate_success";
                this.listener.onPuzzleLoaded(this.spec, this.currentWord, this.currentCell);
                this.updateCompletion();
            } else {
                this.applyEase(this.getCellCount(), false);
                this.showHint(this.getCheckCost(), "validate_fail");
                this.resetHighlight();
                this.setCellFlag(this.currentCell, true);
                this.store2.saveUserLetterIndex(this.currentCell);
            }

            AppHost.instance.getCache().logEvent("hint", name);
            this.listener.refresh();
        }
    }

    /**
     * The base is ceilScaled(1), plus 1 except for locked puzzles where the seed is -1, or where
     * the seed is 0 and the grid is 25 cells or fewer or the filter is StraightOnly. Example: seed
     * 0 on a 6 by 6 grid with another filter adds 1; on 5 by 5 it adds 0.
     */
    @Override
    public int getRate() {
        int extra;
        if (this.spec.isLocked2()) {
            int seed = this.spec.getSeed();
            extra = 0;
            if (seed != -1 && (this.spec.getSeed() != 0 || this.spec.getCols() * this.spec.getRows() > 25 && this.spec.getFilter() != ClueFilter.StraightOnly)) {
                extra = 1;
            }
        } else {
            extra = 1;
        }

        return this.ceilScaled(1) + extra;
    }

    /**
     * For every cell, copies the clue number from a word that starts there. Then, when value is
     * true, it restores the stored letter; when false, it saves the current one. Completion is
     * recomputed and the selection cleared afterwards, which needs the listener to be set.
     */
    @Override
    public void setFinished(boolean value) {
        for(int col = 0; col < this.board.getWidth(); ++col) {
            for(int row = 0; row < this.board.getHeight(); ++row) {
                GridCell square = this.board.getColumns()[row].cells[col];
                if (square.getHorizontalWord() != null && square.getHorizontalWord().cells[0] == square) {
                    square.setClueNumber(square.getHorizontalWord().clueNumber);
                }

                // When both words start at the cell, the vertical word's number is written last
                // and remains.
                if (square.getVerticalWord() != null && square.getVerticalWord().cells[0] == square) {
                    square.setClueNumber(square.getVerticalWord().clueNumber);
                }

                if (value) {
                    this.store2.restoreUserLetterIndex(square, this.alphabet);
                } else {
                    this.store2.saveUserLetterIndex(square);
                }
            }
        }

        this.updateCompletion();
        this.clearSelection();
    }

    @Override
    public int revealWord() {
        int revealed = super.revealWord();
        this.listener.refresh();
        return revealed;
    }

    /**
     * Reveals every cell of the unvalidated current word that is not given, marks the word solved
     * and returns how many cells were newly revealed. Returns 0 without a word or for a validated
     * one.
     */
    @Override
    public int getRevealCount() {
        if (this.currentWord != null && !this.currentWord.validated) {
            int revealCount = 0;

            for(int i = 0; i < this.currentWord.cells.length; ++i) {
                GridCell cell = this.currentWord.cells[i];
                if (!cell.isGivenToUser()) {
                    ++revealCount;
                    cell.setGivenToUser(true);
                    cell.setChecked(false);
                    cell.setUserLetterIndex(cell.getLetterIndex(), cell.getActualLetter());
                    // commitUserLetterIndex is used here rather than saveUserLetterIndex, and one
                    // preferences commit follows the loop.
                    this.store2.commitUserLetterIndex(cell);
                    GridWord perpendicular = cell.getVerticalWord();
                    this.listener.refresh();
                    // Only the cell's vertical word is tried, with isChecking false and no coins.
                    this.tryCompleteWord(perpendicular, false);
                }
            }

            this.currentWord.validity = WordValidity.VALID;
            this.updateCompletion();
            this.needsRefresh = true;
            // The word is marked solved even when no cell needed revealing.
            this.markWordSolved(this.currentWord, false);
            PrefsManager.getInstance().getDefaultPrefs().commit();
            return revealCount;
        } else {
            return 0;
        }
    }

    /**
     * Installs a new board as the record and sizes the word total from it. Words belonging to
     * other puzzles get this game's letter store as their prefix source when they have none. The
     * stored letters are then cleared, the board state saved and the selection dropped.
     */
    @Override
    public void setBoardState(PuzzleGrid state) {
        this.board = state;
        this.applyRecord(state, state.getWords().size());
        Iterator wordIterator = state.getWords().iterator();

        while(wordIterator.hasNext()) {
            GridWord word = (GridWord)wordIterator.next();
            if (word.puzzle != state && word.puzzle.getPrefixSource() == null) {
                word.puzzle.setPrefixSource(this.store2);
            }
        }

        long startTime = System.currentTimeMillis();
        // Clearing the stored letters before saving the board leaves the store free of letters
        // from the previous game.
        this.store2.clearUserLetters(state);
        state.saveGameState();
        long endTime = System.currentTimeMillis();
        System.out.println("Time to persist crossword: " + (endTime - startTime));
        this.clearSelection();
    }

    /**
     * The settings object serves both as the base class store and as the letter store in store2.
     */
    public CrosswordGame(CrosswordSettings store, CrosswordPuzzle spec, CrosswordListener listener, PuzzleListener2 bridge) {
        super(store, spec, bridge);
        this.allFilled = false;
        this.store2 = store;
        this.spec = spec;
        // The listener must be set before setFinished runs below, since clearSelection notifies
        // it.
        this.listener = listener;
        int cursorPos = 0;
        // Only the current game resumed (state 0) restores the slot's stored words; a saved game
        // being loaded gets its board from its own record in prepareGame.
        if (spec.onRefresh()) {
            cursorPos = store.getGameId();
        }

        // A game id of 0, or a spec whose onRefresh is false, leaves the board unset here.
        if (cursorPos != 0) {
            Alphabet alphabet = LanguageManager.getInstance().findSpec(spec.getLabel());
            this.board = new PuzzleGrid(store, alphabet, this.width, this.height, PuzzleType.CROSSWORD, true, true);
            this.board.loadState();
            this.board.setRankValue(cursorPos);
            this.record = this.board;
            this.setTotal(this.board.getWords().size());
            // Restores every stored letter into the loaded grid, then recomputes completion and
            // clears the selection.
            this.setFinished(true);
            Iterator wordIterator = this.board.getWords().iterator();

            while(wordIterator.hasNext()) {
                GridWord word = (GridWord)wordIterator.next();
                // Given and wrong letters are applied after the stored letters are restored.
                word.applyGivenLetters();
                word.applyWrongLetters();
            }

            // Called for its side effects only: when every word is filled, it judges the restored
            // cells and may pay coins.
            this.isEligible();
        }

    }
}
