/*
 * Lays out and draws the letter slots of a word puzzle in one of three arrangements chosen by the
 * puzzle's layout mode (3: a word list in one or two columns, 4: a crossword-style grid, 6: one
 * row per word length with a solved/expected counter), and maps taps back to a word index and
 * letter position. setPuzzle loads the words, onSizeChanged derives cell size, gaps, offsets and
 * tile bitmaps, setPosition turns the offsets into absolute coordinates, and draw and onTouch both
 * read that shared geometry. Before setPuzzle, sizing and positioning return early. A tap that
 * hits a slot is stored in pressedRow/pressedCol and reported to the GameListener. A repeating
 * task shakes the hinted word while it runs.
 */
package app.game;

import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.book.GameSession;
import app.book.PageItem;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.graphics.TouchEventType;
import app.hangman.ui.Clickable;
import app.hangman.ui.Component;
import app.survey.PointAnswer;
import dictionary.Record;
import app.advert.StringIds;
import evtelor.EvteLorSegment;
import evtelor.WordLengthBucket;

import java.util.ArrayList;

public class BoardView extends Clickable {

  /**
   * Unscaled row gap indexed by the number of rows or words, for counts 0 to 7; larger counts get
   * 0 in onSizeChanged. For example, 4 words give scale(8).
   */
  private static final int[] spacingTable = {0, 0, 12, 10, 8, 5, 3, 2};
  private int mode, layoutMode, gridLeft, gridTop, maxCellSize;
  private int textSize, tileSize, reservedPad, padding, bonusBarWidth, bottomReserve;
  private int cellSize, cellGap, rowGap, topOffset, leftOffset;
  private int columnCount, rowCount, extraCount, maxCount, hintState;
  /**
   * -1 means no cell; pressedRow/pressedCol hold the last accepted tap, and activeRow names a word
   * that is drawn unsolved even when the puzzle reports it solved.
   */
  private int activeRow = -1, activeCol = -1, pressedRow = -1, pressedCol = -1;
  /**
   * Hint target: draw shakes the word at selectedIndex in layouts 3 and 4, and the bucket whose
   * length equals selectedLength in layout 6.
   */
  private int buttonWidth, buttonHeight, selectedLength = -1, selectedIndex = -1;
  /**
   * hasExtraRow means the last word is wrapped onto a second line with a bonus bar; hasOverflowRow
   * means that in the two-column list the last word sits alone on a line below both columns.
   */
  private boolean touched, dimmed, simpleBacking, hasExtraRow, hasOverflowRow, useDarkSocket;
  /**
   * One start cell per word in grid mode; getRow is used as the x column, getColumn as the y row,
   * and isFlagged marks a word that runs downward.
   */
  private PointAnswer[] cellLayouts;
  /**
   * Records whose amount is a word index and whose level is a letter index; those slots are drawn
   * as unsolved even when a placement covers them.
   */
  private ArrayList<Record> markedCells;
  /**
   * Grid cells indexed [y][x], rebuilt in setPuzzle so each draw can merge crossing words into one
   * state per cell.
   */
  private ArrayList<Cell[]> cellBoxes;
  /**
   * One entry per word holding its display text and, in layout 3, the top-left pixel position set
   * by setPosition.
   */
  private ArrayList<WordEntry> letterEntries = new ArrayList<>();
  private GameSession session;
  private GameListener listener;                // Listener callback
  /**
   * words supply answer lengths and counter texts; letters supply the characters drawn, at the
   * same indexes.
   */
  private String[] words, letters;
  /**
   * Selects the empty-slot bitmap; draw derives the press fill and ring colors from this path, and
   * onSizeChanged picks the letter tile from it.
   */
  private String tileSocketPath = "evtelor/tile_socket.png";   // File path
  /**
   * Pixel width of each column in the two-column list, used by setPosition to step to the second
   * column.
   */
  private int[] columnWidths;
  private Canvas2 textPaint, fillPaint, strokePaint;
  private Color normalBg, hintBg;
  /**
   * tileImage is the empty slot, socketTile the tile that shows a letter, longButton the
   * strict-mode button, and borderDecor a full-view overlay.
   */
  private Bitmap2 tileImage, socketTile, longButton, borderDecor;  // Image bitmap
  private EvteLorSegment puzzle;
  /**
   * timer is the hint ticker whose progress draw reads; pulse is its repeating task, canceled when
   * the ticker completes or a new hint starts.
   */
  private ProgressTicker timer;
  private CancelableTask pulse;
  /**
   * Layout 6 rows, one bucket per word length, in drawing order.
   */
  private WordLengthBucket[] wordSlots;

  /**
   * Only paints and colors are set up here; all geometry stays zero until a puzzle is set and
   * onSizeChanged runs.
   */
  public BoardView(Component parent, GameListener listener) {
    super(parent);
    this.listener = listener;
    textPaint = AppHost.instance.createPaint();
    textPaint.setColor(ColorName.DEFAULT_TEXT);
    textPaint.setHorizontalAlign(Placement.CENTER);
    textPaint.setVerticalAlign(Placement.CENTER);
    textPaint.setPaintStyle(PaintStyle.FILL);
    textPaint.setFontStyle(FontStyle.BOLD);
    fillPaint = AppHost.instance.createPaint();
    fillPaint.setColor(ColorName.BACKGROUND);
    fillPaint.setPaintStyle(PaintStyle.FILL);
    strokePaint = AppHost.instance.createPaint();
    strokePaint.setColor(ColorName.BACKGROUND);
    strokePaint.setPaintStyle(PaintStyle.STROKE);
    normalBg = AppHost.instance.createRect(100, 10, 10, 10);
    hintBg = AppHost.instance.createRect(200, 0, 255, 0);
  }

  /**
   * Uses the display mode, not layoutMode; onSizeChanged loads the border decoration only for
   * modes 1 and 4.
   */
  private boolean usesSocketTiles() {
    return mode == 1 || mode == 4;
  }

