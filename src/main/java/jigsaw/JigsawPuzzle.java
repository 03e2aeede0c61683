/*
 * Runs a jigsaw form of a crossword board, where the board is cut into square pieces of pieceSize
 * by pieceSize cells and the pieces are shuffled between grid slots and an off-grid tray. grid
 * holds one JigsawPiece per slot in row-major slot order, with placeholder pieces of index -1 in
 * empty slots. tray holds off-grid pieces in listIndex order, and pieces holds every real piece in
 * home order. Every move goes through swapPieces or movePiece, which persist pieces through reader
 * and then re-derive the valid flags of the letter cells with validateAllWords, markWord and
 * clearFourBlocks. Words that are neither in the solution nor already cached go to an asynchronous
 * dictionary check that reports back through onWordChecked. The layout is saved by writeBody, read
 * by readBody, and rebuilt by loadBoard or initPieces.
 */
package jigsaw;

import app.book.EventListener;
import app.book.ItemProgress;
import app.book.Refreshable;
import app.book.TierManager;

import codes.StatusCodes;

import app.config.AppSettings;
import app.settings.Settings;

import difficulty.DifficultyOptions;

import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.CellRow;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridUtils;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;

import labels.DetailLabels;

import app.lang.Alphabet;
import app.lang.LanguageManager;

import app.advert.AppHost;
import app.advert.Platform;
import app.advert.StringIds;

import app.settings.ByteStream;

import app.puzzle.ui.PuzzleListener2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inherited width and height count cells of the whole board. level3's cols and rows divided by
 * pieceSize give slot counts instead. Several methods declare locals named width and height that
 * hold those slot counts and shadow the inherited fields.
 */
public class JigsawPuzzle extends AbstractPuzzleGame {

    /**
     * Caches dictionary lookups, keyed by the copied letter list of a run. When a later
     * validateAllWords meets the same run, it reuses the stored WordCheck instead of submitting
     * again. An entry whose answer has not arrived reads as invalid.
     */
    private HashMap checkedWords = new HashMap();
    /**
     * Refreshed after visible changes, but only while notifyEnabled is set.
     */
    private Refreshable listener;
    private JigsawSettings host;
    private JigsawGame level3;
    /**
     * One entry per slot, at slotY * slotsPerRow + slotX. An empty slot holds a placeholder built
     * with index -1 and actualX -1, which carries the slot's placedX and placedY.
     */
    private ArrayList grid;
    /**
     * Off-grid pieces. Each piece's listIndex equals its position here, and a piece on the grid
     * has listIndex -1.
     */
    private ArrayList tray;
    /**
     * Every real piece in home order, so pieces.get(i) is the piece whose home slot is i.
     * piecesMatch and canRevealHint rely on that order.
     */
    private ArrayList pieces;
    /**
     * The piece the player is acting on. selectPiece sets it, a tray-to-grid swap sets it to the
     * moved piece, and movePiece clears it.
     */
    private JigsawPiece selectedPiece;
    /**
     * Stored by setPending and handed back through the getters; no other code in this class reads
     * them.
     */
    private JigsawPiece pendingPiece;
    private int pendingX;
    private int pendingY;
    /**
     * Dictionary submissions still waiting for onWordChecked. It is changed only inside
     * synchronized(this) blocks in markWord and onWordChecked.
     */
    private int pendingChecks = 0;
    /**
     * Locked pieces reported through setCorrect. savePlacedIndexes sizes its array by this count,
     * so it has to equal the number of pieces with givenByProgram set.
     */
    private int placedCount;
    /**
     * Turned off by onStart, onFinish, autoPlaceAll and setBoardState so that the moves inside
     * them do not refresh one by one. Each of those refreshes once at the end.
     */
    private boolean notifyEnabled = true;
    /**
     * -1 lets canRevealHint choose the piece; any other value is the index in pieces to reveal.
     */
    private int hintIndex = -1;
    /**
     * Taken from the alphabet of the game's label. When set, horizontal runs are reversed when
     * compared or spelled.
     */
    private boolean rightToLeft;
    /**
     * The selected run of cells, or null. highlightAt sets highlightVertical to true when that run
     * is the horizontal one, and getTitle and getCurrentCell read the flag that way.
     */
    private ArrayList highlightWord;
    private boolean highlightVertical;
    /**
     * Sentinel with wordIndex -1. getCurrentCell returns it when the highlighted run is not a
     * solution word, and getCellValue tests for it by identity.
     */
    private GridWord emptyWord;
    /**
     * Slot count cached by setBoardState for getBonus; it stays 0 until setBoardState runs.
     */
    private int boardSize;

    /**
     * Stores collaborators and reads the text direction. Pieces are restored from per-piece saved
     * state only when the game has started and has a nonzero game id. Otherwise grid, tray and
     * pieces stay null until setBoardState calls loadBoard.
     */
    public JigsawPuzzle(JigsawSettings settings, JigsawGame g, PuzzleListener2 listener, Refreshable refreshable) {
        super(settings, g, listener);

        this.listener = refreshable;
        this.host = settings;
        this.level3 = g;

        this.emptyWord = new GridWord();
        this.emptyWord.wordIndex = -1;

        LanguageManager mgr = LanguageManager.getInstance();
        Alphabet a = mgr.findSpec(g.getLabel());
        this.rightToLeft = !a.isLeftToRight();

        if(g.isStarted() && settings.getGameId() != 0){
            initPieces();
        }
    }

    /**
     * Clears a rejection before a piece moves, saving and committing straight away. A piece that
     * is not rejected is left alone and nothing is written.
     */
    private void unrejectPiece(JigsawPiece piece){
        if(piece.markedAsWrong){
            piece.markedAsWrong = false;
            piece.saveState(this.reader);
            this.reader.commit();
        }
    }

    /**
     * Example: 9 columns, 12 rows and pieceSize 3 give 3 * 4 = 12 slots. Integer division drops
     * leftover cells that do not fill a whole piece.
     */
    private int computeBoardSize() {
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols()/pieceSize;
        int height = this.level3.getRows()/pieceSize;

        return width*height;
    }

    /**
     * Restores a started game from the state each piece saved through reader. A piece with
     * listIndex -1 goes straight into its saved slot, and the rest are counted for the tray. Tray
     * entries are placed by each piece's saved listIndex, so those indexes must run densely from 0
     * to the tray size minus one.
     */
    private void initPieces(){
        // reload the persisted board
        int seed = this.host.getGameId();
        this.pieces = new ArrayList();
        this.grid = new ArrayList();
        this.tray = new ArrayList();

        LanguageManager mgr = LanguageManager.getInstance();
        Alphabet a = mgr.findSpec(this.level3.getLabel());

        // Here width and height are the inherited cell dimensions, not the slot counts computed
        // below.
        this.board = new PuzzleGrid(this.host, a, this.width, this.height, PuzzleType.JIGSAW, true, true);
        this.board.loadState();
        this.board.setRankValue(seed);
        this.setBoard(this.board);
        GridUtils.refresh(this.board);

        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols()/pieceSize;
        int height = this.level3.getRows()/pieceSize;

        int boardSize = width*height;

        // Every slot starts as null so that set() can fill the slots in any order as pieces load.
        for(int i=0;i<boardSize;i++){
            this.grid.add(null);
        }

        int offTraySize = 0;
        for(int i=0;i<boardSize;i++){
            JigsawPiece piece = new JigsawPiece(this);
            piece.loadState(this.reader, i);
            this.pieces.add(piece);
            if(piece.listIndex == -1){
                // place it
                int gridIndex = piece.placedY*width + piece.placedX;
                this.grid.set(gridIndex, piece);
            }else{
                offTraySize++;
            }

            // Locked pieces count toward progress wherever they sit.
            if(piece.givenByProgram){
                this.placedCount++;
            }
        }

        // Placeholders are created only when at least one piece is off the grid.
        if(offTraySize > 0){
            for(int i=0;i<boardSize;i++){
                JigsawPiece piece = (JigsawPiece) this.grid.get(i);
                if(piece == null){
                    // The placeholder keeps the slot's coordinates so that swapPieces can hand
                    // them to a piece dropped there.
                    piece = new JigsawPiece(this, -1, -1, -1);
                    int x = i % width;
                    int y = i / width;
                    piece.placedX = x;
                    piece.placedY = y;
                    this.grid.set(i, piece);
                }
            }

            // The tray is pre-sized with nulls because pieces are set by listIndex, not appended
            // in load order.
            for(int i=0;i<offTraySize;i++){
                this.tray.add(null);
            }

            for(int i=0;i<boardSize;i++){
                JigsawPiece piece = (JigsawPiece) this.pieces.get(i);
                int listIndex = piece.listIndex;
                if(listIndex >= 0){
                    this.tray.set(listIndex, piece);
                }
            }
        }

        // The loaded state loadBoard rebuilds, as readBody sets it from writeBody's arrays.
        this.board.setJigsawPositions(this.savePlacedIndexes());
        this.board.setJigsawRotations(this.saveGridIndexes());
        // Captures the tray order the way writeBody does, so that a later loadBoard rebuilds the
        // tray from it rather than from the shuffled order.
        this.savedGridIndexes = new short[this.tray.size()];
        for(int i=0;i<this.tray.size();i++) this.savedGridIndexes[i] = (short) ((JigsawPiece) this.tray.get(i)).index;

        this.setTotal(boardSize);
        this.setCorrect(this.placedCount);
    }

