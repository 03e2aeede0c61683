/*
 * Runs one word-search board: it splits the board's words into found and remaining lists, turns
 * taps or drags given in pixels into grid cells, and counts a word as found when the cells between
 * two chosen cells match it. selectSquare and selectByDrag resolve cells and call
 * tryAcceptSelection, which hands a match to markWordFound to update the lists, counters and coins
 * and to start a fading highlight. The highlight state, hintWord and hintProgress, is shared with
 * the inner timer listener, and both sides restart or cancel the timer under the game's lock.
 * isDone becomes true once remainingWords is empty. The board comes from the constructor for a
 * started game with a non-zero id, and otherwise from setBoardState.
 */
package wordsearch;

import app.lang.Alphabet;
import app.lang.LanguageManager;

import app.settings.PrefsManager;
import app.settings.SettingsStore;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.PlatformApi;
import app.advert.CancelableTask;
import app.advert.StringIds;

import app.book.EventListener;
import app.book.ItemProgress;
import app.book.Refreshable;
import app.book.TierManager;

import app.screen.ScreenHolder;

import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GridUtils;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import difficulty.DifficultyOptions;

import app.settings.Settings;

import words.WordSearchStrings;
import app.puzzle.res.PuzzleStrings;

public class WordSearchGame extends AbstractPuzzleGame {
   /**
    * Single listener reused by every highlight timer that markWordFound schedules.
    */
   private HintTimerListener hintListener = new HintTimerListener();
   /**
    * Tap mode fills only selectionStart and leaves selectionEnd null; selectByDrag sets both, and
    * clears both again when the drag matches a word.
    */
   private GridCell selectionStart = null;
   private GridCell selectionEnd = null;
   /**
    * Path of the last aligned selection, replaced on each aligned attempt and set to null when a
    * tap starts a fresh selection.
    */
   private ArrayList selectedSquares = null;
   /**
    * foundWords is re-sorted after each add in markWordFound; an empty remainingWords is what
    * isDone reports as completion.
    */
   private ArrayList foundWords = new ArrayList();
   private ArrayList remainingWords = new ArrayList();
   private WordSearchSettings2 gameSettings;
   private WordSearchSettings puzzleSettings;
   private Refreshable boardView;
   /**
    * activeWord drives the title, reveals and hints, while hintWord is only the word being
    * highlighted by the timer.
    */
   private GridWord activeWord;
   private GridWord hintWord;
   /**
    * Grows by 4 per timer tick from 0, so the highlight ends after 25 ticks when it reaches 100.
    */
   private int hintProgress;
   /**
    * Read from the settings in the constructor and in loadSettings, and passed to
    * findMatchingWord.
    */
   private boolean reverseWords;
   private CancelableTask hintTimer;
   /**
    * While true, markWordFound starts no highlight timer.
    */
   private boolean selectionLocked;
   /**
    * Indexed by level in getRegionCount, so levels 0 through 9 have entries; for example, level 3
    * gives 30.
    */
   private static final int[] textSizes = new int[]{10, 14, 20, 30, 40, 60, 80, 100, 120, 140};

   public WordSearchGame(WordSearchSettings2 gameSettings, WordSearchSettings puzzleSettings, Refreshable boardView) {
      super(gameSettings, puzzleSettings, null);
      this.gameSettings = gameSettings;
      this.puzzleSettings = puzzleSettings;
      this.boardView = boardView;
      this.reverseWords = gameSettings.isReverseSelectionAllowed();
      // Without a started game and a non-zero game id no board is built here, and setBoardState
      // must supply one.
      if (puzzleSettings.isStarted() && gameSettings.getGameId() != 0) {
         this.createBoard(gameSettings);
      }

   }

   private boolean tryAcceptSelection(GridCell start, GridCell end) {
      boolean accepted = false;
      // Unaligned ends, or a path that matches no word or only an already found word, return false
      // without changing any word.
      if (this.board.isAligned(start, end)) {
         this.selectedSquares = this.board.findPath(start, end);
         GridWord word = this.board.findMatchingWord(this.selectedSquares, this.reverseWords);
         if (word != null && !word.done) {
            // The word's cells take the selected path's order, so getTitle and onExtraOneUsed
            // follow the order the player selected in.
            word.cells = (GridCell[])this.selectedSquares.toArray(new GridCell[0]);
            this.markWordFound(word, true);
            this.setActiveWord(word);
            SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
            // Persists this word's found state right away, so a saved game keeps it when
            // createBoard reloads the board.
            word.saveState(prefs, PuzzleType.WORD_SEARCH, true);
            accepted = true;
         }
      }

      return accepted;
   }