  // Sizes the cells for a single-column layout of the given rows; returns the cell size.
  private int fitRows(int rowLen, int rows, int rightPad) {
    // Cell size is the smaller of the height share per row and the width share per letter, capped
    // at maxCellSize. Example: height 800, 5 rows, rowGap 8, bottomReserve 140 give bh 612 and
    // byRows 122; width 600, 8 letters, cellGap 4 give freeWidth 564 and byCols 70, so cellSize is
    // 70.
    boolean strict = puzzle.getStrictMode();
    rowCount = rows;
    int clearV = rowGap * (rows + 1), clearH = cellGap * (rowLen + 1), bh = height - clearV - bottomReserve;
    if (strict) {
      int targetWidth = (int) (width * 0.95);
      // Strict mode reserves a button band 95% of the width and one eighth as tall; the bitmap is
      // reloaded only when that width changes.
      if (longButton == null || buttonWidth != targetWidth) {
        buttonWidth = targetWidth;
        buttonHeight = buttonWidth / 8;
        longButton = AppHost.instance.loadImageFile("evtelor/long_button.png", buttonWidth, buttonHeight);
      }
      // Besides the button height, one more row gap is taken for the space above the button.
      bh = height - clearV - rowGap - bottomReserve - buttonHeight;
    }
    int freeWidth = width - rightPad - clearH;
    if (layoutMode == 6)
      freeWidth -= reservedPad;
    int byRows = bh / rows, byCols = freeWidth / rowLen;
    cellSize = byRows > byCols ? byCols : byRows;
    cellSize = Math.min(cellSize, maxCellSize);
    padding = 0;
    // Centers a row of rowLen cells and rowLen-1 gaps. Example: 8 cells of 70 with gap 4 span 596,
    // so leftOffset is (600-596)/2 = 2.
    leftOffset = (width - (((cellSize + cellGap) * rowLen) - cellGap) - rightPad) / 2;
    if (layoutMode == 6)
      leftOffset = Math.min(leftOffset, reservedPad);
    // Centers the rows vertically in the height left after bottomReserve and, in strict mode, the
    // button band.
    topOffset = (height - (((cellSize + rowGap) * rows) - rowGap) - bottomReserve - (strict ? buttonHeight + rowGap : 0)) / 2;
    return cellSize;
  }