    /**
     * Locks piece and sends it to its home slot, the grid position equal to piece.index. If that
     * slot holds a different locked piece, that piece is unlocked, swapped out and returned, so
     * the caller can send it home in turn. A piece already at home is only saved. Example: hinting
     * piece 5 while slot 5 holds locked piece 7 swaps the two, unlocks 7 and returns it. The next
     * call locks 7 and moves it to slot 7.
     */
    private JigsawPiece displacePiece(JigsawPiece piece) {
        piece.givenByProgram = true;
        JigsawPiece temp = (JigsawPiece) this.grid.get(piece.index);
        if(temp.givenByProgram && piece != temp){
            temp.givenByProgram = false;
            this.swapPieces(piece, temp, true);
            return temp;
        }else if(piece != temp){
            this.swapPieces(piece, temp, true);
        }else{
            piece.saveState(this.reader);
        }
        return null;
    }

    /**
     * letters is a run of cells in scan order. It is correct if it is exactly the solution word
     * through its first cell. For a right-to-left horizontal run the word's cells are compared in
     * reverse; otherwise they are compared in order. WordCheck.toWord and getTitle use the same
     * direction rule.
     */
    private void markWord(ArrayList letters, boolean horizontal){
        boolean correct = false;
        GridCell c = (GridCell) letters.get(0);
        // horizontal and vertical give you a different word
        GridWord w;
        if(horizontal){
            w = c.getHorizontalWord();
        }else{
            w = c.getVerticalWord();
        }
        int rawLength = letters.size();
        // The lengths must match first, so a run that is longer or shorter than the solution word
        // through its first cell fails here.
        if(w != null && w.cells.length == rawLength){
            correct = true;
            if(!this.rightToLeft || !horizontal){
                for(int i=0;i<rawLength;i++){
                    if(w.cells[i] != (GridCell) letters.get(i)){
                        correct = false;
                        break;
                    }
                }
            }else{
                for(int i=0;i<rawLength;i++){
                    int offset = rawLength - i - 1;
                    if(w.cells[offset] != (GridCell) letters.get(i)){
                        correct = false;
                        break;
                    }
                }
            }
        }
        // Only runs of three or more letters go to the dictionary; a shorter run that is not a
        // solution word simply stays invalid.
        if(!correct && letters.size() >= 3){
            // now do a dictionary check
            WordCheck previous = (WordCheck) this.checkedWords.get(letters);
            if(previous != null){
                correct = previous.valid;
            }else{
                // The check copies the run, and that copy becomes the key, because
                // validateAllWords clears and reuses currentRun after this call returns.
                WordCheck check = new WordCheck(letters, horizontal);
                this.checkedWords.put(check.letters, check);
                String word = check.toWord();
                AppSettings settings = Settings.getAppSettings();

                // The count is raised before submitting, so it already includes this lookup
                // whenever the matching decrement in onWordChecked runs.
                synchronized(this) {
                    this.pendingChecks = this.pendingChecks + 1;
                }

                // check is passed as the state object. onWordChecked casts its state back to
                // WordCheck and records the answer there. For now correct stays false.
                this.progress.submit(settings.serverUrl, settings.id, this.level3.getAlternateName(), word, check);
            }
        }

        // Cells are only switched to valid here, never back. validateAllWords clears every flag
        // before scanning, so a cell ends valid if any run through it, across or down, was
        // accepted.
        for(int i=0;i<rawLength;i++){
            c = (GridCell) letters.get(i);
            if(!(c.isValid()) && correct){
                c.setValid(true);
            }
        }
    }

    /**
     * Scales the pieces the player had to place, boardSize minus start pieces, by the game's
     * mistakes setting. Multiplication happens before the division by 3. Example: with 16 slots, 4
     * start pieces and a rate of 5, the default case gives 12 * 5 / 3 = 20. boardSize is set only
     * by setBoardState.
     */
    @Override
    public int getBonus() {
        int trayHeight = 0;
        switch (this.level3.getMistakes()) {
        case 0:
            trayHeight= TierManager.scaleByTier((this.boardSize - this.level3.getStartPieces())/2, 102);
            break;
        case 1:
            long val = this.computeScore(1, TierManager.scoreForTier(2));
            trayHeight = (this.boardSize - this.level3.getStartPieces()) * (int) val / 3;
            break;
        default:
            int pieces = this.getRate();
            trayHeight = (this.boardSize - this.level3.getStartPieces()) * pieces / 3;
        }
        return trayHeight;
    }

    /**
     * Answer for the selected piece. A valid piece is locked and, with coins on, earns one rate.
     * An invalid piece is flagged rejected and stays where it is.
     */
    @Override
    public void onBoardChecked(boolean valid) {
        if (valid) {
            this.acceptSelected(this.selectedPiece);
            if(this.options.coinsEnabled){
                int reward = this.getRate();
                this.hintHelper.earn(reward, true, "EARN", null, true, this);
            }
        } else {
            this.rejectSelected(this.selectedPiece);
        }
    }

    /**
     * The difficulty label index is regions minus 4, so regions 4 maps to the first label.
     */
    @Override
    public void fillDetails(EventListener listener) {
        super.fillDetails(listener);
        int id = this.level3.getRegions();
        String formatted = DifficultyOptions.WORD_DIFFICULTY.getLabel(id - 4);
        listener.onEventData(StringIds.EVENT_LEVEL, formatted, id);
    }

    /**
     * Checks each unlocked, unrejected real piece on the grid, in slot order, with piecesMatch.
     * Correct pieces are locked and wrong ones rejected. Only a wrong piece uses up a check. A
     * correct piece adds one rate to the coin remainder and earns an extra check each time that
     * remainder reaches getScore(6). Returns the wrong pieces found, plus pieces already rejected
     * when highlight is set.
     */
    @Override
    public int countWrongCells(boolean highlight, boolean unlimited) {

        int result = 0;
        // how many pieces may still be checked
        int allowed;
        if (unlimited) {
            allowed = Integer.MAX_VALUE;
        } else {
            // The number of checks the balance pays for, but at least one even when it covers
            // none. bonusCount is Integer.MAX_VALUE when coins are off.
            allowed = this.bonusCount() > 1 ? this.bonusCount() : 1;
        }

        // Example: balance 25, check cost 10, rate 3. allowed starts at 2 and remainder at 5. Two
        // correct pieces raise remainder to 8 and then 11, which buys a check, so allowed becomes
        // 3 and remainder 1. A wrong piece then drops allowed to 2.
        int remainder = this.bonusRemainder();
        int changed = 0;
        for (Object value : this.grid) {
            JigsawPiece cell = (JigsawPiece) value;
            // do not check skip cells or cells that are correct
            if (cell.index != -1 && ! cell.givenByProgram && ! cell.markedAsWrong) {
                if (this.piecesMatch(cell)) {
                    cell.givenByProgram = true;
                    remainder += this.getRate();
                    int stretch = this.getScore(6);
                    if (remainder >= stretch) {
                        allowed++;
                        remainder -= stretch;
                    }
                    cell.saveState(this.reader);
                    changed++;
                } else {
                    cell.markedAsWrong = true;
                    cell.saveState(this.reader);
                    allowed--;
                    result++;
                }
            } else if (highlight && cell.markedAsWrong) {
                result++;
            }
            // Stops as soon as the checks run out, leaving the later slots unchecked for this
            // call.
            if (allowed == 0) {
                break;
            }
        }

        // The coin reward is paid once, for all the pieces locked in this pass.
        if (this.options.coinsEnabled && changed > 0) {
            int reward = changed * this.getRate();
            this.hintHelper.earn(reward, true, "EARN", null, true, this);
        }

        if(changed > 0){
            this.placedCount += changed;
            this.setCorrect(this.placedCount);
        }
        // Commits only when at least one piece state was saved in the loop.
        if (changed + result > 0) {
            this.reader.commit();
        }
        if (this.notifyEnabled) {
            this.listener.refresh();
        }
        return result;
    }