   private void createBoard(WordSearchSettings2 savedSettings) {
      int gameId = savedSettings.getGameId();
      // The alphabet is looked up by the puzzle's label and is passed to the grid with the stored
      // width and height.
      Alphabet letters = LanguageManager.getInstance().findSpec(this.puzzleSettings.getLabel());
      PuzzleGrid newBoard = new PuzzleGrid(savedSettings, letters, this.width, this.height, PuzzleType.WORD_SEARCH, true, false);
      this.board = newBoard;
      // Restores saved cell and word state before splitWords reads each word's done flag.
      newBoard.loadState();
      newBoard.setRankValue(gameId);
      this.board = newBoard;
      this.splitWords();
   }

   private void splitWords() {
      // Appends to foundWords and remainingWords without clearing them, so a second call on the
      // same lists would add every word twice.
      ArrayList words = this.board.getWords();
      Iterator iterator = words.iterator();

      while(iterator.hasNext()) {
         GridWord word = (GridWord)iterator.next();
         if (word.done) {
            this.foundWords.add(word);
         } else {
            this.remainingWords.add(word);
         }
      }

      // For example, 12 words with 3 saved as done gives a total of 12 and a correct count of 3.
      setTotal(words.size());
      setCorrect(this.foundWords.size());
      GridUtils.refresh(this.board);
   }

   /**
    * earnReward is false for reveals, so revealed words add no coins. Removing the word from
    * remainingWords is what lets isDone turn true after the last word.
    */
   private void markWordFound(GridWord word, boolean earnReward) {
      word.done = true;
      this.foundWords.add(word);
      // Keeps foundWords in GridWord's natural order after each addition.
      Collections.sort(this.foundWords);
      this.remainingWords.remove(word);
      incrementCorrect();
      // The reward is getRate, which is getScore(1).
      if (earnReward && options.coinsEnabled) {
         int reward = this.getRate();
         hintHelper.earn(reward, true, "EARN", null, true, this);
      }

      notifyChanged();
      this.activeWord = word;
      // Each new find restarts the highlight: any running timer is cancelled under the lock before
      // hintWord and hintProgress are reset, so only one timer advances the highlight.
      if (!this.selectionLocked && this.gameSettings.isAnimationsEnabled()) {
         synchronized(this) {
            if (this.hintTimer != null) {
               this.hintTimer.cancel();
            }

            this.hintWord = word;
            this.hintProgress = 0;
            this.hintTimer = AppHost.instance.scheduleRepeating(this.hintListener, 100, true);
         }
      }
   }

   @Override
   public int getBonus() {
      int score;
      // Level 0 scales the word total by a factor chosen from the grid area: 3x3 (9 cells) gives
      // 0.3, 4x4 (16) gives 0.4, and 25 or more cells gives 0.5.
      if (this.level == 0) {
         int cellCount = this.puzzleSettings.getCols() * this.puzzleSettings.getRows();
         double factor;
         if (cellCount == 9) {
            factor = 0.3D;
         } else if (cellCount < 25) {
            factor = 0.4D;
         } else {
            factor = 0.5D;
         }

         double count = (double)this.total;
         double multiplier = this.scaleByFactor(1, factor);
         // The scaled total is rounded up before scaleByTier applies 102.
         int rawScore = (int)Math.ceil(count * multiplier);
         score = TierManager.scaleByTier(rawScore, 102);
      } else {
         // Integer division: 7 words at a rate of 3 give 21 / 2 = 10.
         score = this.total * this.getRate() / 2;
      }

      return score;
   }

   @Override
   public void fillDetails(EventListener listener) {
      super.fillDetails(listener);
      int regions = this.puzzleSettings.getRegions();
      // Regions count from 1, so the label index is regions - 1.
      String regionName = DifficultyOptions.WORD_DIFFICULTY.getLabel(regions - 1);
      listener.onEventData(StringIds.REGION, regionName, regions);
   }

   public GridWord getActiveWord() {
      // Returns the highlighted word, not activeWord; it becomes null when the fade ends.
      return this.hintWord;
   }

   public int getHintProgress() {
      return this.hintProgress;
   }

