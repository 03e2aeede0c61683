/*
 * Holds a puzzle board of cells and the words laid across it, for codeword, crossword, jigsaw,
 * word-search, word and number puzzles, and saves and restores that board. Cells live in
 * columns[i].cells[j], optionally inside a one-cell EDGE border that shrinkColumns can later
 * remove. placeWord and placeSearchWord link each GridWord to its cells, and for codewords they
 * keep lettersUsed and missingLetters current. State moves either through a ByteStream (writeData,
 * readRecord, readEmpty) or through preference keys under the prefix from prefixSource
 * (saveGameState, loadState). Words are written and read back in list order, and both readEmpty
 * and the gridIndex values depend on that order staying the same.
 */
package app.crossword.grid;

import app.lang.Alphabet;
import app.lang.AlphabetMap;

import app.book.ProgressScope;
import app.book.StudyRecord;

import app.settings.ByteStream;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;

import util.ByteArrays;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Extends StudyRecord and overrides its record read/write hooks and computeRank, so the puzzle
 * type decides what gets serialized and how the grid is ranked.
 */
public class PuzzleGrid extends StudyRecord {

    /**
     * Shared by every instance. When true, placeWord writes letters only for words marked fixed;
     * cells of other words are linked to the word but left as they are.
     */
    public static boolean forceFill = false;
    /**
     * Letter indices picked by fillHiddenLetters; only the codeword path writes and reads them.
     */
    private byte[] hiddenLetters;
    /**
     * Number of valid entries at the front of missingLetters, which means the count of letters not
     * yet used, despite the name.
     */
    private int usedLetters;
    private int blankStart;
    private int wordOffset;
    private int endOffset;
    private int startX;
    private int groupCount;
    private int maxOffset;
    private int hintCount;
    private int tileCount;
    private int blankCount;
    private int pieceCount;
    private transient int transientState;
    private short[] jigsawPositions;
    private short[] jigsawRotations;
    private String numberTheme;
    /**
     * Outer index runs over height (height + 2 with a border) and inner cells over width (width +
     * 2), so startX and GridCell.column index this array and startY and row index cells.
     */
    private CellRow[] columns;
    private int totalRanking;
    private double repeatFactor;
    private boolean solved;
    private boolean revealed;
    private int score;
    private boolean allowReverse;
    private short[] jigsawGroups;
    private short[] jigsawPieceSet;
    private short[] jigsawBorders;
    private boolean wrapAround;
    private byte[] shuffleOrder;
    /**
     * Raw list of GridWord. Its order sets each word's gridIndex when saving and must match the
     * order readEmpty expects.
     */
    private ArrayList words = new ArrayList();
    private int progress = 0;
    private transient String savedState = "";
    private transient PreferencesBase prefixSource;
    protected transient Random random;
    private transient Alphabet alphabet;
    private int width;
    private int height;
    private PuzzleType puzzleType;
    private transient AlphabetMap letterMap;
    /**
     * Allocated only for CODEWORD grids, one flag per letter-map index; for other types it stays
     * null.
     */
    private boolean lettersUsed[];
    /**
     * Same length as the letter map. Only the first usedLetters entries describe the current
     * state.
     */
    private char missingLetters[];

    /**
     * Delegates with a bordered grid (basic false) and cells created (fill true).
     */
    public PuzzleGrid(PreferencesBase prefixSource, Alphabet alphabet, int height, int width, PuzzleType gridType) {
        this(prefixSource, alphabet, height, width, gridType, false, true);
    }

    /**
     * Marks the cell as a letter and stores its answer: the letter index, the code byte at the
     * same position in cachedBytes (0 when there are none), the raw char and the alphabet's
     * display form.
     */
    private void fillCell(GridCell gridCell, GridWord gridWord, String word, int i) {
        gridCell.gridType = GridType.LETTER;
        char currentChar = word.charAt(i);
        // A wildcard gets letter index -1, so recomputeMissingLetters skips it when it counts used
        // letters.
        if (currentChar == '?') {
            gridCell.setAnswer(-1, (byte) 63, '?', "?");
            return;
        }
        letterMap.indexOf(currentChar);
        int letterIndex;
        // Number puzzles take the index from the digit's character code instead of looking it up
        // in the letter map.
        if (puzzleType == PuzzleType.NUMBER_PUZZLE) {
            letterIndex = currentChar - 48;
        } else {
            letterIndex = letterMap.indexOf(currentChar);
            // Only prints a message; the cell is still filled with index -1.
            if (letterIndex == -1) {
                System.out.println("Major problem, can not find index for letter " + word.charAt(i));
            }
        }
        String letterStr = Character.toString(currentChar);
        String actualLetter = alphabet.toDisplayString(letterStr);
        gridCell.setAnswer(letterIndex, gridWord.cachedBytes != null ? gridWord.cachedBytes[i] : (byte) 0, currentChar, actualLetter);
    }