    public boolean isTrayEnabled() {
        return this.host.isSwapOnSecondSelect();
    }

    /**
     * Looks at every 2x2 block of displayed cells, with (x, y) as its top-left cell. All four
     * cells are flagged invalid when each lies in a real piece and is a letter cell. A displayed
     * cell maps to a board cell through the piece in its slot: the slot column is x / pieceSize,
     * the offset is x % pieceSize, and the board column is actualX * pieceSize + offset.
     */
    public void clearFourBlocks(){
        // letters forming a two by two block of letter cells are marked invalid
        CellRow[] r = this.board.getColumns();
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols() / pieceSize;

        // The loops stop one short of the inherited width and height so that the right and lower
        // neighbours stay on the board. Example with pieceSize 3: x = 5 is offset 2 of slot column
        // 1, while its neighbour x = 6 is offset 0 of slot column 2, a different piece.
        for(int y=0;y<this.height - 1;y++){
            for(int x=0;x<this.width - 1;x++){
                // take the piece
                int px = x / pieceSize;
                int py = y / pieceSize;
                int offset = py * width + px;
                JigsawPiece pz = (JigsawPiece) this.grid.get(offset);
                // A placeholder slot has actualX -1, so no block that touches an empty slot is
                // flagged.
                if(pz.actualX != -1){
                    int lx = x % pieceSize;
                    int ly = y % pieceSize;
                    int pos = pz.actualX*pieceSize + lx;
                    int subPosY = pz.actualY*pieceSize + ly;
                    GridCell gz = r[pos].cells[subPosY];
                    if(gz.gridType == GridType.LETTER){
                        // next square over
                        int nx = x+1;
                        int nlx = nx / pieceSize;
                        int noffset = py * width + nlx;
                        JigsawPiece pnz = (JigsawPiece) this.grid.get(noffset);
                        if(pnz.actualX != -1){
                            int npos = pnz.actualX*pieceSize + nx%pieceSize;
                            int npos2 = pnz.actualY*pieceSize + ly;
                            GridCell gnz = r[npos].cells[npos2];
                            if(gnz.gridType == GridType.LETTER){
                                // square below
                                int ny = y+1;
                                int npy = ny / pieceSize;
                                int depth = npy * width;
                                int noffset2 = depth + px;
                                JigsawPiece pnzxz = (JigsawPiece) this.grid.get(noffset2);
                                if(pnzxz.actualX != -1) {
                                    int npos3 = pnzxz.actualY * pieceSize;
                                    int lny = ny % pieceSize;
                                    int npos4 = pnzxz.actualX * pieceSize + lx;
                                    GridCell gnzx = r[npos4].cells[npos3 + lny];
                                    if (gnzx.gridType == GridType.LETTER) {
                                        // square below the next one
                                        noffset2 = depth + nlx;
                                        pnzxz = (JigsawPiece) this.grid.get(noffset2);
                                        if (pnzxz.actualX != -1) {
                                            int npos5 = pnzxz.actualX * pieceSize + nx%pieceSize;
                                            int npos6 = pnzxz.actualY * pieceSize + lny;
                                            GridCell gnz5 = r[npos5].cells[npos6];
                                            if (gnz5.gridType == GridType.LETTER) {
                                                gz.setValid(false);
                                                gnz.setValid(false);
                                                gnzx.setValid(false);
                                                gnz5.setValid(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getStringTable() {
        return this.level3.getStartPieces();
    }

    /**
     * Re-derives every valid flag from the current layout. All flags are cleared first. Each
     * displayed row, and then each displayed column, is split into runs of letter cells, broken by
     * placeholder slots and non-letter cells. Each run of two or more cells goes to markWord.
     * clearFourBlocks runs last, so its invalid flags override words markWord accepted.
     */
    public void validateAllWords() {
        // now loop across all words and validate them.

        CellRow[] c = this.board.getColumns();

        ArrayList currentRun = new ArrayList();
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols() / pieceSize;

        // Clears every board cell, including the home cells of tray pieces, so nothing stays valid
        // from an earlier layout.
        for(int x=0;x<this.width;x++){
            for(int y=0;y<this.height;y++){
                c[x].cells[y].setValid(false);
            }
        }

        for(int y=0;y<this.height;y++){
            for(int x=0;x<this.width;x++){
                int px = x / pieceSize;
                int py = y / pieceSize;
                int offset = py * width + px;
                JigsawPiece pz = (JigsawPiece) this.grid.get(offset);

                // An empty slot ends the current run just as a non-letter cell does.
                if(pz.actualX == -1){
                    if(currentRun.size() > 1){
                        this.markWord(currentRun, true);
                    }
                    currentRun.clear();
                }else{
                    int corX = pz.actualX * pieceSize + x % pieceSize;
                    int corY = pz.actualY * pieceSize + y % pieceSize;
                    GridCell gz = c[corX].cells[corY];

                    if(gz.gridType == GridType.LETTER){
                        currentRun.add(gz);
                    }else{
                        if(currentRun.size() > 1){
                            this.markWord(currentRun, true);
                        }
                        currentRun.clear();
                    }
                }
            }
            // A run is also cut at the end of every row or column, so words never wrap onto the
            // next line.
            if(currentRun.size() > 1){
                this.markWord(currentRun, true);
            }
            currentRun.clear();
        }
        if(currentRun.size() > 1){
            this.markWord(currentRun, true);
        }
        currentRun.clear();

        // The column pass walks x in the outer loop so that each run follows one displayed column
        // from top to bottom.
        for(int x=0;x<this.width;x++){
            for(int y=0;y<this.height;y++){
                int px = x / pieceSize;
                int py = y / pieceSize;
                int offset = py * width + px;
                JigsawPiece pz = (JigsawPiece) this.grid.get(offset);

                if(pz.actualX == -1){
                    if(currentRun.size() > 1){
                        this.markWord(currentRun, false);
                    }
                    currentRun.clear();
                }else{
                    int corX = pz.actualX * pieceSize + x % pieceSize;
                    int corY = pz.actualY * pieceSize + y % pieceSize;
                    GridCell gz = c[corX].cells[corY];

                    if(gz.gridType == GridType.LETTER){
                        currentRun.add(gz);
                    }else{
                        if(currentRun.size() > 1){
                            this.markWord(currentRun, false);
                        }
                        currentRun.clear();
                    }
                }
            }
            if(currentRun.size() > 1){
                this.markWord(currentRun, false);
            }
            currentRun.clear();
        }

        if(currentRun.size() > 1){
            this.markWord(currentRun, false);
        }

        this.clearFourBlocks();

        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    /**
     * Receives a dictionary answer. The cached WordCheck keeps it, so later scans reuse it without
     * resubmitting. A valid word marks its cells valid; an invalid one changes no cell.
     */
    public void onWordChecked(boolean valid, Object state){
        WordCheck check = (WordCheck) state;
        check.valid = valid;
        if(valid){
            for(int i=0;i<check.letters.size();i++){
                GridCell c = (GridCell) check.letters.get(i);
                c.setValid(valid);
            }
        }
        // On the web platform, the last outstanding answer reruns clearFourBlocks. Late valid
        // flags may have re-validated cells of a 2x2 letter block that the earlier pass had
        // flagged invalid.
        synchronized(this){
            this.pendingChecks -= 1;
            if(AppHost.instance.getPlatform() == Platform.WEB && this.pendingChecks == 0){
                this.clearFourBlocks();
            }
        }
    }

    @Override
    public int getTitleId() {
        return StatusCodes.BACKGROUND_COLOR;
    }

    public void clearPending() {
        this.pendingPiece = null;
    }

    /**
     * With coins on, the cost getScore(10) goes to showHint; otherwise the factor goes straight to
     * applyEase.
     */
    @Override
    public void onExtraOneUsed(int factor) {
        if (this.options.coinsEnabled) {
            this.showHint(this.getScore(10), "extra_one");
        } else {
            this.applyEase(factor, false);
        }
    }

    /**
     * Drops the highlighted run and deselects every board cell, refreshing only while
     * notifyEnabled is set.
     */
    public void clearHighlights() {
        this.highlightWord = null;
        CellRow[] c = this.board.getColumns();
        for(int x=0;x<this.width;x++){
            for(int y=0;y<this.height;y++){
                c[x].cells[y].setSelected(false);
            }
        }
        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    @Override
    public int getTotalTitleId() {
        return StatusCodes.HIGHLIGHT_COLOR;
    }

    /**
     * Example: 3 errors with getScore(6) of 10 shows 30.
     */
    @Override
    public void onValidated(int errors) {
        if (errors > 0) {
            this.showHint((this.getMaxHints() * errors), "validate_fail");
            // Inside this branch errors is positive, so factor is getCellCount(): 30 on a tablet,
            // 15 otherwise.
            int factor = (errors == 0 ? 0 : this.getCellCount());
            this.applyEase(factor, false);
        }
    }

    /**
     * Builds a fresh layout from the board's stored arrays. getJigsawRotations gives, for each
     * slot in row-major order, the home index of the piece shown there, or -1. getJigsawPositions
     * lists the locked pieces. pieces is rebuilt in home order with new objects. Rejections and
     * tray order survive only through savedPlacedIndexes and savedGridIndexes. Every piece is
     * saved at the end, but nothing is committed here.
     */
    public void loadBoard(){
        // load the board
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols()/pieceSize;
        int height = this.level3.getRows()/pieceSize;

        int boardSize = width*height;

        this.pieces = new ArrayList();
        int offset = 0;
        // cells first
        for(int y=0;y<height;y++){
            for(int x=0;x<width;x++){
                JigsawPiece piece = new JigsawPiece(this, offset, x, y);
                this.pieces.add(piece);
                offset++;
            }
        }

        int placed;

        // count the cells given at the start
        if(this.level3.isFeatured()){
            short[] givenCells = this.board.getJigsawPositions();
            placed = givenCells.length;
        }else{
            placed = this.level3.getStartPieces();
            int maxi = boardSize - 2;
            if(placed > maxi){
                placed = maxi;
            }
        }

        this.placedCount = placed;
        this.setTotal(boardSize);
        this.setCorrect(this.placedCount);
        // The tutorial is recognised only by the host's prefix starting with "tutorial".
        boolean tutorial = this.host.getPrefix().startsWith("tutorial");

        short[] order = this.board.getJigsawRotations();

        // Finds the slot that shows piece 0 and trades it with slot 0, so piece 0 is shown in slot
        // 0 and locked. order must contain 0. Example: {3, 0, 2, 1} becomes {0, 3, 2, 1}.
        if(tutorial){
            // the first item given must be first in the list
            int offset2 = -1;
            for(int i=0;i<order.length;i++){
                if(order[i] == 0){
                    offset2 = i;
                    break;
                }
            }

            // swap 0 with the first item
            short fInt = order[0];
            order[0] = 0;
            order[offset2] = fInt;

            JigsawPiece piece = (JigsawPiece) this.pieces.get(0);
            piece.givenByProgram = true;
        }

        short[] presetIndices;

        // Outside the tutorial, the stored positions list decides which pieces are locked.
        if(! tutorial){
            presetIndices = this.board.getJigsawPositions();

            for(int i=0;i<presetIndices.length;i++){
                int index = presetIndices[i];
                JigsawPiece piece = (JigsawPiece) this.pieces.get(index);
                piece.givenByProgram = true;
            }
        }

        // When filled is set, unlocked pieces go to the tray instead of showing in their shuffled
        // slots. This happens in the tutorial, or when the tray is on and no saved tray order
        // exists.
        boolean filled = false;

        if((tutorial || this.host.isOffGridPiecesListEnabled()) && this.savedGridIndexes == null){
            filled = true;
        }

        if(tutorial){
            filled = true;
        }

        this.grid = new ArrayList();
        ArrayList remaining = new ArrayList();
        offset = 0;
        for(int y=0;y<height;y++){
            for(int x=0;x<width;x++){
                short index = order[offset];
                boolean tray = false;

                // -1 in the order marks a slot that was empty when saved; it gets a placeholder.
                if (index == -1) {
                    tray = true;
                }

                if(!tray){
                    JigsawPiece piece = (JigsawPiece) this.pieces.get(index);
                    // Locked pieces always take their slot. Unlocked ones take it only when the
                    // tray is not being filled from this order.
                    if(piece.givenByProgram || ! filled){
                        piece.placedX = x;
                        piece.placedY = y;
                        this.grid.add(piece);
                    }else{
                        tray = true;
                    }
                }

                if(tray){
                    JigsawPiece piece = new JigsawPiece(this, -1, -1, -1);
                    piece.placedX = x;
                    piece.placedY = y;
                    this.grid.add(piece);
                    remaining.add(order[offset]);
                }

                offset++;
            }
        }

        // Re-flags the pieces that writeBody recorded as rejected.
        if(this.savedPlacedIndexes != null) {
            for(int i=0;i<this.savedPlacedIndexes.length;i++) {
                JigsawPiece piece =
                    (JigsawPiece) this.pieces.get(this.savedPlacedIndexes[i]);
                piece.markedAsWrong = true;
            }
        }

        this.tray = new ArrayList();
        if((this.host.isOffGridPiecesListEnabled() || tutorial)){
            // Without a saved order, the tray takes the displaced pieces in slot order. Example:
            // remaining [3, 1] gives tray [3, 1] with listIndex 0 and 1.
            if(this.savedGridIndexes == null) {
                // put the remaining pieces on the tray
                for(int i=0;i<remaining.size();i++) {
                    short index = (Short) remaining.get(i);
                    JigsawPiece piece = (JigsawPiece) this.pieces.get(index);
                    piece.listIndex = this.tray.size();
                    piece.placedY = -1;
                    piece.placedX = -1;
                    this.tray.add(piece);
                }
            } else {
                // repopulate the tray from saved positions
                for(int i=0;i<this.savedGridIndexes.length;i++) {
                    // A saved order wins and is replayed as written, so tray positions survive a
                    // reload.
                    short index = this.savedGridIndexes[i];
                    JigsawPiece piece = (JigsawPiece) this.pieces.get(index);
                    piece.placedY = -1;
                    piece.placedX = -1;
                    piece.listIndex = i;
                    this.tray.add(piece);
                }
            }
        }

        // Saves every piece so that the per-piece state initPieces reads matches this layout.
        for(int i=0;i<boardSize;i++){
            JigsawPiece piece = (JigsawPiece) this.pieces.get(i);
            piece.saveState(this.reader);
        }
    }

    /**
     * Example: factor 2 on a phone eases by 2 * 15 = 30 and shows getScore(6) * 2.
     */
    @Override
    public void onHintShown(int factor) {
        if (factor > 0) {
            int penalty = (factor * this.getCellCount());
            this.applyEase(penalty, false);
            this.showHint((this.getScore(6) * factor), "validate_fail");
        }
    }

    public JigsawPiece getPendingPiece() {
        return this.pendingPiece;
    }

    /**
     * Sends every unlocked real piece on the grid to the end of the tray, with one commit and one
     * refresh. The for-each loop over grid keeps working while movePiece replaces entries, because
     * set() is not a structural change to an ArrayList.
     */
    @Override
    public void onStart(){
        this.notifyEnabled = false;

        for(Object value : this.grid){
            JigsawPiece piece = (JigsawPiece) value;
            if(piece.index != -1 && ! piece.givenByProgram){
                this.movePiece(piece, null, false);
            }
        }
        this.reader.commit();
        this.notifyEnabled = true;
        this.listener.refresh();
    }

    public int getPendingX() {
        return this.pendingX;
    }

    /**
     * Like onStart, but only rejected pieces go to the tray, and movePiece clears their rejection.
     */
    @Override
    public void onFinish(){
        this.notifyEnabled = false;
        for(Object value : this.grid){
            JigsawPiece piece = (JigsawPiece) value;
            if(piece.index != -1 && ! piece.givenByProgram && piece.markedAsWrong){
                this.movePiece(piece, null, false);
            }
        }
        this.reader.commit();
        this.notifyEnabled = true;
        this.listener.refresh();
    }

    public int getPendingY() {
        return this.pendingY;
    }

    /**
     * Sends the selected piece to the end of the tray and commits; a piece must be selected.
     */
    @Override
    public void onReset() {
        this.movePiece(this.selectedPiece, null, true);
    }

    /**
     * y is a displayed row. Returns the longest run of valid letter cells in that row that
     * contains startCell, or null when startCell is in none. Here an invalid letter cell breaks a
     * run, unlike in validateAllWords, so highlights cover only accepted words.
     */
    public ArrayList horizontalRun(GridCell startCell, int y){
        CellRow[] c = this.board.getColumns();
        ArrayList currentRun = new ArrayList();
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols() / pieceSize;

        for(int x=0;x<this.width;x++){
            int px = x / pieceSize;
            int py = y / pieceSize;
            int offset = py * width + px;
            JigsawPiece pz = (JigsawPiece) this.grid.get(offset);

            if(pz.actualX == -1){
                if(currentRun.contains(startCell)){
                    return currentRun;
                }else{
                    currentRun.clear();
                }
            }else{
                int corX = pz.actualX * pieceSize + x % pieceSize;
                int corY = pz.actualY * pieceSize + y % pieceSize;
                GridCell gz = c[corX].cells[corY];
                // Runs are cleared rather than returned until one containing startCell ends, so
                // only the run holding it comes back.
                if(gz.gridType == GridType.LETTER && gz.isValid()){
                    currentRun.add(gz);
                }else{
                    if(currentRun.contains(startCell)){
                        return currentRun;
                    }else{
                        currentRun.clear();
                    }
                }
            }
        }
        if(currentRun.contains(startCell)){
            return currentRun;
        }else{
            return null;
        }
    }

    public ArrayList<JigsawPiece> getTray() {
        return this.tray;
    }

    public ArrayList<JigsawPiece> getPieces() {
        return this.pieces;
    }

    public ArrayList<JigsawPiece> getGrid() {
        return this.grid;
    }

    public JigsawPiece getSelectedPiece(){
        return this.selectedPiece;
    }

    /**
     * getScore(6) is also the price of one check in bonusCount, bonusRemainder and
     * countWrongCells.
     */
    @Override
    public int getMaxHints() {
        return this.getScore(6);
    }

    /**
     * Same as horizontalRun but down displayed column x. When startCell is not found, it returns
     * an empty list rather than null, which highlightAt treats as a run of at most one letter.
     */
    public ArrayList verticalRun(GridCell startCell, int x){
        CellRow[] c = this.board.getColumns();
        ArrayList currentRun = new ArrayList();
        int pieceSize = this.level3.getPieceSize();
        int width = this.level3.getCols() / pieceSize;

        for(int y=0;y<this.height;y++){
            int px = x / pieceSize;
            int py = y / pieceSize;
            int offset = py * width + px;
            JigsawPiece pz = (JigsawPiece) this.grid.get(offset);

            if(pz.actualX == -1){
                if(currentRun.contains(startCell)){
                    return currentRun;
                }else{
                    currentRun.clear();
                }
            }else{
                int corX = pz.actualX * pieceSize + x % pieceSize;
                int corY = pz.actualY * pieceSize + y % pieceSize;
                GridCell gz = c[corX].cells[corY];
                if(gz.gridType == GridType.LETTER && gz.isValid()){
                    currentRun.add(gz);
                }else{
                    if(currentRun.contains(startCell)){
                        return currentRun;
                    }else{
                        currentRun.clear();
                    }
                }
            }
        }
        if(currentRun.contains(startCell)){
            return currentRun;
        }else{
            currentRun.clear();
            return currentRun;
        }
    }

    public boolean hasHighlight() {
        return this.highlightWord != null;
    }

    /**
     * True while any unlocked real piece sits in a slot, rejected or not. Tray pieces are not in
     * grid, so they never count here.
     */
    @Override
    public boolean isBlocked() {
        for(Object value : this.grid){
            JigsawPiece piece = (JigsawPiece) value;
            if(piece.index != -1 && ! piece.givenByProgram){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTextColor() {
        return StatusCodes.TEXT_COLOR;
    }

    /**
     * Like isBlocked, but rejected pieces do not count as unplaced.
     */
    public boolean hasUnplacedPieces() {
        for(Object value : this.grid){
            JigsawPiece piece = (JigsawPiece) value;
            if(piece.index != -1 && ! piece.givenByProgram && ! piece.markedAsWrong){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMinHints() {
        return this.getScore(10);
    }

    /**
     * True only when every unlocked real piece on the grid is rejected and at least one slot holds
     * a rejected piece. It returns false at the first unlocked, unrejected piece.
     */
    public boolean isFinishedWithRejects(){
        boolean atleastOnePieceRejected = false;
        for(Object value : this.grid){
            JigsawPiece piece = (JigsawPiece) value;
            atleastOnePieceRejected |= piece.markedAsWrong;
            if(piece.index != -1 && ! piece.givenByProgram && ! piece.markedAsWrong){
                return false;
            }
        }
        return atleastOnePieceRejected;
    }

    /**
     * Example: mistakes 2 on a phone gives 60 * 2 / 2 = 60, and mistakes 0 on a tablet gives 10.
     */
    @Override
    public int getHintLimit() {
        int hints=0;
        switch (this.level3.getMistakes()) {
            case 0:
                hints = 10;
                break;
            default:
                hints = 60*this.level3.getMistakes();
        }
        if (!Settings.isTablet) {
            hints = hints / 2;
        }
        return hints;
    }

    /**
     * Unlike hasSelectedUnlocked, a rejected selection does not count.
     */
    public boolean hasLooseSelected(){
        return this.selectedPiece != null && this.selectedPiece.index != -1 && ! this.selectedPiece.givenByProgram && ! this.selectedPiece.markedAsWrong;
    }

    @Override
    public final GameSettings getSettings() {
        return this.level3;
    }

    public boolean hasSelectedUnlocked(){
        return this.selectedPiece != null && this.selectedPiece.index != -1 && ! this.selectedPiece.givenByProgram;
    }

    /**
     * Example: balance 25 with getScore(6) of 10 buys 2 checks. With coins off the count is
     * unbounded.
     */
    public int bonusCount() {
        if(this.options.coinsEnabled){
            return this.hintHelper.getBalance() / this.getScore(6);
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public PuzzleType getStatus(){
        return PuzzleType.JIGSAW;
    }

    /**
     * Moves piece into the tray: to the end when under is null, or just before under, which must
     * then be in the tray. A piece moved onto itself changes nothing. Any move lifts the
     * rejection, deselects and clears highlights. Commit happens only when flush is set.
     */
    public void movePiece(JigsawPiece piece, JigsawPiece under, boolean flush){
        if(piece == under){
            return;
        }
        // From the grid to the end of the tray: a placeholder takes the slot with its coordinates.
        // Only the moved piece's listIndex changes, so no other piece needs re-indexing.
        if(piece.listIndex == -1 && under == null){
            // on grid: move it to the end of the tray
            int offset1 = this.grid.indexOf(piece);
            JigsawPiece replacement = new JigsawPiece(this, -1, -1, -1);
            replacement.placedX = piece.placedX;
            replacement.placedY = piece.placedY;
            this.grid.set(offset1, replacement);
            piece.listIndex = this.tray.size();
            this.tray.add(piece);
        }else{
            // The piece leaves the grid or the tray first, so its later insertion index is counted
            // without it.
            if(piece.listIndex == -1){
                int offset = this.grid.indexOf(piece);
                JigsawPiece replacement = new JigsawPiece(this, -1, -1, -1);
                replacement.placedX = piece.placedX;
                replacement.placedY = piece.placedY;
                this.grid.set(offset, replacement);
            }else{
                this.tray.remove(piece);
            }

            piece.placedX = -1;
            piece.placedY = -1;

            // Example: tray [A, B, C] with C moved under A. Removing C gives [A, B], A is at 0,
            // inserting gives [C, A, B], and re-indexing sets 0, 1, 2. Every tray piece is then
            // saved, because any listIndex may have shifted.
            if(under == null){
                piece.listIndex = this.tray.size();
                this.tray.add(piece);
            }else{
                // put this at the spot under the cell placed
                int offset = this.tray.indexOf(under);
                this.tray.add(offset, piece);
                piece.listIndex = offset;
            }

            //re index all the cells
            for(int i=0;i<this.tray.size();i++){
                JigsawPiece p = (JigsawPiece) this.tray.get(i);
                p.listIndex = i;
                p.saveState(this.reader);
            }
        }
        // Moving to the tray always lifts a rejection, so the piece can be tried again.
        piece.markedAsWrong = false;

        piece.saveState(this.reader);

        this.markSeen();

        if(flush){
            this.reader.commit();
        }

        this.selectedPiece = null;
        this.clearHighlights();

        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    @Override
    public int getPaintColor() {
        return StatusCodes.TEXT_COLOR;
    }

    /**
     * Returns false while any letter cell on the board is not valid. Otherwise it finishes the
     * game: every piece is locked and unrejected, each newly locked piece earns a rate when coins
     * are on, and progress is set to full. Pieces are saved through reader but not committed here.
     */
    @Override
    public boolean isEligible() {
        for(int x=0;x<this.width;x++){
            CellRow c = this.board.getColumns()[x];

            for(int y=0;y<this.height;y++){
                GridCell cell = c.cells[y];
                if(cell.gridType == GridType.LETTER && ! cell.isValid()){
                    return false;
                }
            }
        }

        int placed = 0;
        // everything should be revealed
        for(int i=0;i<this.pieces.size();i++){
            if(! ((JigsawPiece) this.pieces.get(i)).givenByProgram){
                placed++;
            }
            ((JigsawPiece) this.pieces.get(i)).givenByProgram = true;
            ((JigsawPiece) this.pieces.get(i)).markedAsWrong = false;
            ((JigsawPiece) this.pieces.get(i)).saveState(this.reader);
        }

        if(this.options.coinsEnabled && placed > 0){
            int reward = placed * this.getRate();
            this.hintHelper.earn(reward, true, "EARN", null, true, this);
        }

        this.setCorrect(this.pieces.size());
        this.placedCount = this.pieces.size(); // all placed

        return true;
    }

    /**
     * The coins left toward the next check. Example: 25 % 10 = 5. It is 0 when coins are off.
     */
    public int bonusRemainder() {
        if(this.options.coinsEnabled){
            return this.hintHelper.getBalance() % this.getScore(6);
        }
        return 0;
    }

    /**
     * Spells the highlighted run through each cell's letter index and the alphabet. Returns null
     * when nothing is highlighted.
     */
    @Override
    public String getTitle(){
        if(this.highlightWord == null){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // highlightVertical is true for horizontal runs, so a right-to-left alphabet reverses
        // horizontal runs here, the same rule markWord uses.
        if(!this.rightToLeft || !this.highlightVertical){
            for(int i=0;i<this.highlightWord.size();i++){
                GridCell square = (GridCell) this.highlightWord.get(i);
                int letterIndex = square.getLetterIndex();
                char letter = this.alphabet.letterAt(letterIndex);
                sb.append(letter);
            }
        }else{
            for(int i=this.highlightWord.size() - 1;i>=0;i--){
                GridCell square = (GridCell) this.highlightWord.get(i);
                int letterIndex = square.getLetterIndex();
                char letter = this.alphabet.letterAt(letterIndex);
                sb.append(letter);
            }
        }
        return sb.toString();
    }

    /**
     * Adds piece size, start pieces and the difficulty label to the base details.
     */
    @Override
    protected StringBuilder buildDetails(int closeStatus) {
        StringBuilder sb = super.buildDetails(closeStatus);
        // size of piece
        ItemProgress.appendValue(sb, StatusCodes.PIECE_SIZE, this.level3.getPieceSize(), true);
        ItemProgress.appendValue(sb, StatusCodes.START_PIECES, this.level3.getStartPieces(), true);
        int f = this.level3.getRegions();
        // Regions below 4 are raised to 4 so that the label index is never negative. Example:
        // regions 3 gives label 0.
        f = Math.max(f, 4);
        String name = DifficultyOptions.WORD_DIFFICULTY.getLabel(f - 4);
        ItemProgress.appendStringValue(sb, DetailLabels.LABEL_DETAIL, name, true);
        AppSettings settings = Settings.getAppSettings();
        // The subtitle is written only for a game that is not ad-free, falling back to the default
        // label when the game has none.
        if(! settings.isAdFree()){
            String label = this.level3.getLabel2();
            if(label == null){
                label = AppHost.instance.getString(StringIds.DEFAULT_LABEL);
            }
            ItemProgress.appendStringValue(sb, DetailLabels.LABEL_SUBTITLE, label, true);
        }
        return sb;
    }

    public void setPending(JigsawPiece piece, int x, int y) {
        this.pendingPiece = piece;
        this.pendingX = x;
        this.pendingY = y;
    }

    /**
     * Indexes in pieces of rejected pieces, set by writeBody and readBody; loadBoard flags them
     * rejected. null when none.
     */
    private short[] savedPlacedIndexes;
    /**
     * Tray order as piece indexes. When it is non-null, loadBoard rebuilds the tray from it
     * instead of from the shuffled order.
     */
    private short[] savedGridIndexes;
    /**
     * Whether the tray option was on when saved. setBoardState hands it back to the host for
     * started games before loadBoard reads the option.
     */
    private boolean hasTray;

    /**
     * The field order is a format that readBody mirrors: locked list, per-slot home indexes,
     * rejected list, tray flag, then tray order only when the flag is true. Example for 4 slots,
     * with piece 2 locked in slot 2, piece 0 in slot 3, slots 0 and 1 empty and tray [1, 3]: [2],
     * [-1, -1, 2, 0], null, true, [1, 3].
     */
    @Override
    public void writeBody(ByteStream data){
        super.writeBody(data);

        // save the list of given pieces
        data.writeShortArray(this.savePlacedIndexes());
        // save the pieces on the grid
        short[] savedGridIndexes2 = saveGridIndexes();
        // Reset first so the field stays null when no piece is rejected.
        this.savedPlacedIndexes = null;
        data.writeShortArray(savedGridIndexes2);

        int marked = 0;
        for(int i=0;i<this.pieces.size();i++){
            JigsawPiece piece = (JigsawPiece) this.pieces.get(i);
            if(piece.markedAsWrong){
                marked += 1;
            }
        }
        // Counting first sizes the array exactly, so it holds only rejected indexes, in ascending
        // order.
        if(marked > 0){
            this.savedPlacedIndexes = new short[marked];
            int index = 0;

            for(int i=0;i<this.pieces.size();i++){
                JigsawPiece piece = (JigsawPiece) this.pieces.get(i);
                if(piece.markedAsWrong){
                    this.savedPlacedIndexes[index] = (short) i;
                    index++;
                }
            }
        }
        data.writeShortArray(this.savedPlacedIndexes);
        // The tray array is refreshed here too, so a loadBoard after saving sees the current tray
        // order.
        this.hasTray = this.host.isOffGridPiecesListEnabled();
        data.writeBoolean(this.hasTray);
        this.savedGridIndexes = null;
        if(this.hasTray) {
            // translate the tray into a shortarray
            this.savedGridIndexes = new short[this.tray.size()];
            for(int i=0;i<this.tray.size();i++) {
                JigsawPiece piece = (JigsawPiece) this.tray.get(i);
                this.savedGridIndexes[i] = (short) piece.index;
            }
            data.writeShortArray(this.savedGridIndexes);
        }
    }

    /**
     * Turning notifications back on refreshes once, which ends a batch of silent changes.
     */
    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
        if (enabled) {
            this.listener.refresh();
        }
    }

    /**
     * -1 lets canRevealHint choose at random; otherwise the value is an index in pieces.
     */
    public final void setHintIndex(int hintIndex) {
        this.hintIndex = hintIndex;
    }

    /**
     * Puts every piece back in its home slot: grid becomes a copy of pieces, which are in home
     * order, and the tray is emptied. Every piece is locked and counted placed, as isEligible
     * finishes a board, without its reward.
     */
    @Override
    public void fillSolution() {
        super.fillSolution();
        this.clearHighlights();
        // Every piece goes home with placedX and placedY equal to actualX and actualY, and leaves
        // the tray.
        for(int i=0;i<this.pieces.size();i++){
            JigsawPiece piece = (JigsawPiece) this.pieces.get(i);
            piece.placedX = piece.actualX;
            piece.placedY = piece.actualY;
            piece.listIndex = -1;
            this.grid.clear();
            this.grid.addAll(this.pieces);
            this.tray.clear();
            piece.givenByProgram = true;
            piece.markedAsWrong = false;
            piece.saveState(this.reader);
        }
        this.placedCount = this.pieces.size();
        this.setCorrect(this.placedCount);
        // A full rescan so that the valid flags match the solved layout.
        this.validateAllWords();
    }

    /**
     * Reads the fields in writeBody's order, and only when the base body reports the game alive.
     */
    @Override
    public boolean readBody(ByteStream data){
        boolean alive = super.readBody(data);
        if(alive){
            // need to set the positions
            short[] positions = data.readShortArray();
            short[] rotations = data.readShortArray();

            // The locked list and slot order go onto the board, where loadBoard reads them back
            // through getJigsawPositions and getJigsawRotations.
            this.board.setJigsawPositions(positions);
            this.board.setJigsawRotations(rotations);

            this.savedPlacedIndexes = data.readShortArray();

            this.hasTray = data.readBoolean();

            // The tray order is present only when the saved flag is true.
            if(this.hasTray) {
                // set the indexes for the off grid pieces
                this.savedGridIndexes = data.readShortArray();
            }
        }

        return alive;
    }

    /**
     * Returns the solution word when the highlighted run is exactly that word, emptyWord when it
     * is not, and null when nothing is highlighted.
     */
    @Override
    public final GridWord getCurrentCell() {
        if(this.highlightWord == null){
            return null;
        }

        GridWord word;
        GridCell c2 = (GridCell) this.highlightWord.get(0);
        // highlightVertical is true for horizontal runs, so the word through the first cell is
        // taken across in that case and down otherwise.
        if(this.highlightVertical){
            word = c2.getHorizontalWord();
        }else{
            word = c2.getVerticalWord();
        }

        // check to see if the rest of the cells are in the same order as the word found here
        // if so return that word. if not return the empty word with index -1
        if(word != null && word.cells.length == this.highlightWord.size()){
            boolean match = true;
            // A right-to-left alphabet compares horizontal runs against the word in reverse.
            if(this.rightToLeft && this.highlightVertical){
                for(int i=1;i<this.highlightWord.size();i++){
                    GridCell square = (GridCell) this.highlightWord.get(i);
                    if(square != word.cells[this.highlightWord.size() - i - 1]){
                        match = false;
                        break;
                    }
                }
            }else{
                for(int i=1;i<this.highlightWord.size();i++){
                    GridCell square = (GridCell) this.highlightWord.get(i);
                    if(square != word.cells[i]){
                        match = false;
                        break;
                    }
                }
            }
            if(match){
                return word;
            }
        }
        return this.emptyWord;
    }

    /**
     * Flags the selected piece rejected and commits. The piece stays in its slot until it is moved
     * or onFinish sends it to the tray.
     */
    public void rejectSelected(JigsawPiece parent) {
        this.selectedPiece.markedAsWrong = true;
        this.selectedPiece.saveState(this.reader);
        this.reader.commit();

        if (this.notifyEnabled) {
            this.listener.refresh();
        }
    }

    /**
     * The multiplier applyEase receives from onValidated and onHintShown.
     */
    @Override
    public int getCellCount() {
        return Settings.isTablet ? 30 : 15;
    }

    /**
     * Locks the selected piece, commits, and advances progress by one.
     */
    public void acceptSelected(JigsawPiece f){
        this.selectedPiece.givenByProgram = true;
        this.selectedPiece.saveState(this.reader);
        this.reader.commit();
        this.placedCount++;

        // update progress
        this.setCorrect(this.placedCount);

        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    /**
     * Selecting marks the game seen and refreshes, but changes no piece.
     */
    public void selectPiece(JigsawPiece piece) {
        this.selectedPiece = piece;
        this.markSeen();
        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    /**
     * x and y are a point in pixels inside lastTarget's displayed slot; cellX and cellY are the
     * pixel size of one cell.
     */
    public void highlightAt(JigsawPiece lastTarget, double x, double y, int cellX, int cellY) {
        // Zero cell sizes return before the divisions below.
        if(cellX == 0 || cellY == 0){
            return;
        }
        CellRow[] rows = this.board.getColumns();
        for(int x2=0;x2<this.width;x2++){
            for(int y2=0;y2<this.height;y2++){
                rows[x2].cells[y2].setSelected(false);
            }
        }

        int width = this.level3.getPieceSize();

        // Example: pieceSize 3, cellX 40 and x = 95 give sx 2. With actualX 1 the board column is
        // 5, and with placedX 0 the displayed column is 2.
        int sx = (int) (x / (double) cellX);
        int sy = (int) (y / (double) cellY);

        int px = lastTarget.actualX*width + sx;
        int py = lastTarget.actualY*width + sy;

        int sx2 = lastTarget.placedX * width + sx;
        int sy2 = lastTarget.placedY * width + sy;

        // Both the board cell and the displayed cell must be on the board. These early returns
        // leave cells deselected and skip the refresh.
        if(px < 0 || px >= this.width || py < 0 || py >= this.height){
            // invalid
            this.highlightWord = null;
            return;
        }
        if(sx2 < 0 || sx2 >= this.width || sy2 < 0 || sy2 >= this.height){
            this.highlightWord = null;
            return;
        }

        GridCell cell = rows[px].cells[py];

        // A cell that is not valid belongs to no accepted word, so nothing is highlighted.
        if(! cell.isValid()){
            this.highlightWord = null;
            if(this.notifyEnabled){
                this.listener.refresh();
            }
            return;
        }
        // The runs are searched by displayed row and column, because that is where neighbouring
        // letters appear.
        ArrayList horizontalLetters = this.horizontalRun(cell, sy2);
        ArrayList verticalLetters = this.verticalRun(cell, sx2);

        if(horizontalLetters == null || verticalLetters == null){
            this.highlightWord = null;
            return;
        }

        // prefer the run that has more than one letter
        // if both do, toggle away from the run highlighted before
        if(horizontalLetters.size() > 1 && verticalLetters.size() <= 1){
            this.highlightWord = horizontalLetters;
            this.highlightVertical = true;
        }else if(horizontalLetters.size() <= 1 && verticalLetters.size() > 1){
            this.highlightWord = verticalLetters;
            this.highlightVertical = false;
        }else if(horizontalLetters.size() > 1 && verticalLetters.size() > 1){
            // When both runs have several letters, tapping again alternates: if the horizontal run
            // was highlighted, the vertical one is chosen next, and otherwise the horizontal one.
            if(this.highlightWord != null && horizontalLetters.equals(this.highlightWord)){
                this.highlightWord = verticalLetters;
                this.highlightVertical = false;
            }else{
                this.highlightWord = horizontalLetters;
                this.highlightVertical = true;
            }
        }else{
            this.highlightWord = null;
        }

        if(this.highlightWord != null){
            for(Object obj : this.highlightWord){
                GridCell sq = (GridCell) obj;
                sq.setSelected(true);
            }
        }

        if (this.notifyEnabled) {
            this.listener.refresh();
        }
    }

    /**
     * Indexes of locked pieces in ascending order. The array is sized by placedCount, so that
     * count has to equal the locked pieces for the array to be filled exactly.
     */
    public short[] savePlacedIndexes() {
        short[] indexes = new short[this.placedCount];
        int index = 0;
        for(int i=0;i<this.pieces.size();i++){
            if(((JigsawPiece) this.pieces.get(i)).givenByProgram){
                indexes[index] = (short) i;
                index++;
            }
        }
        return indexes;
    }

    /**
     * For each slot, the home index of the piece there, or -1 for a placeholder. Example: slots
     * holding pieces 2 and 0 after two empty slots give [-1, -1, 2, 0].
     */
    public short[] saveGridIndexes() {
        short[] grid = new short[this.pieces.size()];
        for(int i=0;i<this.pieces.size();i++){
            grid[i] = -1;
        }
        for(int i=0;i<this.grid.size();i++){
            JigsawPiece p = (JigsawPiece) this.grid.get(i);
            int offset = p.index;
            if(offset >= 0){
                grid[i] = (short) offset;
            }
        }
        return grid;
    }

    /**
     * Reveals one piece by sending it home through displacePiece. Returns false when the game is
     * done or no unlocked piece is found.
     */
    @Override
    public boolean canRevealHint() {
        if(this.isDone()){
            return false;
        }

        JigsawPiece piece = null;
        if(this.hintIndex == -1){
            // choose a random piece that is not given yet, preferring one out of place
            int size = this.pieces.size();
            // The scan starts at a random piece and wraps once. When i reaches size it becomes -1
            // and then 0, and the loop ends on returning to offset. Example: size 4 and offset 2
            // visit 2, 3, 0, 1.
            int offset = this.random.nextInt(size);

            boolean repeated = false;
            for (int i=offset; !repeated || (i != offset); i++) {
                if (i == size) {
                    i = -1;
                    repeated = true;
                } else {
                    JigsawPiece p = (JigsawPiece) this.pieces.get(i);
                    int gridIndex = this.grid.indexOf(p);
                    if(! p.givenByProgram){
                        // A piece out of its home slot, or in the tray, is taken at once. A piece
                        // already home is kept only as a fallback, and a later one replaces it.
                        if(gridIndex == -1 || p.index != gridIndex){
                            piece = p;
                            break;
                        }else{
                            piece = p;
                        }
                    }
                }
            }
        }else{
            // get the exact piece to hint
            piece = (JigsawPiece) this.pieces.get(this.hintIndex);
        }

        if(piece != null){
            // Follows the displacement chain until a home slot holds a piece that is not locked,
            // or the piece itself.
            while(piece != null) {
                piece = this.displacePiece(piece);
            }
            // Counts one piece for the whole chain, because each displaced piece is unlocked and
            // then locked again.
            this.setCorrect(++this.placedCount);
            return true;
        }
        return false;
    }

    /**
     * Marks the game started before changing anything. If a is on the grid, b must be on the grid
     * too, and the two trade slots. If a is in the tray, a takes b's slot: a real b takes a's tray
     * position, while a placeholder b is dropped and the tray closes the gap. Every swap
     * revalidates the whole board.
     */
    public void swapPieces(JigsawPiece a, JigsawPiece b, boolean flush){
        // this performs a swap between two pieces
        // in the grid and the tray

        this.markSeen();

        // Both pieces lose any rejection before moving.
        this.unrejectPiece(a);
        this.unrejectPiece(b);

        // Grid to grid: the pieces exchange both coordinates and list entries, so placedX and
        // placedY keep matching the slot. b must be on the grid.
        if(a.listIndex == -1){
            // swap grid positions
            // each points to the other
            int tx = a.placedX;
            int ty = a.placedY;
            a.placedX = b.placedX;
            a.placedY = b.placedY;
            b.placedX = tx;
            b.placedY = ty;

            int aOffset = this.grid.indexOf(a);
            int bOffset = this.grid.indexOf(b);

            this.grid.set(bOffset, a);
            this.grid.set(aOffset, b);
        }else{
            // point a to b's spot
            // if b is a real piece, b takes a's spot in the tray
            a.placedX = b.placedX;
            a.placedY = b.placedY;
            // The tray piece takes b's slot, and b's coordinates are already copied to it.
            int rawPos = this.grid.indexOf(b);
            this.grid.set(rawPos, a);
            // A real b goes to a's tray position, so the tray keeps its length and no re-indexing
            // is needed.
            if(b.actualX != -1){
                // swap grid location with the tray
                b.placedX = b.placedY = -1;
                b.listIndex = a.listIndex;
                a.listIndex = -1;
                this.tray.set(b.listIndex, b);
            }else{
                // remove a from the tray and adjust indexes
                this.tray.remove(a.listIndex);
                for(int i2=a.listIndex;i2<this.tray.size();i2++){
                    JigsawPiece p2 = (JigsawPiece) this.tray.get(i2);
                    p2.listIndex = i2;
                    p2.saveState(this.reader);
                }
                // set to grid
                a.listIndex = -1;
            }
            this.selectedPiece = a;
        }


        // Only real pieces are saved; placeholders have no stored state.
        if(a.actualX != -1){
            a.saveState(this.reader);
        }
        if(b.actualX != -1){
            b.saveState(this.reader);
        }
        if(flush){
            this.reader.commit();
        }

        // update word states
        this.validateAllWords();

        // The whole board is revalidated on every swap, then the highlight is cleared because its
        // cells may have moved.
        this.clearHighlights();


        this.markSeen();
        // show updated graphics
        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    /**
     * Fills each placeholder slot, in slot order, with the last tray piece. The tray must hold a
     * piece for every placeholder slot. Example: tray [A, B, C] with slots 0 and 4 empty puts C in
     * 0 and B in 4, leaving [A].
     */
    public void autoPlaceAll() {
        this.notifyEnabled = false;

        for(int i=0;i<this.grid.size();i++){
            JigsawPiece p = (JigsawPiece) this.grid.get(i);
            if(p.actualX == -1){
                // Each swap with a placeholder removes that piece from the tray, so this always
                // takes the current last piece.
                JigsawPiece r = (JigsawPiece) this.tray.get(this.tray.size() - 1);
                this.swapPieces(r, p, false);
            }
        }
        this.reader.commit();
        this.setNotifyEnabled(true);
    }

    /**
     * 1 when the selected piece does not fit its slot, 0 when it does.
     */
    @Override
    public int countRemaining() {
        return ! this.piecesMatch(this.selectedPiece) ? 1 : 0;
    }

    /**
     * g must be a real piece on the grid. It fits when it is the home piece of its slot, or when
     * its home block has the same cell types as the slot's home block and the same actual letters
     * in its letter cells. Interchangeable pieces are therefore accepted.
     */
    public boolean piecesMatch(JigsawPiece g){
        int offset = this.grid.indexOf(g);
        JigsawPiece b = (JigsawPiece) this.pieces.get(offset);
        if(b == g){
            return true;
        }
        int pieceSize = this.level3.getPieceSize();
        int pX = g.actualX * pieceSize;
        int pY = g.actualY * pieceSize;
        int tX = b.actualX * pieceSize;
        int tY = b.actualY * pieceSize;

        for(int y=0;y<pieceSize;y++){
            for(int x=0;x<pieceSize;x++){
                GridCell a1 = this.board.getColumns()[pX+x].cells[pY+y];
                GridCell b1 = this.board.getColumns()[tX+x].cells[tY+y];

                // Cells are compared by type first, and letters only where both are letter cells.
                if(a1.gridType != b1.gridType){
                    return false;
                }
                if(a1.gridType == GridType.LETTER){
                    if(a1.getActualLetter() != b1.getActualLetter()){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void setMode(boolean leftHanded) {
        super.setMode(leftHanded);
        if(this.notifyEnabled){
            this.listener.refresh();
        }
    }

    /**
     * 1 only for the emptyWord sentinel; any real word gives 0.
     */
    @Override
    public int getCellValue(GridWord word) {
        return word != this.emptyWord ? 0 : 1;
    }

    @Override
    public int getRate() {
        return this.getScore(1);
    }

    @Override
    public void setFinished(boolean finished) {
        // do nothing
    }

    /** Done once every piece is locked in its home slot. */
    @Override
    public boolean isDone() {
        return this.pieces != null && this.placedCount >= this.pieces.size();
    }

    /**
     * Order matters here. boardSize is cached for getBonus, the record is applied and saved, and
     * for a started game the saved tray flag goes back to the host before loadBoard reads that
     * option. The elapsed time is printed in milliseconds.
     */
    @Override
    public void setBoardState(PuzzleGrid grid){
        this.notifyEnabled = false;
        this.board = grid;
        long s = System.currentTimeMillis();
        int boardSize = this.computeBoardSize();
        this.boardSize = boardSize;
        this.applyRecord(grid, -1);

        grid.saveGameState();
        if (this.level3.isStarted()) {
            this.host.setOffGridPiecesListEnabled(this.hasTray);
        }

        this.loadBoard();

        long e = System.currentTimeMillis();
        System.out.println("Time to persist jigsaw: " + (e - s));

        this.setNotifyEnabled(true);
    }

    /**
     * One dictionary lookup: the run's cells, the answer, and the direction used to spell it.
     * valid stays false until onWordChecked sets it.
     */
    public class WordCheck {
        ArrayList letters;
        boolean valid;
        boolean reversed;

        public WordCheck(ArrayList letters, boolean vertical){
            // The copy keeps the run intact after the caller clears its list. markWord passes its
            // horizontal flag as the vertical argument, so reversed is true for horizontal runs.
            this.letters = new ArrayList(letters);
            this.reversed = vertical;
        }

        /**
         * Spells the run with each cell's actual letter.
         */
        public String toWord(){
            // for validating the word.
            int rawLength = this.letters.size();
            char[] text = new char[rawLength];
            // A right-to-left horizontal run is written back to front. Example: cells c0, c1, c2
            // give the text c2 c1 c0.
            if(!JigsawPuzzle.this.rightToLeft || !this.reversed){
                for(int i=0;i<rawLength;i++){
                    GridCell c = (GridCell) this.letters.get(i);
                    text[i] = c.getActualLetter();
                }
            }else{
                for(int i=0;i<rawLength;i++){
                    GridCell c = (GridCell) this.letters.get(i);
                    int offset = rawLength - i - 1;
                    text[offset] = c.getActualLetter();
                }
            }
            return new String(text);
        }

        private JigsawPuzzle owner(){
            return JigsawPuzzle.this;
        }

        /**
         * Two checks are equal when they belong to the same puzzle and hold equal letter lists.
         */
        @Override
        public boolean equals(Object obj){
            if(this == obj){
                return true;
            }
            if(obj == null){
                return false;
            }
            if(this.getClass() != obj.getClass()){
                return false;
            }
            WordCheck other = (WordCheck) obj;
            if(!owner().equals(other.owner())){
                return false;
            }
            if(this.letters == null){
                if(other.letters != null){
                    return false;
                }
            }else if(!this.letters.equals(other.letters)){
                return false;
            }
            return true;
        }

        /**
         * Combines the same two parts as equals with the multiplier 31, so equal checks hash
         * alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + owner().hashCode();
            result = prime * result
            + ((this.letters == null) ? 0 : this.letters.hashCode());
            return result;
        }
    }
}
