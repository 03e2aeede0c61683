/*
 * Level screen for an EvteLor word-wheel puzzle that owns a wheel view, a board and a bottom bar,
 * and serves as the GameListener and host they call back into. onScreenEntered creates the word
 * panel, wheel and board, so it must run before finishTransition, applyLevelSettings or
 * setPosition, which all use them. finishTransition wraps the session's current state in a new
 * EvteLorSegment and binds it to board and wheel; until then draw shows only the base screen.
 * applyLevelSettings picks background and tile-socket images by level mode. A finished puzzle
 * either calls buildOverlay(0) or, in mode 6 with buckets still open, first asks the player.
 */
package app.game;

import app.advert.AdColorScheme;
import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.BodyBase;
import app.book.ContentItem;
import app.book.Database;
import app.book.ItemProgress;
import app.book.PackBody;
import app.book.PageItem;
import app.settings.Settings;
import app.config.WordLookup;
import app.dialog.DefinitionDialog;
import app.graphics.Color;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.prompts.Prompts;
import app.screen.LevelScreen;
import app.screen.ScreenHolder;
import dictionary.Branches;
import app.grid.GridSettings;
import evtelor.EvteLorProgress;
import evtelor.EvteLorSegment;

import java.util.ArrayList;

public class GameScreen2 extends LevelScreen implements GameListener
{
    /**
     * Images cycled by nextBackground in mode 2: this portrait set on small screens, the landscape
     * set otherwise.
     */
    private static final String[] PORTRAIT_BACKGROUNDS = {
        "grid_backgrounds/cocktail_full_p.jpg",
        "grid_backgrounds/vase_full_p.jpg",
        "grid_backgrounds/castle_fantasy_full_p.jpg"
    };
    private static final String[] LANDSCAPE_BACKGROUNDS = {
        "grid_backgrounds/beach_full.png",
        "grid_backgrounds/leopard_full.jpg",
        "grid_backgrounds/bubbles_full.jpg",
        "grid_backgrounds/clouds_full.jpg"
    };

    private Component wordPanel;
    private GameScreen board;
    private BoardView wheel;
    private DefinitionDialog definitionDialog;
    private EvteLorSegment puzzle;
    /**
     * Set during the 500 ms delay after a correct finish; onTouch drops every event meanwhile.
     */
    private boolean inputLocked2;
    /**
     * Index into the current background list; onContinue advances it and nextBackground wraps it
     * to 0 once it runs past the end of the list in use.
     */
    int backgroundIndex = 0;
    private GridSettings levelData;

    public GameScreen2(GridSettings levelData) {
        super("EvteLor", levelData, true, Settings.getAppSettings());
        this.levelData = levelData;
    }

    /**
     * Shows the background at backgroundIndex without advancing it, and matches the wheel's socket
     * to it: paths containing "_p" get the white socket, others the dark one. For example, index 3
     * on a small screen wraps to 0 and shows the first portrait image with the white socket.
     */
    private java.lang.String nextBackground() {
        String bg;
        if (isSmallScreen()) {
            if (backgroundIndex >= PORTRAIT_BACKGROUNDS.length) {
                backgroundIndex = 0;
            }
            bg = PORTRAIT_BACKGROUNDS[backgroundIndex];
        } else {
            if (backgroundIndex >= LANDSCAPE_BACKGROUNDS.length) {
                backgroundIndex = 0;
            }
            bg = LANDSCAPE_BACKGROUNDS[backgroundIndex];
        }
        setBackgroundImage(bg);
        String socketPath;
        if (bg.contains("_p")) {
            socketPath = "evtelor/tile_socket_white.png";
        } else {
            socketPath = "evtelor/tile_socket_dark.png";
        }
        wheel.setSocketPath(socketPath);
        return bg;
    }

    @Override
    public void onWordSelected(java.lang.String word) {
        // The definition comes from the data directory for the language of the current pack; the
        // session state must be a PackBody or the cast fails.
        String definition = WordLookup.lookup(
                Settings.dataDir,
                ((PackBody) session.getState()).getLanguage(),
                word);
        // A single dialog is created on first use and reattached to this screen for later words.
        if (definitionDialog == null) {
            definitionDialog = DefinitionDialog.create(this);
        } else {
            definitionDialog.attach(this);
        }
        definitionDialog.setWord(word, definition);
        definitionDialog.show();
        ScreenHolder.instance.showCenteredPopup(definitionDialog);
    }

    @Override
    public void onHidden() {
        board.clearSelection();
    }

    @Override
    protected void applyHint(int type) {
        board.useHint(type);
    }

    @Override
    public void onContinue() {
        // Advancing first means the next nextBackground call shows the following image.
        backgroundIndex += 1;
        super.onContinue();
    }

