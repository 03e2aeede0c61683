package game.grid;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.book.BodyBase;
import app.book.CurrencyWallet;
import app.book.GameSession;
import app.effect.CellState;
import app.effect.Painter;
import app.effect.TileEffects;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Clickable;
import app.hangman.ui.Component;
import app.hangman.ui.ImageView2;
import app.hangman.ui.TextLabel2;
import app.hangman.ui.TitleLabel;
import app.playorder.HasPicker;
import app.playorder.ItemRegistry;
import app.playorder.PackItem;
import app.playorder.WeightedPicker;
import app.review.LicenseDialog;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.screen.Updatable;
import app.core.Debug;
import app.survey.AnswerFactory;
import app.survey.NameItAnswer;

/**
 * Board panel: shows the current item's image with its effect, or a status
 * message, plus a small licence label.
 */
public class BoardView extends Clickable implements Painter {

    /**
     * Slot values passed to getOrCreatePayload; setSlots picks from this table by position of each
     * enabled flag.
     */
    private static int[] SLOT_ORDER = { 2, 4, 8, 9, 5, 10, 3, 7 };

    /** The window container */
    protected Updatable owner;

    /** The parent screen */
    protected BaseScreen parentPanel;

    /** The shared model instance */
    protected CurrencyWallet model;

    /** Image view showing the current item */
    private ImageView2 board;
    /** Status message label */
    private TitleLabel titlePanel;
    /** Small label showing a licence mark */
    private TextLabel2 sidePanel;
    /** The child currently shown */
    private Component activeChild;	// activeChild == board or titlePanel

    /** The answer for the current item */
    private NameItAnswer currentPiece;

    /**
     * Set by bindTile from the session; null until the first item is bound.
     */
    private BodyBase context;

    private GameSession gameState;
    /** Side of the active child, in pixels */
    private int cellSize;
    /** Smallest size of the side label */
    private int minSize;
    /** Largest size of the side label */
    private int maxSize;
    /** Margin around the active child, in pixels */
    private int margin;

    /** Panel showing license information */
    private LicenseDialog toolbar;
    /** Currently-selected tile slots, indexed by slot order. */
    private int[] selectedSlots;

    /**
     * A constructor
     * @param parentPanel : the parent component
     * @param root : the container BaseScreen
     * @param owner : the window container
     */
    public BoardView(Component parentPanel, Component root, Updatable owner) {
        super(parentPanel);
        this.owner   = owner;
        this.parentPanel = (BaseScreen)root;
        this.model   = CurrencyWallet.getInstance();
        setBackground(ColorName.PANEL_BACKGROUND);

        board = new ImageView2(this);
        board.setBackground(ColorName.IMAGE_BACKGROUND);
        board.setTouchListener(this);

        titlePanel = new TitleLabel(this);
        titlePanel.setWrapping(false);
        // title is centered both ways
        titlePanel.setAlignment(Placement.CENTER);
        titlePanel.setAlignment(Placement.CENTER);

        sidePanel = new TextLabel2(this);
        sidePanel.setAutoSize(true);
        sidePanel.setAlignment(Placement.RIGHT);
        sidePanel.setBackground(null);

        toolbar = new LicenseDialog(this);

        refreshSizes();
    }

    /** Compute the side label limits and the margin for the current device */
    private void refreshSizes() {
        DeviceInfo d = AppHost.instance.getDisplay();
        minSize = d.scale(10);
        maxSize = d.scale(d.isLarge() ? 48 : 32);
        margin  = d.scale(d.isLarge() ?  5 :  3);
    }

    /** A move has been done: consume the effect and mark the session.
     * @param eff the current effect object
     * @param delayed set true to also pass this view to ScreenHolder.openScreen.
     */
    private void finishMove(CellState eff, boolean delayed) {
        eff.consume();
        board.clearShadedImage();
        gameState.setLearned(true);
        if (delayed) {
            ScreenHolder.instance.dispatchTouchTarget(this);
        }
    }

    /** Show a status message
     * @param message : the text to show
     */
    private void showText(String message) {
        titlePanel.setText(message);
        activeChild = titlePanel;
        board.setEffect(null);
    }

    /** Show the licence dialog */
    private void showMenu() {
        toolbar.showLicense(currentPiece);
        ScreenHolder.instance.showCenteredPopup(toolbar);
    }

    @Override
    public void onTouch(TouchEvent e) {
        // activeChild stays null until bindTile or showText runs, so touches before the first item
        // is bound are ignored.
        if (activeChild == null) return;
        // A tap on the licence mark takes precedence over the child, but only while the mark is
        // visible with non-empty text.
        if (e.isTap() && sidePanel.isVisible() && sidePanel.getText() != null
                && sidePanel.getText().length() > 0 && sidePanel.contains(e)) {
            // requesting the licence view: show a dialog
            showMenu();
        }
        else if (contains(e)) {
            // pass touch event to child: either title or board
            e.setReleased(false);
            activeChild.onTouch(e);
        }
    }

    @Override
    public void draw(Renderer g) {
        // Until a child is chosen nothing is drawn, not even the background.
        if (activeChild == null) return;
        super.draw(g);
        activeChild.draw(g);
        if (sidePanel.isVisible() && sidePanel.getText() != null && sidePanel.getText().length() > 0) {
            sidePanel.draw(g);
        }
    }

    @Override
    public void drawAt(ImageView2 board, int x, int y) {
        CellState eff = this.board.getEffect();
        // With no effect, or none remaining, a tap does nothing.
        if (eff != null && eff.getRemaining() > 0) {
            if (TileEffects.isStrictMode(eff.getMode())) {
                // check target quadrant
                int q = this.board.computeEffectSize(eff.getMode(),
                        x, y, cellSize, cellSize);
                if (eff.isSet(q)) return;
                eff.markSet(q);
            }
            // The tap path always passes true, so this view is also handed to openScreen.
            finishMove(eff, true);
        }
    }