    /**
     * Links every cell of the word to it, fills cells that are still EMPTY, and then updates
     * per-type bookkeeping. When storeWord is false the word is placed but not added to the list.
     */
    private void placeWord(GridWord gridWord, boolean storeWord) {
        if (storeWord) {
            words.add(gridWord);
        }
        gridWord.cells = new GridCell[gridWord.length];
        String word = gridWord.getWord(false);
        // A grid with an edge border also steps over the cells just before and after the word
        boolean includeEdges = columns.length == height;
        int startIndex = includeEdges ? 0 : -1;
        int endIndex = includeEdges ? gridWord.length - 1 : gridWord.length;
        int i = startIndex;
        while (i <= endIndex) {
            GridCell gridCell;
            // For right-to-left alphabets, horizontal positions are mirrored inside the word's
            // span. Position i maps to startX + length - i - 1, so the first letter sits at the
            // rightmost cell.
            if (alphabet.isLeftToRight()) {
                gridCell = columns[gridWord.startX + (gridWord.orientation == Orientation.HORIZONTAL ? i : 0)].cells[gridWord.startY + (gridWord.orientation == Orientation.VERTICAL ? i : 0)];
            } else {
                gridCell = columns[gridWord.startX + (gridWord.orientation == Orientation.HORIZONTAL ? (gridWord.length - i - 1) : 0)].cells[gridWord.startY + (gridWord.orientation == Orientation.VERTICAL ? i : 0)];
            }
            // The two border positions (-1 and length) are fetched but never changed or linked.
            if (i != -1 && i != gridWord.length) {
                // A cell that already holds a letter from a crossing word keeps it, so crossings
                // are not overwritten.
                if (gridCell.gridType == GridType.EMPTY && (!forceFill || gridWord.fixed)) {
                    fillCell(gridCell, gridWord, word, i);
                }
                gridWord.cells[i] = gridCell;
                if (gridWord.orientation == Orientation.HORIZONTAL) {
                    gridCell.setHorizontalWord(gridWord);
                } else {
                    gridCell.setVerticalWord(gridWord);
                }
            }
            i++;
        }
        // Marks each letter of the word as used. Only when a new letter appears is missingLetters
        // rebuilt, to hold every alphabet letter still unused in letter-map order. The '?' test
        // comes first, so a wildcard's index is never used to look up lettersUsed.
        if (puzzleType == PuzzleType.CODEWORD) {
            boolean changed = false;
            for (int i2 = 0; i2 < word.length(); i2++) {
                char currentChar = word.charAt(i2);
                int letterIndex = letterMap.indexOf(currentChar);
                if (currentChar != '?' && !lettersUsed[letterIndex]) {
                    lettersUsed[letterIndex] = true;
                    changed = true;
                }
            }
            if (changed) {
                usedLetters = 0;
                char availableChars[] = letterMap.getLetters();
                for (int i3 = 0; i3 < availableChars.length; i3++) {
                    if (!lettersUsed[letterMap.indexOf(availableChars[i3])]) {
                        missingLetters[usedLetters++] = availableChars[i3];
                    }
                }
            }
        } else if (puzzleType == PuzzleType.CROSSWORD) {
            // A negative arrowClueX means the word has no crossing cell to register with.
            if (gridWord.arrowClueX >= 0) {
                columns[gridWord.arrowClueX].cells[gridWord.arrowClueY].placeWord(gridWord);
            }
        }
    }

    /**
     * Unlike placeWord, this reads the letters from cells the grid already holds and rebuilds the
     * word's text from them with setWord. It therefore needs the cells to be present before it is
     * called.
     */
    private void placeSearchWord(GridWord gridWord, boolean add) {
        if (add) {
            words.add(gridWord);
        }
        int length = gridWord.length;
        StringBuilder wordBuilder = new StringBuilder(length);
        GridCell[] cells = new GridCell[length];
        int x = gridWord.startX;
        int y = gridWord.startY;
        // Walks length cells from the start. For example, a forward DIAGNOL_BTT word at (2,5) with
        // length 3 visits (2,5), (3,4), (4,3); the same word reversed visits (2,5), (1,6), (0,7).
        for (int i = 0; i < length; i++) {
            GridCell currentCell = columns[x].cells[y];
            cells[i] = currentCell;
            wordBuilder.append(currentCell.getActualLetter());
            // Step to the next cell along the word's direction
            if (gridWord.reversed) {
                switch (gridWord.orientation) {
                    case VERTICAL:
                        y--;
                        break;
                    case HORIZONTAL:
                        x--;
                        break;
                    case DIAGNOL_TTB:
                        x--;
                        y--;
                        break;
                    case DIAGNOL_BTT:
                        x--;
                        y++;
                        break;
                    default:
                        break;
                }
            } else {
                switch (gridWord.orientation) {
                    case VERTICAL:
                        y++;
                        break;
                    case HORIZONTAL:
                        x++;
                        break;
                    case DIAGNOL_TTB:
                        x++;
                        y++;
                        break;
                    case DIAGNOL_BTT:
                        x++;
                        y--;
                        break;
                    default:
                        break;
                }
            }
        }

        gridWord.cells = cells;
        gridWord.setWord(wordBuilder.toString());

    }