   @Override
   public void onWordRevealed(int count) {
      // Charges getScore(10) through showHint, then passes getRegionCount's value to applyEase.
      int cost = this.getScore(10);
      String reason = "reveal_word";
      this.showHint(cost, reason);
      int bonus = this.getRegionCount();
      this.applyEase(bonus, false);
   }

   @Override
   public final WordSearchSettings getSettings() {
      return this.puzzleSettings;
   }

   public GridCell getSelectionEnd() {
      return this.selectionEnd;
   }

   public GridCell getSelectionStart() {
      return this.selectionStart;
   }

   public final ArrayList getFoundWords() {
      return this.foundWords;
   }

   public final ArrayList getRemainingWords() {
      return this.remainingWords;
   }

   public boolean hasOpenWord() {
      boolean open;
      if (this.activeWord != null && !this.activeWord.done) {
         open = true;
      } else {
         open = false;
      }

      return open;
   }

   public final void setSelectionLocked(boolean locked) {
      this.selectionLocked = locked;
   }

   // Maps both drag end points to cells and tries to accept the word between them.
   public boolean selectByDrag(double startX, double startY, double endX, double endY, int cellWidth, int cellHeight) {
      boolean accepted = false;
      // Any negative coordinate rejects the drag without touching the selection.
      if (!(startX < 0.0D) && !(startY < 0.0D) && !(endX < 0.0D) && !(endY < 0.0D)) {
         double cellW = (double)cellWidth;
         // Truncating division maps pixels to cells: x 95 with a cell width of 40 gives column 2.
         int startCol = (int)(startX / cellW);
         double cellH = (double)cellHeight;
         int startRow = (int)(startY / cellH);
         PuzzleGrid currentBoard = this.board;
         // The side is taken before the bounds check, so a point just outside the grid can still
         // resolve through neighbourCell.
         Side startSide = currentBoard.sideAt(startX, startY, cellWidth, cellHeight);
         GridCell startCell;
         if (startCol >= 0 && startCol < this.width && startRow >= 0 && startRow < this.height) {
            startCell = this.board.getColumns()[startCol].cells[startRow];
         } else {
            startCell = null;
         }

         // The neighbour is looked up every time but is used only when the point lies outside the
         // grid.
         GridCell startNeighbour = currentBoard.neighbourCell(startCol, startRow, startSide);
         if (startCell == null) {
            startCell = startNeighbour;
         }

         int endCol = (int)(endX / cellW);
         int endRow = (int)(endY / cellH);
         Side endSide = this.board.sideAt(endX, endY, cellWidth, cellHeight);
         GridCell endCell;
         if (endCol >= 0 && endCol < this.width && endRow >= 0 && endRow < this.height) {
            endCell = this.board.getColumns()[endCol].cells[endRow];
         } else {
            endCell = null;
         }

         GridCell endNeighbour = this.board.neighbourCell(endCol, endRow, endSide);
         if (endCell == null) {
            endCell = endNeighbour;
         }

         // A drag that starts and ends on the same cell is ignored; a drag that fails to match
         // leaves both ends set as the drawn selection.
         if (startCell != null && endCell != null && startCell != endCell) {
            this.selectionStart = startCell;
            this.selectionEnd = endCell;
            if (this.tryAcceptSelection(startCell, endCell)) {
               ScreenHolder.instance.finishFrame();
               this.selectionStart = null;
               this.selectionEnd = null;
               accepted = true;
            }
         }
      }

      return accepted;
   }

   @Override
   public int getMaxHints() {
      return 0;
   }

   @Override
   public boolean canRevealHint() {
      // Guards onExtraOneUsed, which reads remainingWords.get(0) when no word is open.
      return !this.remainingWords.isEmpty();
   }

   /**
    * A hint shows where the open word starts, the first word still to find when none is open, as
    * the selection's start cell. Its price is getHintLimit's, passed in as count.
    */
   @Override
   public void onExtraOneUsed(int count) {
      if (!this.hasOpenWord()) {
         this.activeWord = (GridWord)this.remainingWords.get(0);
      }

      this.selectionStart = this.activeWord.cells[0];
      // A null end puts selectSquare in its second-tap branch, so the next tap tries to complete a
      // word from this start cell.
      this.selectionEnd = null;
      this.showHint(count, "extra_one");
      this.boardView.refresh();
   }


   public void setSelectionEnd(GridCell cell) {
      this.selectionEnd = cell;
   }

   @Override
   public int getExtraCount() {
      // Same price as a word reveal in onWordRevealed, getScore(10).
      return this.getScore(10);
   }

