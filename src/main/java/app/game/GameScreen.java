/*
 * Draws the letter input area of a word puzzle and handles touches on it. Letters sit on an
 * ellipse or a grid, dragging across them builds a selection, and six buttons around the edges buy
 * hints or open panels. bindGame loads the model, onSizeChanged computes the sizes and images, and
 * setPosition places the tiles; the first two of these return early until a model is bound. A
 * release sends the selection to submitWord, which matches it against the model's words and clues.
 * Animations share state, stateType and transition: a ticker runs every 50 ms, draw reads its
 * progress, and its completion commits the change to the model. Each hint goes through a try
 * method (coin check and optional confirm dialog) and then an apply method; useHint is the entry
 * point when the dialog comes back.
 */
package app.game;

import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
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
import app.hangman.ui.Component;
import app.hangman.ui.ImageView3;
import app.popup.VictoryScreen;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.screen.Updatable;
import app.settings.Settings;
import dictionary.Record;
import texts.GameTexts;
import evtelor.EvteLorSegment;
import app.grid.GridSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Holds one bound puzzle at a time. Most size fields are refreshed by onSizeChanged and tile
 * positions by setPosition, so both need to run again after the model or the layout flags change.
 */
public class GameScreen extends Component {
    /**
     * Supplies target cell geometry and the pressed cell that letter hints use; set through
     * setBoard before sizing or touch handling, which read it without a null check.
     */
    private BoardView board;
    /**
     * Letter count captured by loadWord; onSizeChanged uses it to size wheel tiles.
     */
    private int tileCount;
    /**
     * The session is also cast to PageItem, whose flag switches the view into a dialog mode
     * showing only the book button and a forward button, and whose getLevel2 gives layoutMode.
     */
    private GameSession overlay;
    private EvteLorSegment wordModel;
    private int letterSize;
    private int tileSize;
    /**
     * Current animation ticker, shared with transition and stateType; null when idle, in which
     * case draw treats progress as 100.
     */
    private ProgressTicker state;
    private Bitmap2 coinIcon;
    private Bitmap2 hintIcon;
    private Bitmap2 buttonImage;
    /**
     * Side of a selection-row tile, with bigLetterSize as its font size; both are set at the end
     * of onSizeChanged.
     */
    private int bigTileSize;
    private int bigLetterSize;
    private WordListScreen shopPanel;
    private GameListener listener;
    private Bitmap2 tileImage;
    private Bitmap2 bigTileImage;
    private Canvas2 linePaint;
    private Canvas2 fillPaint;
    private Canvas2 textPaint;
    private Canvas2 strokePaint;
    private Color dimPaint;
    /**
     * One scaled image per name in iconNames, indexed by button position.
     */
    private Bitmap2[] hintIcons;
    private GridSettings settings;
    /**
     * Side of each hint button, a sixth of the shorter side; reset to 0 when the icon set changes
     * so the next size pass reloads every image.
     */
    private int buttonSize;
    private int margin;
    private int buttonGap;
    /**
     * Receives onContinue when the forward button is released in dialog mode.
     */
    VictoryScreen.ResultListener callback;
    private boolean wideScreen;
    private int columns;
    /**
     * Which animation draw renders: 1 found word, 2 bonus word, 3 tile shake, 4 wheel shuffle, 5
     * hint letters, 6 revealed word, 7 book button shake, 8 pulse on the first button; 0 when
     * idle.
     */
    private int stateType;
    /**
     * Origin of the two buttons drawn above it (book and refresh): this view's corner, or in
     * vertical layout the board's x and this view's bottom edge.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Created in onSizeChanged only once dialog mode is active; setPosition and draw touch it only
     * in that mode.
     */
    private ImageView3 forwardButton;
    /**
     * Letter hint price computed once per frame in draw for the first button's label.
     */
    private int cachedHintCost;
    private int rows;
    private int hintIconSize;
    /**
     * Value 3 lays letters on an ellipse and shuffles them, 4 lays them on a grid with
     * neighbour-only selection; any other value uses the ellipse placement without the shuffle.
     */
    private int puzzleShape;
    private int bigGap;
    private int gap;
    private int coinIconSize;
    /**
     * Taken from the model; 6 switches the icon set, the hint prices and two button actions, and
     * makes board lookups carry the word length.
     */
    private int gameMode;
    /**
     * End point of the last move, used for the line from the last selected tile to the finger.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Taken from the session; when 3, prices that opt in are doubled in scaleForHint.
     */
    private int layoutMode;
    /**
     * True from a press on free space until release or until the finger leaves the view; moves
     * only extend the selection while it is set.
     */
    private boolean dragging;
    /**
     * Handle of the repeating task that drives state; non-null means an animation is running,
     * which makes submitWord ignore the guess.
     */
    private CancelableTask transition;

    /**
     * Endless ticker (length -1) that keeps the first button throbbing until cancelPulse or
     * another animation ends it; it has no completion work of its own.
     */
    private class PulseState extends ProgressTicker {
        private int pulsePercent = 0;
        private boolean pulsingUp = true;

        public PulseState() {
            super(-1);
        }

        @Override
        public void onCycleComplete(boolean canceled) {
        }

        @Override
        public void execute() {
            // The value bounces between 0 and 110 in steps of 5: ..., 100, 105, 110, then 105,
            // 100, ..., 5, 0, then 5, 10. Readers clamp it to 100, so each peak holds at full
            // strength for a few ticks.
            if (pulsePercent >= 110) {
                pulsingUp = false;
                pulsePercent = 105;
            } else if (pulsePercent <= 0) {
                pulsingUp = true;
                pulsePercent = 5;
            } else if (pulsingUp) {
                pulsePercent += 5;
            } else {
                pulsePercent -= 5;
            }
            // Asks for a refresh of this view on every tick so the pulse is visible.
            ScreenHolder.instance.refreshIfOwned(GameScreen.this);
        }

        public int getPulsePercent() {
            int val = pulsePercent;
            return (val > 100) ? 100 : val;
        }
    }

    /**
     * One letter as drawn on the ellipse or grid. homeX and homeY are its resting top-left corner,
     * centerX and centerY the hit-test centre, drawX and drawY a per-frame animated place, targetX
     * and targetY its slot in the selection row, startX and startY its place before a shuffle, and
     * row and column its grid cell.
     */
    class LetterTile {
        String letter;
        /**
         * Position of the letter in the model's letter string; it indexes the letter-count array
         * in draw and keeps that meaning after shuffles and mirrors.
         */
        int index;
        int targetY;
        int targetX;
        int homeY;
        int homeX;
        int drawY;
        int drawX;
        int centerX;
        int centerY;
        int startX;
        int startY;
        int row;
        int column;

        public LetterTile(String letter, int index) {
            this.letter = letter;
            this.index = index;
        }

        /**
         * Straight-line distance from the tile centre, compared in onTouch against a third or half
         * of tileSize.
         */
        public double distanceTo(int x, int y) {
            return Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        }

        /**
         * Derives the centre from the current tileSize, so tileSize must be updated before tiles
         * are placed.
         */
        public void place(int x, int y) {
            homeX = x;
            homeY = y;
            centerX = x + tileSize / 2;
            centerY = y + tileSize / 2;
        }
    }

    /**
     * Finite ticker behind every one-shot animation; subclasses add the model change to make when
     * it ends.
     */
    private class TimedState extends ProgressTicker {
        boolean finished = false;

        TimedState() {
            // Reads stateType while being built, so callers set it first; the revealed-word
            // animation (6) gets a length of 20 against 10 for all others.
            super(GameScreen.this.stateType == 6 ? 20 : 10);
        }

        /**
         * Reached both from the ticker and from cancelTransition; the finished flag lets
         * subclasses run their completion work once.
         */
        @Override
        public void onCycleComplete(boolean canceled) {
            // When the ticker reports a cancel while a task is still registered, the task and the
            // shared fields are cleared here so the view returns to idle.
            if (transition != null && canceled) {
                transition.cancel();
                transition = null;
                state = null;
                stateType = 0;
            }
            finished = true;
        }
    }

    /**
     * Ends the revealed-word animation: removes the board highlight set in applyRevealHint and
     * reports a finished puzzle.
     */
    private class RevealWordState extends TimedState {
        private RevealWordState() {
            super();
        }

        @Override
        public void onCycleComplete(boolean canceled) {
            if (!finished) {
                super.onCycleComplete(canceled);
                board.setActive(-1, -1);
                if (wordModel.isComplete()) {
                    GameScreen.this.notifyHintChanged(true);
                }
            }
        }
    }

    /**
     * Commits a found word after its tiles have flown into the board cells, then clears the
     * selection and selected word. Draw needs the selection until this point to position the
     * flying tiles.
     */
    private class FoundWordState extends TimedState {
        private FoundWordState() {
            super();
        }