    /**
     * A level loaded from its pack opens at its first wheel not yet solved.
     */
    @Override
    public void refreshAfterLoad() {
        super.refreshAfterLoad();
        BodyBase level = session.getState();
        // A level whose questions are all answered gets no new segment here.
        if (level.countAnswered() < level.getQuestionCount()) {
            finishTransition(false, false);
        }
    }

    @Override
    public void showNextLevel() {
        // Grants the remaining reward and reveals all answers but one; in mode 6 strict mode is
        // also turned on, which stops confirmExit from asking and lets onPuzzleFinished update.
        puzzle.awardRemainingReward();
        puzzle.revealAllButOne();
        if (puzzle.getMode() == 6) {
            puzzle.setStrictMode(true);
        }
    }

    @Override
    public void onShuffle() {
        board.cancelPulse();
    }

    @Override
    public void playLevel() {
        // Reveals every answer, then shows the overlay unless the shared
        // LevelScreen.suppressRefresh flag is set.
        puzzle.revealAll();
        update();
        if (!LevelScreen.suppressRefresh) {
            buildOverlay(0);
        }
    }

    @Override
    public BodyBase createGameScreen2() {
        return new Branches();
    }

    @Override
    public void addExtraItems(ArrayList page, ArrayList mask, ArrayList itemPtrs) {
        super.addExtraItems(page, mask, itemPtrs);
    }

    @Override
    public void onScreenEntered(Database input) {
        super.onScreenEntered(input);
        setTrackingState(3, 5, 2);
        wordPanel = new ColoredPanel(this);
        primaryPane.addChild(wordPanel, 100, 1);
        secondaryPane.addChild(wordPanel, 100, 1);
        // The wheel must exist before the board, which receives it through setBoard, and before
        // applyLevelSettings, which configures it.
        wheel = new BoardView(this, this);
        board = new GameScreen(this, levelData,
                this, this, this, this, this);
        board.setBoard(wheel);
        applyLevelSettings();
        attachPanes();
    }

    @Override
    public ItemProgress createGame(ContentItem item) {
        return new EvteLorProgress(settings, item);
    }

    @Override
    public void onRetry2() {
        puzzle.awardRemainingReward();
        super.onRetry2();
    }

    @Override
    public void finishTransition(boolean loadState, boolean resetGame) {
        // A reset saves the tracking state before the segment is rebuilt.
        if (resetGame) {
            saveTrackingState();
        }
        BodyBase puzzleData = session.getState();
        // Play goes on at the first wheel not yet solved.
        puzzleData.advanceTo(puzzleData.countAnswered());
        // Each call builds a fresh segment that replaces the previous one for board, wheel, draw
        // and the finish handlers.
        puzzle = new EvteLorSegment(puzzleData, session);
        // A segment that is already complete flags the session's page item, the same flag onExit
        // sets; the session must then be a PageItem.
        if (puzzle.isComplete()) {
            if (session != null) {
                ((PageItem) session).setFlagged(true);
            }
        }
        board.bindGame(
                session,
                puzzle);
        wheel.setPuzzle(
                session,
                puzzle);
        if (levelData.getMode() == 2) {
            nextBackground();
        }
        // The new wheel's tiles and word slots are laid out for it.
        ScreenHolder.instance.refreshLayout();
        ScreenHolder.instance.finishFrame();
    }