  // Sizes the cells for a two-column layout, filling in the widest word per column; returns the cell size.
  private int fitColumns(int[] widths, boolean additional) {
    // The first column gets ceil(n/2) rows; with additional, one more row is counted for the last
    // word placed below both columns.
    rowCount = (int) Math.ceil(words.length / 2d);
    if (additional)
      rowCount++;
    columnWidths = new int[2];
    // With additional, the last entry is kept out of the column width scan, and its length is
    // applied to total afterwards.
    int index = 0, total = 0, end = letterEntries.size();
    if (additional)
      end--;
    // Entries are scanned in order, column 0 first, and widths[col] collects the longest word
    // length in each column, in letters.
    for (int col = 0; col < 2; col++) {
      for (int row = 0; row < rowCount; row++) {
        WordEntry node = letterEntries.get(index);
        if (widths[col] < node.word.length())
          widths[col] = node.word.length();
        index++;
        if (index >= end)
          break;
      }
    }
    for (int i = 0; i < widths.length; i++)
      total += widths[i];
    if (additional)
      total = Math.max(total, words[end].length());
    DeviceInfo probe = AppHost.instance.getDisplay();
    // Margin unit: scaled 20 on phones, 40 on small tablets, 60 otherwise; three of them are
    // reserved as left, middle and right margins.
    padding = probe.scale(probe.isPhone() ? 20 : probe.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET ? 40 : 60);
    // Takes the smaller of the row-height share and the letter-width share. Example: total 10
    // letters, width 600, padding 20, gap 4 give (600-60-32)/10 = 50; height 800, 3 rows, rowGap
    // 10, bottomReserve 140 give 206, so cellSize is 50.
    cellSize = ((height - (rowGap * (rowCount + 1)) - bottomReserve) / rowCount) > ((width - (padding * 3) - (cellGap * (total - 2))) / total) ? ((width - (padding * 3) - (cellGap * (total - 2))) / total) : ((height - (rowGap * (rowCount + 1)) - bottomReserve) / rowCount);
    cellSize = Math.min(cellSize, maxCellSize);
    int rest = width - (((cellSize + cellGap) * total) - cellGap);
    // If the leftover width cannot hold three paddings, padding shrinks to a third of it.
    if (rest < (padding * 3))
      padding = rest / 3;
    // Three paddings are shared out as left margin, column gap and right margin; setPosition
    // adds padding between the columns.
    leftOffset = (rest - (padding)) / 2;
    topOffset = (this.height - (((cellSize + rowGap) * rowCount) - rowGap) - bottomReserve) / 2;
    return cellSize;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public int getExtraCount() {
    return extraCount;
  }

  public Bitmap2 getSocketTile() {
    return socketTile;
  }

  public int getTileSize() {
    return tileSize;
  }

  public int getCellGap() {
    return cellGap;
  }

  public int getTextSize() {
    return textSize;
  }

  public int getPressedCol() {
    return pressedCol;
  }

  public int getPressedRow() {
    return pressedRow;
  }

  /**
   * Returns extraCount only in grid mode, where it is 9, or when the last word is wrapped;
   * otherwise -1.
   */
  public int getExtraCountIfShown() {
    if (layoutMode == 4 || hasExtraRow)
      return extraCount;
    return -1;
  }

  /**
   * Top-left x of a word's first slot: the stored entry position in layout 3, the shared row start
   * in layout 6, and the start column in the grid.
   */
  public int getCellX(int slot, int len) {
    if (layoutMode == 3)
      return letterEntries.get(slot).left;
    if (layoutMode == 6)
      return left + leftOffset;
    PointAnswer i = cellLayouts[slot];
    return gridLeft + (i.getRow() * (cellSize + cellGap));
  }

  public int getCellY(int j, int len) {
    if (layoutMode == 3)
      return letterEntries.get(j).top;
    if (layoutMode == 6) {
      // Layout 6 picks the bucket whose length matches; the last match wins and no match falls
      // back to row 0. Strict mode adds the button band.
      int index = -1;
      for (int n = 0; n < wordSlots.length; n++) {
        if (wordSlots[n].length == len)
          index = n;
      }
      if (index == -1)
        index = 0;
      int top = this.top + topOffset + (index * (cellSize + rowGap));
      return puzzle.getStrictMode() ? top + buttonHeight + rowGap : top;
    }
    PointAnswer item = cellLayouts[j];
    return gridTop + (item.getColumn() * (cellSize + cellGap));
  }

  public boolean isTouched() {
    return touched;
  }

  public boolean isLastSlot(int i, int len) {
    // True only when the last word is wrapped; layout 6 compares the length with the last bucket,
    // other layouts compare the index with the last entry.
    if (hasExtraRow == false)
      return false;
    if (layoutMode == 6)
      return wordSlots[wordSlots.length - 1].length == len;
    return i == (letterEntries.size() - 1);
  }

  public boolean isVerticalCell(int n) {
    // Only grid words can run downward.
    if (layoutMode == 3 || layoutMode == 6)
      return false;
    return cellLayouts[n].isFlagged();
  }

  public void refreshBacking() {
    // Display modes 2, 3 and 5 keep their current background.
    if (mode == 3 || mode == 2 || mode == 5)
      return;
    if (simpleBacking)
      setBackgroundImage("evtelor/wood_backing_simple.jpg");
    else
      setBackgroundImage("evtelor/wood_backing.png");
    setBackgroundMode(1);
  }

  public void setMarkedCells(ArrayList<Record> entries) {
    markedCells = entries;
  }

  public void setActive(int row, int col) {
    activeRow = row;
    activeCol = col;
  }

  public void setMode(int dimensionMode) {
    mode = dimensionMode;
  }

  public void setDimmed(boolean value) {
    // Returns early when unchanged, so the backing image is not set again.
    if (value == dimmed)
      return;
    dimmed = value;
    refreshBacking();
  }

  /**
   * Clearing tileImage on a layout change makes the next onSizeChanged reload it. In the grid, the
   * puzzle's row count becomes columnCount and cellBoxes is indexed [y][x].
   */
  public void setPuzzle(GameSession session, EvteLorSegment evteLorPuzzle) {
    this.session = session;
    puzzle = evteLorPuzzle;
    if (layoutMode != evteLorPuzzle.getMode()) {
      tileImage = null;
      tileSize = 0;
    }
    layoutMode = evteLorPuzzle.getMode();
    words = evteLorPuzzle.getWords();
    // Entries are rebuilt for every new puzzle, and hasExtraRow stays false until onSizeChanged
    // decides on wrapping.
    letterEntries.clear();
    hasExtraRow = false;
    if (layoutMode == 4) {
      cellLayouts = evteLorPuzzle.getCellPositions();
      columnCount = evteLorPuzzle.getRowCount();
      rowCount = evteLorPuzzle.getColumnCount();
      // The grid is allocated as rowCount arrays of columnCount cells.
      cellBoxes = new ArrayList<>();
      for (int y = 0; y < rowCount; y++) {
        Cell[] row = new Cell[columnCount];
        cellBoxes.add(row);
        for (int i = 0; i < row.length; i++)
          row[i] = new Cell();
      }
    } else if (layoutMode == 6) {
      wordSlots = evteLorPuzzle.getActiveBuckets();
    }
    letters = evteLorPuzzle.getDisplayWords();
    // Needs letters to have at least as many entries as words.
    for (int j = 0; j < words.length; j++) {
      letterEntries.add(new WordEntry(letters[j]));
    }
  }

  public void setSimpleBacking(boolean toggle) {
    if (toggle == simpleBacking)
      return;
    simpleBacking = toggle;
    refreshBacking();
  }

  /**
   * Returns true only on a change; clearing tileImage forces a reload in the next onSizeChanged.
   */
  public boolean setSocketPath(String filePath) {
    if (tileSocketPath.equals(filePath))
      return false;
    tileSocketPath = filePath;
    tileImage = null;
    return true;
  }

  // Starts the hint animation that shakes the selected word.
  public void setSelection(int row, int col) {
    // In layout 6 the second value is compared with bucket lengths, so it names the length of the
    // hinted word.
    selectedIndex = row;
    selectedLength = col;
    hintState = 1;
    // Canceling first keeps only one shake task running; the new HintTimer is kept in timer so
    // draw can read its progress.
    if (pulse != null)
      pulse.cancel();
    pulse = AppHost.instance.scheduleRepeating(timer = new HintTimer(), 50, true);
  }

  @Override
  public void onTouch(TouchEvent event) {
    if (puzzle == null)
      return;
    // The division is integer before widening; a 600x800 view tolerates 40 pixels of drag.
    double tolerance = Math.max(width, height) / 20;
    if (event.getType() != TouchEventType.RELEASE)
      return;
    if (event.getDeltaX() > tolerance || event.getDeltaY() > tolerance)
      return;
    int x = event.getCurrentX(), y = event.getCurrentY();
    // Each tap starts from no press, so a miss leaves pressedRow and pressedCol at -1.
    pressedRow = -1;
    pressedCol = -1;
    touched = false;
    int index;
    if (layoutMode == 3) {
      // With a wrapped last word the loop runs once more; its last two passes both use the last
      // entry, covering first its leading extraCount letters and then the rest, half a tile right
      // and one line down. Example: 11 letters with extraCount 6 test 6 tiles and then 5.
      int j = letterEntries.size() + (hasExtraRow ? 1 : 0);
      for (int i = 0; i < j; i++) {
        int nodeIndex = i < (j - 1) ? i : letterEntries.size() - 1;
        int rightEdge;
        int top;
        int right;
        WordEntry node = letterEntries.get(nodeIndex);
        index = node.word.length();
        rightEdge = getCellX(nodeIndex, index);
        top = getCellY(nodeIndex, index);
        if (hasExtraRow) {
          if (i >= (j - 2)) {
            if (i == (j - 2)) {
              index = extraCount;
            } else {
              index = index - extraCount;
              rightEdge += (tileSize / 2);
              top += (tileSize + (rowGap / 3));
            }
          }
        }
        // The hit span covers index tiles, each followed by one gap.
        right = rightEdge + (((tileSize + cellGap)) * index);
        if (x < rightEdge || x > right || y < top || y > (top + (tileSize)))
          continue;
        pressedRow = nodeIndex;
        pressedCol = (x - rightEdge) / ((tileSize + cellGap));
        // Letters on the wrapped line continue the count; the third tile there with extraCount 6
        // gives column 8.
        if (hasExtraRow && i == (j - 1))
          pressedCol += extraCount;
        // A refused tap on a solved word reports that word instead of a reveal.
        if (!puzzle.canPlaceLetter(nodeIndex, pressedCol)) {
          pressedRow = -1;
          pressedCol = -1;
          if (puzzle.isWordSolved(nodeIndex))
            listener.onWordSelected(puzzle.getWordText(nodeIndex));
        } else
          listener.onReveal();
        event.setHandled(true);
        break;
      }
      return;
    } else if (layoutMode == 4) {
      // Each word's cells are walked along its direction, so a crossing cell can match several
      // words; a later matching word overwrites the press unless a solved word returns first.
      for (int i = 0; i < this.cellLayouts.length; i++) {
        PointAnswer position = this.cellLayouts[i];
        String current = letters[i];
        int rightEdge = gridLeft + (position.getRow() * (cellSize + cellGap));
        int top = gridTop + (position.getColumn() * (cellSize + cellGap));
        int right = rightEdge + cellSize;
        for (int lev = 0; lev < current.length(); lev++) {
          if (x >= rightEdge && x <= right && y >= top && y <= (top + cellSize)) {
            pressedRow = i;
            pressedCol = lev;
            if (!puzzle.canPlaceLetter(i, lev)) {
              pressedRow = -1;
              pressedCol = -1;
              if (puzzle.isWordSolved(i)) {
                listener.onWordSelected(puzzle.getWordText(i));
                event.setHandled(true);
                return;
              }
            } else
              touched = puzzle.hasCrossing(pressedRow, pressedCol);
          }
          if (position.isFlagged()) {
            top += (cellSize + cellGap);
          } else {
            rightEdge += (cellSize + cellGap);
            right = rightEdge + cellSize;
          }
        }
      }
      // The reveal is reported once, after every word has been checked.
      if (pressedRow != -1) {
        listener.onReveal();
        event.setHandled(true);
      }
      return;
    }
    // Only layout 6 reaches this part; layouts 3 and 4 return above.
    int top = this.top;
    // A tap on the strict-mode button reports a finished puzzle and still goes on to the row test
    // below the band.
    if (puzzle.getStrictMode() && (((PageItem) session).isFlagged() == false)) {
      int rightEdge = this.left + (width - buttonWidth) / 2;
      int bottomEdge = top + rowGap + buttonHeight;

      if (x >= rightEdge && x <= (rightEdge + buttonWidth) && y >= (top + rowGap) && y <= bottomEdge)
        listener.onPuzzleFinished(false);
      top += (buttonHeight + rowGap);
    }
    int middle = top + topOffset;
    // Same wrapping scheme as layout 3, with buckets in place of word entries.
    int index2 = wordSlots.length + (hasExtraRow ? 1 : 0);
    for (int i = 0; i < index2; i++) {
      WordLengthBucket entry = wordSlots[i < (index2 - 1) ? i : wordSlots.length - 1];
      int rightEdge = this.left + leftOffset;
      int current = entry.length;
      if (hasExtraRow) {
        if (i >= (index2 - 2)) {
          if (i == (index2 - 2)) {
            current = extraCount;
          } else {
            current -= extraCount;
            rightEdge += (cellSize / 2);
          }
        }
      }
      int right = rightEdge + (((cellSize + cellGap)) * current);
      if (x > rightEdge && x < right && y > middle && y < (middle + cellSize)) {
        pressedRow = i < (index2 - 1) ? i : wordSlots.length - 1;
        // This divides by tileSize while the ranges use cellSize; onSizeChanged makes the two equal.
        pressedCol = (x - rightEdge) / (tileSize + cellGap);
        if (hasExtraRow && i == (index2 - 1))
          pressedCol += extraCount;
        if (!puzzle.canPlaceLetter(pressedRow, pressedCol)) {
          pressedRow = -1;
          pressedCol = -1;
        } else
          listener.onReveal();
        event.setHandled(true);
        break;
      }
      // After the first half of a wrapped row, the next line is only cellSize + rowGap/3 lower.
      middle += hasExtraRow && i == (index2 - 2) ? cellSize + rowGap / 3 : cellSize + rowGap;
    }
  }

  @Override
  public void draw(Renderer renderer) {
    // Display mode 5 clips the background image to the view bounds.
    if (mode == 5)
      renderer.clipRect(left, top, width, height);
    super.draw(renderer);
    if (mode == 5)
      renderer.end();
    String assetPath = this.tileSocketPath;
    // The pressed-slot overlay uses hintBg only for the dark socket outside layout 6.
    Color fillColor = layoutMode != 6 && (assetPath == "evtelor/tile_socket_dark.png") ? hintBg : normalBg;
    Color strokeColor = null;
    // Any socket path other than the default gets a ring on empty slots, in the foreground color
    // for the dark socket.
    if (assetPath != "evtelor/tile_socket.png")
      strokeColor = assetPath == "evtelor/tile_socket_dark.png" ? ColorName.FOREGROUND : ColorName.BACKGROUND;
    renderer.bindCanvas(fillPaint);
    renderer.applyStyle(strokePaint);
    if (borderDecor != null)
      renderer.drawImageAt(borderDecor, left, top);
    int strokeWidth = tileSize / 24;
    strokePaint.setLineWidth(strokeWidth);
    ArrayList<Record> occupied = puzzle.getPlacements();
    int halfCell = cellSize / 2;
    textPaint.setFontSize(textSize);
    // Horizontal offset that makes the selected word shake during the hint animation
    int pulse = 0;
    if (hintState == 1)
      pulse = (timer != null ? timer.getProgress() : 100) % 20 == 0 ? -cellGap : cellGap;
    if (layoutMode == 3) {
      for (int i = 0; i < letterEntries.size(); i++) {
        WordEntry entry = letterEntries.get(i);
        String current = entry.word;
        int left = entry.left + (i == selectedIndex ? pulse : 0);
        int top = entry.top;
        for (int n = 0; n < current.length(); n++) {
          boolean highlighted = false;
          if (markedCells != null) {
            for (Record record : markedCells) {
              if (record.amount == i && record.level == n) {
                highlighted = true;
                break;
              }
            }
          }
          boolean solved = false;
          if (!highlighted) {
            for (int k = 0; k < occupied.size(); k++) {
              Record record = occupied.get(k);
              if (record.amount == i && record.level == n) {
                solved = true;
                break;
              }
            }
          }
          // A tile shows its letter when the whole word is solved, is not the active row and is
          // not marked, or when a placement covers that letter.
          if (puzzle.isWordSolved(i) && i != activeRow && !highlighted || solved) {
            String glyph = current.substring(n, n + 1);
            renderer.drawImageAt(socketTile, left, top);
            renderer.drawText(glyph, left + halfCell, top + halfCell, textPaint);
          } else {
            renderer.drawImageAt(tileImage, left, top);
            if (strokeColor != null) {
              int diameter = tileSize / 6, width = strokeWidth / 2;
              strokePaint.setColor(strokeColor);
              renderer.drawOval(left + width, top + width, tileSize - width * 2, tileSize - width * 2, diameter, diameter);
            }
          }
          if (pressedRow == i && pressedCol == n) {
            int radius = tileSize / 6;
            fillPaint.setColor(fillColor);
            renderer.drawRoundedRect(left, top, tileSize, tileSize, radius, radius);
          }
          left += (cellSize + cellGap);
          // After the last letter of the wrapped word's first line, drawing restarts half a cell
          // in on the next line.
          if (hasExtraRow && i == (letterEntries.size() - 1) && n == (extraCount - 1)) {
            left = this.left + (cellSize / 2) + leftOffset + (i == selectedIndex ? pulse : 0);
            top += (cellSize + rowGap / 3);
          }
        }
        if (hasExtraRow && i == (letterEntries.size() - 1)) {
          // The bonus bar sits right of the first line's extraCount tiles, vertically centered on
          // that line; barTop steps back up because top has already moved down.
          int barLeft = this.left + leftOffset + extraCount * (cellGap + cellSize);
          int barTop = top - (cellSize + rowGap / 3);
          int height = bonusBarWidth / 4;
          int border = Math.max(1, height / 5);
          fillPaint.setColor(ColorName.BACKGROUND);
          renderer.drawRect(barLeft, barTop + halfCell - height / 2, bonusBarWidth, height, fillPaint);
          fillPaint.setColor(ColorName.FOREGROUND);
          renderer.drawRect(barLeft + border, barTop + halfCell - height / 2 + border, bonusBarWidth - border * 2, height - border * 2, fillPaint);
        }
      }
    } else if (layoutMode != 6) {
      // The grid is drawn in three passes: reset every cell, merge all words into per-cell state,
      // then draw each cell once, so crossing cells are not drawn twice.
      PointAnswer active = null;
      int activeLength = -1;
      if (selectedIndex != -1) {
        active = cellLayouts[selectedIndex];
        activeLength = words[selectedIndex].length();
      }
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        Cell[] row = cellBoxes.get(rowIndex);
        for (int cellIndex = 0; cellIndex < row.length; cellIndex++) {
          row[cellIndex].showSocket = false;
          row[cellIndex].showLetter = false;
          row[cellIndex].highlighted = false;
          row[cellIndex].letter = null;
        }
      }
      for (int n = 0; n < cellLayouts.length; n++) {
        PointAnswer layout = cellLayouts[n];
        int startX = layout.getRow();
        int startY = layout.getColumn();
        String current = letters[n];
        int left = gridLeft + (layout.getRow() * (cellSize + cellGap));
        int top = gridTop + (layout.getColumn() * (cellSize + cellGap));
        for (int lev = 0; lev < current.length(); lev++) {
          boolean pulseable = false;
          if (active != null) {
            // A cell shakes when it lies inside the hinted word's span on that word's line,
            // measured with the running startX/startY.
            if (layout == active || (active.isFlagged() && startX == active.getRow()
                    && startY >= active.getColumn() && startY < active.getColumn() + activeLength)
                    || (active.isFlagged() == false && startY == active.getColumn()
                    && startX >= active.getRow() && startX < active.getRow() + activeLength)) {
              pulseable = true;
            }
            if (pulseable)
              left += pulse;
          }
          // Cells are written to the grid as [y][x] from the word's current position.
          Cell cell = cellBoxes.get(startY)[startX];
          cell.drawX = left;
          cell.drawY = top;
          if (pressedRow == n && pressedCol == lev)
            cell.highlighted = true;
          boolean highlighted = false;
          if (markedCells != null) {
            for (Record record : markedCells) {
              if (record.amount == n && record.level == lev) {
                highlighted = true;
                break;
              }
            }
          }
          boolean solved = false;
          if (!highlighted) {
            for (int k = 0; k < occupied.size(); k++) {
              Record placement = occupied.get(k);
              if (placement.amount == n && placement.level == lev) {
                solved = true;
                break;
              }
            }
          }
          if (puzzle.isWordSolved(n) && n != activeRow && !highlighted || solved) {
            cell.letter = current.substring(lev, lev + 1);
            cell.showLetter = true;
            cell.showSocket = false;
          } else if (cell.showLetter == false) {
            cell.showSocket = true;
          }
          if (pulseable)
            left -= pulse;
          if (layout.isFlagged()) {
            top += (cellSize + cellGap);
            startY++;
          } else {
            left += (cellSize + cellGap);
            startX++;
          }
        }
      }
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        Cell[] cells = cellBoxes.get(rowIndex);
        for (int n = 0; n < cells.length; n++) {
          Cell current = cells[n];
          if (current.showLetter) {
            // Letter cells show the filled tile and character; socket cells show the empty slot,
            // the press overlay and the optional ring.
            renderer.drawImageAt(socketTile, current.drawX, current.drawY);
            renderer.drawText(current.letter, current.drawX + halfCell, current.drawY + halfCell, textPaint);
          } else if (current.showSocket) {
            renderer.drawImageAt(tileImage, current.drawX, current.drawY);
            if (current.highlighted) {
              int radius = tileSize / 6;
              fillPaint.setColor(fillColor);
              renderer.drawRoundedRect(current.drawX, current.drawY, tileSize, tileSize, radius, radius);
            }
            if (strokeColor != null) {
              int diameter = tileSize / 6, width = strokeWidth / 2;
              strokePaint.setColor(strokeColor);
              renderer.drawOval(current.drawX + width, current.drawY + width, tileSize - width * 2, tileSize - width * 2, diameter, diameter);
            }
          }
        }
      }
    }
    if (layoutMode != 6) {
      // Layouts 3 and 4 are complete here; the rest draws layout 6.
      notifyListener(renderer);
      return;
    }
    boolean strict = puzzle.getStrictMode();
    // The strict-mode button band is kept even when the session is flagged and the button is
    // hidden, so rows do not shift.
    int rowTop = top;
    if (strict && longButton != null) {
      if (((PageItem) session).isFlagged() == false) {
        int rightEdge = left + (width - buttonWidth) / 2, topEdge = rowTop;
        renderer.drawImageAt(longButton, rightEdge, topEdge + rowGap);
        textPaint.setColor(ColorName.FOREGROUND);
        textPaint.setFontSize((buttonHeight / 2));
        textPaint.setHorizontalAlign(Placement.CENTER);
        renderer.drawText(AppHost.instance.getString(StringIds.LONG_BUTTON_LABEL), left + width / 2, topEdge + rowGap + buttonHeight / 2, textPaint);
        rowTop += (buttonHeight + rowGap);
      } else
        rowTop += (buttonHeight + rowGap);
    }
    int index2 = rowTop + topOffset;
    int newFontSize = cellSize / 2;
    textPaint.setFontSize(newFontSize);
    textPaint.setColor(ColorName.TILE_TEXT);
    // Offset of the shadow tile drawn behind each slot
    int halfTileSize = tileSize / 6, radius = halfTileSize;
    int grow = (int) (rowGap * 0.8), shrink = (int) (cellGap * 0.8);
    if ((radius > grow) || (radius > shrink))
      radius = Math.max(Math.min(grow, shrink), 1);
    for (int i = 0; i < wordSlots.length; i++) {
      WordLengthBucket entry = wordSlots[i];
      int bucketLeft = left + leftOffset;
      int slotLength = entry.length;
      if (slotLength == selectedLength)
        bucketLeft += pulse;
      ArrayList<Record> records = new ArrayList<>();
      String wordText = null;
      // Collects the placements of words with this bucket's length, remembering the last one's
      // text; this is done only in strict mode or while the bucket is incomplete.
      if (strict || entry.solvedCount < entry.expected) {
        for (int ri = 0; ri < occupied.size(); ri++) {
          Record record = occupied.get(ri);
          if (words[record.amount].length() == entry.length) {
            records.add(record);
            wordText = words[record.amount];
          }
        }
      }
      for (int n = 0; n < entry.length; n++) {
        renderer.drawImageAt(tileImage, bucketLeft - radius, index2 - radius);
        renderer.drawImageAt(tileImage, bucketLeft, index2);
        // The first marked record, when there is one, is excluded when matching placements below.
        Record highlighted = markedCells != null ? markedCells.get(0) : null;
        boolean highlighted2 = false;
        if (markedCells != null) {
          for (Record record : markedCells) {
            if (words[record.amount].length() == slotLength && record.level == n) {
              highlighted2 = true;
              break;
            }
          }
        }
        boolean manage = false;
        if (!highlighted2) {
          for (int k = 0; k < records.size(); k++) {
            Record record = records.get(k);
            if (record.level == n && record != highlighted) {
              manage = true;
              break;
            }
          }
        }
        // The letter is drawn from a matching placement, or from the bucket's sample text when
        // nothing is placed, the length is not activeCol and the slot is not marked.
        if (entry.sampleText != null && records.size() == 0 && entry.length != activeCol && !highlighted2 || manage) {
          if (wordText == null)
            wordText = entry.sampleText;
          String glyph = wordText.substring(n, n + 1);
          renderer.drawText(glyph, bucketLeft + halfCell, index2 + halfCell, textPaint);
        }
        if (pressedRow == i && pressedCol == n) {
          int checked = tileSize / 6;
          fillPaint.setColor(fillColor);
          renderer.drawRoundedRect(bucketLeft, index2, tileSize, tileSize, checked, checked);
        }
        bucketLeft += (cellSize + cellGap);
        // A wrapped last bucket breaks onto a second line after extraCount tiles, as in layout 3.
        if (hasExtraRow && i == (wordSlots.length - 1) && n == (extraCount - 1)) {
          bucketLeft = left + (cellSize / 2) + leftOffset + (entry.length == selectedLength ? pulse : 0);
          index2 += (cellSize + rowGap / 3);
        }
      }
      textPaint.setHorizontalAlign(Placement.LEFT);
      textPaint.setColor(ColorName.FOREGROUND);
      textPaint.setFontSize(newFontSize);
      int step = cellGap;
      if (hasExtraRow && i == (wordSlots.length - 1)) {
        // This bar starts one gap further right than the layout 3 bar.
        int left = this.left + leftOffset + step + (extraCount * (step + cellSize));
        int top = index2 - (cellSize + rowGap / 3);
        int height = bonusBarWidth / 4;
        int border = Math.max(1, height / 5);
        fillPaint.setColor(ColorName.BACKGROUND);
        renderer.drawRect(left, top + halfCell - (height) / 2, bonusBarWidth, height, fillPaint);
        fillPaint.setColor(ColorName.FOREGROUND);
        renderer.drawRect(left + border, top + halfCell - (height) / 2 + border, bonusBarWidth - border * 2, height - border * 2, fillPaint);
        // The counter of a wrapped bucket is centered halfway between its two lines.
        index2 = top + (cellSize + rowGap) / 2;
      }
      // Counter text is solved/total in strict mode and solved/expected otherwise, right-aligned
      // in a rounded box.
      String solved = Integer.toString(entry.solvedCount);
      String total = strict ? Integer.toString(entry.total) : Integer.toString(entry.expected);
      int solvedWidth = textPaint.getTextWidth(solved);
      int slashWidth = textPaint.getTextWidth("/");
      int totalWidth = solvedWidth + slashWidth + textPaint.getTextWidth(total);
      int corner = cellSize / 6;
      int quarter = (cellSize - newFontSize) / 2;
      int padding = cellSize / 12;
      // The box's right edge keeps the same margin as the rows' left margin.
      int k = left + width - totalWidth - leftOffset - (padding * 2);
      fillPaint.setColor(ColorName.BACKGROUND);
      renderer.drawRoundedRect(k, index2 + quarter - padding, totalWidth + padding * 2, cellSize / 2 + padding * 2, corner, corner);
      k += padding;
      renderer.drawText(solved, k, index2 + halfCell, textPaint);
      k += solvedWidth;
      renderer.drawText("/", k, index2 + halfCell, textPaint);
      k += slashWidth;
      if (strict)
        renderer.drawText(total, k, index2 + halfCell, textPaint);
      else
        renderer.drawText(total, k, index2 + halfCell, textPaint);
      // Restores the centered tile-text style for the next bucket.
      textPaint.setHorizontalAlign(Placement.CENTER);
      textPaint.setColor(ColorName.TILE_TEXT);
      index2 += hasExtraRow && i == (wordSlots.length - 1) ? (cellSize + rowGap) / 2 : cellSize + rowGap;
    }

