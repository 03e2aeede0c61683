/*
 * Lays out and runs a letter board: a band of slots, one per letter of the current word, with
 * separators turned into wider gaps or drawn hints, above a rack of tappable letter tiles and
 * action tiles. setMode and setVideoEnabled shape what setTiles and setWord build, and
 * onSizeChanged followed by setPosition turns the board size into slot and tile sizes, row splits
 * and the hit-test grid that onTouch reads. In mode 1 a tap moves one tile into the first empty
 * slot or back to the rack; in mode 2 a tap sends the letter to every matching slot, cloning tiles
 * as needed, or hides it when the word lacks it. Tile moves and the wrong-answer shake run as
 * repeating scheduled tasks. updateSolvedState recomputes solved and correct after each change and
 * reports through the KeyboardListener.
 */
package app.input;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.AbstractCanvas;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.lang.LanguageManager;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.hangman.ui.Component;
import app.hangman.ui.PictureView;

import app.effect.Point2;
import app.effect.TextFit;

import app.screen.ScreenHolder;

import app.settings.Settings;

/**
 * Tile state lives in each tile's KeyState: the ctrl flag marks a tile as confirmed and locked in
 * its slot, the shift flag takes it out of play in mode 1, the alt flag marks a placed tile as
 * wrong, and the code holds the slot index it was dropped into, or -1.
 */
public class WordBoard extends Component {

    /**
     * In mode 2 slot and tile sizes are divided by this ratio, and the chosen width is multiplied
     * by it to get the height, so cells come out taller than wide.
     */
    public static double tightRatio = 1.5483870967741935;
    /**
     * Characters that split the word into segments; they get no slot, and any of them except the
     * space is kept as the hint drawn after the slot before it.
     */
    public static final char[] separators = {' ', '-', '\'', '.', ',', '·', '’'};
    public static double gapRatio = 0.6888888888888889;
    // 1: tapped tiles move into the next free slot; 2: a tapped letter fills every matching slot
    private int mode = 1;
    /**
     * Rack tiles in grid order; onTouch maps a cell to row * tilesPerRow + column in this list.
     * Outside mode 2 it also holds the action tiles, and in mode 2 the clones made for repeated
     * letters.
     */
    private ArrayList<LetterTile> tiles;
    /**
     * One slot per non-separator character of the word, built by setWord; draw, setPosition and
     * onSizeChanged do nothing while it is null.
     */
    private ArrayList<LetterSlot> slots;
    /**
     * Slots chosen by the latest highlightLetter call, index-aligned with movingTiles; a
     * MoveAnimation built there holds these same list objects.
     */
    private ArrayList<LetterSlot> matchedTiles = new ArrayList<>();
    private ArrayList<LetterTile> movingTiles = new ArrayList<>();
    /**
     * Clones made in mode 2 so that a letter can sit in every slot that needs it. placeLetterTiles
     * collects them here because its callers are iterating tiles at that moment, where adding
     * would throw ConcurrentModificationException; setWord strips them from tiles before a new
     * word.
     */
    private ArrayList<LetterTile> spareTiles = new ArrayList<>();
    /**
     * Non-null while a tile move runs: draw skips its tiles in the main pass and paints them last,
     * and slots draw their empty box meanwhile.
     */
    private MoveAnimation moveAnimation;
    private WobbleAnimation wobbleAnimation;
    /**
     * Handle of the repeating task that drives moveAnimation; MoveAnimation.finish cancels it and
     * clears it.
     */
    private CancelableTask activeAnimation;
    /**
     * Set by updateSolvedState: solved when every slot holds a tile, correct when in addition each
     * tile's key equals its slot's letter.
     */
    private boolean solved;
    private boolean correct;
    /**
     * Set by solveWord, cleared by setWord, reported by isFinished.
     */
    private boolean finished;
    private KeyboardListener listener;

    /**
     * Bottom and top colours of the tile gradient, derived from scaled theme colours.
     */
    private Color gradientBottom;
    /**
     * Paint reused for slot boxes and board backgrounds; its colour is set again before each use.
     */
    private Canvas2 tileFill = AppHost.instance.createPaint();
    private Canvas2 tileStroke;
    private Color gradientTop;
    private Canvas2 textPaint;
    /**
     * Keys of the placed tiles joined in slot order, with a space after each word end; rebuilt by
     * updateSolvedState only when showText is on, and it stops at the first empty slot.
     */
    private String typedText;
    /**
     * Font size and vertical nudge for typedText, set in onSizeChanged from the text band height
     * and shrunk when the text grows wider than the board.
     */
    private int textSize;
    private int textBaseline;
    private boolean showText;
    private boolean rightToLeft;
    /**
     * True when the current language spec is not alphabetic; in mode 2 letter tiles then draw a
     * per-letter image instead of text.
     */
    private boolean handwritingMode;

    /**
     * Slot side lengths; equal except in single-row mode 2, where the height is the width times
     * tightRatio.
     */
    private int slotHeight;
    private int slotWidth;
    /**
     * Height of the slot band; computeSlotSize overwrites it with a trial value for each row count
     * it tries, and onSizeChanged sets the final one from the chosen slot size.
     */
    private int slotAreaHeight;
    /**
     * Height of the typed-text strip above the slots, zero unless showText.
     */
    private int textBandHeight;
    /**
     * Corner padding for slots and for tiles sitting in them, a quarter of the slot width;
     * restingSize plays the same part for tiles in the rack.
     */
    private int letterSize;
    private int restingSize;
    private int tileWidth;
    private int tileHeight;
    /**
     * Smallest width a word gap may shrink to; computeSlotSize also charges it once per word gap
     * when sizing slots.
     */
    private int minSlotGap;
    /**
     * Per-gap allowance used by computeSlotSize, and the fixed gap between slots in mode 2.
     */
    private int slotSpacing;
    /**
     * Gap after a slot that ends a word and gap between other slots, both computed in setPosition;
     * onTouch widens each slot's hit box by half the inner gap on each side.
     */
    private int wordGap;
    private int slotInnerGap;
    /**
     * Cap on slotInnerGap, a third of the slot width; maxTileGap caps rack gaps the same way.
     */
    private int maxSlotGap;
    /**
     * One hit cell of the rack grid, a tile plus its gap; zero until setPosition has run, and
     * onTouch acts on no tap until then.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Interval handed to scheduleRepeating for each move step, paired with moveFrames as the step
     * cap; MoveAnimation switches the pair between 50/8 and 100/4 depending on how late moves
     * finish.
     */
    private int moveDuration = 50;
    private int moveFrames = 8;
    /**
     * Net counts of late and of on-time moves that drive that switch.
     */
    private int fastFrames = 0;
    private int slowFrames = 0;
    /**
     * Index of the first slot on the second row when the word takes two rows: just after a word
     * end near the middle, or half the length for a single word.
     */
    private int midIndex = -1;
    /**
     * Start indexes of the second and third rows for a three-row layout; both -1 unless setWord
     * found them for a long multi-word entry.
     */
    private int firstBreak = -1;
    private int secondBreak = -1;
    /**
     * First slots of rows two and three in the layout onSizeChanged actually chose; secondRowStart
     * of -1 means a single row.
     */
    private int secondRowStart = -1;
    private int thirdRowStart = -1;
    /**
     * Number of words, one more than the number of separator runs found.
     */
    private int segmentCount;
    private int rowCount = 1;
    private int tileRows = 2;
    private String word;
    /**
     * Normalized localized spelling; when set, its character at the same index becomes the slot's
     * solution, shown on the tile in mode 2.
     */
    private String localWord;
    /**
     * When non-null, onSizeChanged loads this image for the square at the right end of the slot
     * band and turns hintVisible on.
     */
    private String hintImagePath;
    private int maxTileGap;
    /**
     * Vertical margin above the slots, and between rows when there are several; onTouch also grows
     * each slot's hit box by half of it above and below.
     */
    private int slotTopOffset;
    /**
     * Columns in the rack grid, set in setPosition.
     */
    private int tilesPerRow;
    /**
     * Top-left corner of the rack hit grid, half a gap left of and above the first tile so each
     * tile sits in the middle of its cell.
     */
    private int gridLeft;
    private int gridTop;
    /**
     * When set before setTiles, the video tile may join the rack and its taps report code 2.
     */
    private boolean videoEnabled;
    /**
     * Cleared by autoFill once no removable tile is left; reset by setWord.
     */
    private boolean canHint = true;
    /**
     * Action tiles, created once in the constructor and appended to the rack by setTiles outside
     * mode 2; taps on them report codes 0, 1 and 2.
     */
    private LetterTile eyeballTile;
    private LetterTile helpTile;
    private LetterTile videoTile;
    private Bitmap2 hintImage;
    private Bitmap2 underlineImage;
    /**
     * True when a hint image is loaded and the slots leave room for it; setPosition turns it off
     * when the free width is under two squares.
     */
    private boolean hintVisible;
    private PictureView pictureView;
    /**
     * Distance passed to isShortTap, 50 dp, deciding whether a touch still counts as a tap.
     */
    private int touchSlop;

    /**
     * Builds the shared paints and the three action tiles; nothing is sized or placed until
     * setWord, setTiles, onSizeChanged and setPosition have run.
     */
    public WordBoard(Component parent) {
        super(parent);
        tileFill.setColor(ColorName.PRIMARY);
        PaintStyle fill = PaintStyle.FILL;
        tileFill.setPaintStyle(fill);
        gradientBottom = AbstractCanvas.scaleColor(ColorName.tileShade, 1.1);
        gradientTop = AbstractCanvas.scaleColor(ColorName.tileLight, 2.0);
        tileStroke = AppHost.instance.createPaint();
        tileStroke.setColor(ColorName.OUTLINE);
        tileStroke.setPaintStyle(PaintStyle.STROKE);
        textPaint = AppHost.instance.createPaint();
        textPaint.setColor(ColorName.OUTLINE);
        textPaint.setPaintStyle(fill);
        Placement center = Placement.CENTER;
        textPaint.setHorizontalAlign(center);
        textPaint.setVerticalAlign(center);
        eyeballTile = new LetterTile(this, "base/eyeball.png");
        helpTile = new LetterTile(this, "base/help.png");
        videoTile = new LetterTile(this, "shop/video_40.png");
        setBackgroundColor(ColorName.ACCENT);
        touchSlop = AppHost.instance.getDisplay().dp(50);
    }