    /**
     * Linear scan of the first n picks of hiddenLetters, so fillHiddenLetters never picks the same
     * letter twice.
     */
    private boolean hintUsed(int n, int letter) {
        for (int i = 0; i < n; i++) {
            if (hiddenLetters[i] == letter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without basic, one extra row and column are added on every side and filled with EDGE cells.
     * For example, height 2 and width 3 give 4 rows of 5 cells, and any cell in row 0 or 3 or
     * column 0 or 4 is EDGE. With fill false, the row arrays are created but their cells stay
     * null.
     */
    private void initGrid(boolean basic, boolean fill) {
        int adjWidth = width;
        if (!basic) {
            adjWidth += 2;
        }
        int adjHeight = height;
        if (!basic) {
            adjHeight += 2;
        }
        columns = new CellRow[adjHeight];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new CellRow(adjWidth);
            if (fill) {
                for (int j = 0; j < adjWidth; j++) {
                    GridType gridType = (basic || !(j == 0 || j == width + 1 || i == 0 || i == height + 1)) ? GridType.EMPTY : GridType.EDGE;
                    GridCell gridCell = new GridCell(i, j, gridType, alphabet);
                    columns[i].cells[j] = gridCell;
                }
            }
        }
    }

    // Picks the side of the square nearest to the given point
    public Side sideAt(double startX, double startY, int squareWidth, int squareHeight) {
        // Reduces the point to its fractional position inside one square, 0 to under 1 on each
        // axis for non-negative input.
        startX /= (double) squareWidth;
        startY /= (double) squareHeight;
        startX -= (int) startX;
        startY -= (int) startY;
        double x2 = startX;
        // Within each quarter, compares the distance to the two nearest sides. For example, (0.2,
        // 0.4) is 0.2 from the left and 0.4 from the top, so it gives LEFT. Ties go to LEFT or
        // RIGHT.
        if (startX < 0.5d) {
            if (startY < 0.5d) {
                return x2 <= startY ? Side.LEFT : Side.TOP;
            } else {
                return x2 <= 1.0d - startY ? Side.LEFT : Side.BOTTOM;
            }
        } else if (startY < 0.5d) {
            return 1.0d - x2 <= startY ? Side.RIGHT : Side.TOP;
        } else {
            return 1.0d - x2 <= 1.0d - startY ? Side.RIGHT : Side.BOTTOM;
        }
    }

    /**
     * Anything but STATE writes the full puzzle: the superclass factor, the ranking, a placeholder
     * string and two zero ints, the word-search letters, the word count, the words, and the
     * per-type extras. STATE writes the superclass's empty form and the same placeholders, then
     * only the words' progress, with no count. That is the layout readEmpty reads.
     */
    public void writeData(ByteStream byteStream, ProgressScope progressType) {
        if (progressType != ProgressScope.STATE) {
            super.writeFactor(byteStream);
            byteStream.writeInt(totalRanking);
            byteStream.writeString((String) null);
            byteStream.writeInt(0);
            byteStream.writeInt(0);
            if (puzzleType == PuzzleType.WORD_SEARCH) {
                StringBuilder wordsBuilder = new StringBuilder();
                // Letters go column by column: the x index is outer and the row index inner.
                // loadWordSearch and readWordSearch read in the same order.
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        wordsBuilder.append(columns[j].cells[i].getActualLetter());
                    }
                }
                byteStream.writeString(wordsBuilder.toString());
            }
            byteStream.writeInt(words.size());
        } else {
            super.writeEmpty(byteStream);
            byteStream.writeString((String) null);
            byteStream.writeInt(0);
            byteStream.writeInt(0);
        }
        // Each word's index is set just before it is serialized, so the stored index matches its
        // place in the list.
        for (int i2 = 0; i2 < words.size(); i2++) {
            ((GridWord) words.get(i2)).gridIndex = i2;
            ((GridWord) words.get(i2)).serialize(byteStream, puzzleType, progressType);
        }
        if (puzzleType == PuzzleType.CODEWORD && progressType != ProgressScope.STATE) {
            byteStream.writeByteArray(shuffleOrder);
            byteStream.writeByteArray(hiddenLetters);
        }
        if (puzzleType == PuzzleType.JIGSAW && progressType != ProgressScope.STATE) {
            byteStream.writeShortArray(jigsawPositions);
            byteStream.writeShortArray(jigsawRotations);
        }
        if (puzzleType == PuzzleType.NUMBER_PUZZLE && progressType != ProgressScope.STATE) {
            byteStream.writeString(numberTheme);
            byteStream.writeDouble(repeatFactor);
        }
    }

    /**
     * Walks along the columns index from i in step i3 (+1 or -1), staying in row i2. It stops
     * before an EDGE or BLACK cell, or before an EMPTY cell that would touch another letter: one
     * beside it in row i2 ± 1, or a horizontal word's letter just beyond it. There are no bounds
     * checks, so the border must be present. For example, from 3 with step +1, an isolated EMPTY
     * at 4 and BLACK at 5 returns 4.
     */
    public int findBoundaryX(int i, int i2, int i3) {
        while (true) {
            GridType gridType = columns[i + i3].cells[i2].gridType;
            if (gridType == GridType.EDGE || gridType == GridType.BLACK) {
                return i;
            }
            if (gridType == GridType.EMPTY) {
                GridCell gridCell = columns[i + i3].cells[i2 - 1];
                GridCell gridCell2 = columns[i + i3].cells[i2 + 1];
                GridCell gridCell3 = columns[i + i3 + i3].cells[i2];
                if (gridCell.gridType == GridType.LETTER || gridCell2.gridType == GridType.LETTER || (gridCell3.gridType == GridType.LETTER && gridCell3.getHorizontalWord() != null)) {
                    return i;
                }
            }
            i += i3;
        }
    }

    /**
     * Prints each unused index as a letter counted from a fixed character code. Nothing prints for
     * grids without lettersUsed.
     */
    public void printMissingLetters() {
        if (lettersUsed != null) {
            StringBuilder warning = new StringBuilder();
            warning.append("Missing letters: ");
            for (int i = 0; i < lettersUsed.length; i++) {
                if (!lettersUsed[i]) {
                    warning.append((char) (i + 97));
                }
            }
            System.out.println(warning.toString());
        }
    }

    /**
     * Same walk as findBoundaryX, but along a column's cells from i2 in step i3. The checks look
     * at the neighbouring columns i ± 1 and at a vertical word's letter just beyond.
     */
    public int findBoundaryY(int i, int i2, int i3) {
        while (true) {
            GridCell gridCell = columns[i].cells[i2 + i3];
            GridType gridType = gridCell.gridType;
            if (gridType == GridType.EDGE || gridType == GridType.BLACK) {
                return i2;
            }
            if (gridType == GridType.EMPTY) {
                GridCell gridCell2 = columns[i - 1].cells[i2 + i3];
                GridCell gridCell3 = columns[i + 1].cells[i2 + i3];
                GridCell gridCell4 = columns[i].cells[i2 + i3 + i3];
                if (gridCell2.gridType == GridType.LETTER || gridCell3.gridType == GridType.LETTER || (gridCell4.gridType == GridType.LETTER && gridCell4.getVerticalWord() != null)) {
                    return i2;
                }
            }
            i2 += i3;
        }
    }