    @Override
    public void onTouch(TouchEvent event) {
        // While input is locked, events never reach the base screen either.
        if (inputLocked2) {
            return;
        } else {
            // bottomBar gets first claim. board sees wheel events only when the wheel leaves them
            // unhandled, and the base screen sees only what nobody handled.
            if (bottomBar.contains(event)) {
                bottomBar.onTouch(event);
            } else {
                if (wheel.contains(event)) {
                    wheel.onTouch(event);
                    if (!event.isHandled()) {
                        board.onTouch(event);
                    }
                } else {
                    board.onTouch(event);
                }
            }
            if (!event.isHandled()) {
                super.onTouch(event);
            }
            return;
        }
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        // Until finishTransition creates puzzle, only the base screen is drawn. bottomBar is
        // drawn last, so it sits on top.
        if (puzzle == null) {
            return;
        }
        wheel.draw(renderer);
        board.draw(renderer);
        bottomBar.draw(renderer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The wheel's pressed state is cleared only when hintAdReward is 0.
        if (hintAdReward == 0) {
            wheel.resetPressed();
        }
    }

    @Override
    public void goNext(boolean saveProgress, boolean save) {
        // Clears the resolved marks on the segment's board before the base screen moves on;
        // skipped when no segment has been built yet.
        if (puzzle != null) {
            puzzle.getBoard().clearResolved();
        }
        super.goNext(saveProgress, save);
    }

    @Override
    public void onStart() {
        checkActiveApp(35);
        super.onStart();
        // Settings are reapplied on every start, and a set changed flag is cleared after forcing
        // one relayout.
        applyLevelSettings();
        if (settings.isChanged()) {
            settings.setChanged(false);
            ScreenHolder.instance.refreshLayout();
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        if (session != null) {
            ((PageItem) session).setFlagged(true);
        }
    }

    @Override
    public void onReveal() {
        board.showPulse();
    }

    /**
     * Applies the level's look by mode: 3 shows the level background, adding a highlighted
     * transparent bar for images; 4 and 5 use the custom background, 4 with a solid scheme and
     * refreshed wheel backing, 5 with a separate fallback background on the wheel; 2 rotates
     * through the built-in images; 1 uses a fixed bubbles image. Other modes change no background.
     * Each branch sets Settings.colorScheme before refreshColors, and a tile socket is then chosen
     * from the final bgValue.
     */
    public void applyLevelSettings() {
        int mode = levelData.getMode();
        wheel.setMode(mode);
        Object bgValue = levelData.getBackground();
        if (mode == 3 || mode == 5 || mode == 4) {
            if (mode == 4 || mode == 5) {
                bgValue = levelData.getCustomBackground();
            }
            // A Color gives a solid fill and clears the image; any other value must be a String
            // path, or the cast fails.
            boolean isColor = bgValue instanceof Color;
            if (isColor) {
                Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
                setBackgroundColor((Color) bgValue);
                setBackgroundImage(null);
                bottomBar.setHighlighted(false);
                setTransparentMode(false);
            } else {
                Settings.colorScheme = AdColorScheme.COLOR_SCHEME_BITMAP_DARK;
                String path = (String) bgValue;
                setBackgroundImage(path);
                // Paths containing "_full" use background mode 5; others use mode 4 and also need
                // applyBackground.
                if (path.contains("_full")) {
                    setBackgroundMode(5);
                } else {
                    setBackgroundMode(4);
                    applyBackground();
                }
            }
            if (mode == 3) {
                wheel.clearSelection();
                if (!isColor) {
                    bottomBar.setHighlighted(true);
                    setTransparentMode(true);
                }
            } else if (mode == 4) {
                Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
                wheel.refreshBacking();
                bottomBar.setHighlighted(false);
                setTransparentMode(false);
            } else {
                AdColorScheme savedScheme = Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
                Object wheelBg = levelData.getFallbackBackground();
                bottomBar.setHighlighted(false);
                setTransparentMode(false);
                // The wheel's fallback follows the same colour-or-path rule as the screen
                // background.
                if (wheelBg instanceof Color) {
                    Settings.colorScheme = savedScheme;
                    wheel.setBackgroundColor((Color) wheelBg);
                    wheel.setBackgroundImage(null);
                } else {
                    Settings.colorScheme = AdColorScheme.COLOR_SCHEME_BITMAP_DARK;
                    String path = (String) wheelBg;
                    wheel.setBackgroundImage(path);
                    if (path.contains("_full")) {
                        wheel.setBackgroundMode(5);
                    } else {
                        wheel.setBackgroundMode(4);
                        wheel.applyBackground();
                    }
                }
            }
        } else if (mode == 2) {
            Settings.colorScheme = AdColorScheme.COLOR_SCHEME_BITMAP_DARK;
            // bgValue becomes the rotated image path so the socket choice below sees it.
            bgValue = nextBackground();
            setBackgroundMode(5);
            bottomBar.setHighlighted(true);
            setTransparentMode(true);
            wheel.clearSelection();
        } else if (mode == 1) {
            Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
            setBackgroundImage("grid_backgrounds/bubbles_full.jpg");
            setBackgroundMode(5);
            bottomBar.setHighlighted(false);
            setTransparentMode(false);
            wheel.refreshBacking();
        }
        Settings.refreshColors();
        // Pick the tile socket that contrasts with the chosen background.
        String socketPath;
        // Colour backgrounds use the plain socket; image backgrounds start with the white socket,
        // and in modes 3, 2 and 5 switch to the dark socket for "_full" images without "_p" and
        // for the angels, stone and brown_marble images, unless the name ends with flowers, gravel
        // or leopard_full or contains "New". Other modes use the plain socket. For example,
        // beach_full.png in mode 2 gets the dark socket, while cocktail_full_p.jpg keeps the white
        // one.
        if (bgValue instanceof Color) {
            socketPath = "evtelor/tile_socket.png";
        } else {
            String path = (String) bgValue;
            socketPath = "evtelor/tile_socket_white.png";
            if (mode == 3 || mode == 2 || mode == 5) {
                if (!path.endsWith("flowers.jpg")
                        && !path.endsWith("gravel.jpg")
                        && !path.endsWith("leopard_full.jpg")
                        && !path.contains("New")
                        && ((path.contains("_full") && !path.contains("_p"))
                        || path.endsWith("angels.jpg")
                        || path.endsWith("stone.jpg")
                        || path.endsWith("brown_marble.jpg"))) {
                    socketPath = "evtelor/tile_socket_dark.png";
                }
            } else if (mode == 2) {
                nextBackground();
            } else {
                socketPath = "evtelor/tile_socket.png";
            }
        }
        if (wheel.setSocketPath(socketPath)) {
            ScreenHolder.instance.finishFrame();
        }
    }

    @Override
    public void setPosition(int width, int height) {
        super.setPosition(width, height);
        DeviceInfo device = AppHost.instance.getDisplay();
        int panelWidth = wordPanel.getWidth();
        int panelHeight = wordPanel.getHeight();
        // headerHeight, the layout height in pixels, becomes the bottom bar's height.
        int headerHeight = device.toPixels(getLayoutHeight());
        // Portrait stacks bottomBar, wheel and board, and each layout offset adds the heights
        // above it.
        if (isSmallScreen()) {
            // scrollTop starts as the height left below the bar and ends as the board's height.
            // With a panel 400 wide and 800 left, 400 lies within 320..480, so the wheel gets 400
            // and the board 400; with 1200 left, 400 is under 480, so wheel and board each get
            // 600.
            int scrollTop = panelHeight - headerHeight;
            int spacing;
            // A roughly square wheel area keeps its own width; otherwise the space is split in half.
            if (panelWidth >= scrollTop * 0.4 && panelWidth <= scrollTop * 0.6) {
                wheel.setDimmed(false);
                board.setWideScreen(false);
                spacing = panelWidth;
                scrollTop -= panelWidth;
            } else {
                spacing = scrollTop / 2;
                scrollTop = spacing;
                wheel.setDimmed(true);
                board.setWideScreen(true);
            }
            wheel.setSimpleBacking(false);
            board.setVerticalLayout(false);
            bottomBar.onSizeChanged(panelWidth, headerHeight);
            wheel.onSizeChanged(panelWidth, spacing);
            board.onSizeChanged(panelWidth, scrollTop);
            bottomBar.setPosition(width, height);
            // Each part is placed below the previous one using the heights set by onSizeChanged
            // above, so sizing must come before positioning.
            wheel.setPosition(width, height + bottomBar.getHeight());
            board.setPosition(width, height + bottomBar.getHeight()
                    + wheel.getHeight());
        } else {
            // Landscape puts wheel and board side by side, each half the panel width and the full
            // height under the bar, with the board starting at the wheel's right edge.
            int halfWidth = panelWidth / 2;
            int contentHeight = panelHeight - headerHeight;
            wheel.setSimpleBacking(true);
            board.setVerticalLayout(true);
            wheel.setDimmed(true);
            board.setWideScreen(true);
            bottomBar.onSizeChanged(panelWidth, headerHeight);
            wheel.onSizeChanged(halfWidth, contentHeight);
            board.onSizeChanged(halfWidth, contentHeight);
            bottomBar.setPosition(width, height);
            wheel.setPosition(width, height + bottomBar.getHeight());
            board.setPosition(width + wheel.getWidth(), height + bottomBar.getHeight());
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
    }

    @Override
    public void onPuzzleFinished(boolean correct) {
        if (puzzle.getMode() != 6
                || puzzle.allBucketsFull()
                || puzzle.getStrictMode()) {
            update();
        }
        if (correct) {
            inputLocked2 = true;
            AppHost.instance.startTimer(new AdTask() {
                @Override
                public void execute() {
                    inputLocked2 = false;
                    confirmExit();
                }
            },
                    500,
                    true);
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {
        // An open mode-6 puzzle asks with the exit prompt: Yes finishes the frame and turns on
        // strict mode, while any other answer updates the screen and shows the overlay. Every
        // other case shows the overlay at once.
        if (puzzle.getMode() == 6
                && !puzzle.getStrictMode()
                && !puzzle.allBucketsFull()) {
            ScreenHolder.instance.showYesNoDialog(
                    AppHost.instance.getString(Prompts.EXIT_CONFIRMATION), null, AppHost.instance.getString(StringIds.YES), AppHost.instance.getString(StringIds.NO), false,
                    new DialogCallback() {
                        @Override
                        public void onChoice(PromoChoice result) {
                            if (result == PromoChoice.YES) {
                                ScreenHolder.instance.finishFrame();
                                puzzle.setStrictMode(true);
                            } else {
                                update();
                                buildOverlay(0);
                            }
                        }
                    });
        } else {
            buildOverlay(0);
        }
    }

}