        @Override
        public void onCycleComplete(boolean canceled) {
            if (!finished) {
                super.onCycleComplete(canceled);
                wordModel.revealWordLetters(selectedWordIndex);
                // In mode 4 the model's completed-word count is refreshed too.
                if (gameMode == 4) {
                    wordModel.countCompletedWords();
                }
                selection.clear();
                selectedWordIndex = -1;
                selectedWordLength = -1;
                if (canceled && stateType != 0) {
                    System.out.println("ERROR!!!");
                }
                if (wordModel.isComplete()) {
                    GameScreen.this.notifyHintChanged(true);
                }
            }
        }
    }

    /**
     * Commits a bonus word once its tiles have flown into the book button, then clears the
     * selection.
     */
    private class BonusWordState extends TimedState {
        private BonusWordState() {
            super();
        }

        @Override
        public void onCycleComplete(boolean canceled) {
            if (!finished) {
                super.onCycleComplete(canceled);
                wordModel.revealWord(selectedWordIndex);
                selection.clear();
                selectedWordIndex = -1;
                selectedWordLength = -1;
                if (stateType != 0) {
                    System.out.println("ERROR!!!");
                }
                if (wordModel.isComplete()) {
                    GameScreen.this.notifyHintChanged(true);
                }
            }
        }
    }

    /**
     * Flies one or more letters from a hint button into board cells. Each Record gives the letter
     * index in mode, the target word in amount and the position inside that word in level; the
     * cells stay marked on the board until completion.
     */
    private class HintSelectionState extends TimedState {
        private ArrayList revealedTiles;
        /**
         * Selects the start button in draw: 1 top-left, 2 bottom-left, 3 bottom-right.
         */
        private int hintMode;
        /**
         * The single letter drawn on every flying cell.
         */
        private String hintLetter;

        public HintSelectionState(Record coords, int mode) {
            super();
            revealedTiles = new ArrayList();
            revealedTiles.add(coords);
            hintMode = mode;
            hintLetter = Character.toString(GameScreen.this.wordModel.getLetters().charAt(coords.mode));
            board.setMarkedCells(revealedTiles);
        }

        @Override
        public void onCycleComplete(boolean canceled) {
            if (!finished) {
                super.onCycleComplete(canceled);
                board.setMarkedCells(null);
                if (wordModel.isComplete()) {
                    GameScreen.this.notifyHintChanged(true);
                }
            }
        }

        /**
         * Takes the letter from the first record only and draws it on all cells, so the list may
         * not be empty.
         */
        public HintSelectionState(ArrayList coords, int mode) {
            super();
            revealedTiles = coords;
            hintMode = mode;
            hintLetter = Character.toString(GameScreen.this.wordModel.getLetters().charAt(((Record) coords.get(0)).mode));
            board.setMarkedCells(coords);
        }
    }

    /**
     * Icon for each button position: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 and
     * 5 the pair drawn above the view. hintIcons is sized once from this array, so both sets need
     * six names.
     */
    private static final String[] hintIconsDefault = {
            "evtelor/bulb_blue.png",
            "shop/video_40.png",
            "evtelor/letter_count.png",
            "evtelor/all_of_one_letter.png",
            "evtelor/blue_book.png",
            "evtelor/refresh.png"
    };
    /**
     * Used when gameMode is 6; only positions 2 and 3 differ, matching the reveal-word and
     * first-letter hints offered on those buttons in that mode.
     */
    private static final String[] hintIconsAlt = {
            "evtelor/bulb_blue.png",
            "shop/video_40.png",
            "evtelor/give_word.png",
            "evtelor/all_first_letters.png",
            "evtelor/blue_book.png",
            "evtelor/refresh.png"
    };
    /**
     * Word index being animated or highlighted; -1 when none.
     */
    private int selectedWordIndex = -1;
    /**
     * Word length passed to board lookups; set only in gameMode 6 and -1 otherwise.
     */
    private int selectedWordLength = -1;
    private Random random = new Random();
    /**
     * Chooses the next grid mirror: rows when true, columns when false.
     */
    private boolean flipped = true;
    private String[] iconNames = hintIconsDefault;
    /**
     * In grid shape the list index equals row * columns + column, which rotateGrid and setPosition
     * rely on.
     */
    private ArrayList tiles = new ArrayList();
    /**
     * Tiles in drag order; a tile appears at most once because onTouch only adds tiles that are
     * not already present.
     */
    private ArrayList selection = new ArrayList();
    private boolean verticalLayout = false;
    private boolean showLetterCounts = false;
    /**
     * Longest word length from the model; drags stop adding tiles at this count.
     */
    private int maxSelection = 0;
    /**
     * Tiles that fit in one selection row, from the board.
     */
    private int hintLimit = 0;
    /**
     * Number of tiles on the first selection row when the row wraps; -1 keeps the selection on one
     * row.
     */
    private int lockedCount = -1;
    private BaseGameView hud;

    /**
     * Creates the paints and the clue list panel; sizes and images wait for bindGame and
     * onSizeChanged.
     */
    public GameScreen(Component parent, GridSettings settings, BaseGameView hud, Component context, GameListener listener, VictoryScreen.ResultListener callback, Updatable updatable) {
        super(parent);
        this.hud = hud;
        this.settings = settings;
        this.listener = listener;
        this.callback = callback;
        textPaint = AppHost.instance.createPaint();
        textPaint.setColor(ColorName.TEXT);
        textPaint.setHorizontalAlign(Placement.CENTER);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setPaintStyle(PaintStyle.FILL);
        textPaint.setFontStyle(FontStyle.BOLD);
        textPaint.setOutlineColor(ColorName.OUTLINE);
        linePaint = AppHost.instance.createPaint();
        linePaint.setColor(ColorName.ACCENT);
        linePaint.setPaintStyle(PaintStyle.STROKE);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setColor(ColorName.ACCENT);
        fillPaint.setPaintStyle(PaintStyle.FILL);
        strokePaint = AppHost.instance.createPaint();
        strokePaint.setColor(ColorName.OUTLINE);
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        dimPaint = AppHost.instance.createRect(84, 255, 255, 255);
        // Sized from the default names; both icon arrays hold six, so swapping sets later keeps
        // this length valid.
        hintIcons = new Bitmap2[iconNames.length];
        shopPanel = new WordListScreen(this, listener);
    }

    // Adjusts a base hint price for the layout mode and the display settings.
    private int scaleForHint(int baseCost, boolean applyHardMode) {
        // Example: base 90 with applyHardMode in layoutMode 3 becomes 180; without high density it
        // returns 90, otherwise 360 on a large screen and 180 on a small one. Halving uses integer
        // division, so 25 becomes 12.
        int cost = baseCost;
        if (applyHardMode && layoutMode == 3) {
            cost = baseCost * 2;
        }
        boolean landscape = !hud.isSmallScreen();
        if (!Settings.highDensity) {
            return cost / 2;
        }
        return landscape ? cost * 2 : cost;
    }

    /**
     * Ends a running animation at once. The state's completion work runs first with canceled
     * false, so a found or hinted word is still committed before the task stops and the shared
     * fields reset. Does nothing when idle.
     */
    private void cancelTransition() {
        if (transition != null) {
            state.onCycleComplete(false);
            transition.cancel();
            stateType = 0;
            state = null;
            transition = null;
        }
    }

    /**
     * state must already hold the new ticker; the host runs it every 50 ms until it completes or
     * is canceled.
     */
    private void startTransition(int type) {
        stateType = type;
        transition = AppHost.instance.scheduleRepeating(state, 50, true);
    }

    /**
     * Places one letter: at the board's pressed cell when one is pressed, otherwise where the
     * model chooses.
     */
    private void applyLetterHint() {
        // Price is read before placeLetter and resetPressed because getHintPrice depends on the
        // pressed cell.
        int price = getHintPrice();
        int pressedRow = board.getPressedRow();
        String eventType;
        if (pressedRow != -1) {
            eventType = "selected_letter";
        } else {
            eventType = "random_letter";
        }
        Record coords = wordModel.placeLetter(pressedRow, board.getPressedCol());
        board.resetPressed();
        // When no letter can be placed, nothing is sent to the overlay or logged.
        if (coords != null) {
            cancelTransition();
            // Without animations the letter is already on the board, so only a finished puzzle
            // needs reporting.
            if (settings.isAnimationsEnabled()) {
                stateType = 5;
                state = new HintSelectionState(coords, 1);
                startTransition(stateType);
            } else if (wordModel.isComplete()) {
                notifyHintChanged(false);
            }
            overlay.showHint(price, eventType);
            AppHost.instance.getCache().logEvent("hint", eventType);
        }
    }

    private void applyRevealHint() {
        int price = scaleForHint(90, true);
        // Returns the chosen word index, or -1 when there is none.
        int wordIndex = wordModel.revealRandomHint();
        if (wordIndex != -1) {
            cancelTransition();
            if (settings.isAnimationsEnabled()) {
                stateType = 6;
                state = new RevealWordState();
                selectedWordIndex = wordIndex;
                // In mode 6 board lookups need the word length as well as the index.
                if (gameMode == 6) {
                    selectedWordLength = wordModel.getWords()[wordIndex].length();
                    board.setActive(wordIndex, selectedWordLength);
                } else {
                    board.setActive(wordIndex, -1);
                }
                // stateType is already 6 here, so the task is scheduled directly.
                transition = AppHost.instance.scheduleRepeating(state, 50, true);
            } else if (wordModel.isComplete()) {
                wordModel.revealWordLetters(wordIndex);
                notifyHintChanged(false);
            }
            overlay.showHint(price, "reveal_word");
            AppHost.instance.getCache().logEvent("hint", "reveal_word");
        }
    }