   /**
    * Two-tap selection: the first tap sets the start, and the second tap either accepts a word and
    * clears the start or becomes the new start; a tap after a drag discards both ends. Returns
    * true when a cell was resolved.
    */
   public boolean selectSquare(double x, double y, int cellWidth, int cellHeight) {
      boolean selected = false;
      if (!(x < 0.0D) && !(y < 0.0D)) {
         double cellW = (double)cellWidth;
         int col = (int)(x / cellW);
         double cellH = (double)cellHeight;
         int row = (int)(y / cellH);
         Side side = this.board.sideAt(x, y, cellWidth, cellHeight);
         GridCell cell;
         if (col >= 0 && col < this.width && row >= 0 && row < this.height) {
            cell = this.board.getColumns()[col].cells[row];
         } else {
            cell = null;
         }

         GridCell neighbour = this.board.neighbourCell(col, row, side);
         if (cell == null) {
            cell = neighbour;
         }

         if (cell != null) {
            System.out.println("Selected Square: " + cell.column + " " + cell.row);
            GridCell start = this.selectionStart;
            if (start == null) {
               this.selectionStart = cell;
            } else if (this.selectionEnd == null) {
               // Tapping the start cell again returns false with the selection unchanged and no
               // frame finished.
               if (start == cell) {
                  return false;
               }

               if (this.tryAcceptSelection(start, cell)) {
                  this.selectionStart = null;
               } else {
                  this.selectionStart = cell;
               }
            } else {
               this.selectedSquares = null;
               this.selectionEnd = null;
               this.selectionStart = cell;
            }

            ScreenHolder.instance.finishFrame();
            selected = true;
         } else {
            // A point that resolves to no cell, not even a neighbour, clears the whole selection.
            System.out.println("Selected Square: null");
            this.selectionEnd = null;
            this.selectionStart = null;
            ScreenHolder.instance.finishFrame();
         }
      }

      return selected;
   }

   public void setSelectionStart(GridCell cell) {
      this.selectionStart = cell;
   }

   @Override
   public int getMinHints() {
      return 0;
   }

   public final void setActiveWord(GridWord word) {
      this.activeWord = word;
      this.boardView.refresh();
   }

   /**
    * Counts the active word as found without reward or save, whatever its found flag says: the
    * tutorial rebuilds the state of a step this way after resetting the word lists.
    */
   public void refresh() {
      if (this.activeWord != null) {
         this.activeWord.done = true;
         this.remainingWords.remove(this.activeWord);
         if (!this.foundWords.contains(this.activeWord)) {
            this.foundWords.add(this.activeWord);
            Collections.sort(this.foundWords);
         }
         this.boardView.refresh();
      }
   }

   @Override
   public int getHintLimit() {
      return 0;
   }

   public void loadSettings(WordSearchSettings2 savedSettings) {
      this.reverseWords = savedSettings.isReverseSelectionAllowed();
   }

   @Override
   public PuzzleType getStatus() {
      return PuzzleType.WORD_SEARCH;
   }

   @Override
   public boolean isDone() {
      boolean complete;
      // True as soon as every word has been found or revealed, including when markWordFound
      // removes the last word.
      if (this.remainingWords.size() == 0) {
         complete = true;
      } else {
         complete = false;
      }

      return complete;
   }

   // Builds the letters of the active word.
   @Override
   public final String getTitle() {
      String title;
      if (this.activeWord == null) {
         title = null;
      } else {
         StringBuffer buffer = new StringBuffer();

         for(int i = 0; i < this.activeWord.cells.length; ++i) {
            GridCell cell = this.activeWord.cells[i];
            // Letters come from the alphabet by each cell's letter index, in the word's cell
            // order.
            buffer.append(this.alphabet.letterAt(cell.getLetterIndex()));
         }

         title = buffer.toString();
      }

      return title;
   }