    /**
     * Rebuilds a word's letters from its cachedBytes. gridWord.cells must already hold at least
     * cachedBytes.length cells. Every cell is relinked to the word. Only cells still showing '?'
     * are refilled, unless link asks for all of them to be refilled. Codewords then recount the
     * used letters across every word.
     */
    public void refreshWord(GridWord gridWord, boolean link) {
        String word = alphabet.decodeAll(gridWord.cachedBytes);
        int i = 0;
        int length = gridWord.cachedBytes.length;
        while (i < length) {
            GridCell cell = gridWord.cells[i];
            if (gridWord.orientation == Orientation.VERTICAL) {
                cell.setVerticalWord(gridWord);
            } else {
                cell.setHorizontalWord(gridWord);
            }
            if (link || cell.getActualLetter() == '?') {
                fillCell(cell, gridWord, word, i);
            }
            i++;
        }
        if (puzzleType == PuzzleType.CODEWORD) {
            recomputeMissingLetters(false);
        }
    }

    public double averageScore() {
        // Uses double division, so with no words the result is NaN or infinity rather than an
        // exception.
        return ((double) totalRanking) / ((double) words.size());
    }

    /**
     * Rebuilds the used flags from scratch. With blanksOnly set, only words marked fixed count.
     * Cells with index -1 are ignored. The missing list is then refilled in letter-map order.
     */
    public void recomputeMissingLetters(boolean blanksOnly) {
        for (int i = 0; i < lettersUsed.length; i++) {
            lettersUsed[i] = false;
        }
        Iterator it = words.iterator();
        while (it.hasNext()) {
            GridWord gridWord = (GridWord) it.next();
            if (!blanksOnly || gridWord.fixed) {
                for (GridCell gridCell : gridWord.cells) {
                    int letterIndex = gridCell.getLetterIndex();
                    if (letterIndex != -1) {
                        lettersUsed[letterIndex] = true;
                    }
                }
            }
        }
        usedLetters = 0;
        for (char c : letterMap.getLetters()) {
            if (!lettersUsed[letterMap.indexOf(c)]) {
                missingLetters[usedLetters++] = c;
            }
        }
    }

    public int getTileCount() {
        return tileCount;
    }

    /**
     * Each key is formed as prefix + name, the same keys saveGameState writes. A number puzzle's
     * theme falls back first to the current game theme and then to "digit".
     */
    public void loadState() {
        SettingsStore settingsStore = PrefsManager.getInstance().getDefaultPrefs();
        totalRanking = settingsStore.getIntWithDefault(prefixSource.getPrefix() + "grid.totalRanking", 0);
        if (puzzleType == PuzzleType.NUMBER_PUZZLE) {
            numberTheme = settingsStore.getString(prefixSource.getPrefix() + "grid.theme", null);
            if (numberTheme == null) {
                numberTheme = settingsStore.getString(prefixSource.getPrefix() + "currentGame.currentTheme", null);
                if (numberTheme == null) {
                    numberTheme = "digit";
                }
            }
            repeatFactor = settingsStore.getDouble(prefixSource.getPrefix() + "grid.repeat_difficulty_factor", 0.0d);
        }
        switch (puzzleType) {
            case WORD_SEARCH:
                loadWordSearch(settingsStore);
                return;
            case CODEWORD:
            case CROSSWORD:
            case JIGSAW:
            case WORD_PUZZLE:
            case NUMBER_PUZZLE:
                loadWords(settingsStore);
                return;
            default:
                return;
        }
    }

    public int getBlankCount() {
        return blankCount;
    }

    public void loadWords(SettingsStore settingsStore) {
        // Codeword grids keep their count under a separate key. A missing key yields -1, so the
        // loop does not run.
        int numWords = settingsStore.getIntWithDefault(prefixSource.getPrefix() + (puzzleType == PuzzleType.CODEWORD ? "codewordGrid.numOfGridWords" : "grid.numOfGridWords"), -1);
        for (int i = 0; i < numWords; i++) {
            GridWord gridWord = new GridWord(this);
            gridWord.load(settingsStore, i, puzzleType);
            addWord(gridWord);
        }
        // Runs after every word is placed, so any cell no word reached ends up BLACK.
        markBlanksEmpty();
    }

    /**
     * Returns the cell one step to the given side. TOP and BOTTOM move along cells (j ∓ 1), LEFT
     * and RIGHT move along columns (i ∓ 1). Every check keeps the neighbour inside 0..height-1 and
     * 0..width-1, and returns null otherwise.
     */
    public GridCell neighbourCell(int i, int j, Side side) {
        switch (side) {
            case TOP:
                if (i < 0 || i >= height || j <= 0 || j > width) {
                    return null;
                }
                return columns[i].cells[j - 1];
            case BOTTOM:
                if (i >= 0 && i < height && j >= -1 && j < width - 1) {
                    return columns[i].cells[j + 1];
                }
                return null;
            case LEFT:
                if (i <= 0 || i > height - 1 || j < 0 || j >= width) {
                    return null;
                }
                return columns[i - 1].cells[j];
            case RIGHT:
                if (i < -1 || i >= height - 1 || j < 0 || j >= width) {
                    return null;
                }
                return columns[i + 1].cells[j];
        }
        return null;
    }

    /**
     * Reads the word list that writeData writes after its header. Each word is placed as it is
     * read, so crossings fill in order, and codeword and jigsaw arrays follow in the same order
     * they were written.
     */
    public void readData(ByteStream byteStream) {
        int numWords = byteStream.readInt();
        for (int i = 0; i < numWords; i++) {
            GridWord gridWord = new GridWord(this);
            gridWord.readFrom(byteStream, i, puzzleType);
            addWord(gridWord);
        }
        if (puzzleType == PuzzleType.CODEWORD) {
            shuffleOrder = byteStream.readBytes();
            hiddenLetters = byteStream.readBytes();
        }
        if (puzzleType == PuzzleType.JIGSAW) {
            jigsawPositions = byteStream.readShortArray();
            jigsawRotations = byteStream.readShortArray();
        }
        markBlanksEmpty();
    }