    private void applyAllOneLetterHint() {
        // Price grows with the word count: 5 words give a base of 50, doubled to 100 in layoutMode
        // 3 before density scaling.
        int price = scaleForHint(getHintBaseCost(), true);
        ArrayList coords = wordModel.revealBestLetters();
        if (coords != null) {
            cancelTransition();
            if (settings.isAnimationsEnabled()) {
                stateType = 5;
                state = new HintSelectionState(coords, 3);
                startTransition(stateType);
            } else if (wordModel.isComplete()) {
                notifyHintChanged(false);
            }
            overlay.showHint(price, "all_of_one_letter");
            AppHost.instance.getCache().logEvent("hint", "all_of_one_letter");
        }
    }

    /**
     * Coins are checked in tryLetterCountHint. The solved flag stored in the model keeps counts
     * visible for this puzzle, and the hint count of 3 gives following puzzles counts for free
     * through bindGame.
     */
    private void applyLetterCountHint() {
        int price = scaleForHint(50, false);
        showLetterCounts = true;
        overlay.showHint(price, "display_letter_count");
        wordModel.setSolved(true);
        settings.setHintCount(3);
        AppHost.instance.getCache().logEvent("hint", "display_letter_count");
    }

    private void applyFirstLetterHint() {
        int price = scaleForHint(150, true);
        ArrayList coords = wordModel.collectTargetHints();
        if (coords != null) {
            cancelTransition();
            if (settings.isAnimationsEnabled()) {
                stateType = 5;
                state = new HintSelectionState(coords, 3);
                startTransition(stateType);
            } else if (wordModel.isComplete()) {
                notifyHintChanged(false);
            }
            overlay.showHint(price, "first_letter_of_every_word");
            AppHost.instance.getCache().logEvent("hint", "first_letter_of_every_word");
            // Once enabled, draw stops showing a price on the bottom-right button.
            wordModel.setHintsEnabled(true);
        }
    }

    /**
     * Forwards to the listener; the flag is true from an animation's completion and false when the
     * puzzle was finished directly.
     */
    private void notifyHintChanged(boolean fromHint) {
        listener.onPuzzleFinished(fromHint);
    }

    private int getHintBaseCost() {
        // Ten per word.
        return wordModel.getWords().length * 10;
    }