    /**
     * Returns the square slot side that fits for the given row count and leaves a trial
     * slotAreaHeight behind. The height bound is a share of the board height; the width bound
     * divides what remains after gaps by the slot count of the longest row. Example with one row:
     * height 400 gives a band of 112 and size 95; with 10 slots, one word gap, slotSpacing 4,
     * minSlotGap 40 and width 600, gaps use 80, leaving 520, and since 950 exceeds it the result
     * is 52.
     */
    private int computeSlotSize(int rows) {
        int spaces = 0;
        int size;
        int count;
        if (rows == 1) {
            this.slotAreaHeight = (int) (this.height * 0.28);
            size = (int) (this.slotAreaHeight * 0.85);
            count = this.slots.size();
            // Each word boundary adds one wide gap to the row.
            if (this.segmentCount > 1) {
                spaces = this.segmentCount - 1;
            }
        } else if (rows == 2) {
            this.slotAreaHeight = (int) (this.height * 0.4);
            size = (int) (this.slotAreaHeight * 0.45);
            // For two rows, count and spaces come from the longer row, the first holding midIndex
            // slots; on a tie the larger space count of the two rows is used.
            count = this.midIndex;
            if (this.midIndex > this.slots.size() - count) {
                spaces = this.countSpacesInRange(0, count);
            } else if (count < this.slots.size() - this.midIndex) {
                spaces = this.countSpacesInRange(this.midIndex, this.slots.size() - 1);
                count = this.slots.size() - this.midIndex;
            } else {
                spaces = Math.max(this.countSpacesInRange(0, this.midIndex), this.countSpacesInRange(this.midIndex, this.slots.size() - 1));
                count = this.midIndex;
            }

            // A single word split over two rows needs room for the hyphen, counted as one more
            // wide gap.
            if (this.segmentCount == 1) {
                ++spaces;
            }
        } else {
            this.slotAreaHeight = (int) (this.height * 0.5);
            size = (int) (this.slotAreaHeight * 0.3);
            // Three rows end at firstBreak and secondBreak; spaces becomes the most found in any
            // row tying for the longest.
            int firstRow = this.firstBreak;
            int secondRow = this.secondBreak - firstRow;
            int thirdRow = this.slots.size() - this.secondBreak;
            count = Math.max(Math.max(firstRow, secondRow), thirdRow);
            if (firstRow == count) {
                spaces = this.countSpacesInRange(0, this.firstBreak);
            }

            if (secondRow == count) {
                spaces = Math.max(spaces, this.countSpacesInRange(this.firstBreak, this.secondBreak));
            }

            if (thirdRow == count) {
                spaces = Math.max(spaces, this.countSpacesInRange(this.secondBreak, this.slots.size() - 1));
            }
        }

        // Mode 2 cells are narrower by tightRatio.
        if (this.mode == 2) {
            size = (int) ((double) size / tightRatio);
        }

        // Slot-to-slot and edge gaps cost slotSpacing each, except word gaps, which cost
        // minSlotGap.
        int used = this.slotSpacing * (count + 1 - spaces) + spaces * this.minSlotGap;
        int available = this.width - used;
        return size * count > available ? available / count : size;
    }

    /**
     * Returns a rack tile side for the given number of rows: the height left under the slot and
     * text bands, less rows + 1 gaps, split across the rows, then capped so ceil(tiles / rows)
     * tiles and their gaps fit the width. Example: height 800, band 200, no text band, 2 rows and
     * gap 10 give 285; 12 tiles make 6 per row, width 600 leaves 530, so the result is 88. It
     * reads slotAreaHeight and textBandHeight, which must already be final.
     */
    private int computeLetterSize(int rows, int gap) {
        int size = (this.height - this.slotAreaHeight - this.textBandHeight - (rows + 1) * gap) / rows;
        if (this.mode == 2) {
            size = (int) ((double) size / tightRatio);
        }

        int perRow = (int) Math.ceil((double) this.tiles.size() / (double) rows);
        int available = this.width - gap * (perRow + 1);
        return size * perRow > available ? available / perRow : size;
    }

    /**
     * Language codes for which the placed letters are also shown as joined text in a band above
     * the slots.
     */
    private boolean usesComplexScript() {
        String language = Settings.language;
        return language.equals("ar") || language.equals("fa") || language.equals("hi") || language.equals("th") || language.equals("ur");
    }