    notifyListener(renderer);
  }

  @Override
  public void setPosition(int w, int h) {
    // Turns the offsets computed in onSizeChanged into absolute positions, with w and h as the
    // view's x and y origin.
    super.setPosition(w, h);
    if (puzzle == null)
      return;
    if (layoutMode == 3) {
      int x = leftOffset + w;
      // The overflow word is left out of the column walk and placed after it.
      int step = hasOverflowRow ? rowCount - 1 : rowCount, count = hasOverflowRow ? letterEntries.size() - 1 : letterEntries.size();
      int index = 0;
      for (int column = 0; column < columnCount; column++) {
        int y = topOffset + h;
        for (int n = 0; n < step; n++) {
          WordEntry entry = letterEntries.get(index);
          entry.left = x;
          entry.top = y;
          if (++index >= count)
            break;
          y += (cellSize + rowGap);
        }
        if (columnCount == 2)
          x += columnWidths[column] + padding;
      }
      if (hasOverflowRow) {
        // The overflow word starts at the left margin one row below the columns.
        WordEntry letterAttributes = letterEntries.get(words.length - 1);
        letterAttributes.left = w + leftOffset;
        letterAttributes.top = h + topOffset + (cellSize + rowGap) * step;
      }
    } else if (layoutMode != 6) {
      int boxWidth = width - cellGap;
      // Centers the grid horizontally within the width minus one gap, and vertically above
      // bottomReserve.
      gridLeft = w + cellGap + (boxWidth - (cellSize + cellGap) * columnCount) / 2;
      gridTop = h + cellGap + ((this.height - bottomReserve - cellGap) - (cellSize + cellGap) * rowCount) / 2;
    }
  }

  @Override
  public void onSizeChanged(int w, int h) {
    super.onSizeChanged(w, h);
    if (puzzle == null)
      return;
    DeviceInfo variables = AppHost.instance.getDisplay();
    reservedPad = variables.scale(10);
    // Mode 6 uses a scaled gap of 20 and other layouts 4, before the 10% limit below.
    cellGap = variables.scale(layoutMode == 6 ? 20 : 4);
    useDarkSocket = layoutMode != 6 && tileSocketPath == "evtelor/tile_socket.png";
    hasExtraRow = false;
    hasOverflowRow = false;
    // The cell size cap is the larger sixth of either side, at least scaled 40.
    maxCellSize = Math.max(w / 6, h / 6);
    maxCellSize = Math.max(maxCellSize, variables.scale(40));
    int lenFull = puzzle.getLongestWordLength();
    int wordsN = layoutMode == 3 ? words.length : layoutMode == 4 ? rowCount : wordSlots.length;
    rowGap = variables.scale(wordsN < spacingTable.length ? spacingTable[wordsN] : 0);
    // All gaps on one axis may take at most 10% of it. Example: width 600 allows 60; an 11-letter
    // word with gap 8 needs 96, so cellGap becomes 60/12 = 5.
    int newCellGap = (int) (w * 0.1), newRowGap = (int) (h * 0.1);
    if ((cellGap * (lenFull + 1)) > newCellGap)
      cellGap = newCellGap / (lenFull + 1);
    if ((rowGap * (wordsN + 1)) > newRowGap)
      rowGap = newRowGap / (wordsN + 1);
    int smallestSide = Math.min(w / 6, h / 6);
    // Keeps the smaller sixth of the view plus one row gap free at the bottom; 600x900 with rowGap
    // 8 gives 108.
    bottomReserve = smallestSide + rowGap;
    if (layoutMode == 3) {
      // Short words compare one column with two and keep the larger cell; the chosen fit is run
      // last so its offsets remain.
      if (lenFull <= 8) {
        int[] widths = new int[2];
        int widthColumns = fitColumns(widths, false);
        widths = new int[1];
        int heightRows = fitRows(lenFull, words.length, 0);
        if (widthColumns > heightRows) {
          columnCount = 2;
          widths = new int[2];
          fitColumns(widths, false);
        } else
          columnCount = 1;
        if (columnCount == 2) {
          for (int i = 0; i < columnCount; i++)
            columnWidths[i] = cellSize * widths[i] + (widths[i] - 1) * cellGap;
        }
        maxCount = puzzle.getLongestWordLength();
      } else {
        // Long words may be split over two rows; pick whichever layout gives the largest cells
        int newCount = (lenFull + 1) / 2, penultimate = puzzle.getPenultimateLength();
        int fixedMax = Math.max(newCount, penultimate);
        int fixedRowsH = fitRows(lenFull, words.length, 0);
        int[] widths = new int[2];
        int fixedColumnsW = fitColumns(widths, true);
        int splitRowsH = fitRows(newCount >= penultimate ? fixedMax + 1 : fixedMax, words.length + 1, 0);
        if (fixedColumnsW > fixedRowsH && fixedColumnsW > splitRowsH) {
          columnCount = 2;
          fitColumns(widths, true);
          for (int i = 0; i < columnCount; i++)
            columnWidths[i] = cellSize * widths[i] + (widths[i] - 1) * cellGap;
          hasOverflowRow = true;
          maxCount = lenFull;
        } else if (splitRowsH < (fixedRowsH * 1.2)) {
          columnCount = 1;
          fitRows(lenFull, words.length, 0);
          maxCount = lenFull;
        } else {
          columnCount = 1;
          hasExtraRow = true;
          maxCount = fixedMax;
          extraCount = newCount;
          bonusBarWidth = (int) (cellSize * 0.8);
        }
      }
    } else if (layoutMode != 6) {
      int boxWidth = w - cellGap;
      // Grid cell size is the tighter of the column and row shares, capped; maxCount stops at 9.
      cellSize = Math.min((boxWidth - (cellGap * columnCount)) / columnCount, (h - bottomReserve - cellGap - (cellGap * rowCount)) / rowCount);
      cellSize = Math.min(cellSize, maxCellSize);
      leftOffset = cellGap + (w - cellGap - columnCount * (cellSize + cellGap)) / 2;
      topOffset = cellGap + ((h - bottomReserve - cellGap) - rowCount * (cellSize + cellGap)) / 2;
      maxCount = Math.min(puzzle.getLongestWordLength(), 9);
      extraCount = 9;
    } else {
      columnCount = 1;
      // Layout 6 keeps 20% of the width on the right for counters and applies the same 20% rule
      // between full and wrapped rows.
      int reservedWidthR = (int) (w * 0.2);
      if (lenFull <= 8) {
        fitRows(lenFull, wordSlots.length, reservedWidthR);
        maxCount = lenFull;
      } else {
        int newCount = (lenFull + 1) / 2;
        int maxExtra = Math.max(newCount, puzzle.getPenultimateLength());
        int fixedRowsH = fitRows(lenFull, wordSlots.length, reservedWidthR);
        double fixedRowsHF = fitRows(maxExtra, wordSlots.length + 1, reservedWidthR);
        if (fixedRowsHF < fixedRowsH * 1.2) {
          fitRows(lenFull, wordSlots.length, reservedWidthR);
          maxCount = lenFull;
        } else {
          hasExtraRow = true;
          extraCount = newCount;
          maxCount = maxExtra;
        }
        // The bonus bar is 80% of a cell wide.
        bonusBarWidth = (int) (cellSize * 0.8);
      }
    }
    // Bitmaps are reloaded when the cell size changes or after a bitmap was cleared, keeping
    // tileSize equal to cellSize.
    if (cellSize != tileSize || socketTile == null || tileImage == null) {
      socketTile = AppHost.instance.loadImageFile(useDarkSocket ? "evtelor/tile_in_socket.png" : "evtelor/letter_tile.png", cellSize, cellSize);
      tileSize = cellSize;
      textSize = cellSize / 2;
      String filePath = this.layoutMode == 6 ? "evtelor/letter_tile_edged.png" : this.tileSocketPath;
      tileImage = AppHost.instance.loadImageFile(filePath, cellSize, cellSize);
    }
    // The border decoration appears only in display modes 1 and 4, when not dimmed, and when both
    // margins exceed a sixteenth of the larger side.
    int border = Math.max((w / 16), (h / 16));
    if (dimmed || topOffset <= border || leftOffset <= border || usesSocketTiles() == false)
      borderDecor = null;
    else if (this.borderDecor == null || w != this.borderDecor.getWidth() || h != this.borderDecor.getHeight())
      this.borderDecor = AppHost.instance.loadImageFile("evtelor/border_decor.png", w, h);

  }

  /**
   * Per-frame state of one grid cell, reset at the start of each grid draw.
   */
  private class Cell {

    String letter;
    boolean showSocket, showLetter, highlighted;
    int drawX, drawY;
  }

  /**
   * Display text and, in layout 3, the top-left pixel position of one word.
   */
  private class WordEntry {

    String word;
    int left, top;

    public WordEntry(String text) {
      word = text;
    }
  }

  /**
   * Ticker that ends the shake: on completion it cancels the repeating task, clears hintState and
   * drops selectedIndex.
   */
  private class HintTimer extends ProgressTicker {

    HintTimer() {
      super(10);
    }

    @Override
    public void onCycleComplete(boolean callback) {
      pulse.cancel();
      hintState = 0;
      selectedIndex = -1;
    }
  }

  /**
   * Removes the background image and border decoration; selection and press fields are not
   * touched.
   */
  public void clearSelection() {
    setBackgroundImage(null);
    borderDecor = null;
  }

  /**
   * Clears the press before the listener is asked to shuffle.
   */
  public void resetPressed() {
    pressedRow = -1;
    pressedCol = -1;
    listener.onShuffle();
  }
}