    private String getCurrentWord() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selection.size(); i++) {
            // Letters in selection order form the guess.
            sb.append(((LetterTile) selection.get(i)).letter);
        }
        return sb.toString();
    }

    /**
     * Returns true only when the confirm dialog opened; the caller then skips resetPressed so the
     * pressed cell is still there when the dialog answers through useHint(1).
     */
    private boolean tryLetterHint() {
        int price = getHintPrice();
        if (hud.checkCoins(price, false, false)) {
            if (hud.isHintConfirmRequired()) {
                int hintType = (board.getPressedRow() != -1) ? GameTexts.SELECTED_LETTER : GameTexts.RANDOM_LETTER;
                // The fifth argument is the hint id that useHint receives later.
                hud.showHintDialog(0, 0, price, 0, 1, 0, 0, hintType);
                return true;
            }
            applyLetterHint();
        }
        return false;
    }

    private void tryRevealHint() {
        int price = scaleForHint(90, true);
        if (hud.checkCoins(price, false, false)) {
            if (hud.isHintConfirmRequired()) {
                hud.showHintDialog(0, 0, price, 0, 2, 0, 0, GameTexts.REVEAL_WORD);
            } else {
                applyRevealHint();
            }
        }
    }

    private void drawCount(Renderer renderer, int x, int y) {
        // Mode 6 shows placed letters, other modes the board maximum.
        String text = Integer.toString((gameMode == 6) ? wordModel.countPlacedLetters() : wordModel.getBoardMaximum());
        textPaint.setFontSize(buttonSize / 3);
        textPaint.setColor(ColorName.ACCENT);
        renderer.drawText(text, x + buttonSize / 2, y + buttonSize / 2, textPaint);
        // Restores the default text colour that other drawing expects.
        textPaint.setColor(ColorName.TEXT);
    }

    /**
     * Reorders the list only: setPosition must run afterwards to give each tile its new home,
     * while startX and startY keep the old place for the shuffle animation. The list must hold at
     * least one tile.
     */
    private void shuffleTiles() {
        for (LetterTile tile : (ArrayList<LetterTile>) tiles) {
            tile.startX = tile.homeX;
            tile.startY = tile.homeY;
        }
        ArrayList shuffled = new ArrayList();
        // Picks randomly among the remaining tiles until one is left, which is appended without a
        // draw; 3 tiles take two random picks.
        while (tiles.size() > 1) {
            int pickIndex = random.nextInt(tiles.size());
            shuffled.add(tiles.get(pickIndex));
            tiles.remove(pickIndex);
        }
        shuffled.add(tiles.get(0));
        tiles = shuffled;
    }

    // Shuffles a wheel, or mirrors a grid vertically and horizontally in turn.
    private void rotateGrid() {
        // Wheel: new order, new homes through setPosition, then the gather-and-spread animation
        // starting from the saved places.
        if (puzzleShape == 3) {
            shuffleTiles();
            setPosition(left, top);
            cancelTransition();
            if (settings.isAnimationsEnabled()) {
                stateType = 4;
                state = new TimedState();
                startTransition(stateType);
            }
            ScreenHolder.instance.finishFrame();
        } else {
            // Example with 3 rows and 3 columns: row 0 swaps with row 2 and the middle row stays;
            // index 1 (row 0, column 1) trades list slot and home with index 7. Homes are swapped
            // too so positions follow the list.
            if (flipped) {
                for (int row = 0; row < rows / 2; row++) {
                    int mirrorRow = (rows - row) - 1;
                    int column = 0;
                    while (column < columns) {
                        int first = (row * columns) + column;
                        int second = (columns * mirrorRow) + column;
                        LetterTile firstTile = (LetterTile) tiles.get(first);
                        LetterTile secondTile = (LetterTile) tiles.get(second);
                        tiles.set(first, secondTile);
                        tiles.set(second, firstTile);
                        int tempX = firstTile.homeX;
                        int tempY = firstTile.homeY;
                        firstTile.place(secondTile.homeX, secondTile.homeY);
                        secondTile.place(tempX, tempY);
                        column++;
                    }
                }
                flipped = false;
            } else {
                // Example with 4 columns: column 0 swaps with column 3 and column 1 with column 2,
                // in every row.
                for (int column = 0; column < columns / 2; column++) {
                    int mirrorColumn = (columns - column) - 1;
                    for (int row = 0; row < rows; row++) {
                        int first = (row * columns) + column;
                        int second = (columns * row) + mirrorColumn;
                        LetterTile firstTile = (LetterTile) tiles.get(first);
                        LetterTile secondTile = (LetterTile) tiles.get(second);
                        tiles.set(first, secondTile);
                        tiles.set(second, firstTile);
                        int tempX = firstTile.homeX;
                        int tempY = firstTile.homeY;
                        firstTile.place(secondTile.homeX, secondTile.homeY);
                        secondTile.place(tempX, tempY);
                    }
                }
                flipped = true;
            }
            // Renumbers row and column from list position so the neighbour rule in onTouch matches
            // the new layout.
            int tileIndex = 0;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    LetterTile tile = (LetterTile) tiles.get(tileIndex);
                    tile.column = column;
                    tile.row = row;
                    tileIndex++;
                }
            }
        }
    }

    /**
     * Shakes the book button to show a bonus word was already found.
     */
    private void shakeBonusButton() {
        cancelTransition();
        stateType = 7;
        state = new TimedState();
        startTransition(stateType);
        ScreenHolder.instance.finishFrame();
    }

    private void showGameButton() {
        // The active game view has to be a BaseGameView for this cast.
        BaseGameView currentGame = (BaseGameView) ScreenHolder.instance.getActiveGameView();
        currentGame.showVideo("game_button");
    }

    /**
     * Shakes the letters to reject an unknown word.
     */
    private void shakeTiles() {
        cancelTransition();
        stateType = 3;
        state = new TimedState();
        startTransition(stateType);
        ScreenHolder.instance.finishFrame();
    }

    private void tryAllOneLetterHint() {
        // Uses the same price formula as applyAllOneLetterHint and the label in draw.
        int price = scaleForHint(getHintBaseCost(), true);
        if (hud.checkCoins(price, false, false)) {
            if (hud.isHintConfirmRequired()) {
                hud.showHintDialog(0, 0, price, 0, 3, 0, 0, GameTexts.ALL_OF_ONE_LETTER);
            } else {
                applyAllOneLetterHint();
            }
        }
    }

    private void openShop() {
        // Mode 6 lists hints, other modes list clues.
        if (gameMode == 6) {
            shopPanel.setWords(wordModel.getDisplayHints(), StringIds.HINTS_TITLE);
        } else {
            shopPanel.setWords(wordModel.getClueList(), StringIds.CLUES_TITLE);
        }
        ScreenHolder.instance.showCenteredPopup(shopPanel);
    }

    private void tryLetterCountHint() {
        // Offered only while counts are hidden for this puzzle.
        if (!showLetterCounts) {
            int price = scaleForHint(50, false);
            if (hud.checkCoins(price, false, false)) {
                if (hud.isHintConfirmRequired()) {
                    hud.showHintDialog(0, 0, price, 0, 5, 0, 0, GameTexts.LETTER_COUNT);
                } else {
                    applyLetterCountHint();
                }
            }
        }
    }

    private void tryFirstLetterHint() {
        // Price matches applyFirstLetterHint and the label in draw.
        int price = scaleForHint(150, true);
        if (hud.checkCoins(price, false, false)) {
            if (hud.isHintConfirmRequired()) {
                hud.showHintDialog(0, 0, price, 0, 4, 0, 0, GameTexts.FIRST_LETTERS);
            } else {
                applyFirstLetterHint();
            }
        }
    }

    private void submitWord(String guess) {
        // A release during an animation only completes it; the guess is not checked.
        if (transition != null) {
            cancelTransition();
            return;
        }
        // Lengths that no word has are rejected with a message before any search.
        if (wordModel.hasWordOfLength(selection.size())) {
            String[] words = wordModel.getWords();
            int i = 0;
            while (i < words.length) {
                if (!guess.equals(words[i])) {
                    i++;
                } else {
                    if (!wordModel.isWordSolved(i)) {
                        // With animations the selection stays until FoundWordState commits the
                        // word, so draw can fly the tiles.
                        if (settings.isAnimationsEnabled()) {
                            if (gameMode == 6) {
                                selectedWordLength = guess.length();
                            }
                            selectedWordIndex = i;
                            stateType = 1;
                            state = new FoundWordState();
                            startTransition(stateType);
                        } else {
                            wordModel.revealWordLetters(i);
                            selection.clear();
                            if (wordModel.isComplete()) {
                                notifyHintChanged(false);
                            }
                        }
                    } else {
                        // An already solved word is highlighted on the board instead of being
                        // committed again.
                        if (gameMode == 6) {
                            selectedWordLength = guess.length();
                        }
                        board.setSelection(i, selectedWordLength);
                        selection.clear();
                    }
                    return;
                }
            }
            // Bonus words come from getClues and may be null.
            String[] bonusWords = wordModel.getClues();
            if (bonusWords != null) {
                for (i = 0; i < bonusWords.length; i++) {
                    if (guess.equals(bonusWords[i])) {
                        if (!wordModel.isWordRevealed(i)) {
                            if (settings.isAnimationsEnabled()) {
                                selectedWordIndex = i;
                                stateType = 2;
                                state = new BonusWordState();
                                startTransition(stateType);
                            } else {
                                wordModel.revealWord(i);
                                selection.clear();
                            }
                            ScreenHolder.instance.finishFrame();
                            return;
                        }
                        // A bonus word found earlier shakes the book button.
                        selection.clear();
                        shakeBonusButton();
                        return;
                    }
                }
            }
            // A valid length that matches nothing shakes the tiles.
            shakeTiles();
        } else {
            ScreenHolder.instance.showMessage(GameTexts.WRONG_LENGTH);
        }
        // Reached for the shake and wrong-length cases only; the other paths returned already.
        selection.clear();
    }

    public void clearSelection() {
        selection.clear();
    }

    public int getHintPrice() {
        int cost = 0;
        // Example: pressed cell in column 2 that was touched costs 20 + 10 = 30, then 60 in
        // layoutMode 3 and 30 again when density halves it.
        if (board.getPressedRow() != -1) {
            if (board.getPressedCol() == 0) {
                cost += 30;
            } else {
                cost += 20;
            }
            if (board.isTouched()) {
                cost += 10;
            }
        } else {
            // With no pressed cell the model's suggested placement decides: null or level 0 costs
            // 25, any other level 15.
            Record cell = wordModel.getSuggestedPlacement();
            if (cell == null || cell.level == 0) {
                cost += 25;
            } else {
                cost += 15;
            }
        }
        return scaleForHint(cost, true);
    }

    public void useHint(int hintId) {
        // Ids match the fifth argument of showHintDialog: 1 letter, 2 revealed word, 3 all of one
        // letter, 4 first letters, 5 letter counts.
        if (hintId == 1) {
            applyLetterHint();
            // Clears the pressed cell kept while the dialog was open.
            board.resetPressed();
        } else if (hintId == 2) {
            applyRevealHint();
        } else if (hintId == 3) {
            applyAllOneLetterHint();
        } else if (hintId == 4) {
            applyFirstLetterHint();
        } else if (hintId == 5) {
            applyLetterCountHint();
        }
    }

    public void loadWord() {
        tiles.clear();
        selection.clear();
        String letters = wordModel.getLetters();
        int i = 0;
        int j;
        // One tile per character, with index set to its position in the string.
        for (; i < letters.length(); i = j) {
            LetterTile tile = new LetterTile(letters.substring(i, j = i + 1), i);
            tiles.add(tile);
        }

        if (puzzleShape == 3) {
            shuffleTiles();
        } else if (puzzleShape == 4) {
            // Example: 12 letters give root 3, not a square, so 3 rows of 4; 9 letters give 3 by
            // 3.
            int squareRoot = (int) Math.sqrt(tiles.size());
            if (squareRoot * squareRoot == tiles.size()) {
                rows = squareRoot;
                columns = squareRoot;
            } else {
                rows = squareRoot;
                columns = squareRoot + 1;
            }
        }
        tileCount = tiles.size();
    }

    public void setWideScreen(boolean wide) {
        wideScreen = wide;
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Events already routed to a child count as a release here, which ends any drag.
        boolean dispatched = event.getTarget() != null || event.isDispatched();
        boolean dialogOpen = (overlay != null) && ((PageItem) overlay).isFlagged();
        // A press on free space starts a drag; nothing is selected until a move hits a tile.
        if (event.isPress() && !dispatched) {
            dragging = true;
            return;
        }
        if (event.isMove() && !dialogOpen && dragging && !dispatched) {
            int touchX = event.getPrevX();
            int touchY = event.getPrevY();
            // Leaving the view's bounds drops the drag and the selection.
            if (touchX < left || touchX > left + width || touchY < top || touchY > top + height) {
                dragging = false;
                ScreenHolder.instance.finishFrame();
                selection.clear();
                return;
            }
            Iterator<LetterTile> it = tiles.iterator();
            while (it.hasNext()) {
                LetterTile tile = it.next();
                // Example: with tileSize 90 a grid tile reacts within 30 pixels of its centre and
                // a wheel tile within 45.
                boolean hit = tile.distanceTo(touchX, touchY) < ((puzzleShape == 4) ? tileSize / 3 : tileSize / 2);
                if (hit) {
                    board.resetPressed();
                    // Moving back onto the second-to-last tile undoes the last one; other selected
                    // tiles are ignored.
                    if (selection.contains(tile)) {
                        if (selection.size() >= 2 && selection.get(selection.size() - 2) == tile) {
                            selection.remove(selection.size() - 1);
                            ScreenHolder.instance.finishFrame();
                        }
                    } else if (puzzleShape != 4 || selection.size() <= 0 || (Math.abs(((LetterTile) selection.get(selection.size() - 1)).column - tile.column) <= 1 && Math.abs(((LetterTile) selection.get(selection.size() - 1)).row - tile.row) <= 1)) {
                        // Grid puzzles only accept neighbours of the last selected tile.
                        if (selection.size() < maxSelection) {
                            selection.add(tile);
                        }
                        ScreenHolder.instance.finishFrame();
                    }
                    // Only the first tile hit is handled per move.
                    break;
                }
            }
            lastTouchX = touchX;
            lastTouchY = touchY;
            ScreenHolder.instance.finishFrame();
            return;
        }
        if (event.isReleaseEvent() || dispatched) {
            dragging = false;
            int x = event.getPrevX() - left;
            int y = event.getPrevY() - top;
            int buttonArea = buttonSize + margin;
            // In dialog mode only the forward button and the book button react.
            if (dialogOpen) {
                if (forwardButton.contains(event)) {
                    ((PageItem) overlay).setFlagged(false);
                    callback.onContinue();
                    ScreenHolder.instance.finishFrame();
                } else if (verticalLayout) {
                    int panelX = event.getPrevX() - offsetX;
                    int panelY = event.getPrevY() - offsetY;
                    if (panelY < 0 && panelY >= -buttonArea && panelX >= 0 && panelX <= buttonArea) {
                        openShop();
                        return;
                    }
                } else if (y < 0 && y >= -buttonArea && x >= 0 && x <= buttonArea) {
                    openShop();
                }
                return;
            }
            // A single letter is not a guess and is discarded.
            if (selection.size() == 1) {
                selection.clear();
            } else if (selection.size() > 1) {
                submitWord(getCurrentWord());
            } else {
                // With an empty selection the release is matched against button zones, each
                // buttonSize + margin square: book and refresh above the view, then the four
                // corner buttons inside it.
                if (verticalLayout) {
                    int panelX = event.getPrevX() - offsetX;
                    int panelY = event.getPrevY() - offsetY;
                    if (panelY < 0 && panelY >= -buttonArea) {
                        if (panelX >= 0 && panelX <= buttonArea) {
                            openShop();
                            return;
                        } else if (panelX >= width - buttonArea && panelX <= width) {
                            rotateGrid();
                            return;
                        }
                    }
                } else if (y < 0 && y >= -buttonArea) {
                    if (x >= 0 && x <= buttonArea) {
                        openShop();
                        return;
                    } else if (x >= width - buttonArea && x <= width) {
                        rotateGrid();
                        ScreenHolder.instance.finishFrame();
                        return;
                    }
                }
                // Top row: left buys a letter hint, right asks the game view for a video.
                if (y >= 0 && y < buttonArea) {
                    if (x < 0 || x > buttonArea) {
                        if (x >= width - buttonArea && x <= width) {
                            showGameButton();
                        }
                    } else if (tryLetterHint()) {
                        return;
                    }
                } else if (y >= height - buttonArea && y <= height) {
                    if (x >= 0 && x <= buttonArea) {
                        if (gameMode != 6) {
                            tryLetterCountHint();
                        } else {
                            tryRevealHint();
                        }
                    } else if (x >= width - buttonArea && x <= width) {
                        if (gameMode != 6) {
                            tryAllOneLetterHint();
                        } else {
                            tryFirstLetterHint();
                        }
                    }
                }
                // Clears the pressed cell after any other tap, so a later letter hint without a
                // new press picks a place itself.
                board.resetPressed();
            }
        }
    }

    /**
     * Draws in layers: selection row, letter tiles with optional counts, link lines, the six
     * buttons with prices, and flying hint letters last so they pass over the buttons. Animated
     * positions use progressPercent p as start + (target - start) * p / 100.
     */
    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        boolean dialogOpen = (overlay != null) && ((PageItem) overlay).isFlagged();
        // Dialog mode shows only the book button with its count and the forward button.
        if (dialogOpen) {
            int dialogX = offsetX + margin;
            int dialogY = offsetY + margin - buttonSize - buttonGap;
            int inset = (buttonSize - hintIconSize) / 2;
            renderer.drawImageAt(buttonImage, dialogX, dialogY);
            renderer.drawImageAt(hintIcons[4], dialogX + inset, dialogY + inset);
            drawCount(renderer, dialogX, dialogY);
            forwardButton.draw(renderer);
            return;
        }
        renderer.bindCanvas(fillPaint);
        renderer.applyStyle(strokePaint);
        int[] wordLetterCounts = wordModel.getLetterCounts();
        int selectedCount = selection.size();
        int progressPercent = (state != null) ? state.getProgress() : 100;
        // wrapSelection says the current selection wraps; mayWrap says some selection could, so
        // space for two rows is kept.
        boolean wrapSelection = selectedCount > hintLimit && lockedCount != -1;
        boolean mayWrap = tiles.size() > hintLimit && lockedCount != -1;
        // The selection row sits centred between the top edge and the first tile.
        int firstTileY = ((LetterTile) tiles.get(0)).homeY;
        int rowsHeight = mayWrap ? bigTileSize * 2 - bigGap : bigTileSize;
        // Example: top 0, first tile at 200 and a single row of 80 give rowTop 60; the clamp below
        // only moves it up when the row plus bigGap would reach the first tile.
        int rowTop = (firstTileY - top - rowsHeight) / 2 + top;
        if (rowTop + rowsHeight + bigGap > firstTileY) {
            rowTop = firstTileY - rowsHeight - bigGap;
        }
        Bitmap2 rowTileImage = null;
        int rowTileSize = 0;
        int rowTextSize = 0;
        boolean animated = false;
        Bitmap2 hintCellImage = null;
        int hintCellSize = 0;
        int hintTextSize = 0;
        int hintCellGap = 0;
        String hintLetter = null;
        int[] hintXs = null;
        int[] hintYs = null;
        int revealX = 0;
        int revealY = 0;
        if (stateType == 1) {
            // A found word flies from the selection row into its board cells.
            rowTileImage = board.getSocketTile();
            rowTileSize = board.getTileSize();
            rowTextSize = board.getTextSize();
            int cellGap = board.getCellGap();
            int step = rowTileSize + cellGap;
            // Row width counts only the first row when the selection wraps.
            int visibleCount = (lockedCount == -1 || selectedCount <= lockedCount) ? selectedCount : lockedCount;
            int rowWidth = visibleCount * step - cellGap;
            int startX = left + width / 2 - rowWidth / 2;
            int startY = rowTop + gap / 2;
            int targetX = board.getCellX(selectedWordIndex, selectedWordLength);
            int targetY = board.getCellY(selectedWordIndex, selectedWordLength);
            boolean vertical = selectedWordIndex != -1 && board.isVerticalCell(selectedWordIndex);
            // Example: start 100, target 300, at 25 percent the row starts at 150.
            int lineStartX = startX + (targetX - startX) * progressPercent / 100;
            int currentY = startY + (targetY - startY) * progressPercent / 100;
            int currentX = lineStartX;
            for (int index = 0; index < selectedCount; index++) {
                LetterTile tile = (LetterTile) selection.get(index);
                tile.targetX = currentX;
                tile.targetY = currentY;
                // Tiles follow the word's axis: stacked for a vertical word, otherwise side by
                // side, wrapping after lockedCount tiles with a half-tile shift.
                if (vertical) {
                    currentY += step;
                } else if (wrapSelection && index == lockedCount - 1) {
                    currentX = bigTileSize / 2 + lineStartX;
                    currentY += bigTileSize + bigGap;
                } else {
                    currentX += step;
                }
            }
        } else if (stateType == 2) {
            // A bonus word flies into the book button.
            rowTileImage = board.getSocketTile();
            rowTileSize = board.getTileSize();
            rowTextSize = board.getTextSize();
            int cellGap = board.getCellGap();
            int step = rowTileSize + cellGap;
            int currentX = left + width / 2 - (selectedCount * step - cellGap) / 2;
            int startY = rowTop + gap / 2;
            // Same corner as button 4 drawn below.
            int targetX = offsetX + margin;
            int targetY = offsetY + margin - buttonSize - buttonGap;
            for (int index = 0; index < selectedCount; index++) {
                LetterTile tile = (LetterTile) selection.get(index);
                tile.targetX = (targetX - currentX) * progressPercent / 100 + currentX;
                tile.targetY = (targetY - startY) * progressPercent / 100 + startY;
                currentX += step;
            }
        } else if (stateType == 4) {
            // Tiles gather in the centre, then spread to their new places.
            animated = true;
            int centeredX = left + (width - tileSize) / 2;
            int centeredY = top + (height - tileSize) / 2;
            for (int index = 0; index < tiles.size(); index++) {
                LetterTile tile = (LetterTile) tiles.get(index);
                // Example: at 25 percent each tile is halfway from its old place to the centre; at
                // 75 percent halfway from the centre to its new home.
                if (progressPercent <= 50) {
                    double fraction = (double) progressPercent / 50.0;
                    tile.drawX = (int) ((double) tile.startX + (double) (centeredX - tile.startX) * fraction);
                    tile.drawY = (int) ((double) tile.startY + (double) (centeredY - tile.startY) * fraction);
                } else {
                    double fraction = (100.0 - (double) progressPercent) / 50.0;
                    tile.drawX = (int) ((double) tile.homeX + (double) (centeredX - tile.homeX) * fraction);
                    tile.drawY = (int) ((double) tile.homeY + (double) (centeredY - tile.homeY) * fraction);
                }
            }
        } else if (stateType == 3) {
            // Tiles shake sideways with a shrinking amplitude.
            animated = true;
            // Example with tileSize 100: 0 or 10 percent gives +30, 20 gives -15, 30 gives +10, 90
            // gives +3; odd phases shift right, even ones left.
            int phase = Math.max(1, progressPercent / 10);
            int shakeX = (int) ((double) tileSize * (0.3 / (double) phase)) * (phase % 2 == 0 ? -1 : 1);
            for (int index = 0; index < tiles.size(); index++) {
                LetterTile tile = (LetterTile) tiles.get(index);
                tile.drawX = tile.homeX + shakeX;
                tile.drawY = tile.homeY;
            }
        } else if (stateType == 5 || stateType == 6) {
            // Hinted letters fly from their hint button into the board cells.
            hintCellImage = board.getSocketTile();
            hintCellSize = board.getTileSize();
            hintTextSize = board.getTextSize();
            hintCellGap = board.getCellGap();
            if (stateType == 5) {
                HintSelectionState hintState = (HintSelectionState) state;
                int revealCount = hintState.revealedTiles.size();
                hintXs = new int[revealCount];
                hintYs = new int[revealCount];
                for (int index = 0; index < revealCount; index++) {
                    Record cell = (Record) hintState.revealedTiles.get(index);
                    hintLetter = hintState.hintLetter;
                    // Target word comes from amount; its length feeds the board lookups.
                    int targetLength = wordModel.getWordLength(cell.amount);
                    int cellX = board.getCellX(cell.amount, targetLength);
                    int cellY = board.getCellY(cell.amount, targetLength);
                    boolean verticalAxis = board.isVerticalCell(cell.amount);
                    int sourceX;
                    int sourceY;
                    // Start at the button that offered the hint.
                    if (hintState.hintMode == 1) {
                        sourceX = left + margin;
                        sourceY = top + margin;
                    } else if (hintState.hintMode == 2) {
                        sourceX = left + margin;
                        sourceY = top + height - buttonSize - margin;
                    } else if (hintState.hintMode == 3) {
                        sourceX = left + width - buttonSize - margin;
                        sourceY = top + height - buttonSize - margin;
                    } else {
                        sourceX = -1;
                        sourceY = -1;
                    }
                    // The target moves along the word's axis by level cells.
                    if (!verticalAxis) {
                        cellX += (hintCellSize + hintCellGap) * cell.level;
                    }
                    if (verticalAxis) {
                        cellY += (hintCellSize + hintCellGap) * cell.level;
                    }
                    // Letters past the extra count in the last slot land on a second line, shifted
                    // back by extraCount cells plus half a cell, like the wrapped selection row.
                    if (board.isLastSlot(cell.amount, targetLength) && cell.level >= board.getExtraCount()) {
                        cellX += hintCellSize / 2 - board.getExtraCount() * (hintCellSize + hintCellGap);
                        cellY += hintCellSize + hintCellGap;
                    }
                    hintXs[index] = sourceX + (cellX - sourceX) * progressPercent / 100;
                    hintYs[index] = sourceY + (cellY - sourceY) * progressPercent / 100;
                }
            } else {
                int targetX = board.getCellX(selectedWordIndex, selectedWordLength);
                int targetY = board.getCellY(selectedWordIndex, selectedWordLength);
                // A revealed word starts at the bottom-left button.
                int sourceX = left + margin;
                int sourceY = top + height - buttonSize - margin;
                revealX = (targetX - sourceX) * progressPercent / 100 + sourceX;
                revealY = (targetY - sourceY) * progressPercent / 100 + sourceY;
            }
        } else if (selectedCount > 0) {
            rowTileImage = bigTileImage;
            rowTileSize = bigTileSize;
            rowTextSize = bigLetterSize;
            // Idle selection row uses the big tiles, centred, wrapping after lockedCount tiles.
            int perRow = wrapSelection ? lockedCount : selectedCount;
            int rowWidth = rowTileSize * perRow + bigGap * (perRow - 1);
            int currentX = left + (width - rowWidth) / 2;
            int rowOffset = 0;
            for (int index = 0; index < selectedCount; index++) {
                LetterTile tile = (LetterTile) selection.get(index);
                tile.targetX = currentX;
                tile.targetY = rowTop + rowOffset;
                if (wrapSelection && index == lockedCount - 1) {
                    currentX = left + bigTileSize / 2 + (width - rowWidth) / 2;
                    rowOffset = bigTileSize + bigGap;
                } else {
                    currentX += bigTileSize + bigGap;
                }
            }
        }
        textPaint.setFontSize(rowTextSize);
        int letterOffset = 0;
        // Only found-word, bonus-word and idle frames set rowTileImage; other animations skip the
        // selection row.
        while (rowTileImage != null && letterOffset < selectedCount) {
            LetterTile tile = (LetterTile) selection.get(letterOffset);
            renderer.drawImageAt(rowTileImage, tile.targetX, tile.targetY);
            renderer.drawText(tile.letter, tile.targetX + rowTileSize / 2, tile.targetY + rowTileSize / 2, textPaint);
            letterOffset++;
        }
        int halfTile = tileSize / 2;
        // Example with tileSize 80: the count is centred at x + 60, y + 20, the upper right of the
        // tile.
        int counterOffset = halfTile / 2 + halfTile;
        int overlayTextSize = letterSize / 2;
        for (LetterTile tile : (ArrayList<LetterTile>) tiles) {
            int drawX = animated ? tile.drawX : tile.homeX;
            int drawY = animated ? tile.drawY : tile.homeY;
            renderer.drawImageAt(tileImage, drawX, drawY);
            textPaint.setFontSize(letterSize);
            renderer.drawText(tile.letter, drawX + halfTile, drawY + halfTile, textPaint);
            if (showLetterCounts) {
                textPaint.setFontSize(overlayTextSize);
                renderer.drawText(Integer.toString(wordLetterCounts[tile.index]), drawX + counterOffset, (drawY + counterOffset) - halfTile, textPaint);
            }
        }
        // Links the centres of consecutive selected tiles.
        linePaint.setLineWidth(tileSize / 8);
        for (int selectionIndex = 0; selectionIndex < selection.size(); selectionIndex++) {
            LetterTile from = (LetterTile) selection.get(selectionIndex);
            if (selectionIndex < selection.size() - 1) {
                LetterTile to = (LetterTile) selection.get(selectionIndex + 1);
                renderer.fillRect(from.homeX + halfTile, from.homeY + halfTile, to.homeX + halfTile, to.homeY + halfTile, linePaint);
            } else if (selectionIndex < tiles.size() - 1 && selectionIndex < maxSelection - 1 && stateType == 0) {
                renderer.fillRect(from.homeX + halfTile, from.homeY + halfTile, lastTouchX, lastTouchY, linePaint);
            }
        }
        // Computed here so the top-left label follows the board's current pressed cell.
        cachedHintCost = getHintPrice();
        for (int hintIndex = 0; hintIndex < hintIcons.length; hintIndex++) {
            int buttonInset = (buttonSize - hintIconSize) / 2;
            int buttonX;
            int buttonY;
            // Buttons 0 and 1 in the top corners, 2 and 3 in the bottom corners, 4 and 5 above
            // offsetY.
            if (hintIndex < 2) {
                buttonX = hintIndex == 0 ? left + margin : (left + width - buttonSize - margin);
                buttonY = top + margin;
            } else if (hintIndex < 4) {
                buttonX = hintIndex == 2 ? left + margin : (left + width - buttonSize - margin);
                buttonY = top + height - buttonSize - margin;
            } else {
                if (hintIndex == 4 && stateType == 7) {
                    // While the book button shakes, its x alternates between half and one and a
                    // half margins from progress steps.
                    int shakeOffset = (progressPercent % 20 == 0) ? margin / 2 : margin + margin / 2;
                    buttonX = offsetX + shakeOffset;
                } else if (hintIndex != 4) {
                    buttonX = offsetX + width - buttonSize - margin;
                } else {
                    buttonX = offsetX + margin;
                }
                buttonY = offsetY + margin - buttonSize - buttonGap;
            }
            renderer.drawImageAt(buttonImage, buttonX, buttonY);
            int iconX = buttonX + buttonInset;
            int iconY = buttonY + buttonInset;
            renderer.drawImageAt(hintIcons[hintIndex], iconX, iconY);
            // Pulse overlay: alpha follows the clamped pulse, for example 60 percent gives 76,
            // topped with the hint icon.
            if (hintIndex == 0 && stateType == 8 && state != null && (state instanceof PulseState)) {
                PulseState pulseState = (PulseState) state;
                fillPaint.setColor(dimPaint);
                int alpha = Math.min(127, pulseState.getPulsePercent() * 127 / 100);
                fillPaint.setColor(AppHost.instance.createRect(alpha, 255, 255, 255));
                renderer.drawRectF(buttonX, buttonY, buttonSize, buttonSize, fillPaint);
                renderer.drawImageAt(hintIcon, iconX, iconY);
            }
            strokePaint.setLineWidth(coinIconSize / 12);
            // Price labels appear on buttons 0 and 2, and on 3 until first-letter hints are
            // enabled; they must match the prices charged in the try and apply methods.
            if (hintIndex == 0 || hintIndex == 2 || (hintIndex == 3 && !wordModel.getHintsEnabled())) {
                if (hintIndex == 2 && showLetterCounts) {
                    // With counts shown, button 2 shows the remaining free count uses instead of a
                    // price.
                    if (hintIndex == 2 && showLetterCounts) {
                        int availableHints = settings.getHintCount();
                        int badgeSize = (int) ((double) coinIconSize * 1.8);
                        int badgeX = buttonX + buttonSize - badgeSize;
                        int badgeY = buttonY + buttonSize - badgeSize;
                        fillPaint.setColor(ColorName.TEXT);
                        renderer.drawRectF(badgeX, badgeY, badgeSize, badgeSize, fillPaint);
                        strokePaint.setColor(ColorName.ACCENT);
                        strokePaint.setLineWidth(badgeSize / 8);
                        renderer.drawRectF(badgeX, badgeY, badgeSize, badgeSize, strokePaint);
                        textPaint.setColor(ColorName.ACCENT);
                        renderer.drawText(String.valueOf(availableHints), badgeX + badgeSize / 2, badgeY + badgeSize / 2, textPaint);
                    }
                } else {
                    // Mode 6: button 0 letter price, 2 revealed word at 90, 3 first letters at
                    // 150; otherwise 2 letter counts at 50 without doubling and 3 the per-word
                    // price.
                    String label = Integer.toString((gameMode == 6) ? ((hintIndex == 0) ? cachedHintCost : scaleForHint((hintIndex == 2) ? 90 : 150, true)) : ((hintIndex == 0) ? cachedHintCost : ((hintIndex == 2) ? scaleForHint(50, false) : scaleForHint(getHintBaseCost(), true))));
                    int cornerRadius = coinIconSize / 2;
                    textPaint.setFontSize(coinIconSize);
                    // Text width is padded by 35 percent and the frame extends 10 percent of the
                    // panel width on each side.
                    int textWidth = (int) (textPaint.getTextWidth(label) * 1.35);
                    textPaint.setColor(ColorName.ACCENT);
                    fillPaint.setColor(AppHost.instance.createRect(127, 0, 0, 255));
                    int iconSize = coinIcon.getHeight();
                    int iconOffset = (coinIconSize - iconSize) / 2;
                    double panelWidth = textWidth + iconSize;
                    int panelX = buttonX + (buttonSize - textWidth - iconSize) / 2;
                    int panelY = buttonY + buttonSize - coinIconSize;
                    int frameX = panelX - (int) (panelWidth * 0.1);
                    int frameY = panelY - coinIconSize / 8;
                    int frameWidth = (int) (panelWidth * 1.2);
                    renderer.drawRoundedRect(frameX, frameY, frameWidth, coinIconSize, cornerRadius, cornerRadius);
                    strokePaint.setColor(ColorName.ACCENT);
                    strokePaint.setLineWidth(coinIconSize / 8);
                    renderer.drawOval(frameX, frameY, frameWidth, coinIconSize, cornerRadius, cornerRadius);
                    renderer.drawImageAt(coinIcon, panelX + iconOffset, panelY + iconOffset);
                    renderer.drawText(label, panelX + iconSize + textWidth / 2, panelY + coinIconSize / 2, textPaint);
                }
                textPaint.setColor(ColorName.TEXT);
            } else if (hintIndex == 4) {
                // Book button shows the same number as in dialog mode.
                drawCount(renderer, buttonX, buttonY);
            }
        }
        if (hintCellImage != null) {
            textPaint.setFontSize(hintTextSize);
            // Hinted letters fly separately, each to its own cell.
            if (stateType == 5) {
                for (int hintCellIndex = 0; hintCellIndex < hintXs.length; hintCellIndex++) {
                    renderer.drawImageAt(hintCellImage, hintXs[hintCellIndex], hintYs[hintCellIndex]);
                    renderer.drawText(hintLetter, hintXs[hintCellIndex] + hintCellSize / 2, hintYs[hintCellIndex] + hintCellSize / 2, textPaint);
                }
            } else {
                String word = wordModel.getWords()[selectedWordIndex];
                boolean isVertical = board.isVerticalCell(selectedWordIndex);
                int wordPosition = 0;
                // A revealed word is drawn letter by letter along its axis from the shared moving
                // start.
                while (wordPosition < word.length()) {
                    String currentLetter = word.substring(wordPosition, wordPosition + 1);
                    renderer.drawImageAt(hintCellImage, revealX, revealY);
                    renderer.drawText(currentLetter, revealX + hintCellSize / 2, revealY + hintCellSize / 2, textPaint);
                    if (isVertical) {
                        revealY += hintCellSize + hintCellGap;
                    } else {
                        revealX += hintCellSize + hintCellGap;
                    }
                    wordPosition++;
                }
            }
        }
    }

    /**
     * Must run before setPosition and onSizeChanged, which return early without a model. loadWord runs
     * last because it depends on puzzleShape.
     */
    public void bindGame(GameSession session, EvteLorSegment model) {
        overlay = session;
        wordModel = model;
        // layoutMode 3 later doubles hint prices.
        layoutMode = ((PageItem) session).getLevel2();
        puzzleShape = model.getLevelNumber();
        gameMode = model.getMode();
        showLetterCounts = model.getSolved();
        int hintCount = settings.getHintCount();
        // Uses up one free letter-count use when counts are off and gameMode is not 6;
        // applyLetterCountHint refills the count to 3.
        if (!showLetterCounts && hintCount > 0 && gameMode != 6) {
            showLetterCounts = true;
            model.setSolved(true);
            settings.setHintCount(hintCount - 1);
        }
        loadWord();
    }

    public void setVerticalLayout(boolean enabled) {
        verticalLayout = enabled;
    }

    public void setBoard(BoardView boardView) {
        board = boardView;
    }

    /**
     * Starts the endless pulse on the first button after ending any other animation.
     */
    public void showPulse() {
        cancelTransition();
        state = new PulseState();
        startTransition(8);
    }

    public void cancelPulse() {
        // Leaves other animations running.
        if (stateType == 8) {
            cancelTransition();
        }
    }

    /**
     * Places tiles for the current tileSize, so onSizeChanged normally runs first; returns early
     * until a model is bound.
     */
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        if (wordModel == null) {
            return;
        }
        boolean dialogOpen = (overlay != null) && ((PageItem) overlay).isFlagged();
        // Vertical layout anchors the upper button pair to the board's x and this view's bottom
        // edge.
        if (verticalLayout) {
            offsetX = board.getX();
            offsetY = height + y;
        } else {
            offsetX = x;
            offsetY = y;
        }
        // Dialog mode only centres the forward button; tiles keep their old places.
        if (dialogOpen) {
            int forwardSize = forwardButton.getPreferredWidth();
            int forwardX = x + (width - forwardSize) / 2;
            int forwardY = y + (height - forwardSize) / 2;
            forwardButton.setPosition(forwardX, forwardY);
            return;
        }
        if (puzzleShape == 4) {
            int cellSize = tileSize;
            // Example: tileSize 100 and 3 columns give a gap of 10 and a grid 320 wide, centred in
            // the view.
            int cellGap = cellSize / 10;
            int gridWidth = columns * (cellSize + cellGap) - cellGap;
            int gridHeight = rows * (cellSize + cellGap) - cellGap;
            int startX = x + (width - gridWidth) / 2;
            int startY = y + (height - gridHeight) / 2;
            int tileIndex = 0;
            for (int row = 0; row < rows; row++) {
                int cellX = startX;
                for (int column = 0; column < columns; column++) {
                    LetterTile tile = (LetterTile) tiles.get(tileIndex);
                    tile.place(cellX, startY);
                    tile.column = column;
                    tile.row = row;
                    cellX += tileSize + cellGap;
                    tileIndex++;
                }
                startY += tileSize + cellGap;
            }
        } else {
            // Letters are placed on an ellipse around the centre of the view.
            int shapeCount = tiles.size();
            // tall and wide detect a clearly portrait or landscape view; near-square views take
            // the last branch.
            boolean tall = (double) width * 1.1 < height;
            boolean wide = (double) width * 0.9 > height;
            int orbitRadius;
            if (tall && shapeCount != 5) {
                orbitRadius = (width - tileSize) / 2;
            } else if (wide) {
                orbitRadius = (height - tileSize) / 2;
            } else {
                orbitRadius = (int) ((double) (Math.min(width, height) - tileSize) / (wideScreen ? 2.0 : 2.2));
            }
            if (shapeCount == 3) {
                // Three letters sit on a smaller circle.
                orbitRadius = (int) (orbitRadius * 0.8);
            }
            double shiftY;
            // shiftY moves the centre down for 3 or 5 letters, based on the sine of a fixed angle.
            if (shapeCount == 3 && (wideScreen || verticalLayout)) {
                shiftY = ((double) orbitRadius - Math.sin(0.5235987755982988) * orbitRadius) / 2.0;
            } else if (shapeCount != 5) {
                shiftY = 0.0;
            } else {
                shiftY = ((double) orbitRadius - Math.sin(0.8975979010256552) * orbitRadius) / 2.0;
            }
            double scaleY;
            // scaleY stretches the ellipse vertically; in a tall view it fills the height left
            // after two button rows.
            if (tall) {
                scaleY = (double) (height - (buttonSize + margin) * 2) / (double) width;
            } else if (wide) {
                scaleY = ((double) height + shiftY * 2.0) / (double) height;
            } else {
                scaleY = (double) height / (double) width * (wideScreen ? 1.1 : 0.9);
            }
            if (!tall && verticalLayout) {
                orbitRadius -= gap / 2;
                if (shapeCount == 3) {
                    orbitRadius = (int) (orbitRadius * 0.8);
                } else {
                    shiftY += gap / 2;
                }
            }
            if (!wideScreen && width < height) {
                scaleY *= 1.2;
            }
            // Example: height 500, scaleY 1, shiftY 0, tileSize 100 give a limit of 240; a radius
            // of 230 reaches 280, so it shrinks to 190.
            if (orbitRadius * scaleY + shiftY + tileSize / 2 > height * 0.48) {
                orbitRadius = (int) ((height * 0.48 - shiftY - tileSize / 2) / scaleY);
            }
            double scaleX;
            if (width > height) {
                // Landscape views stretch the ellipse horizontally.
                scaleX = (double) width * 0.9 / ((double) height - shiftY);
            } else {
                scaleX = 1.0;
            }
            double arcX = x + (double) width / 2.0;
            double arcY = y + shiftY + (double) height / 2.0;
            double stepAngle = 6.283185307179586 / (double) shapeCount;
            // Starting angle gives cos 0 and sin -1, so the first tile sits at the top and the
            // rest follow clockwise on screen, one full turn split evenly.
            double angle = -1.5707963267948966;
            Iterator<LetterTile> it = tiles.iterator();
            while (it.hasNext()) {
                LetterTile tile = it.next();
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                angle += stepAngle;
                tile.place((int) (cos * orbitRadius * scaleX + arcX - tileSize / 2), (int) (orbitRadius * sin * scaleY + arcY - tileSize / 2));
            }
        }
    }

    /**
     * Recomputes every size and reloads images whose size changed; board must be set because row
     * limits come from it.
     */
    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
        super.onSizeChanged(newWidth, newHeight);
        if (wordModel == null) {
            return;
        }
        int fittedSize = 0;
        boolean dialogOpen = (overlay != null) && ((PageItem) overlay).isFlagged();
        // Switching the icon set zeroes buttonSize so the reload below runs.
        if (gameMode == 6 && iconNames != hintIconsAlt) {
            iconNames = hintIconsAlt;
            buttonSize = 0;
        }
        if (gameMode != 6 && iconNames != hintIconsDefault) {
            iconNames = hintIconsDefault;
            buttonSize = 0;
        }
        // Example: 600 by 900 gives buttons of 100, icons 60, margin 10, buttonGap 25, coin label
        // 20 with a coin image of 16.
        int targetButtonSize = Math.min(newWidth / 6, newHeight / 6);
        int divisor = 4;
        if (targetButtonSize != buttonSize) {
            buttonImage = AppHost.instance.loadImageFile("evtelor/hint_button.png", targetButtonSize, targetButtonSize);
            buttonSize = targetButtonSize;
            hintIconSize = (int) ((double) targetButtonSize * 0.6);
            margin = targetButtonSize / 10;
            buttonGap = targetButtonSize / 4;
            for (int iconIndex = 0; iconIndex < hintIcons.length; iconIndex++) {
                hintIcons[iconIndex] = AppHost.instance.loadImageFile(iconNames[iconIndex], hintIconSize, hintIconSize);
            }
            hintIcon = AppHost.instance.loadImageFile("evtelor/hint.png", hintIconSize, hintIconSize);
            coinIconSize = (int) ((double) buttonSize * 0.2);
            int coinImageSize = Math.max((int) ((double) coinIconSize * 0.8), 1);
            coinIcon = AppHost.instance.loadImageFile("shop/light_coin.png", coinImageSize, coinImageSize);
        }
        // Dialog mode needs only the forward button, a third of the width.
        if (dialogOpen) {
            if (forwardButton == null) {
                forwardButton = new ImageView3(this, "base/forward.png");
            }
            int forwardSize = newWidth / 3;
            forwardButton.onSizeChanged(forwardSize, forwardSize);
            return;
        }
        DeviceInfo display = AppHost.instance.getDisplay();
        // Tile ceiling is 23.5 percent of the larger side, or the display's 30-unit size when that
        // is bigger.
        int maxTileSize = Math.max(Math.max((int) ((double) newWidth * 0.235), (int) (0.235 * (double) newHeight)), display.toPixels(30));
        int fitTileSize;
        int freeSpace;
        if (puzzleShape == 4) {
            double usableWidth = newWidth - buttonSize * 2 - margin * 4;
            double usableHeight = newHeight - buttonSize * 2 - margin * 4;
            // Starts from 90 percent of the space left beside and between the buttons.
            int candidate = Math.min((int) (usableWidth * 0.9) / columns, (int) (usableHeight * 0.9) / rows);
            // Grows the grid tiles while the buttons still fit around the grid.
            while (candidate < newHeight / rows) {
                int cellGap = candidate / 10;
                int cellStep = candidate + cellGap;
                int sideSpace = (newWidth - (columns * cellStep - cellGap)) / 2;
                int verticalSpace = (newHeight - (rows * cellStep - cellGap)) / 2;
                if (!verticalLayout && !wideScreen) {
                    // Normal layout grows while both sides keep a margin and at least one
                    // direction still has room for a button row or column.
                    if (sideSpace >= margin && verticalSpace >= margin) {
                        if (sideSpace >= buttonSize + margin || verticalSpace >= buttonSize + margin) {
                            candidate++;
                            continue;
                        }
                    }
                } else {
                    // Vertical or wide layout must keep a button row vertically; sides need a
                    // button only when the grid leaves no room for two button rows.
                    int minSide = (cellStep * rows < newHeight - (buttonSize + margin + margin) * 2) ? margin : buttonSize + margin;
                    if (sideSpace >= minSide && verticalSpace >= buttonSize + margin
                            && (sideSpace >= buttonSize + margin || verticalSpace >= buttonSize + margin)) {
                        candidate++;
                        continue;
                    }
                }
                // The first size that fails is one too big.
                fittedSize = candidate - 1;
                break;
            }
            fitTileSize = Math.min(maxTileSize, fittedSize);
            int fitGap = fitTileSize / 10;
            // Space above and below the grid, used to limit the selection row in vertical layout.
            freeSpace = (newHeight - (rows * (fitTileSize + fitGap) - fitGap)) / 2;
        } else {
            if (tileCount > 4) {
                maxTileSize = Math.min(maxTileSize, Math.min((int) ((double) newWidth * 0.25), (int) ((double) newHeight * (verticalLayout ? 0.2 : 0.25))));
            }
            int countForSize = Math.max(tileCount, 4);
            double diagonal = (int) Math.sqrt(newWidth * newWidth + newHeight * newHeight);
            // Example: 600 by 800 gives a diagonal of 1000; 6 letters give about 157, and with
            // divisor 3 and the 25 percent cap of 150 the tiles end at 150.
            int circleTileSize = (int) (diagonal * 0.38 * 3.141592653589793 / ((double) countForSize + 1.5707963267948966));
            if (countForSize != 7 && (!verticalLayout || tileCount > 4)) {
                divisor = 3;
            }
            fitTileSize = Math.min(Math.min(Math.min(circleTileSize, newWidth / divisor), newHeight / divisor), maxTileSize);
            freeSpace = -1;
        }
        // Reloads the tile image only when the size changes.
        if (fitTileSize != tileSize) {
            tileImage = AppHost.instance.loadImageFile("evtelor/letter_tile.png", fitTileSize, fitTileSize);
            tileSize = fitTileSize;
            letterSize = fitTileSize / 2;
        }
        // Selection limits are refreshed here because they come from the board and model.
        maxSelection = wordModel.getLongestWordLength();
        hintLimit = board.getMaxCount();
        lockedCount = board.getExtraCountIfShown();
        // Example: height 800 gives 120; with hintLimit 6 and 360 pixels between the buttons it
        // falls to 60, so bigGap is 6 and row tiles 54.
        int rowSlot = (int) ((double) newHeight * 0.15);
        gap = rowSlot;
        bigGap = rowSlot / 10;
        int usableRowWidth = newWidth - buttonSize * 2 - margin * 4;
        if (rowSlot * hintLimit > usableRowWidth) {
            rowSlot = usableRowWidth / hintLimit;
        }
        // In vertical grid layouts the row must also fit the space above the grid, in two rows
        // when the longest word exceeds hintLimit.
        if (verticalLayout && freeSpace != -1) {
            int availableSpace = freeSpace - margin * 2;
            if (maxSelection > hintLimit) {
                if (rowSlot * 2 > availableSpace) {
                    rowSlot = availableSpace / 2;
                }
            } else if (rowSlot > availableSpace) {
                rowSlot = availableSpace;
            }
        }
        bigGap = rowSlot / 10;
        // gap keeps the uncapped slot while the row tile uses the capped one.
        int rowTileSize = rowSlot - bigGap;
        if (bigTileSize != rowTileSize) {
            bigTileImage = AppHost.instance.loadImageFile("evtelor/letter_tile.png", rowTileSize, rowTileSize);
            bigTileSize = rowTileSize;
            bigLetterSize = rowTileSize / 2;
        }
    }
}