   @Override
   protected StringBuilder buildDetails(int flags) {
      // Appends the puzzle's settings to the base details, each under the label given beside its
      // getter.
      StringBuilder builder = super.buildDetails(flags);
      ItemProgress.appendValue(builder, WordSearchStrings.VERTICAL_PERCENT, this.puzzleSettings.getTimeLimit2(), true);
      ItemProgress.appendValue(builder, WordSearchStrings.DIAGONAL_PERCENT, this.puzzleSettings.getColumns(), true);
      ItemProgress.appendValue(builder, WordSearchStrings.BACKWARDS_PERCENT, this.puzzleSettings.getRows2(), true);
      int regions = this.puzzleSettings.getRegions();
      String regionName = DifficultyOptions.WORD_DIFFICULTY.getLabel(regions - 1);
      ItemProgress.appendStringValue(builder, PuzzleStrings.WORD_DIFFICULTY, regionName, true);
      ItemProgress.appendValue(builder, WordSearchStrings.MAX_WORDS_TO_SEARCH, this.puzzleSettings.getLevel(), true);
      ItemProgress.appendValue(builder, PuzzleStrings.MIN_WORD_LENGTH, this.puzzleSettings.getHintLimit(), true);
      ItemProgress.appendValue(builder, PuzzleStrings.MAX_WORD_LENGTH, this.puzzleSettings.getTimeLimit(), true);
      // The category line is left out when the app settings are restricted; a null label falls
      // back to the platform string DEFAULT_LABEL.
      if (!Settings.getAppSettings().isRestricted()) {
         String label = this.puzzleSettings.getLabel2();
         if (label == null) {
            PlatformApi host = AppHost.instance;
            label = host.getString(StringIds.DEFAULT_LABEL);
         }

         ItemProgress.appendStringValue(builder, PuzzleStrings.CATEGORY, label, true);
      }

      return builder;
   }

   @Override
   public void fillSolution() {
      super.fillSolution();
      // Reveals every unfound word through getRevealCount, which gives no reward; afterwards
      // activeWord is the last word revealed, and each reveal restarts the highlight.
      Iterator iterator = this.board.getWords().iterator();

      while(iterator.hasNext()) {
         GridWord word = (GridWord)iterator.next();
         if (!word.done) {
            this.activeWord = word;
            this.getRevealCount();
         }
      }

   }

   @Override
   public final GridWord getCurrentCell() {
      return this.activeWord;
   }

   @Override
   public int getCellCount() {
      return 0;
   }

   @Override
   public int getRegionCount() {
      int[] sizes = textSizes;
      // Negative levels clamp to index 0; without premium the size is halved, so level 0 gives 10
      // / 2 = 5.
      int index = this.level;
      if (index < 0) {
         index = 0;
      }

      int size = sizes[index];
      if (!Settings.premium) {
         size /= 2;
      }

      return size;
   }

   @Override
   public int getCellValue(GridWord word) {
      return 0;
   }

   @Override
   public int getRate() {
      return this.getScore(1);
   }

   @Override
   public void setFinished(boolean finished) {
   }

   @Override
   public int getRevealCount() {
      int revealed;
      // Marks the open word found without a reward, flags it as given and saves its done state;
      // the result is its length in cells, or 0 when no word is open.
      if (this.activeWord != null && !this.activeWord.done) {
         this.markWordFound(this.activeWord, false);
         this.activeWord.given = true;
         SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
         this.activeWord.saveDoneState(prefs, true);
         ScreenHolder.instance.finishFrame();
         this.boardView.refresh();
         revealed = this.activeWord.cells.length;
      } else {
         revealed = 0;
      }

      return revealed;
   }

   @Override
   public final void setBoardState(PuzzleGrid newBoard) {
      this.board = newBoard;
      // The record is applied with the board's word count before the words are split.
      this.applyRecord(newBoard, newBoard.getWords().size());
      // A started game sorts the words by their saved done flags, while a new game starts with
      // every word remaining.
      if (this.puzzleSettings.isStarted()) {
         this.splitWords();
      } else {
         this.remainingWords.addAll(newBoard.getWords());
      }

      newBoard.saveGameState();
      this.boardView.refresh();
   }

   // Advances the highlight of the last found word until it fades out.
   private class HintTimerListener implements AdTask {
      private HintTimerListener() {
      }

      @Override
      public void execute() {
         WordSearchGame game = WordSearchGame.this;
         // The step of 4 is added outside the lock; only clearing hintWord and cancelling the
         // timer share markWordFound's lock.
         int progress = game.hintProgress + 4;
         game.hintProgress = progress;
         if (WordSearchGame.this.hintProgress >= 100) {
            synchronized(WordSearchGame.this) {
               WordSearchGame.this.hintWord = null;
               WordSearchGame.this.hintTimer.cancel();
            }
         }

         // Each tick finishes a frame so the fading highlight is redrawn.
         ScreenHolder.instance.finishFrame();
      }
   }
}