    /**
     * Counts word ends among slots from through to - 2; the slot at to - 1 is left out, so a word
     * end closing the row is not counted as a gap inside it. Example: from 0 to 5 checks slots 0
     * through 3.
     */
    private int countSpacesInRange(int from, int to) {
        int count = 0;

        for (int i = from; i < to - 1; ++i) {
            if (this.slots.get(i).endsWord) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Puts the correct letter into one slot and locks it, as a hint. A slot already holding the
     * right key is only locked; a wrong tile goes back to the rack first. The tile comes from
     * unlocked, enabled tiles with the slot's letter, trying ones sitting on a slot for another
     * letter before any others; its old slot is emptied and index is stored as its code. With no
     * such tile nothing more happens and no result is reported.
     */
    private void placeLetter(LetterSlot slot, int index) {
        LetterTile tile;
        if (slot.tile != null) {
            if (slot.tile.state.getKey() == slot.letter) {
                slot.tile.state.setCtrlDown(true);
                this.listener.onCancel();
                return;
            }

            this.returnTileToRack(slot);
        }

        tile = this.findFreeTile(slot.letter, true, true);
        if (tile == null) {
            tile = this.findFreeTile(slot.letter, false, true);
        }

        if (tile == null) {
            tile = this.findFreeTile(slot.letter, false, false);
        }

        if (tile != null) {
            // The tile may come from another slot; that slot is emptied so two slots never share
            // it.
            if (tile.slot != null) {
                tile.slot.tile = null;
            }

            tile.state.setCtrlDown(true);
            tile.slot = slot;
            slot.tile = tile;
            tile.state.setCode(index);
            tile.moveTo(slot.width, slot.height, this.letterSize);
            tile.placeAt(slot.left, slot.top);
            this.listener.onCancel();
            // Re-evaluates the board and reports a full correct or full wrong word.
            this.updateSolvedState(false, true);
        }

    }

    /**
     * Mode 2 placement without animation: the tile goes into the first slot whose letter is key
     * and a clone into each further one. Clones go only to spareTiles because resetTiles and
     * refreshTiles call this while iterating tiles; setWord and refreshTiles add them to the rack
     * afterwards.
     */
    private void placeLetterTiles(LetterTile tile, char key) {
        boolean used = false;

        for (int i = 0; i < this.slots.size(); ++i) {
            LetterSlot slot = this.slots.get(i);
            if (slot.letter == key) {
                LetterTile target;
                if (used) {
                    target = tile.clone();
                    this.spareTiles.add(target);
                } else {
                    used = true;
                    target = tile;
                }

                // Where the slot shows a localized form, the tile displays the solution and keeps
                // its own text in overrideText so resetTiles can restore it; clearing the
                // handwriting image makes moveTo load the one for the new letter.
                if (slot.letter != slot.solution) {
                    target.overrideText = target.letter;
                    target.letter = Character.toString(slot.solution);
                    target.handwrittenImage = null;
                }

                slot.tile = target;
                target.slot = slot;
                target.moveTo(slot.width, slot.height, this.letterSize);
                target.placeAt(slot.left, slot.top);
            }
        }

    }

    /**
     * Returns the first tile with this key not already in used. placed limits the search to tiles
     * in a slot, and correctOnly further to tiles in a slot of their own letter; used lets
     * repeated letters claim different tiles.
     */
    private LetterTile findTileFor(char key, boolean placed, boolean correctOnly, ArrayList<LetterTile> used) {
        Iterator<LetterTile> iterator = this.tiles.iterator();
        LetterTile tile;
        while (iterator.hasNext()) {
            tile = iterator.next();
            if (tile.state.getKey() == key && !used.contains(tile) && (!placed || tile.slot != null)
                    && (!correctOnly || tile.slot != null && tile.state.getKey() == tile.slot.letter)) {
                return tile;
            }
        }

        return null;
    }

    /**
     * Returns the first tile with this key that is neither locked (ctrl) nor disabled (shift).
     * unplaced requires it to be in the rack, misplaced requires it to sit in a slot for another
     * letter; with both false any such tile matches.
     */
    private LetterTile findFreeTile(char key, boolean unplaced, boolean misplaced) {
        Iterator<LetterTile> iterator = this.tiles.iterator();
        LetterTile tile;
        while (iterator.hasNext()) {
            tile = iterator.next();
            if (!tile.state.isCtrlDown() && !tile.state.isShiftDown() && tile.state.getKey() == key && (!unplaced || tile.slot == null)
                    && (!misplaced || tile.slot != null && tile.state.getKey() != tile.slot.letter)) {
                return tile;
            }
        }

        return null;
    }

    /**
     * Starts a new word with no localized form and no revealed letters.
     */
    public void setWord(String word) {
        this.setWord(word, null, null);
    }

    /**
     * Rebuilds the slots for a new word and resets per-word state, returning how many revealed
     * letters the word does not contain; outside mode 2 the result is 0. In mode 2 the tiles from
     * setTiles must already exist, since they are reset here.
     */
    public int setWord(String word, String localized, String revealed) {
        this.canHint = true;
        this.word = word;
        // localWord is read with the same index as word, so it must be at least as long.
        this.localWord = localized != null ? LanguageManager.getInstance().getCurrentSpec().normalize(localized) : null;
        int hiddenCount = 0;
        this.finished = false;
        this.typedText = "";
        this.rightToLeft = !LanguageManager.getInstance().findSpec(Settings.language).isLeftToRight();
        this.slots = new ArrayList<>();
        this.segmentCount = 1;
        this.showText = this.usesComplexScript();
        boolean lastWasSeparator = false;
        int index = 0;

        // Example: "ice-cream" gives eight slots, slot 2 ending its word with hint "-", and
        // segmentCount 2.
        for (int i = 0; i < word.length(); ++i) {
            char letter = word.charAt(i);
            char solution = this.localWord != null ? this.localWord.charAt(i) : letter;
            // zero-width non-joiner gets no slot
            if (letter != '\u200c') {
                boolean separator = false;

                for (int j = 0; j < separators.length; ++j) {
                    if (letter == separators[j]) {
                        separator = true;
                    }
                }

                // A run of separators counts once: it closes the previous slot's word and leaves
                // its first non-space character as that slot's hint. The word must not start with
                // a separator, as no slot exists before it yet.
                if (separator) {
                    if (!lastWasSeparator) {
                        ++this.segmentCount;
                        this.slots.get(this.slots.size() - 1).endsWord = true;
                        if (letter != ' ') {
                            this.slots.get(this.slots.size() - 1).hint = Character.toString(letter);
                        }
                    }
                } else {
                    this.slots.add(new LetterSlot(this, letter, solution, index));
                    ++index;
                }

                lastWasSeparator = separator;
            }
        }

        // The last slot ends the final word; the word needs at least one letter, or there is no
        // slot to mark.
        this.slots.get(this.slots.size() - 1).endsWord = true;
        int size = this.slots.size();
        this.firstBreak = -1;
        this.secondBreak = -1;
        if (this.segmentCount > 1) {
            // split the word for two rows at the word end closest to the middle
            this.midIndex = (size - 1) / 2;

            // Scans outward from the middle, left side then right, for the nearest word end, and
            // the split goes just after it. Example: for "ice-cream" midIndex starts at 3; slots 3
            // and 4 are not word ends, slot 2 is, so midIndex becomes 3 and "cream" forms the
            // second row.
            for (int i = 0; i < size / 2; ++i) {
                if (this.slots.get(this.midIndex - i).endsWord) {
                    this.midIndex = this.midIndex - i + 1;
                    break;
                }

                if (this.slots.get(this.midIndex + i + 1).endsWord) {
                    this.midIndex = this.midIndex + i + 2;
                    break;
                }
            }

            // Three rows are considered only for more than two words and more than 16 letters: the
            // first row ends at the first word end, and the third starts after the last word end
            // before the final slot.
            if (this.segmentCount > 2 && size > 16) {
                for (int i = 0; i < size; ++i) {
                    if (this.slots.get(i).endsWord) {
                        this.firstBreak = i + 1;
                        break;
                    }
                }

                for (int i = size - 2; i > 0; --i) {
                    if (this.slots.get(i).endsWord) {
                        this.secondBreak = i + 1;
                        break;
                    }
                }
            }
        } else {
            // A single word splits at half its length, rounded down.
            this.midIndex = (int) Math.floor((double) size / 2.0);
        }

        // Mode 2 keeps the rack tiles between words: old clones are dropped, every tile is reset,
        // letters already revealed are placed again, and the new clones join the rack.
        if (this.mode == 2) {
            this.tiles.removeAll(this.spareTiles);
            this.spareTiles.clear();
            hiddenCount = this.resetTiles(revealed);
            this.tiles.addAll(this.spareTiles);
        }

        return hiddenCount;
    }

    /**
     * Returns each tile to the rack, visible and showing its own text, then re-applies revealed
     * letters: those the word contains are placed in their slots, the others are hidden and
     * counted. Matching uses the tile key against word, not localWord.
     */
    private int resetTiles(String revealed) {
        int hiddenCount = 0;

        for (LetterTile tile : this.tiles) {
            char key = tile.state.getKey();
            tile.slot = null;
            tile.hidden = false;
            if (tile.overrideText != null) {
                tile.letter = tile.overrideText;
                tile.overrideText = null;
                tile.handwrittenImage = null;
                tile.updateImage();
            }

            if (revealed != null && revealed.indexOf(key) != -1) {
                if (this.word.indexOf(key) == -1) {
                    tile.hidden = true;
                    ++hiddenCount;
                    continue;
                }

                this.placeLetterTiles(tile, key);
            }
        }

        return hiddenCount;
    }

    /**
     * Completes the word: wrong tiles go back, each empty slot gets a free tile of its letter, and
     * the result is reported.
     */
    public void solveWord() {
        this.finished = true;
        this.fillSlots(-1);
        this.updateSolvedState(true, true);
    }

    /**
     * Puts free tiles into empty slots in slot order, after sending wrongly placed tiles back to
     * the rack; limit caps how many are placed, -1 meaning no cap. Tiles placed here move without
     * animation and are not locked.
     */
    private void fillSlots(int limit) {
        for (int i = 0; i < this.slots.size(); ++i) {
            LetterSlot slot = this.slots.get(i);
            if (slot.tile != null && slot.tile.state.getKey() != slot.letter) {
                this.returnTileToRack(slot);
                slot.tile = null;
            }
        }

        int placed = 0;

        for (int i = 0; i < this.slots.size(); ++i) {
            LetterSlot slot = this.slots.get(i);
            if (slot.tile == null) {
                for (LetterTile tile : this.tiles) {
                    if (tile.state.isCtrlDown() || tile.state.isShiftDown() || tile.state.getKey() != slot.letter) {
                        continue;
                    }

                    // leave tiles that already sit on a slot of their own letter
                    LetterSlot current = tile.slot;
                    if (current != null) {
                        LetterTile occupant = current.tile;
                        if (occupant != null && occupant.state.getKey() == slot.letter) {
                            continue;
                        }
                    }

                    // Any other slot holding the tile is emptied before the tile moves.
                    if (tile.slot != null) {
                        tile.slot.tile = null;
                    }

                    slot.tile = tile;
                    tile.slot = slot;
                    tile.moveTo(slot.width, slot.height, this.letterSize);
                    tile.placeAt(slot.left, slot.top);
                    ++placed;
                    break;
                }

                // The cap is checked only after an empty slot, so placing the limit-th tile ends
                // the pass right there.
                if (limit != -1 && placed == limit) {
                    return;
                }
            }
        }

    }

    /**
     * Locks each unchecked placed tile whose key matches its slot and marks the others wrong with
     * the alt flag, which draws them in the accent colour; already locked tiles are skipped.
     */
    public void checkLetters() {
        for (LetterSlot slot : this.slots) {
            if (slot.tile != null && !slot.tile.state.isCtrlDown()) {
                if (slot.letter == slot.tile.state.getKey()) {
                    slot.tile.state.setCtrlDown(true);
                    continue;
                }

                slot.tile.state.setAltDown(true);
            }
        }

        this.listener.onCancel();
    }

    /**
     * Re-applies the board after the tiles change. In mode 2 each rack tile whose key occurs in
     * the word is placed in all its slots and the clones made join the rack after the loop; in
     * other modes empty slots are filled and the result evaluated.
     */
    public void refreshTiles(boolean notify) {
        if (this.mode == 2) {
            for (LetterTile tile : this.tiles) {
                char key = tile.state.getKey();
                if (tile.slot != null || this.word.indexOf(key) == -1) {
                    continue;
                }

                this.placeLetterTiles(tile, key);
            }

            // Added only after the first loop, because placeLetterTiles runs while tiles is being
            // iterated.
            for (LetterTile tile : this.spareTiles) {
                if (!this.tiles.contains(tile)) {
                    this.tiles.add(tile);
                }
            }

            if (notify) {
                this.listener.onClear();
            }
        } else {
            this.fillSlots(-1);
            this.updateSolvedState(false, notify);
        }

    }

    /**
     * Takes a tile out of play: in mode 1 it gets the shift flag, which stops it being drawn or
     * tapped, and leaves its slot; other modes just hide it.
     */
    private void disableTile(LetterTile tile) {
        if (this.mode == 1) {
            tile.state.setShiftDown(true);
            if (tile.slot != null) {
                tile.slot.tile = null;
                tile.slot = null;
            }
        } else {
            tile.hidden = true;
        }

    }

    /**
     * Removes letter tiles the word does not need. First one tile per letter of the word is
     * reserved, preferring one already correct, then any placed one, then any. A count of -1
     * disables every other tile at once; otherwise up to count of them are picked at random and
     * each is reported with onKeyRelease. Action and hidden tiles are left alone. Example: with
     * three extra tiles, count 2 leaves one and hints stay possible, count 3 leaves none and
     * canHint becomes false.
     */
    public void autoFill(int count) {
        Random random;
        ArrayList<LetterTile> candidates;
        if (count != -1) {
            random = new Random();
            candidates = new ArrayList<>();
        } else {
            random = null;
            candidates = null;
        }

        // tiles that are still needed to spell the word
        ArrayList<LetterTile> needed = new ArrayList<>();
        for (int i = 0; i < this.word.length(); ++i) {
            char letter = this.word.charAt(i);
            LetterTile tile = this.findTileFor(letter, true, true, needed);
            if (tile == null) {
                tile = this.findTileFor(letter, true, false, needed);
            }

            if (tile == null) {
                tile = this.findTileFor(letter, false, false, needed);
            }

            needed.add(tile);
        }

        boolean changed = false;
        for (LetterTile tile : this.tiles) {
            if (!needed.contains(tile) && tile != this.eyeballTile && tile != this.helpTile && (!this.videoEnabled || tile != this.videoTile) && !tile.hidden) {
                if (count == -1) {
                    this.disableTile(tile);
                } else {
                    candidates.add(tile);
                }

                changed = true;
            }
        }

        if (count != -1) {
            int removed = 0;
            do {
                if (candidates.size() <= 0) {
                    break;
                }

                LetterTile tile = candidates.get(random.nextInt(candidates.size()));
                this.disableTile(tile);
                this.listener.onKeyRelease(tile.state.getKey(), true);
                candidates.remove(tile);
            } while (++removed < count);
        }

        if (count != -1 && candidates.size() == 0) {
            this.canHint = false;
        }

        this.updateSolvedState(false, true);
        // onCancel is sent only when some tile outside the reserved set existed.
        if (changed) {
            this.listener.onCancel();
        }
    }

    /**
     * Returns the slot letters in order, separators excluded, as Character values; it reads the
     * word, not the tiles.
     */
    public ArrayList currentLetters() {
        ArrayList<Character> letters = new ArrayList<>();

        for (int i = 0; i < this.slots.size(); ++i) {
            letters.add(Character.valueOf(this.slots.get(i).letter));
        }

        return letters;
    }

    /**
     * Mode 2 hint: picks at random one distinct letter among the empty slots and runs the first
     * tile in the rack with that key through highlightLetter, filling every slot of that letter.
     * Nothing happens when no slot is empty.
     */
    public void revealRandomLetter(boolean animate) {
        Random random = new Random();
        ArrayList<Character> letters = new ArrayList<>();

        for (LetterSlot slot : this.slots) {
            Character letter = slot.letter;
            if (slot.tile == null && !letters.contains(letter)) {
                letters.add(letter);
            }
        }

        if (letters.size() > 0) {
            Character letter = letters.get(random.nextInt(letters.size()));
            Iterator<LetterTile> iterator = this.tiles.iterator();
            LetterTile tile;

            do {
                if (!iterator.hasNext()) {
                    tile = null;
                    break;
                }

                tile = iterator.next();
            } while (tile.state.getKey() != letter.charValue());

            this.highlightLetter(tile, animate, true);
        }

    }

    /**
     * Locks the correct letter into every slot except the last, each placement evaluated as it
     * happens.
     */
    public void revealAllButLast() {
        for (int i = 0; i < this.slots.size() - 1; ++i) {
            this.placeLetter(this.slots.get(i), i);
        }

    }

    /**
     * Picks a random slot other than the first, retrying while it holds a locked tile, and places
     * the correct letter there. It needs at least two slots and at least one slot after the first
     * without a locked tile; otherwise the random bound is zero or the retries do not end.
     */
    public void revealRandomSlot() {
        Random random = new Random();

        int index;
        LetterSlot slot;
        do {
            index = random.nextInt(this.slots.size() - 1) + 1;
            slot = this.slots.get(index);
        } while (slot.tile != null && slot.tile.state.isCtrlDown());

        this.placeLetter(slot, index);
    }

    /**
     * Locks the correct letter into the first slot.
     */
    public void revealFirst() {
        this.placeLetter(this.slots.get(0), 0);
    }

    /**
     * True while some placed tile is neither locked nor marked wrong, that is, not yet checked by
     * checkLetters.
     */
    public boolean hasPendingLetter() {
        for (LetterSlot slot : this.slots) {
            if (slot.tile != null && !slot.tile.state.isCtrlDown() && !slot.tile.state.isAltDown()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any tile carries the shift flag, which disableTile sets in mode 1.
     */
    public boolean hasLockedTile() {
        for (LetterTile tile : this.tiles) {
            if (tile.state.isShiftDown()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every slot from the second on holds a locked tile; the first slot is not checked,
     * and a one-slot word gives true.
     */
    public boolean isAllButFirstFilled() {
        boolean filled = true;

        for (int i = 1; i < this.slots.size(); ++i) {
            LetterTile tile = this.slots.get(i).tile;
            if (tile == null || !tile.state.isCtrlDown()) {
                filled = false;
                break;
            }
        }

        return filled;
    }

    /**
     * True when every slot but the last holds a tile whose recorded code is that slot's index,
     * while the last slot is empty or holds a tile recorded for another index. Codes come from
     * onTouch and placeLetter.
     */
    public boolean isSolvedWrongOrder() {
        int last = this.slots.size() - 1;
        LetterTile tile = this.slots.get(last).tile;
        if (tile != null && tile.state.getCode() == last) {
            return false;
        }

        for (int i = 0; i < this.slots.size() - 1; ++i) {
            tile = this.slots.get(i).tile;
            if (tile == null || tile.state.getCode() != i) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the first slot holds a locked tile.
     */
    public boolean isFirstSlotFilled() {
        LetterTile tile = this.slots.get(0).tile;
        return tile != null && tile.state.isCtrlDown();
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean canHint() {
        return this.canHint;
    }

    /**
     * Mode 2 move of one rack tile into every slot of its letter. The tile takes the first
     * matching slot and clones, added to both tiles and spareTiles, take the rest, showing the
     * localized form where it differs. With animate they move together for as many frames as the
     * farthest needs and onKeyPress reports the hit; otherwise they jump there and the board is
     * evaluated. A letter absent from the word reports onKeyRelease and hides the tile, once.
     */
    private void highlightLetter(LetterTile tile, boolean animate, boolean notify) {
        // These fields are handed to MoveAnimation by reference, so clearing them here also
        // empties the lists of a move started earlier; onTouch ends any running move before it
        // gets here.
        this.matchedTiles.clear();
        this.movingTiles.clear();
        char key = tile.state.getKey();

        for (LetterSlot slot : this.slots) {
            if (slot.letter == key) {
                this.matchedTiles.add(slot);
            }
        }

        if (this.matchedTiles.size() > 0) {
            int frames = 0;

            for (int i = 0; i < this.matchedTiles.size(); ++i) {
                LetterSlot slot = this.matchedTiles.get(i);
                LetterTile target;
                if (i == 0) {
                    target = tile;
                } else {
                    target = tile.clone();
                    this.tiles.add(target);
                    this.spareTiles.add(target);
                }

                if (slot.letter != slot.solution) {
                    target.overrideText = target.letter;
                    target.letter = Character.toString(slot.solution);
                    target.handwrittenImage = null;
                    target.updateImage();
                }

                slot.tile = target;
                target.slot = slot;
                this.movingTiles.add(target);
                // The longest path sets the frame count for the whole group.
                frames = Math.max(this.frameCount(target, slot), frames);
            }

            if (animate) {
                MoveAnimation animation = this.moveAnimation = new MoveAnimation(this.movingTiles, this.matchedTiles, frames, true);
                this.activeAnimation = AppHost.instance.scheduleRepeating(animation, this.moveDuration, true);
                this.listener.onKeyPress(key, notify);
            } else {
                for (int i = 0; i < this.movingTiles.size(); ++i) {
                    LetterTile target = this.movingTiles.get(i);
                    LetterSlot slot = this.matchedTiles.get(i);
                    target.moveTo(slot.width, slot.height, this.letterSize);
                    target.placeAt(slot.left, slot.top);
                }

                this.updateSolvedState(false, true);
            }
        } else if (!tile.hidden) {
            this.listener.onKeyRelease(key, false);
            tile.hidden = true;
        }

    }

    /**
     * Resizes the slot's tile and moves it back to its rack position, clearing its wrong mark. The
     * tile forgets the slot, but slot.tile is left for the caller to clear or replace.
     */
    private void returnTileToRack(LetterSlot slot) {
        slot.tile.state.setAltDown(false);
        slot.tile.slot = null;
        slot.tile.moveTo(this.tileWidth, this.tileHeight, this.restingSize);
        slot.tile.placeAt(slot.tile.boardX, slot.tile.boardY);
    }

    /**
     * Number of move steps for the path between the tile's rack home and the slot: the pixel
     * distance converted to dp, divided by a step of max(width, height) / moveFrames, plus one,
     * capped at moveFrames. Example: an 800 by 1200 board with 8 frames gives a step of 150, so a
     * 300 dp path takes 3 steps.
     */
    private int frameCount(LetterTile tile, LetterSlot slot) {
        double step = Math.max(this.width, this.height) / this.moveFrames;
        double distance = new Point2(tile.boardX, tile.boardY).distanceTo(new Point2(slot.left, slot.top));
        double scaled = AppHost.instance.getDisplay().toDp((int) distance);
        return Math.min((int) (scaled / step) + 1, this.moveFrames);
    }

    /**
     * Ends the running move at its final positions, or else stops the shake, and reports whether
     * anything was running; a move takes priority, so one call ends at most one of them.
     */
    private boolean cancelAnimations() {
        if (this.moveAnimation != null) {
            this.moveAnimation.finish();
            this.moveAnimation = null;
            return true;
        } else if (this.wobbleAnimation != null) {
            this.wobbleAnimation.stop();
            this.wobbleAnimation = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the slots in order to recompute solved and correct, stopping at the first empty slot,
     * and rebuilds typedText and its font size when showText is on. Unless silent, a full correct
     * word reports onClear and a full wrong one starts the shake and reports onHide; notify gates
     * only the listener calls, not the shake.
     */
    private void updateSolvedState(boolean silent, boolean notify) {
        this.solved = true;
        this.correct = true;
        LetterSlot previous = null;
        StringBuffer buffer;
        if (this.showText) {
            buffer = new StringBuffer();
        } else {
            buffer = null;
        }

        int i = 0;
        while (i < this.slots.size()) {
            LetterSlot slot = this.slots.get(i);
            // The space is added before the empty-slot check, so a partly filled word can end in a
            // space after a word end.
            if (this.showText && previous != null && previous.endsWord) {
                buffer.append(" ");
            }

            if (slot.tile == null) {
                this.solved = false;
                break;
            }

            if (slot.letter != slot.tile.state.getKey()) {
                this.correct = false;
            }

            if (this.showText) {
                buffer.append(slot.tile.state.getKey());
            }

            i++;
            previous = slot;
        }

        if (this.showText) {
            this.typedText = buffer.toString();
            // textSize stays zero until onSizeChanged has sized the text band, so fitting waits
            // until then.
            if (this.textSize > 0) {
                this.textPaint.setFontSize(this.textSize);
                int textWidth = this.textPaint.getTextWidth(this.typedText);
                if (textWidth > this.width) {
                    this.textSize = TextFit.fitFontSize(this.typedText, this.width, this.textSize, this.textPaint);
                }
            }
        }

        if (silent) {
            return;
        }

        if (this.solved) {
            if (this.correct) {
                if (notify) {
                    this.listener.onClear();
                }
            } else {
                LetterSlot first = this.slots.get(0);
                // The shake amplitude is capped by the first slot's distance from the board top.
                this.wobbleAnimation = new WobbleAnimation(first.getY() - this.top);
                if (notify) {
                    this.listener.onHide();
                }
            }
        } else {
            // An incomplete board counts as not correct.
            this.correct = false;
        }
    }

    /**
     * Must be set before setTiles and setWord, which build different tiles and state for mode 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Needed before any placement, check or tap, since those paths call the listener directly.
     */
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rack from key states. A state with a non-negative code puts its tile back into
     * that slot, so setWord must have built the slots first; in mode 1 disabled tiles drop their
     * old placement. Outside mode 2 the action tiles follow the letters, the video tile only when
     * video is enabled and the config reports a rewarded ad ready or the app not ad-free.
     */
    public void setTiles(KeyState[] states) {
        this.handwritingMode = !LanguageManager.getInstance().getCurrentSpec().isAlphabetic();
        int length = states.length;
        this.tiles = new ArrayList<>();

        for (int i = 0; i < length; ++i) {
            this.tiles.add(new LetterTile(this, states[i]));
        }

        if (this.mode != 2) {
            this.tiles.add(this.eyeballTile);
            this.tiles.add(this.helpTile);
            if (this.videoEnabled && (AppHost.instance.getConfig().isRewardedReady() || !AppHost.instance.getConfig().isAdFree())) {
                this.tiles.add(this.videoTile);
            }
        }

        // With a word set, the restored placements are evaluated and reported.
        if (this.word != null) {
            this.updateSolvedState(false, true);
        }

    }

    /**
     * Acts on taps only: a touch that isShortTap rejects is marked not released and dropped, and
     * nothing else happens until setPosition has built the rack grid. A tap first ends any running
     * animation. In the rack it selects the tile under the grid cell; in the slot band in mode 1
     * it selects a placed, unlocked tile, or hands a tap on the hint square to pictureView. Action
     * tiles report codes 0 to 2, letter tiles move as the mode requires.
     */
    @Override
    public void onTouch(TouchEvent event) {
        if (!this.contains(event)) {
            return;
        }

        boolean tap = event.isShortTap(this.touchSlop);
        int index = 0;
        if (!tap) {
            event.setReleased(false);
            return;
        }

        if (this.cellWidth != 0 && this.cellHeight != 0) {
            event.setReleased(false);
            event.setHandled(true);
            if (this.cancelAnimations()) {
                ScreenHolder.instance.dispatchTouchTarget(this);
            }

            int offsetY = event.getCurrentY() - this.top;
            int boardHeight = this.slotAreaHeight + this.textBandHeight;
            LetterSlot target = null;
            LetterTile tile;
            if (offsetY >= boardHeight) {
                // touch in the tile rack
                if (event.getCurrentX() <= this.gridLeft || event.getCurrentY() <= this.gridTop) {
                    return;
                }

                // Grid cell from the offset to the grid origin. Example: with gridLeft 20 and
                // cellWidth 80, x = 190 falls in column 2; the tile index is row * tilesPerRow +
                // column.
                int column = (event.getCurrentX() - this.gridLeft) / this.cellWidth;
                int row = (event.getCurrentY() - this.gridTop) / this.cellHeight;
                int perRow = this.tilesPerRow;
                int position;
                // Taps beyond the columns or rows, past the last tile, on a tile already in a slot
                // or on a disabled tile are ignored.
                if (column >= perRow || row >= this.tileRows || (position = row * perRow + column) >= this.tiles.size()
                        || (tile = this.tiles.get(position)).slot != null || tile.state.isShiftDown()) {
                    return;
                }
            } else if (this.mode == 1) {
                // The right square of the slot band, slotAreaHeight wide, belongs to the hint
                // image while it is shown.
                if (!this.hintVisible || event.getCurrentX() <= this.width - this.slotAreaHeight) {
                    tile = null;
                    // Each slot's hit box extends by half the gaps around it; where boxes overlap,
                    // the later slot wins.
                    for (LetterSlot slot : this.slots) {
                        LetterTile placed = slot.tile;
                        if (placed != null && !placed.state.isShiftDown() && !slot.tile.state.isCtrlDown()) {
                            int left = slot.getX() - this.slotInnerGap / 2;
                            int right = slot.getX() + slot.getWidth() + this.slotInnerGap / 2;
                            int top = slot.getY() - this.slotTopOffset / 2;
                            int bottom = slot.getY() + slot.getHeight() + this.slotTopOffset / 2;
                            if (event.getCurrentX() >= left && event.getCurrentX() <= right && event.getCurrentY() >= top && event.getCurrentY() <= bottom) {
                                tile = slot.tile;
                            }
                        }
                    }
                } else {
                    this.pictureView.show(null);
                    tile = null;
                }
            } else {
                tile = null;
            }

            if (tile != null) {
                if (tile == this.eyeballTile) {
                    this.listener.onCode(0);
                } else if (tile == this.helpTile) {
                    this.listener.onCode(1);
                } else if (this.videoEnabled && tile == this.videoTile) {
                    this.listener.onCode(2);
                } else {
                    int currentMode = this.mode;
                    if (currentMode == 1) {
                        LetterSlot slot = tile.slot;
                        if (slot != null) {
                            // send a placed tile back to the rack
                            int frames = this.frameCount(tile, slot);
                            // The tile is released from its slot at once, before the return
                            // animation runs, so the slot already counts as free for the next tap.
                            MoveAnimation animation = this.moveAnimation = new MoveAnimation(tile, tile.slot, frames, false);
                            this.activeAnimation = AppHost.instance.scheduleRepeating(animation, this.moveDuration, true);
                            tile.slot.tile = null;
                            tile.slot = null;
                            tile.state.setCode(-1);
                            tile.state.setAltDown(false);
                            this.listener.onCancel();
                            this.correct = false;
                            this.solved = false;
                            return;
                        }
                    }

                    if (currentMode == 1) {
                        // The first empty slot is the target; index ends as its position and is
                        // stored as the tile's code. A full board ignores the tap.
                        for (LetterSlot slot : this.slots) {
                            if (slot.tile == null) {
                                target = slot;
                                break;
                            }

                            index++;
                        }

                        if (target == null) {
                            return;
                        }

                        int frames = this.frameCount(tile, target);
                        MoveAnimation animation = this.moveAnimation = new MoveAnimation(tile, target, frames, true);
                        this.activeAnimation = AppHost.instance.scheduleRepeating(animation, this.moveDuration, true);
                        // The slot is claimed before the animation ends, so a quick second tap
                        // picks the next empty slot; finish then evaluates the board.
                        target.tile = tile;
                        tile.state.setCode(index);
                        this.listener.onCancel();
                        tile.slot = target;
                        return;
                    }

                    // Mode 2 sends the letter to all its slots, passing false on to onKeyPress.
                    this.highlightLetter(tile, true, false);
                    ScreenHolder.instance.finishFrame();
                }
            }
        }
    }

    /**
     * Paints, in order, the backgrounds, the typed text, the slots, the resting tiles, the hint
     * square and last any moving tiles, so tiles in motion stay above everything else. Nothing is
     * drawn before setWord.
     */
    @Override
    public void draw(Renderer renderer) {
        if (this.slots == null) {
            return;
        }

        if (this.mode == 2) {
            super.draw(renderer);
        } else {
            this.tileFill.flush();
            // Outside mode 2 the slot band turns the accent colour while the board is full but
            // wrong.
            this.tileFill.setColor(this.solved && !this.correct ? ColorName.ACCENT : ColorName.boardBackground);
            renderer.fillRect(this.left, this.top, this.width, this.slotAreaHeight + this.textBandHeight, this.tileFill);
            this.tileFill.setColor(ColorName.rackBackground);
            renderer.fillRect(this.left, this.top + this.slotAreaHeight + this.textBandHeight, this.width, this.height - this.slotAreaHeight - this.textBandHeight, this.tileFill);
        }

        if (this.showText) {
            this.textPaint.setFontSize(this.textSize);
            this.textPaint.setColor(ColorName.PRIMARY);
            renderer.drawText(this.typedText, this.left + this.width / 2, this.top + this.textBandHeight / 2 + this.textBaseline, this.textPaint);
        }

        for (int i = 0; i < this.slots.size(); ++i) {
            this.slots.get(i).draw(renderer);
        }

        for (int i = 0; i < this.tiles.size(); ++i) {
            LetterTile tile = this.tiles.get(i);
            if (!tile.hidden) {
                // During the shake, placed tiles are drawn shifted by the current offset and
                // restored right after, so their layout position is untouched.
                if (this.wobbleAnimation != null && tile.slot != null) {
                    int offset = this.wobbleAnimation.offset;
                    tile.top += offset;
                    tile.draw(renderer);
                    tile.top -= offset;
                } else if (this.moveAnimation == null || !this.moveAnimation.tiles.contains(tile)) {
                    tile.draw(renderer);
                }
            }
        }

        if (this.hintVisible) {
            // The hint square sits at the right end of the slot band; the image is centred
            // vertically and inset by the same margin from the square's left edge.
            int imageHeight = this.hintImage.getHeight();
            int margin = (this.slotAreaHeight - imageHeight) / 2;
            int left = this.left + this.width - this.slotAreaHeight;
            int top = this.top + margin;
            this.tileFill.setColor(ColorName.OUTLINE);
            renderer.fillRect(left, this.top, this.slotAreaHeight, this.slotAreaHeight, this.tileFill);
            renderer.drawImageAt(this.hintImage, left + margin, top);
        }

        // moving tiles are drawn last so they stay on top
        if (this.moveAnimation != null) {
            for (int i = 0; i < this.moveAnimation.tiles.size(); ++i) {
                this.moveAnimation.tiles.get(i).draw(renderer);
            }
        }
    }

    /**
     * Places slots and rack for the board's new corner. Any animation is ended first, since moves
     * interpolate between stored positions that are about to change. Slots form one centred row or
     * the rows chosen by onSizeChanged, right to left when the language needs it; then the rack
     * tiles fill a centred grid whose origin and cell size onTouch uses. onSizeChanged must have
     * run, as it supplies every size used here.
     */
    @Override
    public void setPosition(int left, int top) {
        super.setPosition(left, top);
        if (this.slots == null) {
            return;
        }

        this.cancelAnimations();
        int shift;
        // A visible hint image shifts the slots left by half a slot height.
        if (this.hintVisible) {
            shift = this.slotHeight / 2;
        } else {
            shift = 0;
        }

        if (this.secondRowStart == -1) {
            // Example: width 600 with 10 slots of 40 and one word gap gives 8 inner gaps and 12
            // gap units; the free 200 gives 16 per unit, capped by maxSlotGap 13, so inner gaps
            // are 13 and the word gap 52.
            int spaces = this.segmentCount > 1 ? this.segmentCount - 1 : 0;
            int innerGaps = this.slots.size() - spaces - 1;
            int slotsWidth = this.slots.size() * this.slotWidth;
            // a word gap counts as four inner gaps
            int gapUnits = spaces * 4 + innerGaps;
            int gap;
            if (this.mode == 2) {
                gap = this.slotSpacing;
            } else if (gapUnits > 0) {
                gap = Math.min(this.maxSlotGap, (this.width - slotsWidth) / gapUnits);
            } else {
                gap = 0;
            }

            this.slotInnerGap = gap;
            int spaceGap = this.wordGap = gap * 4;
            // If four inner gaps would make a word gap narrower than minSlotGap, word gaps take
            // minSlotGap and the inner gaps share what is left.
            if (gapUnits > 0 && spaceGap < this.minSlotGap && this.mode != 2) {
                this.wordGap = this.minSlotGap;
                this.slotInnerGap = (this.width - slotsWidth - this.minSlotGap * spaces) / innerGaps;
            }

            int rowWidth = slotsWidth + (this.slotInnerGap * innerGaps + spaces * this.wordGap);
            int margin = (this.width - rowWidth) / 2;
            // The hint is dropped when fewer than two hint squares of width remain beside the row.
            if (this.hintVisible && this.width - rowWidth < this.slotAreaHeight * 2) {
                this.hintVisible = false;
                shift = 0;
            }

            // Slots are centred vertically in the slot band below the text band.
            int offset = this.slotTopOffset = (this.slotAreaHeight - this.slotHeight) / 2;
            int start = left + margin;
            int slotX = start - shift;
            int slotY = top + this.textBandHeight + offset;
            // Right to left starts at the row's right end, so the first slot of the word is the
            // rightmost.
            if (this.rightToLeft) {
                int rtlX = start + rowWidth - this.slotWidth;
                for (LetterSlot slot : this.slots) {
                    slot.setPosition(rtlX, slotY);
                    rtlX -= this.slotWidth + (slot.endsWord ? this.wordGap : this.slotInnerGap);
                }
            } else {
                for (LetterSlot slot : this.slots) {
                    slot.setPosition(slotX, slotY);
                    slotX += this.slotWidth + (slot.endsWord ? this.wordGap : this.slotInnerGap);
                }
            }
        } else {
            int size = this.slots.size();
            // Several rows: the spare height is split evenly into rowCount + 1 margins.
            int offset = this.slotTopOffset = (this.slotAreaHeight - this.slotHeight * this.rowCount) / (this.rowCount + 1);
            int slotY = top + this.textBandHeight + offset;
            int[] rowSpaces = new int[3];
            int[] rowSlots = new int[3];

            // Counts slots and word ends per row from each slot's kind; the counts include the
            // word end closing a row, so one is subtracted further on.
            for (int i = 0; i < size; ++i) {
                if (this.slots.get(i).endsWord) {
                    rowSpaces[this.slots.get(i).kind]++;
                }

                rowSlots[this.slots.get(i).kind]++;
            }

            // A single word split in two gets two counted on its first row, leaving room for one
            // wide gap where the hyphen is drawn.
            if (this.segmentCount == 1) {
                rowSpaces[0] = 2;
            }

            // the row with the most slots decides the gaps for all rows
            int widest = 0;
            // Ties in slot count go to the row with more word ends.
            for (int i = 1; i < this.rowCount; ++i) {
                int count = rowSlots[i];
                int best = rowSlots[widest];
                if (count > best || count == best && rowSpaces[i] > rowSpaces[widest]) {
                    widest = i;
                }
            }

            int widestCount = rowSlots[widest];
            int widestSlots = this.slotWidth * widestCount;
            if (this.hintVisible && this.width - widestSlots < this.slotAreaHeight * 2) {
                this.hintVisible = false;
                shift = 0;
            }

            int widestSpaces = Math.max(0, rowSpaces[widest] - 1);
            // Inner gaps come from the widest row, where each word gap weighs four units and count
            // + 1 units cover slot gaps and edges; word gaps are four inner gaps, or minSlotGap
            // when that would be larger.
            int spaceGap = this.wordGap = (this.slotInnerGap = Math.min(this.maxSlotGap, (this.width - widestSlots) / (widestSpaces * 3 + widestCount + 1))) * 4;
            if (spaceGap < this.minSlotGap && widestSpaces > 0) {
                this.wordGap = this.minSlotGap;
                this.slotInnerGap = (this.width - widestSlots - this.minSlotGap * widestSpaces) / (widestCount + 1 - widestSpaces);
            }

            for (int row = 0; row < this.rowCount; ++row) {
                int count = rowSlots[row];
                int rowSlotsWidth = this.slotWidth * count;
                int spaces = Math.max(0, rowSpaces[row] - 1);
                int rowWidth = rowSlotsWidth + (this.slotInnerGap * (rowSlots[row] - spaces) + spaces * this.wordGap);
                int margin = (this.width - rowWidth) / 2;
                int first;
                if (row == 0) {
                    first = 0;
                } else if (row == 1) {
                    first = this.secondRowStart;
                } else {
                    first = this.thirdRowStart;
                }

                int start = left + margin;
                int slotX = start - shift;
                if (this.rightToLeft) {
                    int rtlX = start + rowWidth - this.slotWidth;
                    for (int i = 0; i < count; ++i) {
                        LetterSlot slot = this.slots.get(first + i);
                        slot.setPosition(rtlX, slotY);
                        // The last slot of a row takes no word gap, since nothing follows it on
                        // that row.
                        rtlX -= this.slotWidth + (slot.endsWord && i != count - 1 ? this.wordGap : this.slotInnerGap);
                    }
                } else {
                    for (int i = 0; i < count; ++i) {
                        LetterSlot slot = this.slots.get(first + i);
                        slot.setPosition(slotX, slotY);
                        slotX += this.slotWidth + (slot.endsWord && i != count - 1 ? this.wordGap : this.slotInnerGap);
                    }
                }

                // Each row moves down by one slot height plus the margin.
                slotY += this.slotTopOffset + this.slotHeight;
            }
        }

        // Rack: vertical gaps split the height below the bands evenly over tileRows + 1 spaces,
        // and horizontal gaps are capped by maxTileGap with the rows centred.
        int rackTop = top + this.slotAreaHeight + this.textBandHeight;
        int rackHeight = this.height - this.slotAreaHeight - this.textBandHeight;
        int rowGap = (rackHeight - this.tileHeight * this.tileRows) / (this.tileRows + 1);
        int perRow = (int) Math.ceil((double) this.tiles.size() / (double) this.tileRows);
        this.tilesPerRow = perRow;
        int tilesWidth = this.tileWidth * perRow;
        int gap = Math.min(this.maxTileGap, (this.width - tilesWidth) / (perRow + 1));
        int rowLeft = left + (this.width - (tilesWidth + (perRow - 1) * gap)) / 2;
        this.gridLeft = rowLeft;
        int tileY = rackTop + rowGap;
        // The hit grid starts half a gap before the first tile, so each cell is centred on its
        // tile.
        this.gridLeft = rowLeft - gap / 2;
        this.gridTop = tileY - rowGap / 2;
        this.cellWidth = this.tileWidth + gap;
        this.cellHeight = this.tileHeight + rowGap;
        int tileX = rowLeft;
        int column = 0;

        for (int i = 0; i < this.tiles.size(); ++i) {
            // LetterTile.setPosition stores this as the tile's rack home even when the tile sits
            // in a slot.
            this.tiles.get(i).setPosition(tileX, tileY);
            if (column == this.tilesPerRow - 1) {
                tileY += this.cellHeight;
                tileX = rowLeft;
                column = 0;
            } else {
                tileX += this.cellWidth;
                ++column;
            }
        }
    }

    /**
     * Derives every size from the board size: slot size and number of slot rows, the text band,
     * rack rows and tile size, gaps and corner paddings; then it resizes slots and tiles and loads
     * the hint and underline images. setWord and setTiles must have run, and setPosition must
     * follow to place things.
     */
    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
        super.onSizeChanged(newWidth, newHeight);
        if (this.slots == null) {
            return;
        }

        this.cancelAnimations();
        DeviceInfo device = AppHost.instance.getDisplay();
        this.tileStroke.setLineWidth(device.dp(2));
        this.slotSpacing = device.dp(2);
        boolean tablet = device.isTablet();
        // Smallest acceptable slot side before device scaling, chosen by screen size class.
        int minSize = 25;
        this.minSlotGap = device.dp(tablet ? 25 : 20);
        switch (device.screenSize) {
            case LARGE_TABLET:
                minSize = 28;
                break;
            case SMALL_TABLET:
                break;
            case LARGE_PHONE:
                minSize = 23;
                break;
            default:
                minSize = 21;
                break;
        }

        int minSlot = device.scale(minSize);
        int singleRow = this.computeSlotSize(1);
        int twoRows = this.computeSlotSize(2);
        int threeRows;
        if (this.firstBreak != -1) {
            threeRows = this.computeSlotSize(3);
        } else {
            threeRows = 0;
        }

        // use several rows only when a single row would make the slots too small
        if (twoRows > singleRow && (this.segmentCount != 1 || singleRow < minSlot) && (this.segmentCount <= 1 || singleRow < minSlot * 2)) {
            if (twoRows >= threeRows) {
                this.slotHeight = twoRows;
                this.slotWidth = twoRows;
                this.rowCount = 2;
            } else {
                this.slotHeight = threeRows;
                this.slotWidth = threeRows;
                this.rowCount = 3;
            }

            // The band is resized to the chosen slots plus padding, replacing the trial value
            // computeSlotSize left.
            int padding = device.scale(5);
            this.slotAreaHeight = this.slotHeight * this.rowCount + padding * (this.rowCount + 1);
            if (this.rowCount == 2) {
                this.secondRowStart = this.midIndex;
            } else {
                this.secondRowStart = this.firstBreak;
                this.thirdRowStart = this.secondBreak;
            }

            // Each slot's kind records its row for setPosition.
            for (int i = 0; i < this.slots.size(); ++i) {
                if (this.rowCount == 2) {
                    this.slots.get(i).kind = i < this.secondRowStart ? 0 : 1;
                } else {
                    this.slots.get(i).kind = i < this.firstBreak ? 0 : i < this.secondBreak ? 1 : 2;
                }
            }
        } else {
            // Mode 2 single row uses narrow, tall slots.
            if (this.mode == 2) {
                this.slotWidth = singleRow;
                this.slotHeight = (int) ((double) singleRow * tightRatio);
            } else {
                this.slotHeight = singleRow;
                this.slotWidth = singleRow;
            }

            int padding = device.scale(8);
            this.slotAreaHeight = this.slotHeight + padding * 2;
            this.secondRowStart = -1;
            this.rowCount = 1;

            for (int i = this.midIndex; i < this.slots.size(); ++i) {
                this.slots.get(i).kind = 0;
            }
        }

        // The text band and font are sized per language as a share of the new height, and the font
        // shrinks further if the current text does not fit the width.
        if (this.showText) {
            String language = Settings.language;
            boolean wide = AppHost.instance.getDisplay().isTablet();
            if (language.equals("th")) {
                this.textBandHeight = (int) (newHeight * 0.15);
                this.textSize = (int) (this.textBandHeight * 0.8);
                this.textBaseline = (int) (this.textSize * 0.06);
            } else if (language.equals("hi")) {
                this.textBandHeight = (int) (newHeight * 0.13);
                this.textSize = (int) (this.textBandHeight * (wide ? 0.9 : 0.8));
                this.textBaseline = (int) (this.textSize * (wide ? 0.04 : 0.02));
            } else {
                this.textBandHeight = (int) (newHeight * 0.13);
                this.textSize = (int) (this.textBandHeight * 1.05);
                this.textBaseline = (int) (this.textSize * -0.05);
            }

            if (this.typedText != null && this.typedText.length() > 0) {
                this.textPaint.setFontSize(this.textSize);
                if (this.textPaint.getTextWidth(this.typedText) > newWidth) {
                    this.textSize = TextFit.fitFontSize(this.typedText, newWidth, this.textSize, this.textPaint);
                }
            }
        } else {
            this.textBandHeight = 0;
        }

        // Rack rows start from the size for two rows and grow one at a time while tiles do not get
        // smaller; at the first shrink the previous row count is kept. Example: 88 for two rows
        // and 95 for three, then 80 for four, give 3 rows of 95.
        int tileGap = device.scale(device.isTablet() ? 6 : 4);
        int best = this.computeLetterSize(2, device.scale(!device.isTablet() ? 4 : 6));
        // add rack rows while the tiles keep growing
        int rows = 3;
        while (rows < this.tiles.size()) {
            int candidate = this.computeLetterSize(rows, tileGap);
            if (candidate >= best) {
                rows++;
                best = candidate;
                continue;
            }

            this.tileRows = rows - 1;
            // Mode 2 tiles are tall like its slots.
            if (this.mode == 2) {
                this.tileWidth = best;
                this.tileHeight = (int) ((double) best * tightRatio);
            } else {
                this.tileHeight = best;
                this.tileWidth = best;
            }
            break;
        }

        if (this.hintImagePath != null) {
            // The hint image fills three quarters of the slot band and is reloaded only when that
            // size changes.
            int imageSize = (int) (this.slotAreaHeight * 0.75);
            if (this.hintImage == null || this.hintImage.getHeight() != imageSize) {
                this.hintImage = AppHost.instance.loadImageFile(this.hintImagePath, imageSize, imageSize);
            }

            this.hintVisible = true;
        } else {
            this.hintImage = null;
            this.hintVisible = false;
        }

        // Corner paddings are a quarter of the cell width and gap caps a third, for slots and rack
        // tiles alike.
        this.letterSize = this.slotWidth / 4;
        this.maxSlotGap = this.slotWidth / 3;
        this.restingSize = this.tileWidth / 4;
        this.maxTileGap = this.tileWidth / 3;

        for (LetterSlot slot : this.slots) {
            slot.setSize(this.slotWidth, this.slotHeight);
        }

        for (int i = 0; i < this.tiles.size(); ++i) {
            this.tiles.get(i).setSize(this.tileWidth, this.tileHeight);
        }

        // Mode 2 draws each slot as this underline image, loaded at slot size.
        if (this.mode == 2 && (this.underlineImage == null || this.tileHeight != this.underlineImage.getHeight())) {
            this.underlineImage = AppHost.instance.loadImageFile("hangman/handwritten/hwk-underline.png", this.slotWidth, this.slotHeight);
        }
    }

    /**
     * Takes effect at the next setTiles, which decides whether the video tile joins the rack.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * Shake shown when the board is full but wrong: an offset that draw adds to placed tiles,
     * moved linearly from +start to -start over ten ticks of a repeating task, with a redraw
     * request each tick.
     */
    class WobbleAnimation implements AdTask {
        CancelableTask animation;
        int startOffset;
        int offset;
        int frame;
        int frameCount;

        WobbleAnimation(int distance) {
            // Capped by the given distance, so the upward swing stays within the board's top edge.
            this.offset = this.startOffset = Math.min(AppHost.instance.getDisplay().scale(10), distance);
            this.frame = 0;
            this.frameCount = 10;
            this.startFrames(10);
        }

        /**
         * Cancels the task and clears the board's reference, so draw stops applying the offset and
         * cancelAnimations sees nothing running.
         */
        public void stop() {
            this.animation.cancel();
            this.animation = null;
            WordBoard.this.wobbleAnimation = null;
        }

        public void startFrames(int interval) {
            this.animation = AppHost.instance.scheduleRepeating(this, interval, true);
        }

        @Override
        public void execute() {
            // Ticks after stop are ignored.
            if (this.animation == null) {
                return;
            }

            if (++this.frame == this.frameCount) {
                this.stop();
            }

            // offset swings from +start to -start over the frames
            int start = this.startOffset;
            // Example: with start 10, tick 1 gives 8, tick 5 gives 0, and tick 10 gives -10 after
            // stop has already cleared the board's reference.
            this.offset = start - this.frame * start * 2 / this.frameCount;
            ScreenHolder.instance.dispatchTouchTarget(WordBoard.this);
        }
    }

    /**
     * Moves tiles between their rack homes and slots in stepCount steps of a repeating task,
     * interpolating position, size and corner padding; toSlots false plays the same path
     * backwards. On the last step it snaps the tiles to their end state and tunes the board's
     * frame rate by how long the move took.
     */
    private class MoveAnimation implements AdTask {
        boolean finished;
        /**
         * Starts at 1, so the first tick already shows some progress.
         */
        int stepIndex = 1;
        ArrayList<LetterTile> tiles;
        ArrayList<LetterSlot> targets;
        int stepCount;
        boolean toSlots;
        long startTime;

        public MoveAnimation(LetterTile tile, LetterSlot target, int stepCount, boolean toSlots) {
            (this.tiles = new ArrayList<>()).add(tile);
            (this.targets = new ArrayList<>()).add(target);
            this.stepCount = stepCount;
            this.toSlots = toSlots;
            this.startTime = AppHost.instance.currentTimeMillis();
        }

        /**
         * Puts every tile in its end state, cancels and clears the driving task, then re-evaluates
         * the board when tiles went into slots or typed text is shown; a second call does nothing.
         * The board's moveAnimation reference is cleared by the caller.
         */
        public void finish() {
            if (this.finished) {
                return;
            }

            for (int i = 0; i < this.tiles.size(); ++i) {
                LetterTile tile = this.tiles.get(i);
                LetterSlot target = this.targets.get(i);
                if (this.toSlots) {
                    tile.moveTo(target.width, target.height, WordBoard.this.letterSize);
                    tile.placeAt(target.left, target.top);
                } else {
                    tile.moveTo(WordBoard.this.tileWidth, WordBoard.this.tileHeight, WordBoard.this.restingSize);
                    tile.placeAt(tile.boardX, tile.boardY);
                }
            }

            this.finished = true;
            WordBoard.this.activeAnimation.cancel();
            WordBoard.this.activeAnimation = null;
            if (this.toSlots || WordBoard.this.showText) {
                WordBoard.this.updateSolvedState(false, true);
            }
        }

        @Override
        public void execute() {
            if (this.finished) {
                return;
            }

            int step = this.stepIndex;
            int steps = this.stepCount;
            // Example: with stepCount 4, ticks 1 to 3 give progress 0.25, 0.5 and 0.75, and tick 4
            // finishes.
            if (step == steps) {
                this.finish();
                WordBoard.this.moveAnimation = null;
                long now = AppHost.instance.currentTimeMillis();
                // Expected time is stepCount + 1 intervals. Example: 8 steps at 50 expect 450, so
                // a move over 585 counts as late; more than three net late moves halve the rate,
                // and at the slower rate 100 net on-time moves restore it.
                int expected = (this.stepCount + 1) * WordBoard.this.moveDuration;
                long elapsed = now - this.startTime;
                // halve the frame rate when animations keep running late, restore it once they keep up
                if (WordBoard.this.moveDuration == 50) {
                    double budget = expected;
                    if (elapsed > (int) (1.3 * budget)) {
                        ++WordBoard.this.fastFrames;
                        if (WordBoard.this.fastFrames > 3) {
                            WordBoard.this.moveDuration = 100;
                            WordBoard.this.moveFrames = 4;
                            System.out.println("Dropping Move Animation Frame Rate");
                        }
                    } else if (WordBoard.this.fastFrames > 0) {
                        if (elapsed < (int) (budget * 1.05)) {
                            --WordBoard.this.fastFrames;
                        }
                    }
                } else if (WordBoard.this.moveDuration == 100) {
                    double budget = expected;
                    if (elapsed < (int) (budget * 1.05)) {
                        ++WordBoard.this.slowFrames;
                        if (WordBoard.this.slowFrames >= 100) {
                            System.out.println("Restoring Move Animation Frame Rate");
                            WordBoard.this.moveDuration = 50;
                            WordBoard.this.moveFrames = 8;
                            WordBoard.this.fastFrames = 0;
                            WordBoard.this.slowFrames = 0;
                        }
                    } else if (WordBoard.this.slowFrames > 0) {
                        --WordBoard.this.slowFrames;
                    }
                }
            } else {
                // Position, size and padding all interpolate from rack values to slot values;
                // reversing progress makes a return run from the slot back to the rack.
                double progress = (double) step / (double) steps;
                if (!this.toSlots) {
                    progress = 1.0 - progress;
                }

                for (int i = 0; i < this.tiles.size(); ++i) {
                    LetterTile tile = this.tiles.get(i);
                    LetterSlot target = this.targets.get(i);
                    int startX = tile.boardX;
                    int newX = startX + (int) ((target.left - startX) * progress);
                    int startY = tile.boardY;
                    double distanceY = target.top - startY;
                    int newWidth = WordBoard.this.tileWidth + (int) ((target.width - WordBoard.this.tileWidth) * progress);
                    int newHeight = WordBoard.this.tileHeight + (int) ((target.height - WordBoard.this.tileHeight) * progress);
                    int newPadding = WordBoard.this.restingSize + (int) ((WordBoard.this.letterSize - WordBoard.this.restingSize) * progress);
                    tile.moveTo(newWidth, newHeight, newPadding);
                    tile.placeAt(newX, startY + (int) (distanceY * progress));
                }

                ++this.stepIndex;
            }

            ScreenHolder.instance.dispatchTouchTarget(WordBoard.this);
        }

        /**
         * Keeps the given lists rather than copying them, so highlightLetter clearing its fields
         * later also empties this animation's lists.
         */
        public MoveAnimation(ArrayList<LetterTile> tiles, ArrayList<LetterSlot> targets, int stepCount, boolean toSlots) {
            this.tiles = tiles;
            this.targets = targets;
            this.stepCount = stepCount;
            this.toSlots = toSlots;
            this.startTime = AppHost.instance.currentTimeMillis();
        }
    }

    /**
     * A rack tile showing a letter from its KeyState or an action image. boardX and boardY keep
     * its rack home, and slot links it to the slot it occupies while LetterSlot.tile links back.
     */
    private class LetterTile extends Component {
        boolean hidden;
        /**
         * Own text saved while letter shows a slot's localized solution; null otherwise.
         */
        String overrideText;
        int boardX;
        int boardY;
        /**
         * Corner padding: restingSize in the rack, letterSize in a slot.
         */
        int padding;
        Bitmap2 image;
        Bitmap2 handwrittenImage;
        private Canvas2 fillPaint = AppHost.instance.createPaint();
        KeyState state;
        String imagePath;
        String letter;
        LetterSlot slot;

        /**
         * A state with a code of 0 or more re-links the tile to that slot, except a disabled tile
         * in mode 1, whose code is reset to -1; the slots must already exist.
         */
        public LetterTile(Component parent, KeyState state) {
            super(parent);
            this.fillPaint.setPaintStyle(PaintStyle.FILL);
            this.state = state;
            this.letter = Character.toString(state.getKey());
            if (state.getCode() >= 0) {
                if (state.isShiftDown() && WordBoard.this.mode == 1) {
                    state.setCode(-1);
                } else {
                    LetterSlot target = WordBoard.this.slots.get(state.getCode());
                    target.tile = this;
                    this.slot = target;
                }
            }
        }

        /**
         * Disabled tiles are not drawn. Mode 2 letter tiles draw as a bare letter or handwriting
         * image without a box; other tiles get a filled, outlined box with their image centred or
         * their letter coloured locked, wrong (only in a slot) or plain.
         */
        @Override
        public void draw(Renderer renderer) {
            if (this.state.isShiftDown()) {
                return;
            }

            if (this.image == null && WordBoard.this.mode == 2) {
                if (WordBoard.this.handwritingMode) {
                    renderer.drawImageAt(this.handwrittenImage, this.left, this.top);
                } else {
                    WordBoard.this.textPaint.setFontSize(this.height);
                    renderer.drawText(this.letter, this.left + this.width / 2, this.top + this.height / 2, WordBoard.this.textPaint);
                }
                return;
            }

            renderer.drawGradientBox(this.left, this.top, this.width, this.height, this.padding, this.padding, this.fillPaint);
            renderer.drawGradientBox(this.left, this.top, this.width, this.height, this.padding, this.padding, WordBoard.this.tileStroke);
            if (this.image != null) {
                int left = (this.width - this.image.getWidth()) / 2;
                int top = (this.height - this.image.getHeight()) / 2;
                renderer.drawImageAt(this.image, this.left + left, this.top + top);
            } else {
                int centerX = this.width / 2;
                int centerY = this.height / 2;
                WordBoard.this.textPaint.setFontSize((int) (this.height * 0.8));
                if (this.state.isCtrlDown()) {
                    WordBoard.this.textPaint.setColor(ColorName.locked);
                } else if (this.slot != null && this.state.isAltDown()) {
                    WordBoard.this.textPaint.setColor(ColorName.ACCENT);
                } else {
                    WordBoard.this.textPaint.setColor(ColorName.OUTLINE);
                }

                renderer.drawText(this.letter, this.left + centerX, this.top + centerY, WordBoard.this.textPaint);
            }
        }

        /**
         * Records the rack home; a tile in a slot is drawn on the slot instead, and outside mode 2
         * its gradient is rebuilt for where it actually sits.
         */
        @Override
        public void setPosition(int left, int top) {
            this.boardX = left;
            this.boardY = top;
            if (this.slot != null) {
                super.setPosition(this.slot.getX(), this.slot.getY());
                if (WordBoard.this.mode != 2) {
                    this.fillPaint.drawGradientRect(WordBoard.this.gradientTop, this.slot.getX(), this.slot.getY(), WordBoard.this.gradientBottom, this.slot.getX(), this.slot.getY() + this.height);
                }
            } else {
                super.setPosition(left, top);
                if (WordBoard.this.mode != 2) {
                    this.fillPaint.drawGradientRect(WordBoard.this.gradientTop, left, top, WordBoard.this.gradientBottom, left, top + this.height);
                }
            }
        }

        /**
         * A tile in a slot keeps the slot's size and padding whatever size the rack offers.
         */
        @Override
        public void onSizeChanged(int newWidth, int newHeight) {
            if (this.slot != null) {
                super.onSizeChanged(this.slot.width, this.slot.height);
                this.padding = WordBoard.this.letterSize;
            } else {
                super.onSizeChanged(newWidth, newHeight);
                this.padding = WordBoard.this.restingSize;
            }

            this.updateImage();
        }

        /**
         * The copy shares this tile's KeyState, so flag changes show on both, and starts from the
         * tile's own text rather than any localized one; callers substitute the slot's solution
         * where it differs.
         */
        @Override
        public LetterTile clone() {
            LetterTile copy = new LetterTile(this.getParent(), this.state);
            copy.letter = this.overrideText == null ? this.letter : this.overrideText;
            copy.padding = this.padding;
            copy.left = this.left;
            copy.top = this.top;
            copy.width = this.width;
            copy.height = this.height;
            copy.boardX = this.boardX;
            copy.boardY = this.boardY;
            copy.handwrittenImage = this.handwrittenImage;
            return copy;
        }

        /**
         * In mode 2 with handwriting, loads the letter's handwriting image at tile size when it is
         * missing or the width changed, returning right after loading. Otherwise an action tile
         * reloads its image at 80% of the tile whenever the width changed.
         */
        public void updateImage() {
            if (WordBoard.this.mode == 2 && WordBoard.this.handwritingMode && this.letter != null) {
                if (this.handwrittenImage == null || this.width != this.handwrittenImage.getWidth()) {
                    String path = "hangman/handwritten/hwk-" + this.letter + ".png";
                    this.handwrittenImage = AppHost.instance.loadImageFile(path, this.width, this.height);
                    return;
                }
            }

            if (this.imagePath != null) {
                int imageWidth = (int) (this.width * 0.8);
                int imageHeight = (int) (this.height * 0.8);
                if (this.image == null || this.image.getWidth() != imageWidth) {
                    this.image = AppHost.instance.loadImageFile(this.imagePath, imageWidth, imageHeight);
                }
            }
        }

        /**
         * Moves the tile without touching boardX and boardY, so it can travel to a slot and still
         * find its way home; the gradient follows the drawn position.
         */
        public void placeAt(int left, int top) {
            super.setPosition(left, top);
            this.fillPaint.drawGradientRect(WordBoard.this.gradientTop, left, top, WordBoard.this.gradientBottom, left, top + this.height);
        }

        /**
         * Resizes through the base class rather than the tile's own onSizeChanged, which would
         * force a slotted tile back to slot size and undo the size interpolation of a move.
         */
        public void moveTo(int newWidth, int newHeight, int padding) {
            super.onSizeChanged(newWidth, newHeight);
            this.padding = padding;
            this.updateImage();
        }

        /**
         * Action tile built from an image path, with a fresh KeyState and no letter text;
         * updateImage loads the picture once the tile is sized.
         */
        public LetterTile(Component parent, String imagePath) {
            super(parent);
            this.fillPaint.setPaintStyle(PaintStyle.FILL);
            this.state = new KeyState('\0');
            this.imagePath = imagePath;
        }
    }

    /**
     * One position of the word. letter is matched against tile keys, solution is the localized
     * form shown in mode 2, kind is the row in a multi-row layout, and hint is the separator drawn
     * after a slot that ends a word.
     */
    private class LetterSlot extends Component {
        LetterTile tile;
        boolean endsWord;
        int kind;
        String hint;
        char letter;
        char solution;
        int index;

        public LetterSlot(Component parent, char letter, char solution, int index) {
            super(parent);
            this.letter = letter;
            this.solution = solution;
            this.index = index;
        }

        /**
         * Mode 2 slots are only the underline image. Otherwise the empty box is drawn when no tile
         * is bound or while any move runs, so slots stay visible under tiles in motion.
         */
        @Override
        public void draw(Renderer renderer) {
            if (WordBoard.this.mode == 2) {
                renderer.drawImageAt(WordBoard.this.underlineImage, this.left, this.top);
                return;
            }

            if (this.tile == null || WordBoard.this.moveAnimation != null) {
                WordBoard.this.tileFill.setColor(ColorName.PRIMARY);
                renderer.drawGradientBox(this.left, this.top, this.width, this.height, WordBoard.this.letterSize, WordBoard.this.letterSize, WordBoard.this.tileFill);
                renderer.drawGradientBox(this.left, this.top, this.width, this.height, WordBoard.this.letterSize, WordBoard.this.letterSize, WordBoard.this.tileStroke);
            }

            // a single word split over two rows gets a hyphen after its first row
            boolean hyphen = false;
            if (WordBoard.this.secondRowStart != -1) {
                // The hyphen follows the last slot of the first row, index midIndex - 1.
                hyphen = WordBoard.this.segmentCount == 1 && this.index == WordBoard.this.midIndex - 1;
            }

            if (this.endsWord && this.hint != null || hyphen) {
                WordBoard.this.textPaint.setFontSize((int) (this.height * 0.8));
                WordBoard.this.textPaint.setColor(ColorName.PRIMARY);
                int right = this.left + this.width;
                // The mark is centred in the gap after the slot, or before it for right-to-left
                // text; a period moves a further quarter gap left when the gap is wider than a
                // third of the slot height.
                int textX = right + (int) (WordBoard.this.wordGap * 0.5);
                if (WordBoard.this.rightToLeft) {
                    textX = this.left - (int) (WordBoard.this.wordGap * 0.5);
                }

                if (!hyphen && this.hint.equals(".") && WordBoard.this.wordGap > this.height / 3) {
                    textX = (int) (textX - WordBoard.this.wordGap * 0.25);
                }

                renderer.drawText(hyphen ? "-" : this.hint, textX, this.top + this.height / 2, WordBoard.this.textPaint);
            }
        }
    }
}