    /**
     * Position this tile view and its active child (board or title) at the
     * given coordinates; centers the child within the remaining space
     * and updates the side panel accordingly.
     *
     * @param x X position in pixels
     * @param y Y position in pixels
     */
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        if (activeChild == null) return;
        // The child is a cellSize square centred in this view: for width 300, height 200 and
        // cellSize 190 the offset is (55, 5).
        activeChild.setPosition(x + (width - cellSize)/2, y + (height - cellSize)/2);
        // make sure the sidePanel string contrasts with current background mode
        if (sidePanel.isVisible()) {
            if (board.getEffect()!= null) {
                int mode = board.getEffect().getMode();
                // The text colour follows the effect mode, so the mark stays readable over what
                // the effect draws.
                switch (mode) {
                    case 5:
                    case 6:
                        sidePanel.setTextColor(ColorName.LABEL_ON_GRAY);
                        break;
                    case 9:
                        sidePanel.setTextColor(ColorName.LABEL_ON_BLACK);
                        break;
                    default:
                        sidePanel.setTextColor(ColorName.LABEL_DEFAULT);
                }
            }
            else
                sidePanel.setTextColor(ColorName.LABEL_DEFAULT);

            // Pins the label to the bottom-right corner of the child square, inset by the label's
            // own size.
            int x1 = activeChild.getX() + cellSize - sidePanel.getWidth();
            int y1 = activeChild.getY() + cellSize - sidePanel.getHeight();
            sidePanel.setPosition(x1, y1);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        if (activeChild == null) return;
        // Limits are recomputed on each resize only under Swing; other platforms keep the values
        // from construction.
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            refreshSizes();
        }
        // For 400x300 with a margin of 3 the child gets a 294 square.
        int side = Math.min(width, height) - margin*2;
        cellSize = side;
        activeChild.onSizeChanged(side, side);
        // the licence character: about 10% of height with a min and a max
        int sizeLC = (int)(height*0.1);
        if (sizeLC < minSize) sizeLC = minSize;
        else if (sizeLC > maxSize) sizeLC = maxSize;
        sidePanel.onSizeChanged(sizeLC, sizeLC);
    }

    /**
     * Apply the current effect's move without a tap; in strict mode the
     * first free quadrant is marked.
     *
     * @param advance passed on to finishMove.
     */
    public void cycleChoice(boolean advance) {
        CellState eff = this.board.getEffect();
        if (eff != null && eff.getRemaining() > 0) {
            if (TileEffects.isStrictMode(eff.getMode())) {
                // Quadrants are tried in order 0 to 3 and only the first free one is marked; when
                // all four are set, no move is finished.
                for (int q=0; q<4; q++) {
                    if (!eff.isSet(q)) {
                        eff.markSet(q);
                        // only one quadrant is marked
                        finishMove(eff, advance);
                        break;
                    }
                }
            }
            else
                finishMove(eff, advance);
        }
    }

    /** Remove the board's effect */
    public void resetSelection() {
        board.setEffect(null);
    }

    /** Show the given item for the given session. */
    public void bindTile(PackItem item, GameSession session) {
        if (session.getTotalCount() - session.getCorrectCount()==1) {
            System.out.print("");
        }
        this.gameState = session;
        context = session.getState();
        if (!item.isLocked()) {
            // get the answer for this item
            currentPiece = AnswerFactory.getNameItAnswer(item);
            // The image is handed to the board once, and the answer's extra is cleared after that.
            board.setImageSource(currentPiece == null? null : currentPiece.getExtra());
            if (currentPiece != null) currentPiece.setExtra(null);
            activeChild = board;	// the board is the active child
            if (currentPiece == null || item.isSolved()) {
                // solved or no answer: no effect
                board.setEffect(null);
            }
            else {
                CellState eff = currentPiece.getPayload();
                if (eff == null) {
                    // no effect yet: create one from the picker's slot
                    WeightedPicker picker = ((HasPicker)context).getPicker();
                    int[] slots = this.selectedSlots;
                    int slot = slots[picker.count % slots.length];
                    eff = currentPiece.getOrCreatePayload(slot);
                }
                board.setEffect(eff);
            }
            // Debug mode always hides the licence mark.
            if (!Debug.enabled && currentPiece != null) {
                // show the licence mark unless the answer's index is 0
                if (currentPiece.getIndex() != 0) {
                    sidePanel.setText("\u00A9");	// license
                    sidePanel.setVisible(true);
                }
                else
                    sidePanel.setVisible(false);
            }
            else {
                sidePanel.setVisible(false);
            }
        }
        else {
            // unavailable item: show its counter label
            sidePanel.setVisible(false);
            // Cleared so the licence dialog no longer refers to the previous answer; showText also
            // removes the effect.
            currentPiece = null;
            showText(ItemRegistry.getCounter(item).getLabel());
        }
    }

    /** Set the slots enabled in the game settings.
     * @param enabled array of enabled flags indexed by slot order.
     */
    public void setSlots(boolean[] enabled) {
        // Counts first, then fills, so the array holds exactly the enabled slots; with no flag set
        // it is empty.
        int cnt = 0;
        for (int i=0; i<enabled.length; i++) {
            if (enabled[i]) cnt++;
        }
        selectedSlots = new int[cnt];
        cnt = 0;
        for (int i=0; i<enabled.length; i++) {
            if (enabled[i]) selectedSlots[cnt++] = SLOT_ORDER[i-1];
        }
    }
}