    public int getScore() {
        return score;
    }

    /**
     * Rebuilds every cell from a string of width × height chars, read column by column. A space
     * becomes a BLACK cell and every other char a LETTER cell. The words are placed afterwards so
     * each can read its letters from the grid.
     */
    public void loadWordSearch(SettingsStore settingsStore) {
        int letterI = 0;
        String gridData = settingsStore.getString(prefixSource.getPrefix() + "grid.letters", null);
        AlphabetMap letterMap = alphabet.getLetterMap();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                char letter = gridData.charAt(letterI++);
                GridCell gridCell = new GridCell(j, i, letter == ' ' ? GridType.BLACK : GridType.LETTER, alphabet);
                int letterIndex = letterMap.indexOf(letter);
                gridCell.setLetterIndexAndCode(letterIndex, (byte) 0);
                String letterStr = Character.toString(letter);
                String actualLetter = alphabet.toDisplayString(letterStr);
                gridCell.setAnswer(letterIndex, (byte) 0, letter, actualLetter);
                columns[j].cells[i] = gridCell;
            }
        }

        int totalWords = settingsStore.getIntWithDefault(prefixSource.getPrefix() + "grid.numOfGridWords", -1);
        for (int i = 0; i < totalWords; i++) {
            GridWord gridWord = new GridWord(this);
            gridWord.load(settingsStore, i, puzzleType);
            placeSearchWord(gridWord, true);
        }
    }

    public short[] getJigsawPositions() {
        return jigsawPositions;
    }

    /**
     * Stream version of loadWordSearch. The letter string and the word count come in the order
     * writeData writes them for word searches.
     */
    public void readWordSearch(ByteStream byteStream) {
        String letters = byteStream.readString();
        AlphabetMap alphabetMap = alphabet.getLetterMap();
        int index = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                char currentChar = letters.charAt(index++);
                GridCell currentCell = new GridCell(y, x, currentChar == ' ' ? GridType.BLACK : GridType.LETTER, alphabet);
                int letterIndex = alphabetMap.indexOf(currentChar);
                currentCell.setLetterIndexAndCode(letterIndex, (byte) 0);
                String safeString = Character.toString(currentChar);
                String actualLetter = alphabet.toDisplayString(safeString);
                currentCell.setAnswer(letterIndex, (byte) 0, currentChar, actualLetter);
                columns[y].cells[x] = currentCell;
            }
        }

        int n = byteStream.readInt();
        for (int i2 = 0; i2 < n; i2++) {
            GridWord gridWord = new GridWord(this);
            gridWord.readFrom(byteStream, i2, puzzleType);
            placeSearchWord(gridWord, true);
        }
    }

    public short[] getJigsawBorders() {
        return jigsawBorders;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
    }

    public PuzzleType getPuzzleType() {
        return puzzleType;
    }

    public void setBlankCount(int blankCount) {
        this.blankCount = blankCount;
    }

    /**
     * Indexes columns first and cells second, the same order as everywhere else in the grid.
     */
    public GridCell getCell(int i, int y) {
        return columns[i].cells[y];
    }

    public final void setRepeatFactor(double repeatFactor) {
        this.repeatFactor = repeatFactor;
    }

    public CellRow[] getColumns() {
        return columns;
    }

    /**
     * Turns every remaining EMPTY cell into BLACK. EDGE and LETTER cells stay as they are.
     */
    public void markBlanksEmpty() {
        for (int i = 0; i < columns.length; i++) {
            for (int y = 0; y < columns[i].cells.length; y++) {
                GridCell currentCell = columns[i].cells[y];
                if (currentCell.gridType == GridType.EMPTY) {
                    currentCell.gridType = GridType.BLACK;
                }
            }
        }
    }

    // Finds the word spelled by the cells; a reversed match also reverses the cell list
    public GridWord findMatchingWord(ArrayList gridCells, boolean reverse) {
        // Fills both arrays in one pass: the forward letters, and the same letters from the end.
        // For example, cells spelling TAC give "TAC" and "CAT".
        char[] chars = new char[gridCells.size()];
        char[] invertedChars = new char[gridCells.size()];
        for (int i = 0; i < chars.length; i++) {
            invertedChars[invertedChars.length - i - 1] = chars[i] = ((GridCell) gridCells.get(i)).getActualLetter();
        }
        String tester = new String(chars);
        String inverted = reverse ? new String(invertedChars) : null;
        Iterator it = words.iterator();
        while (it.hasNext()) {
            GridWord gridWord = (GridWord) it.next();
            // Words flagged done are never matched. The forward match is tried first, so a
            // palindrome leaves the list in its order.
            if (!gridWord.done) {
                String word = gridWord.getWord(false);
                if (tester.equals(word)) {
                    return gridWord;
                }
                if (reverse && inverted.equals(word)) {
                    // Swaps pairs from both ends inside the caller's list, so it ends up in the
                    // word's letter order.
                    for (int j = 0; j < gridCells.size() / 2; j++) {
                        GridCell swapCell = (GridCell) gridCells.get(j);
                        gridCells.set(j, (GridCell) gridCells.get((gridCells.size() - j) - 1));
                        gridCells.set((gridCells.size() - j) - 1, swapCell);
                    }
                    return gridWord;
                }
            }
        }
        return null;
    }

    public void setScore(int score2) {
        score = score2;
    }

    public final ArrayList<GridWord> getWords() {
        return words;
    }

    public void setJigsawPositions(short[] positions) {
        jigsawPositions = positions;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    public void setJigsawBorders(short[] borders) {
        jigsawBorders = borders;
    }

    /**
     * Counts over the unbordered index range 0..height-1 by 0..width-1 only.
     */
    public int countCellsWithValue(int num) {
        int count = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (getColumns()[y].cells[x].getLetterIndex() == num) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setAllowReverse(boolean allowReverse) {
        this.allowReverse = allowReverse;
    }

    public final short[] getJigsawGroups() {
        return jigsawGroups;
    }

    public final void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    /**
     * Encodes the whole array, including entries past usedLetters.
     */
    public byte[] getMissingLetterBytes() {
        if (missingLetters == null) {
            return null;
        }
        return alphabet.encode(new String(missingLetters));
    }

    public final void setJigsawGroups(short[] groups) {
        jigsawGroups = groups;
    }

    /**
     * Alphabet size minus the number of unused letters, which equals the count of distinct letters
     * placed. For example, 26 letters with 6 unused gives 20.
     */
    public int getFreeLetterCount() {
        return missingLetters.length - usedLetters;
    }

    public void setHintCount(int hintCount) {
        this.hintCount = hintCount;
    }

    public int getHintCount() {
        return hintCount;
    }

    public final void setStartX(int startX2) {
        startX = startX2;
    }

    public final int getStartX() {
        return startX;
    }

    public void setProgress(int progress2) {
        progress = progress2;
    }

    public int getProgress() {
        return progress;
    }

    public final void setBlankStart(int blankStart2) {
        blankStart = blankStart2;
    }

    public int getHeight() {
        return height;
    }

    public final void setEndOffset(int endOffset2) {
        endOffset = endOffset2;
    }

    public final int getBlankStart() {
        return blankStart;
    }

    public final void setMaxOffset(int maxOffset2) {
        maxOffset = maxOffset2;
    }

    public final int getEndOffset() {
        return endOffset;
    }

    public final void setWordOffset(int wordOffset2) {
        wordOffset = wordOffset2;
    }

    public int getUsedLetters() {
        return usedLetters;
    }

    public final void setGroupCount(int groupCount2) {
        groupCount = groupCount2;
    }

    public final int getMaxOffset() {
        return maxOffset;
    }

    public void setTransientState(int transientState2) {
        transientState = transientState2;
    }

    public final int getWordOffset() {
        return wordOffset;
    }

    public void setPrefixSource(PreferencesBase prefixSource2) {
        prefixSource = prefixSource2;
    }

    public int getWidth() {
        return width;
    }

    public void setJigsawRotations(short[] rotations) {
        jigsawRotations = rotations;
    }

    /**
     * Adds one to each index to skip the border, so it assumes the bordered layout and counts only
     * inner EMPTY cells.
     */
    public int countEmptyCells() {
        int count = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (columns[y + 1].cells[x + 1].gridType == GridType.EMPTY) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setSavedState(String savedState2) {
        savedState = savedState2;
    }

    public final int getGroupCount() {
        return groupCount;
    }

    public final void setJigsawPieceSet(short[] pieces) {
        jigsawPieceSet = pieces;
    }

    public int getTransientState() {
        return transientState;
    }

    public PreferencesBase getPrefixSource() {
        return prefixSource;
    }

    public void setNumberTheme(String numberTheme2) {
        numberTheme = numberTheme2;
    }

    @Override
    public int computeRank() {
        if (puzzleType == PuzzleType.CODEWORD) {
            return getFreeLetterCount();
        }
        if (puzzleType == PuzzleType.JIGSAW) {
            return jigsawRotations.length;
        }
        return words.size();
    }

    public short[] getJigsawRotations() {
        return jigsawRotations;
    }

    public void setPieceCount(int pieceCount2) {
        pieceCount = pieceCount2;
    }

    public byte[] getHiddenLetters() {
        return hiddenLetters;
    }

    public void setTotalRanking(int totalRanking2) {
        totalRanking = totalRanking2;
    }

    @Override
    public void writeRecord(ByteStream byteStream) {
        // Number puzzles add their theme after the superclass record.
        super.writeRecord(byteStream);
        if (puzzleType == PuzzleType.NUMBER_PUZZLE) {
            byteStream.writeString(numberTheme);
        }
    }

    public byte[] getShuffleOrder() {
        return shuffleOrder;
    }

    public void setSolved(boolean solved2) {
        solved = solved2;
    }

    public String getSavedState() {
        return savedState;
    }

    public void setRevealed(boolean revealed2) {
        revealed = revealed2;
    }

    @Override
    public void writeFactor(ByteStream byteStream) {
        // Always writes the full (GAME) form.
        writeData(byteStream, ProgressScope.GAME);
    }

    public final short[] getJigsawPieceSet() {
        return jigsawPieceSet;
    }

    // Drops the edge border and shifts all cells and words back by one
    public void shrinkColumns() {
        // Does nothing when the grid has no border. Otherwise the inner cells move into a height ×
        // width array and keep their object identity, so the words' cell arrays stay valid while
        // the cells' column and row are rewritten.
        if (columns.length != height) {
            CellRow[] newColumns = new CellRow[height];
            for (int i = 0; i < height; i++) {
                newColumns[i] = new CellRow(width);
            }
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    GridCell gridCell = columns[x + 1].cells[y + 1];
                    gridCell.column = x;
                    gridCell.row = y;
                    newColumns[x].cells[y] = gridCell;
                }
            }
            columns = newColumns;
            Iterator it = words.iterator();
            while (it.hasNext()) {
                GridWord gridWord = (GridWord) it.next();
                // Starts move back by one to match the cells, which shifted by one on each axis.
                gridWord.startX--;
                gridWord.startY--;
            }
        }
    }

    @Override
    public boolean readRecord(ByteStream byteStream) {
        // After the superclass part, reads the ranking, then reads and discards the placeholder
        // string and two ints that writeData writes. The puzzle type then picks the body. Word
        // puzzles and number puzzles share readData, and number puzzles also read their theme and
        // repeat factor.
        super.readRecord(byteStream);
        totalRanking = byteStream.readInt();
        byteStream.readString();
        byteStream.readInt();
        byteStream.readInt();
        switch (puzzleType) {
            case WORD_SEARCH:
                readWordSearch(byteStream);
                break;
            case CODEWORD:
            case CROSSWORD:
            case JIGSAW:
            case WORD_PUZZLE:
                readData(byteStream);
                break;
            case NUMBER_PUZZLE:
                readData(byteStream);
                numberTheme = byteStream.readString();
                repeatFactor = byteStream.readDouble();
                break;
        }
        return true;
    }

    /**
     * Steps from the first cell toward the second, moving each coordinate by at most one per step.
     * The path runs diagonally until one coordinate matches, then straight on. For example, (0,0)
     * to (2,3) gives (0,0), (1,1), (2,2), (2,3). The loop compares cell identity, so both cells
     * must come from this grid's arrays.
     */
    public ArrayList findPath(GridCell gridCell, GridCell gridCell2) {
        ArrayList cells = new ArrayList();
        GridCell gridCell3 = gridCell;
        cells.add(gridCell);
        while (gridCell3 != gridCell2) {
            int currentColumn = gridCell3.column;
            int currentRow = gridCell3.row;
            int nextColumn = currentColumn;
            if (currentColumn > gridCell2.column) {
                nextColumn = currentColumn - 1;
            }
            if (currentColumn < gridCell2.column) {
                nextColumn = currentColumn + 1;
            }
            int nextRow = currentRow;
            if (currentRow > gridCell2.row) {
                nextRow = currentRow - 1;
            }
            if (currentRow < gridCell2.row) {
                nextRow = currentRow + 1;
            }
            gridCell3 = columns[nextColumn].cells[nextRow];
            cells.add(gridCell3);
        }
        return cells;
    }

    @Override
    public boolean readEmpty(ByteStream byteStream) {
        // A null stream reports failure without reading anything.
        if (byteStream == null) {
            return false;
        }
        super.readEmpty(byteStream);
        byteStream.readString();
        byteStream.readInt();
        byteStream.readInt();
        // No count is stored. Each existing word reads its own progress in list order, so the
        // words must already be in place, in the order they were written.
        for (int i = 0; i < words.size(); i++) {
            ((GridWord) words.get(i)).readState(byteStream, puzzleType, letterMap);
        }
        return true;
    }

    public String getNumberTheme() {
        return numberTheme;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    /**
     * Places the word and also keeps it in the list.
     */
    public void addWord(GridWord gridWord) {
        placeWord(gridWord, true);
    }

    // Collects every word reachable from the given word through crossing cells
    public void collectConnected(ArrayList nodes, GridWord gridWord) {
        // The starting word is marked as seen before the loop runs, and any words already in the
        // caller's list are treated as seen too.
        nodes.add(gridWord);
        // pop takes from the front of the LinkedList while add appends at the back, so words are
        // visited breadth-first.
        LinkedList stack = new LinkedList();
        stack.add(gridWord);
        while (stack.size() > 0) {
            GridWord currentWord = (GridWord) stack.pop();
            boolean horizontal = currentWord.orientation == Orientation.HORIZONTAL;
            GridCell[] cells = currentWord.cells;
            int length = cells.length - 1;
            for (int i = 0; i <= length; i++) {
                GridCell currentCell = cells[i];
                // A crossing word always runs in the other direction, so only that slot of each
                // cell is checked.
                GridWord adjacentWord = horizontal ? currentCell.getVerticalWord() : currentCell.getHorizontalWord();
                if (adjacentWord != null && !nodes.contains(adjacentWord)) {
                    nodes.add(adjacentWord);
                    stack.add(adjacentWord);
                }
            }
        }
    }

    // True when both cells lie on one row, column or diagonal
    public boolean isAligned(GridCell a, GridCell b) {
        // For example, (1,2) and (4,5) differ by 3 on both axes, so they share a diagonal.
        if (a.column == b.column) {
            return true;
        }
        if (a.row == b.row) {
            return true;
        }
        return Math.abs(a.column - b.column) == Math.abs(a.row - b.row);
    }

    /**
     * Converts a dragged segment in pixels into the cells it crosses, in order from the start,
     * with no repeats.
     */
    public ArrayList lineCells(double startX, double startY, double endX, double endY, int squareWidth, int squareHeight) {
        ArrayList result = new ArrayList();
        double distance = Math.sqrt(Math.pow(endX - startX, 2.0d) + Math.pow(endY - startY, 2.0d));
        double minDimension = Math.min((double) squareHeight, (double) squareWidth);
        // Samples at least two points per shortest square side, plus two extra. A zero-length
        // segment gives steps 2, so t is 0, 0.5 and 1, which all land in one cell.
        double steps = (distance / minDimension) + 2.0d;
        for (int i = 0; ((double) i) < 1.0d + steps; i++) {
            double t = ((double) i) / steps;
            double xPos = startX + ((endX - startX) * t);
            double yPos = startY + ((endY - startY) * t);
            int squareCol = (int) (xPos / ((double) squareWidth));
            int squareRow = (int) (yPos / ((double) squareHeight));
            // The column index is checked against height and the row against width, matching the
            // shape of the columns array.
            if (squareCol >= 0 && squareCol < height && squareRow >= 0 && squareRow < width) {
                GridCell currentCell = columns[squareCol].cells[squareRow];
                if (!result.contains(currentCell)) {
                    result.add(currentCell);
                }
            }
        }
        return result;
    }

    public boolean isAllowReverse() {
        return allowReverse;
    }

    public boolean containsWord(byte[] bArr) {
        Iterator it = words.iterator();
        while (it.hasNext()) {
            GridWord gridWord = (GridWord) it.next();
            // Checks ByteArrays.contains in both directions against every word first. Only after
            // that are the same checks repeated with the candidate's bytes reversed.
            if (ByteArrays.contains(gridWord.cachedBytes, bArr) || ByteArrays.contains(bArr, gridWord.cachedBytes)) {
                return true;
            }
        }
        byte[] reversed = ByteArrays.reverse(bArr);
        Iterator it2 = words.iterator();
        while (it2.hasNext()) {
            GridWord gridWord2 = (GridWord) it2.next();
            if (ByteArrays.contains(gridWord2.cachedBytes, reversed) || ByteArrays.contains(reversed, gridWord2.cachedBytes)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isWrapAround() {
        return wrapAround;
    }

    public boolean isLetterUsed(int i) {
        // Returns true when letter index i has not been marked used.
        return !lettersUsed[i];
    }

    public void fillHiddenLetters(int i) {
        // Picks at most i letters, and never more than the used-letter count minus 2. Only used
        // letters are picked, and duplicates are rejected through hintUsed. Because the target is
        // below the number of used letters, the retry loop can always finish. For example, i = 5
        // with 20 used letters picks 5.
        hiddenLetters = new byte[Math.min(i, getFreeLetterCount() - 2)];
        int letterIndex = 0;
        while (letterIndex < hiddenLetters.length) {
            int letter = random.nextInt(letterMap.size());
            if (lettersUsed[letter] && !hintUsed(letterIndex, letter)) {
                hiddenLetters[letterIndex] = (byte) letter;
                letterIndex++;
            }
        }
    }

    public boolean isSolved() {
        return solved;
    }

    public void shuffleOrder() {
        // Builds a random permutation of all letter indices. Each pick draws from the remaining
        // candidates, which then shift left to close the gap. For example, with size 3, picks at
        // positions 1, 0, 0 give [1, 0, 2]. Each value is cast to byte.
        shuffleOrder = new byte[letterMap.size()];
        int[] indices = new int[letterMap.size()];
        for (int i = 0; i < letterMap.size(); i++) {
            indices[i] = i;
        }
        for (int i = 0; i < letterMap.size(); i++) {
            int index = random.nextInt(letterMap.size() - i);
            shuffleOrder[i] = (byte) indices[index];
            for (int j = index; j < (letterMap.size() - i) - 1; j++) {
                indices[j] = indices[j + 1];
            }
        }
    }

    public boolean isRevealed() {
        return revealed;
    }

    public void removeWord(GridWord gridWord) {
        // Clears a cell's content only when no crossing word still uses it, so shared letters
        // survive. The word's own link is then dropped.
        boolean horizontal = gridWord.orientation == Orientation.HORIZONTAL;
        int i = 0;
        while (i < gridWord.cells.length) {
            GridCell gridCell = gridWord.cells[i];
            if ((horizontal && gridCell.getVerticalWord() == null) || (!horizontal && gridCell.getHorizontalWord() == null)) {
                gridCell.reset();
            }
            if (horizontal) {
                gridCell.setHorizontalWord(null);
            } else {
                gridCell.setVerticalWord(null);
            }
            i++;
        }
        words.remove(gridWord);
    }

    public void saveGameState() {
        // Writes under the same prefixed keys that loadState and loadWords read. Word-search
        // letters go column by column, and the word count goes under the codeword key for codeword
        // grids.
        SettingsStore defaultPrefs = PrefsManager.getInstance().getDefaultPrefs();
        if (puzzleType == PuzzleType.WORD_SEARCH) {
            StringBuilder gridData = new StringBuilder();
            for (int i = 0; i < width; i++) {
                for (int y = 0; y < height; y++) {
                    gridData.append(columns[y].cells[i].getActualLetter());
                }
            }
            defaultPrefs.setString(prefixSource.getPrefix() + "grid.letters", gridData.toString());
        }
        defaultPrefs.setIntValue(prefixSource.getPrefix() + "grid.totalRanking", totalRanking);
        if (puzzleType == PuzzleType.CODEWORD) {
            defaultPrefs.setIntValue(prefixSource.getPrefix() + "codewordGrid.numOfGridWords", words.size());
        } else {
            defaultPrefs.setIntValue(prefixSource.getPrefix() + "grid.numOfGridWords", words.size());
        }
        // Each index is set just before the word saves, so the per-word keys follow list order.
        for (int i2 = 0; i2 < words.size(); i2++) {
            ((GridWord) words.get(i2)).gridIndex = i2;
            ((GridWord) words.get(i2)).saveState(defaultPrefs, puzzleType, false);
        }
        if (puzzleType == PuzzleType.NUMBER_PUZZLE) {
            defaultPrefs.putString(prefixSource.getPrefix() + "grid.theme", numberTheme);
            defaultPrefs.setDouble(prefixSource.getPrefix() + "grid.repeat_difficulty_factor", repeatFactor);
        }
        // Runs after every value has been set.
        defaultPrefs.clearAll();
    }

    /**
     * The forceFill parameter here is not the static field. It is passed to initGrid as basic, so
     * true means the grid has no border. alphabet, width and height must be set before initGrid,
     * which reads them. The codeword arrays are sized from the letter map.
     */
    public PuzzleGrid(PreferencesBase prefixSource2, Alphabet alphabet2, int height2, int width2, PuzzleType gridType, boolean forceFill, boolean initGrid) {
        prefixSource = prefixSource2;
        random = new Random();
        alphabet = alphabet2;
        width = width2;
        height = height2;
        puzzleType = gridType;
        initGrid(forceFill, initGrid);
        letterMap = alphabet2.getLetterMap();
        if (gridType == PuzzleType.CODEWORD) {
            lettersUsed = new boolean[letterMap.size()];
            missingLetters = new char[letterMap.size()];
        }
    }
}
