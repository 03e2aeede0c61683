/*
 * Base screen for the grid puzzle games: it asks the store (a PuzzleListener2 engine) for boards,
 * receives each new board in recordGameState, and keeps three ring buffers of recent board
 * patterns (20 main, 5 quick, 50 deep). restoreSavedView reloads those buffers and their
 * newest-entry indices from settingsState. startGame turns them into a ShortArrayTriple on the
 * game options before requesting a board. Menu and button ids are dispatched to hint, check,
 * validate and reveal actions behind coin and cost checks. Backgrounds, fonts and the size and
 * extra menus in the status bar also follow settingsState. A missing dictionary opens
 * consentController and sets pendingAction to 1, so a later visibility change starts the game.
 */
package app.puzzle.ui;

import app.lang.Alphabet;
import app.lang.LanguageManager;

import java.util.ArrayList;
import java.util.Iterator;

import app.review.SettingsListView2;
import app.review.SettingsRowButton;

import app.book.Amount;
import app.book.ContentItem;
import app.book.ItemCatalog;
import app.book.ItemProgress;
import app.book.RankedEntry;
import app.book.TrialStats;

import app.consent.ConsentUiController;
import app.core.ColorValues;
import app.core.Debug;
import app.settings.Settings;
import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GameFactory;
import app.crossword.grid.GameSettings;
import app.crossword.grid.GridUtils;
import app.crossword.grid.GridWord;
import app.crossword.grid.PreferenceScreen;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.crossword.grid.ShortArrayTriple;
import app.crossword.grid.SizedGame;
import app.crossword.grid.WordValidity;
import app.dictionary.Dictionary;
import app.effect.SlideAnimation;
import app.graphics.AbstractCanvas;
import app.graphics.Color;
import app.graphics.ElementVisitor;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.ClickListener;
import app.hangman.ui.IndexListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.ItemList;
import app.hangman.ui.TextLabel;
import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.puzzle.res.PuzzleStrings;
import app.registry.FactoryRegistry;
import app.review.PackProgressMenu;
import app.screen.GameScreen;
import app.screen.MainMenuScreen;
import app.screen.ScreenHolder;
import app.settings.ByteStream;
import app.settings.SettingsValue;
import app.ui.BubbleListener;
import app.ui.ButtonRow;
import app.ui.TextBubble;
import app.store.ItemKind;
import app.util.ShortCodec;
import app.util.ShortArrays;

/**
 * Subclasses supply only the title and the puzzle type. The view is its own menu listener
 * (onTouch), status-bubble listener and consent host (close), so these callbacks all arrive here.
 */
public abstract class BaseGameView extends app.screen.BaseGameView implements GameActions, app.puzzle.ui.ClickListener, BubbleListener, ConsentHost {
    /**
     * The titleMenu items created by buildLayout in initSizeButtons. Positions 0 to 2 hold the
     * hint, new-game and settings buttons, in that order.
     */
    protected TextLabel[] sizeButtons;
    /**
     * Mirrors settingsState's hovered flag and the help overlay's active state.
     * startBackgroundTask sets it, hideOverlay clears it, and restoreSavedView and refreshState
     * reload it.
     */
    protected boolean active;
    /**
     * True until the first refreshState has pushed font and border colour to titleMenu. Later
     * passes redo this only when the settings changed.
     */
    private boolean initPending;
    /**
     * Stays null unless createMenus received extra labels with its z2 flag set.
     */
    protected ItemList extraMenu;
    private String[] extraLabels;
    private PackProgressMenu menuPanel;
    /**
     * Snapshot of the three button label ids taken by saveSizeState and compared in
     * updateSizeButtons.
     */
    protected int[] savedSizes;
    protected TextBubble statusBar;
    /**
     * Eleven rows: 0 to 9 are the sizes, and row 10 is the default entry that opens the settings
     * screen.
     */
    private ItemList sizeMenu;
    /**
     * Holds a string resource id, not an array index: the label id of the hint button.
     * handleMenuAction treats an action equal to it as "reveal one hint", and updateSizeButton
     * swaps it.
     */
    protected int currentSizeIndex;
    /**
     * Menu row texts. sizeValues keeps the shorter text that the status bar shows beside the
     * chosen row.
     */
    private String[] sizeLabels;
    private String[] sizeValues;
    /**
     * Despite its name, it keeps the last font name applied to titleMenu. refreshState compares
     * against it to decide whether the canvas cache must be cleared.
     */
    private String lastBackground;
    /**
     * Ring buffer of up to 50 deep patterns. It is null when restoreHistory got no deep list, as
     * for non-crossword games.
     */
    private ArrayList deepHistory;
    /**
     * Set by the first onVisibilityChanged. refreshState starts a missing game only after that.
     */
    private boolean resumed;
    /**
     * Ring buffer of up to 20 main patterns. After restoreHistory this list always exists, even if
     * empty.
     */
    private ArrayList mainHistory;
    /**
     * Position of the newest entry in mainHistory. In recentBoards, -1 means nothing has been
     * recorded yet.
     */
    private int mainHistoryIndex;
    protected HelpOverlay helpOverlay;
    private ArrayList quickHistory;
    private int quickHistoryIndex;
    private int deepHistoryIndex;
    /**
     * The same PreferenceScreen handed to the superclass. It stores sizes, fonts, backgrounds, the
     * history strings and their indices.
     */
    protected PreferenceScreen settingsState;
    /** Lets the player pick the dictionary the game needs (its init opens the picker). */
    protected ConsentUiController consentController = new ConsentUiController();

    /**
     * str and z go straight to the superclass. Each construction registers a GameFactory for
     * ItemKind.SCALED again.
     */
    public BaseGameView(String str, PreferenceScreen gameSettings, boolean z) {
        super(str, gameSettings, z);
        this.initPending = true;
        this.savedSizes = new int[3];
        this.settingsState = gameSettings;
        FactoryRegistry.register(ItemKind.SCALED, new GameFactory());
        // The old-game migration check runs only while a migration is pending and the background
        // is not a solid colour.
        if (Settings.migrationPending && !Settings.backgroundState().isSolid()) {
            gameSettings.checkMigration();
        }
    }

    // Collects up to i boards of the given history, walking its ring buffer backwards from the newest entry.
    private short[] recentBoards(int i, int i2) {
        ArrayList arrayList;
        int i3;
        int i4 = 0;
        // i2 picks the buffer: 1 quick, 2 main, 3 deep. Any other value leaves the list null and
        // the index 0, so the method returns null.
        if (i2 != 1) {
            if (i2 != 2) {
                if (i2 != 3) {
                    arrayList = null;
                    i3 = 0;
                } else {
                    arrayList = this.deepHistory;
                    i3 = this.deepHistoryIndex;
                }
            } else {
                arrayList = this.mainHistory;
                i3 = this.mainHistoryIndex;
            }
        } else {
            arrayList = this.quickHistory;
            i3 = this.quickHistoryIndex;
        }
        // This test comes before the null-list test, so a buffer with index -1 yields an empty
        // array even if its list is null.
        if (i3 == -1) {
            return new short[0];
        }
        if (arrayList == null) {
            return null;
        }
        // The request is capped at the list size. A request of 0 breaks out at once and returns an
        // empty result.
        int min = Math.min(i, arrayList.size());
        ArrayList arrayList2 = new ArrayList(min);
        int i5 = i3;
        while (true) {
            if (min <= 0) {
                break;
            }
            // The index can point past the end of a list that was restored shorter than its stored
            // index. Such positions are skipped instead of read.
            if (i5 < arrayList.size()) {
                arrayList2.add((short[]) arrayList.get(i5));
                i4++;
            }
            if (i4 == min) {
                break;
            }
            // Steps back one slot and wraps from 0 to the last slot. Example: size 5, newest at 1,
            // i = 3 collects slots 1, 0 and 4.
            i5--;
            if (i5 == -1) {
                i5 = arrayList.size() - 1;
            }
            // Stops after a full lap, even if fewer boards than min were found because of skipped
            // slots.
            if (i5 == i3) {
                break;
            }
        }
        // The collected boards become the single short[] that startGame puts into the
        // ShortArrayTriple.
        return ShortArrays.toArray(arrayList2);
    }

    /**
     * Reads the stored progress for key str. The Amount stays disabled with its default weight
     * when the game was never started, and its weight stays unset when there is nothing to find.
     */
    public static Amount readProgress(app.settings.GameSettings progressSettings, String str) {
        Amount amount = new Amount();
        if (progressSettings.isGameStartedFor(str)) {
            amount.enabled = true;
            int totalCount = progressSettings.getItemsToFind(str);
            if (totalCount > 0) {
                int flaggedCount = progressSettings.getItemsFound(str);
                // Finding every item scores 1.0 only once the game is also marked completed.
                // Otherwise it scores 0.99, so "all found but not finished" stays below complete.
                if (flaggedCount == totalCount) {
                    amount.weight = progressSettings.isGameCompletedFor(str) ? 1.0d : 0.99d;
                } else {
                    double d = (double) flaggedCount;
                    double d2 = (double) totalCount;
                    Double.isNaN(d);
                    Double.isNaN(d2);
                    // A plain ratio. Example: 3 of 12 found gives 0.25.
                    amount.weight = d / d2;
                }
            }
        }
        return amount;
    }

    /**
     * str names the catalog and str2 the progress key. Only ids of 1000000 and up are part-based
     * games.
     */
    public static void applyStoredProgress(String str, String str2, app.settings.GameSettings progressSettings) {
        int n = progressSettings.getGameId(str2);
        if (n >= 1000000) {
            Amount myProgress = readProgress(progressSettings, str2);
            // Drops the last decimal digit to get the item id. The digit itself is the part index.
            // Example: 1000023 is part 3 of item 1000020.
            int m = (n / 10) * 10;
            ((SizedGame) ItemCatalog.getCatalog(str).getItemById(m)).setPartProgress(n % 10, myProgress);
            // A part that was never started or is fully complete leaves the saved-game list. Any
            // other part is (re)inserted there.
            if (!myProgress.enabled || myProgress.weight == 1.0d) {
                removeSavedGame(n);
            } else {
                insertSavedGame(new RankedEntry(n, m, str, n % 10));
            }
        }
    }

    /**
     * Copies each trial's total weight and per-part samples onto the matching catalog game.
     */
    public static void applyBoardResults(String packId, TrialStats[] trials, ItemCatalog itemCatalog) {
        for (TrialStats trial : trials) {
            SizedGame test = (SizedGame) itemCatalog.getItemById(trial.getId());
            if (test != null) {
                test.setProgress(trial.getTotalWeight());
                test.setCellValues(trial.getSamples());
            }
            Amount[] samples = trial.getSamples();
            // Each sample index is a part. Its record id is the game id plus the index. Only parts
            // that are started and not completed are queued as saved games.
            for (int i3 = 0; i3 < samples.length; i3++) {
                RankedEntry record = new RankedEntry(test.getId() + i3, test.getId(), test.getPackCode(), i3);
                if (!test.isPartCompleted(i3)) {
                    Amount amount = samples[i3];
                    if (amount != null && amount.enabled) {
                        insertSavedGame(record);
                    }
                }
            }
        }
        // Marks the catalog active only after every trial has been applied.
        itemCatalog.setActive(true);
    }

    /**
     * Sends an event through the cache tracker. It carries the image names before and after the
     * background changed.
     */
    private void notifyBackgroundChanged(String str, String str2) {
        Object createRecord = AppHost.instance.getCache().createTracker();
        AppHost.instance.getCache().setStringProperty(createRecord, "initial_background", str);
        AppHost.instance.getCache().setStringProperty(createRecord, "new_background", str2);
        AppHost.instance.getCache().sendEvent(createRecord, "initial_background_changed");
    }

    /**
     * Decodes the stored strings into boards. Quick and deep become null when their lists are
     * null, but the main list is always rebuilt, so arrayList2 must not be null.
     */
    private void restoreHistory(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        this.quickHistory = null;
        this.mainHistory = new ArrayList();
        this.deepHistory = null;
        if (arrayList != null) {
            this.quickHistory = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                this.quickHistory.add(ShortCodec.decodeBoard((String) it.next()));
            }
        }
        if (arrayList3 != null) {
            this.deepHistory = new ArrayList();
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                this.deepHistory.add(ShortCodec.decodeBoard((String) it2.next()));
            }
        }
        Iterator it3 = arrayList2.iterator();
        while (it3.hasNext()) {
            this.mainHistory.add(ShortCodec.decodeBoard((String) it3.next()));
        }
    }

    /**
     * tag must be the GridWord the validity check was run for.
     */
    @Override
    public void setValidity(boolean valid, Object tag) {
        ((GridWord) tag).validity = valid ? WordValidity.VALID : WordValidity.INVALID;
    }

    @Override
    public void collectExtras(ArrayList arrayList) {
    }

    /**
     * Runs the chosen action with no coin or cost check, unlike handleMenuAction. Unknown ids do
     * nothing.
     */
    @Override
    protected void applyHint(int i) {
        AbstractPuzzleGame puzzleGame = (AbstractPuzzleGame) this.game;
        if (i == PuzzleStrings.HINT_ITEM) {
            puzzleGame.revealOneHint();
        } else if (i == PuzzleStrings.CHECK_ITEM) {
            puzzleGame.showWrongCells();
        } else if (i == StringIds.VALIDATE_ITEM) {
            puzzleGame.validateBoard();
        } else if (i == PuzzleStrings.REVEAL_WORD_ITEM) {
            puzzleGame.revealWord();
        }
    }

    /**
     * The three lists run in parallel (item id, icon path, listener), so each entry must go to the
     * same position in all three.
     */
    @Override
    public void addExtraItems(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        super.addExtraItems(arrayList, arrayList2, arrayList3);
        arrayList.add(Integer.valueOf(StringIds.BACKGROUND_ITEM));
        arrayList2.add("base/background.png");
        arrayList3.add(new OpenScreenListener());
    }

    /**
     * Options match only when both items are GameSettings of the same variant. Other content types
     * never match.
     */
    @Override
    protected boolean matchesOptions(ContentItem first, ContentItem second) {
        return (first instanceof GameSettings) && (second instanceof GameSettings) && ((GameSettings) first).getVariant() == ((GameSettings) second).getVariant();
    }

    /**
     * Needs the panel that onCreate made. At 100 percent or more the loading panel is dismissed.
     */
    @Override
    public void setProgressPercent(int i) {
        this.menuPanel.setProgress(i);
        if (i >= 100) {
            ScreenHolder.instance.dismissPopup(this.menuPanel);
        }
    }

    /**
     * With no game, a finished game or an unavailable one, onStart runs at once without asking, or
     * nothing happens if there is no game. Otherwise a dialog asks first.
     */
    protected void confirmExitGame() {
        if (this.game == null || this.game.isDone() || !this.game.isAvailable()) {
            ItemProgress progress = this.game;
            if (progress != null) {
                ((AbstractPuzzleGame) progress).onStart();
                return;
            }
            return;
        }
        ScreenHolder.instance.showInfoDialog(AppHost.instance.getString(PuzzleStrings.CONFIRM_EXIT_TEXT), (DialogCallback) new DialogCallback() {
            @Override
            public void onChoice(PromoChoice promoChoice) {
                // Only a YES answer goes on. Any other choice leaves the game as it is.
                if (promoChoice == PromoChoice.YES) {
                    ((AbstractPuzzleGame) BaseGameView.this.game).onStart();
                }
            }
        });
    }

    /**
     * i is the menu id given to createMenu (0 for sizes, 1 for extras), and i2 is the chosen row.
     */
    @Override
    public void onTouch(int i, int i2) {
        if (i == 0) {
            // Row 10, the default entry, switches to advanced mode 2 and opens the settings screen
            // instead of starting a game.
            if (i2 == 10) {
                this.settingsState.setAdvancedMode(2);
                this.settingsState.setSizeValue();
                GameScreen createGame = createSettingsScreen(this);
                selectSizeItem(i2);
                this.settingsState.setChanged(true);
                ScreenHolder.instance.setMainView(createGame);
                return;
            }
            this.settingsState.setAdvancedMode(1);
            this.settingsState.setSizeIndex(i2);
            this.settingsState.setSizeValue();
            selectSizeItem(i2);
        } else {
            selectExtra(i2);
        }
        // For apps without a dictionary, an interstitial is requested when the game was finished
        // within the last 60000 ms (one minute).
        if (!this.app.usesDictionary) {
            ItemProgress progress = this.game;
            if (progress != null && progress.isDone() && System.currentTimeMillis() - this.game.getLastTimeValue() < 60000) {
                AppHost.instance.getConfig().requestInterstitial(this);
            }
        }
        // Both the size and extra branches end here with a normal, non-forced start.
        startGame(false, false);
    }

    @Override
    public SettingsValue createPageTransition() {
        return this.settingsState.getBackgroundSetting();
    }

    public TextBubble createMenus(String[] strArr, boolean z, boolean z2) {
        // The arrays must exist before buildSizeLabels fills them: 10 size rows plus the default
        // row.
        this.sizeLabels = new String[11];
        this.sizeValues = new String[11];
        this.statusBar = new TextBubble(this, this);
        SettingsRowButton settingsRowButton = this.bottomBar.getBoardView();
        if (settingsRowButton != null) {
            settingsRowButton.setTarget(this.statusBar);
        }
        // Closing the bubble hands over to startBackgroundTask, which brings the help overlay up.
        this.statusBar.setDismissButton(new ClickListener() {
            @Override
            public void onClick(InteractiveWidget interactiveWidget) {
                BaseGameView.this.startBackgroundTask();
            }
        });
        // z adds "NxN" to each size label. When z2 is false, the extra labels are appended to the
        // size labels instead of getting their own menu.
        buildSizeLabels(strArr, z, z2);
        this.sizeMenu = createMenu(0, (Component) this, this.sizeLabels, (app.puzzle.ui.ClickListener) this);
        this.sizeMenu.setOwner(this.statusBar);
        if (!(strArr == null || !z2 || strArr == null)) {
            this.extraLabels = strArr;
            this.extraMenu = createMenu(1, (Component) this, this.extraLabels, (app.puzzle.ui.ClickListener) this);
            // The extra menu shows every label at once.
            this.extraMenu.setVisibleRows(this.extraLabels.length);
            this.extraMenu.setOwner(this.statusBar);
        }
        return this.statusBar;
    }

    /**
     * i is the label id of the first (hint) button. All three buttons share one listener, which
     * dispatches on the label id.
     */
    protected void initSizeButtons(int i) {
        this.currentSizeIndex = i;
        MenuClickListener menuClickListener = new MenuClickListener();
        buildLayout(new int[]{i, StringIds.NEW_GAME_ITEM, StringIds.SETTINGS_ITEM}, new ClickListener[]{menuClickListener, menuClickListener, menuClickListener});
        // Read only after buildLayout, which supplies titleMenu's items.
        this.sizeButtons = this.titleMenu.getItems();
    }

    public ItemList createMenu(final int i, Component component, String[] strArr, final app.puzzle.ui.ClickListener clickListener) {
        IndexListener indexListener = new IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // Forwards the menu's own id together with the chosen row. That pair is how
                // onTouch tells the two menus apart.
                clickListener.onTouch(i, index);
            }
        };
        ItemList optionMenu = new ItemList(component, strArr, indexListener);
        optionMenu.setAutoClose(true);
        optionMenu.setSelectedIndex(0);
        return optionMenu;
    }

    /**
     * Called when image str is missing. It reloads the image list, applies the default background
     * and returns the default image name.
     */
    @Override
    public String fallbackBackground(String str) {
        this.settingsState.refreshImages();
        String defaultImage = this.settingsState.getDefaultImage();
        System.out.println("Missing background image: " + str + " switching to default image: " + defaultImage);
        applyBackground();
        return defaultImage;
    }

    protected Object buildGameSnapshot() {
        Object createRecord = AppHost.instance.getCache().createTracker();
        AbstractPuzzleGame puzzleGame = (AbstractPuzzleGame) this.game;
        PuzzleGrid puzzleGrid = puzzleGame.getBoardData();
        // The grid size is the mean of the two sides, using integer division. Example: 15 by 13
        // gives 14.
        int height = (puzzleGrid.getHeight() + puzzleGrid.getWidth()) / 2;
        AppHost.instance.getCache().setStringProperty(createRecord, "grid_size", Integer.toString(height));
        AppHost.instance.getCache().setStringProperty(createRecord, "diff", Integer.toString(this.game.getLevel()));
        PreferenceScreen screenState = (PreferenceScreen) puzzleGame.getStore();
        String imageName = screenState.getImageName(screenState.getDefaultImage());
        AppHost.instance.getCache().setStringProperty(createRecord, "background", imageName);
        // custom is 0 for featured settings and 100 for any other.
        AppHost.instance.getCache().setIntProperty(createRecord, "custom", puzzleGame.getSettings().isFeatured() ? 0 : 100);
        return createRecord;
    }

    /**
     * i is a button label id. Each paid action first checks its price. It then runs at once when
     * confirmations are off or an active game exists; otherwise a confirmation dialog shows a
     * price that depends on fixedHintPrices.
     */
    protected void handleMenuAction(int i) {
        int hintLimit;
        AbstractPuzzleGame puzzleGame = (AbstractPuzzleGame) this.game;
        if (i == StringIds.MENU) {
            openMainMenu();
        } else if (isNextAction(i)) {
            playNext();
        } else if (i == StringIds.LOAD_GAME) {
            previousSavedGame();
        } else if (i == StringIds.NEW_GAME_ITEM) {
            newGame();
        } else if (i == StringIds.SETTINGS_ITEM) {
            ScreenHolder.instance.setMainView(createSettingsScreen(this));
        } else if (i == this.currentSizeIndex) {
            if (!puzzleGame.isDone() && checkCoins(puzzleGame.getHintLimit(), true, false)) {
                if (!this.confirmHints || getActiveGame() != null) {
                    puzzleGame.revealOneHint();
                } else if (this.app.fixedHintPrices) {
                    showHintDialog(0, 0, puzzleGame.getHintLimit(), 0, PuzzleStrings.HINT_ITEM, 0, 0, 0);
                } else {
                    showHintDialog(0, 0, puzzleGame.getMinHints(), 0, PuzzleStrings.HINT_ITEM, 0, 0, 0);
                }
            }
        } else if (i == PuzzleStrings.CHECK_ITEM) {
            // With fixed prices the check costs the maximum hints. Otherwise the price passed is 0
            // and the dialog uses the per-cell key.
            if (this.app.fixedHintPrices) {
                hintLimit = puzzleGame.getMaxHints();
            } else {
                hintLimit = 0;
            }
            if (checkCost(PuzzleStrings.CHECK_COST_KEY, hintLimit, puzzleGame.countRemaining(), puzzleGame.getPaintColor(), puzzleGame.getTextColor())) {
                if (!this.confirmHints || getActiveGame() != null) {
                    puzzleGame.showWrongCells();
                } else if (this.app.fixedHintPrices) {
                    showHintDialog(0, PuzzleStrings.CHECK_COST_KEY, puzzleGame.getMaxHints(), puzzleGame.countRemaining(), PuzzleStrings.CHECK_ITEM, puzzleGame.getPaintColor(), puzzleGame.getTextColor(), 0);
                } else {
                    showHintDialog(0, PuzzleStrings.CHECK_CELLS_COST_KEY, puzzleGame.getCellCount(), 0, PuzzleStrings.CHECK_ITEM, puzzleGame.getPaintColor(), 0, 0);
                }
            }
        } else if (i == PuzzleStrings.FINISH_ITEM) {
            puzzleGame.onFinish();
        } else if (i == StringIds.INFO_ITEM) {
            showCurrentInfo();
        } else if (i == StringIds.VALIDATE_ITEM) {
            if (!puzzleGame.isDone() && checkCost(PuzzleStrings.VALIDATE_COST_KEY, puzzleGame.getMaxHints(), puzzleGame.countRemaining(), puzzleGame.getPaintColor(), 0)) {
                if (!this.confirmHints || getActiveGame() != null) {
                    puzzleGame.validateBoard();
                } else if (this.app.fixedHintPrices) {
                    showHintDialog(0, PuzzleStrings.VALIDATE_COST_KEY, puzzleGame.getMaxHints(), puzzleGame.countRemaining(), StringIds.VALIDATE_ITEM, puzzleGame.getPaintColor(), 0, 0);
                } else {
                    showHintDialog(0, PuzzleStrings.VALIDATE_CELLS_COST_KEY, puzzleGame.getCellCount(), 0, StringIds.VALIDATE_ITEM, puzzleGame.getPaintColor(), 0, 0);
                }
            }
        } else if (i == StringIds.RESET_ITEM) {
            puzzleGame.onReset();
        } else if (i == PuzzleStrings.EXIT_ITEM) {
            confirmExitGame();
        } else if (i == PuzzleStrings.NO_ACTION_ITEM) {
            onNoAction();
        } else if (i != PuzzleStrings.REVEAL_WORD_ITEM) {
        } else {
            if (!puzzleGame.isDone() && checkCoins(puzzleGame.getMinHints(), true, false)) {
                if (!this.confirmHints || getActiveGame() != null) {
                    puzzleGame.revealWord();
                } else if (this.app.fixedHintPrices) {
                    showHintDialog(0, 0, puzzleGame.getMinHints(), 0, PuzzleStrings.REVEAL_WORD_ITEM, 0, 0, 0);
                } else {
                    showHintDialog(0, 0, puzzleGame.getExtraCount(), 0, PuzzleStrings.REVEAL_WORD_ITEM, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Shows the loading panel at 0 percent. setProgressPercent and recordGameState dismiss it.
     */
    @Override
    public void onCreate() {
        this.menuPanel = new PackProgressMenu(this);
        this.menuPanel.setProgress(0);
        this.menuPanel.setTextResId(PuzzleStrings.LOADING_TITLE);
        ScreenHolder.instance.showCenteredPopup(this.menuPanel);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading panel is this view's: it gives way to the view that takes the screen (the
        // dictionary page) and does not come back over that view's dialogs.
        if (ScreenHolder.instance.getPopup() == this.menuPanel) {
            ScreenHolder.instance.dismissPopup(this.menuPanel);
        }
    }

    @Override
    protected void startNewGame(boolean z) {
        PuzzleListener2 dictionaryStore = (PuzzleListener2) getStore();
        // Every engine makes its boards from a dictionary, number puzzles too. pendingAction 1 is
        // set only when no game exists, so onVisibilityChanged later forces a start.
        if (dictionaryStore.getDictionary() == null) {
            this.consentController.init(this, dictionaryStore);
            if (this.game == null) {
                this.pendingAction = 1;
                return;
            }
            return;
        }
        super.startNewGame(z);
    }

    public String getSizeLabel(int i) {
        return this.sizeLabels[i];
    }

    /**
     * Settings are saved only for games that do not come from a card.
     */
    @Override
    public void syncGameSettings() {
        if (this.game != null && this.game.getCard() == null) {
            this.settingsState.saveGame((GameSettings) this.game.getSettings());
        }
    }

    @Override
    public void refreshAfterLoad() {
        super.refreshAfterLoad();
        // A loaded game is first shown without transparency, then the layout is refreshed as a
        // full update.
        setTransparentMode(false);
        onGameUpdated(false);
    }

    // Stores the new board's patterns in the recent-board ring buffers (sizes 20, 5 and 50).
    @Override
    public void recordGameState(PuzzleGrid puzzleGrid) {
        PackProgressMenu menuPanel2 = this.menuPanel;
        if (menuPanel2 != null) {
            // The first board ends the loading state, whoever requested it.
            ScreenHolder.instance.dismissPopup(menuPanel2);
        }
        if (puzzleGrid != null) {
            // The grid gets its prefix source from the settings before the game takes it as its
            // board state.
            puzzleGrid.setPrefixSource(this.settingsState);
            ((AbstractPuzzleGame) this.game).setBoardState(puzzleGrid);
            onGameUpdated(false);
            short[] jigsawPositions = puzzleGrid.getJigsawPositions();
            if (jigsawPositions != null) {
                // Advances the newest position modulo 20. Once the list is full it overwrites the
                // oldest slot instead of growing. Example: index 19 wraps to 0.
                this.mainHistoryIndex = (this.mainHistoryIndex + 1) % 20;
                if (this.mainHistoryIndex < this.mainHistory.size()) {
                    this.mainHistory.set(this.mainHistoryIndex, jigsawPositions);
                } else {
                    this.mainHistory.add(jigsawPositions);
                }
            }
            short[] jigsawPieceSet = puzzleGrid.getJigsawPieceSet();
            if (jigsawPieceSet != null) {
                // The same ring step for the quick buffer, with a capacity of 5.
                this.quickHistoryIndex = (this.quickHistoryIndex + 1) % 5;
                if (this.quickHistoryIndex < this.quickHistory.size()) {
                    this.quickHistory.set(this.quickHistoryIndex, jigsawPieceSet);
                } else {
                    this.quickHistory.add(jigsawPieceSet);
                }
            }
            short[] jigsawBorders = puzzleGrid.getJigsawBorders();
            if (jigsawBorders != null) {
                int i = this.deepHistoryIndex;
                if (i == -1) {
                    this.deepHistory.add(jigsawBorders);
                    this.mainHistoryIndex = 0;
                } else {
                    this.deepHistoryIndex = (i + 1) % 50;
                    if (this.deepHistoryIndex < this.deepHistory.size()) {
                        this.deepHistory.set(this.deepHistoryIndex, jigsawBorders);
                    } else {
                        this.deepHistory.add(jigsawBorders);
                    }
                }
            }
            // The three capacities are saved only when at least one pattern was recorded.
            if (!(jigsawPositions == null && jigsawPieceSet == null && jigsawBorders == null)) {
                ((AbstractPuzzleGame) this.game).saveState(20, 5, 50);
            }
            // Saves at once and restarts autosave for the new board.
            saveGame(true);
            startAutosave();
            if (puzzleGrid.isAllowReverse()) {
                this.game.setReps(0);
            }
            // While an active game runs it only refreshes, and no new-game event is sent.
            if (getActiveGame() != null) {
                getActiveGame().onRefresh();
                return;
            }
            Object buildGameSnapshot = buildGameSnapshot();
            if (buildGameSnapshot != null) {
                // The event name ends with the app's lowercased name.
                AppHost.instance.getCache().sendEvent(buildGameSnapshot, "game_new_" + Settings.getAppSettings().name.toLowerCase());
            }
        }
    }

    /**
     * Default of 0, so recentBoards takes nothing from the deep buffer unless a subclass overrides
     * this.
     */
    protected int getDeepHintCount(GameSettings gameSettings) {
        return 0;
    }

    @Override
    public void refreshState() {
        boolean z;
        PuzzleListener2 dictionaryStore = (PuzzleListener2) getStore();
        Dictionary dictionary = dictionaryStore.getDictionary();
        int gameCode = Settings.getAppSettings().id;
        // The dictionary picker opens only when the dictionary is missing, the app uses one, and
        // either there is no game or the app id is 3 or 21. Otherwise a missing game starts once
        // the view has been resumed and no active game runs.
        if (dictionary != null || !this.app.usesDictionary || (this.game != null && gameCode != 3 && gameCode != 21)) {
            if (this.game == null && this.resumed && getActiveGame() == null) {
                startGame(false, false);
            }
        } else {
            this.consentController.init(this, dictionaryStore);
            if (this.game == null) {
                this.pendingAction = 1;
            }
        }
        super.refreshState();
        // Changed settings rebuild the game options. The game restarts only when optionsChanged
        // says so. Size labels show "NxN" except for app id 3.
        if (this.game != null && getActiveGame() == null && this.settings.isChanged()) {
            System.out.println("BaseGameView: Settings Changed");
            this.gameOptions = this.settings.createGame(false);
            GameSettings gameSettings = ((AbstractPuzzleGame) this.game).getSettings();
            System.out.println("BaseGameView: isInPack: " + this.game.hasCard() + "; gameParamsEqual: " + this.game.getSettings().equals(this.gameOptions) + "; isLoaded: " + this.game.getSettings().isStarted() + "; wantGameFromPack: " + this.settings.isUsingAlternateSource());
            if (optionsChanged(gameSettings)) {
                startGame(true, false);
            }
            buildSizeLabels(this.settingsState.getDifficultyLabels(), Settings.getAppSettings().id != 3, false);
            applyMenuNames();
        }
        // The view is transparent unless the solid-background colour scheme is active.
        if (Settings.colorScheme == AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND) {
            z = false;
        } else {
            z = true;
        }
        setTransparentMode(z);
        if (Settings.backgroundState().isSolid()) {
            applyBackground();
        }
        // The first pass only applies font and border colour and records the font. Later passes
        // react only to changed settings.
        if (this.initPending) {
            if (this.titleMenu != null) {
                this.lastBackground = this.settingsState.getSelectedFont();
                this.titleMenu.setFontName(this.settingsState.getSelectedFont());
                this.titleMenu.setItemBorderColor(this.settingsState.getButtonColor());
            }
            this.initPending = false;
        } else if (this.settingsState.isChanged()) {
            // Marks a font change counting null as a value. It is true for null to name, name to
            // null, or two different names, and false when both are null or equal.
            boolean z2 = true;
            if (this.settingsState.getSelectedFont() != null || this.lastBackground == null) {
                if (this.settingsState.getSelectedFont() != null && this.lastBackground == null) {
                    z2 = true;
                } else if (this.settingsState.getSelectedFont() == null || this.lastBackground == null || this.settingsState.getSelectedFont().equals(this.lastBackground)) {
                    z2 = false;
                }
            }
            if (z2) {
                this.lastBackground = this.settingsState.getSelectedFont();
                // A new font clears the canvas cache before the layout is rebuilt.
                AbstractCanvas.clearCache();
                ScreenHolder.instance.refreshLayout();
            }
            String primaryImage = this.settingsState.getPrimaryImage();
            if (primaryImage != null) {
                String defaultImage = this.settingsState.getDefaultImage();
                // The event fires only when the primary image differs from the default.
                if (!primaryImage.equals(defaultImage)) {
                    notifyBackgroundChanged(this.settingsState.getImageName(primaryImage), this.settingsState.getImageName(defaultImage));
                }
            }
            if (this.titleMenu != null) {
                this.titleMenu.setFontName(this.settingsState.getSelectedFont());
                this.titleMenu.setItemBorderColor(this.settingsState.getButtonColor());
            }
            // Image backgrounds are reapplied here. Solid ones were already applied above.
            if (!Settings.backgroundState().isSolid()) {
                applyBackground();
            }
            this.active = this.settingsState.isHovered();
            HelpOverlay helpOverlay2 = this.helpOverlay;
            if (helpOverlay2 != null) {
                helpOverlay2.setActive(this.active);
            }
        }
    }

    /**
     * Number of recent main boards that startGame hands to the engine. Labelled settings give 3,
     * one row 8, two rows 15. A word puzzle at its widest gives 1 for 3 columns, 2 for 4, else 3;
     * a narrower one with a single region gives 3. Everything else gets the full 20. Example: 5
     * rows of a word puzzle with 4 of 4 columns gives 2.
     */
    protected int getMainHintCount(GameSettings gameSettings) {
        if (gameSettings.getLabel2() != null) {
            return 3;
        }
        int rows = gameSettings.getRows();
        if (rows == 1) {
            return 8;
        }
        if (rows == 2) {
            return 15;
        }
        if (gameSettings.getVariant() == PuzzleType.WORD_PUZZLE) {
            if (gameSettings.getCols() == gameSettings.getMaxCols()) {
                if (gameSettings.getCols() == 3) {
                    return 1;
                }
                if (gameSettings.getCols() == 4) {
                    return 2;
                }
                return 3;
            } else if (gameSettings.getRegions() == 1) {
                return 3;
            }
        }
        return 20;
    }

    /**
     * Default of 0, so no quick boards are passed unless a subclass overrides this.
     */
    protected int getQuickHintCount(GameSettings gameSettings) {
        return 0;
    }

    /**
     * Needs statusBar and helpOverlay to be set. It hides the bubble, animates it together with
     * the bottom bar's board view, and stores the hovered flag so it survives a restart.
     */
    public void startBackgroundTask() {
        this.statusBar.hide(100);
        new SlideAnimation(this.statusBar, this.bottomBar.getBoardView(), 50, 10).start();
        this.active = true;
        this.helpOverlay.setActive(true);
        this.settingsState.setHovered(true);
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    protected boolean prepareGame(ItemProgress itemProgress, int i, ByteStream byteStream, ByteStream byteStream2, ContentItem contentItem, Alphabet alphabet, boolean z) {
        GameSettings gameSettings = (GameSettings) contentItem;
        PuzzleGrid puzzleGrid = new PuzzleGrid(this.settingsState, alphabet, gameSettings.getRows(), gameSettings.getCols(), gameSettings.getVariant(), true, true);
        puzzleGrid.setRankValue(i);
        puzzleGrid.readRecord(byteStream);
        AbstractPuzzleGame puzzleGame2 = (AbstractPuzzleGame) itemProgress;
        puzzleGame2.setBoard(puzzleGrid);
        if (byteStream2 != null) {
            // A failed body read aborts the load only when z is set. Otherwise the game goes on
            // with what was read.
            if (!itemProgress.readBody(byteStream2) && z) {
                return false;
            }
        } else if (itemProgress.getTotalCount() - itemProgress.getCorrectCount() > 0) {
            itemProgress.setLastSeen(System.currentTimeMillis());
        }
        puzzleGame2.setBoardState(puzzleGrid);
        puzzleGame2.setFinished(false);
        // Settings are kept as the current game only when saved games are resumed and the game
        // does not come from a card.
        if (!skipSavedGameResume && itemProgress.getCard() == null) {
            this.settingsState.saveGame(gameSettings);
        }
        return true;
    }

    /**
     * Must run before any board arrives, since it restores the ring buffers and their indices that
     * recordGameState and recentBoards depend on.
     */
    public void restoreSavedView(PuzzleListener2 puzzleListener2, ViewState viewState, int i) {
        ArrayList arrayList;
        ArrayList arrayList2;
        super.initialize(puzzleListener2, i);
        int i2 = 0;
        // On promo builds other than platform 11, every bottom-bar touch stamps the game's
        // last-touch time through GameStateListener.
        if (Settings.promoEnabled && Settings.platformCode != 11) {
            this.bottomBar.setFilter(new GameStateListener());
        }
        puzzleListener2.attach(this);
        // Only crosswords load the quick (at most 5) and deep (at most 50) lists. Every game loads
        // up to 20 main entries. Each read stops at the first missing slot.
        if (getGameType() == PuzzleType.CROSSWORD) {
            ArrayList arrayList3 = new ArrayList();
            int i3 = 0;
            while (true) {
                if (i3 < 5) {
                    String quickEntry = this.settingsState.getQuickEntry(i3);
                    if (quickEntry == null) {
                        break;
                    }
                    arrayList3.add(quickEntry);
                    i3++;
                } else {
                    break;
                }
            }
            arrayList2 = new ArrayList();
            for (int i4 = 0; i4 < 50; i4++) {
                String deepEntry = this.settingsState.getDeepEntry(i4);
                if (deepEntry == null) {
                    break;
                }
                arrayList2.add(deepEntry);
            }
            arrayList = arrayList3;
        } else {
            arrayList2 = null;
            arrayList = null;
        }
        ArrayList arrayList4 = new ArrayList();
        while (i2 < 20) {
            String mainEntry = this.settingsState.getMainEntry(i2);
            if (mainEntry == null) {
                break;
            }
            arrayList4.add(mainEntry);
            i2++;
        }
        // The indices are stored apart from the lists, so an index may point past a shortened
        // list. recentBoards skips such slots.
        this.mainHistoryIndex = this.settingsState.getMainIndex();
        this.quickHistoryIndex = this.settingsState.getQuickIndex();
        this.deepHistoryIndex = this.settingsState.getDeepIndex();
        this.active = this.settingsState.isHovered();
        restoreHistory(arrayList, arrayList4, arrayList2);
        // App id 29 also loads its stored progress into the "UC" catalog, using the empty key.
        if (this.app.id == 29) {
            applyStoredProgress("UC", "", this.settingsState);
        }
    }

    /**
     * Compares the buttons with the saveSizeState snapshot. At the first changed label, a visible
     * titleMenu is given its own size again to force a relayout, and then the method returns.
     */
    public void updateSizeButtons() {
        for (int i = 0; i < 3; i++) {
            if (this.savedSizes[i] != this.sizeButtons[i].getTextResId()) {
                if (this.titleMenu.countVisibleItems() > 0) {
                    ButtonRow buttonRow = this.titleMenu;
                    buttonRow.setSize(buttonRow.getWidth(), buttonRow.getHeight());
                    ScreenHolder.instance.refreshLayout();
                    return;
                }
                ScreenHolder.instance.refreshLayout();
                return;
            }
        }
    }

    /**
     * Moves an old persisted game into the current store. Any exception is only logged, and the
     * pending flag is cleared either way, so the migration is not retried.
     */
    protected void migrateOldGame(AbstractPuzzleGame puzzleGame, PuzzleListener2 puzzleListener2, GameSettings gameSettings) {
        try {
            PuzzleGrid puzzleGrid = puzzleGame.getBoardData();
            puzzleGrid.setCount(1);
            this.settingsState.setAidsUsed(1);
            puzzleListener2.apply(gameSettings, puzzleGrid);
            this.settingsState.setCoinsEarned(puzzleGrid.getCountValue());
            // The grid's factor is rounded to the nearest int to become the stored rating.
            this.settingsState.setPlayerRating((int) Math.round(puzzleGrid.getFactor()));
            puzzleGame.setIndexValue(puzzleGrid.getCountValue());
            puzzleGame.setEase(puzzleGrid.getFactor());
            this.store.saveItem(this.app.name, null, gameSettings, puzzleGrid, false, 1);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Migration of persisted game failed");
        }
        Settings.migrationPending = false;
    }

    /**
     * The background value is either a Color (solid) or an image path string. Needs helpOverlay
     * and titleMenu to be set.
     */
    public void applyBackground() {
        Component component = this.helpOverlay.getComponent();
        Object backgroundValue = this.settingsState.getBackgroundValue();
        if (backgroundValue instanceof Color) {
            Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
            Color defaultColor = MainMenuScreen.defaultTransition;
            setBackgroundColor(defaultColor);
            this.bottomBar.setHighlighted(false);
            setTransparentMode(false);
            setBackgroundImage(null);
            component.setBackgroundImage((String) null);
            component.setBackground((Color) backgroundValue);
            setTransitionOverride(defaultColor);
            this.titleMenu.setBackgroundColor(defaultColor);
        } else {
            String str = (String) backgroundValue;
            Settings.colorScheme = this.settingsState.getSchemeFor(str);
            setBackgroundColor(null);
            this.bottomBar.setHighlighted(true);
            setTransparentMode(true);
            component.setBackground((Color) null);
            setTransitionOverride((Color) null);
            // Image names containing "full" use background mode 5. All others use mode 4.
            if (str.contains("full")) {
                setBackgroundMode(5);
                setBackgroundImage(str);
            } else {
                setBackgroundMode(4);
                setBackgroundImage(str);
            }
            this.titleMenu.setBackgroundColor((Color) null);
        }
        Settings.saveColors();
        ColorValues colorValues = Settings.getColorValues();
        // Custom colours give the menu items the scheme's red value. Otherwise they use the
        // default colour name.
        if (Settings.useCustomColors) {
            this.titleMenu.setItemColor(colorValues.red);
            return;
        }
        this.titleMenu.setItemColor(ColorName.DEFAULT);
    }

    @Override
    public void onSizeChanged(int i, int i2) {
        if (Debug.enabled) {
            System.out.println("BaseGameView: " + getName() + " resized to " + i + "x" + i2);
        }
        super.onSizeChanged(i, i2);
        Object backgroundValue = this.settingsState.getBackgroundValue();
        if (!(backgroundValue instanceof Color)) {
            String str = (String) backgroundValue;
            // Only "landscape" images adapt: small screens get the "portrait" name, larger ones
            // the original. The current image is checked first, so an image already in place is
            // not set again.
            if (str.contains("landscape")) {
                if (isSmallScreen() && !getBackgroundImage().contains("portrait")) {
                    setBackgroundImage(str.replace("landscape", "portrait"));
                } else if (!isSmallScreen() && !getBackgroundImage().contains("landscape")) {
                    setBackgroundImage(str);
                }
            }
        }
        if (this.game != null && this.statusBar != null) {
            GameSettings gameSettings = (GameSettings) this.game.getSettings();
            if (gameSettings.isFeatured()) {
                // For featured settings the getMistakes value is used as the row index into
                // sizeLabels, so it must lie between 0 and 10.
                int displayIndex = gameSettings.getMistakes();
                this.statusBar.setTexts(this.sizeLabels[displayIndex], this.sizeValues[displayIndex]);
                this.sizeMenu.setSelectedIndex(displayIndex);
                int extraIndex = gameSettings.getExtraIndex();
                // An extra index of -1 means no extra row, so the hint and extra menu are left
                // alone.
                if (extraIndex != -1) {
                    this.statusBar.setHint(this.extraLabels[extraIndex]);
                    this.extraMenu.setSelectedIndex(extraIndex);
                    return;
                }
                return;
            }
            String gameTitle = getGameTitle((AbstractPuzzleGame) this.game);
            this.statusBar.setTexts(gameTitle, AppHost.instance.getString(StringIds.DEFAULT_LABEL));
            // Non-featured games show their title and select the default row 10.
            this.sizeMenu.setSelectedIndex(10);
        }
    }

    /**
     * Pushes all 11 labels into the size menu, for example after buildSizeLabels rebuilt them for
     * new settings.
     */
    protected void applyMenuNames() {
        int i = 0;
        while (true) {
            String[] strArr = this.sizeLabels;
            if (i < strArr.length) {
                this.sizeMenu.setItem(i, strArr[i]);
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Needs the extra menu. The chosen label becomes the status bar hint and the popup closes.
     */
    public void selectExtra(int i) {
        this.extraMenu.setSelectedIndex(i);
        this.statusBar.setHint(this.extraLabels[i]);
        ScreenHolder.instance.dismissPopup(this.extraMenu);
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void onVisibilityChanged(boolean z, boolean z2) {
        super.onVisibilityChanged(z, z2);
        this.resumed = true;
        // Debug builds never start or show anything here, and pendingAction keeps its value.
        if (!Debug.enabled) {
            if (this.pendingAction == 2) {
                showCurrentInfo();
            }
            // When this view is not the main view, a start happens only if z is set and there is
            // no game or its language differs from the current one. As the main view it always
            // starts. The start is forced when pendingAction is 1, z is set, or an active game
            // exists.
            if (z2) {
                if (ScreenHolder.instance.getMainView() != this) {
                    if (z) {
                        ItemProgress progress = this.game;
                        if (progress == null || !progress.getSettings().getLabel().equals(LanguageManager.currentLangCode())) {
                            startGame(this.pendingAction == 1 || z || getActiveGame() != null, false);
                        }
                    }
                } else {
                    startGame(this.pendingAction == 1 || z || getActiveGame() != null, false);
                }
            }
            // The pending request is consumed whether or not a start happened.
            this.pendingAction = 0;
        }
    }

    @Override
    public void onSelect(int i) {
        if (i == 0) {
            ScreenHolder.instance.showTransientPopup(this.sizeMenu);
        } else {
            ScreenHolder.instance.showTransientPopup(this.extraMenu);
        }
    }

    /**
     * Row 10 shows the default label twice, since buildSizeLabels gives it the same label and
     * value.
     */
    public void selectSizeItem(int i) {
        this.sizeMenu.setSelectedIndex(i);
        this.statusBar.setTexts(getSizeLabel(i), this.sizeValues[i]);
        ScreenHolder.instance.dismissPopup(this.sizeMenu);
        ScreenHolder.instance.refreshLayout();
    }

    /**
     * i is the new hint label id and i2 the button position. The button is relabelled only if it
     * still shows the old id, but the stored id always moves, so handleMenuAction matches the new
     * one.
     */
    protected void updateSizeButton(int i, int i2) {
        if (this.currentSizeIndex != i) {
            if (this.sizeButtons[i2].getTextResId() == this.currentSizeIndex) {
                this.sizeButtons[i2].setStringId(i);
            }
            this.currentSizeIndex = i;
        }
    }

    @Override
    public void hideOverlay() {
        this.active = false;
        this.helpOverlay.setActive(false);
        this.settingsState.setHovered(false);
        if (this.helpOverlay.isShowing()) {
            this.helpOverlay.hide();
        }
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void onStatsLoaded(String str, TrialStats[] trialStatsArr) {
        applyBoardResults(str, trialStatsArr, this.catalog);
        // If the puzzle selection screen is on top, it is passed to dispatchTouchTarget after the
        // results are applied.
        if (getPuzzleSelectScreen() != null && ScreenHolder.instance.getMainView() == getPuzzleSelectScreen()) {
            ScreenHolder.instance.dispatchTouchTarget(getPuzzleSelectScreen());
        }
    }

    /**
     * getSizes must give at least 10 entries, and strArr at least 10 when its labels are inlined.
     * Example: row 3, size 9 with z set gives "<size label>:3  9x9", while its value stays "<size
     * label>:3".
     */
    protected void buildSizeLabels(String[] strArr, boolean z, boolean z2) {
        int[] sizes = this.settingsState.getSizes();
        String string = AppHost.instance.getString(StringIds.SIZE_LABEL);
        for (int i = 0; i < 10; i++) {
            String str = string + ":" + i;
            String label = str;
            if (z) {
                label = label + "  " + sizes[i] + "x" + sizes[i];
            }
            if (!(strArr == null || z2)) {
                label = label + "  " + strArr[i];
            }
            this.sizeLabels[i] = label;
            this.sizeValues[i] = str;
        }
        this.sizeLabels[10] = AppHost.instance.getString(StringIds.DEFAULT_LABEL);
        this.sizeValues[10] = AppHost.instance.getString(StringIds.DEFAULT_LABEL);
    }

    /**
     * Records the three current button label ids for updateSizeButtons to compare later.
     */
    public void saveSizeState() {
        for (int i = 0; i < 3; i++) {
            this.savedSizes[i] = this.sizeButtons[i].getTextResId();
        }
    }

    protected void showCurrentInfo() {
        if (this.game != null) {
            AbstractPuzzleGame puzzleGame = (AbstractPuzzleGame) this.game;
            GridWord activeCell = puzzleGame.getActiveCell();
            if (activeCell != null) {
                String str = activeCell.getWord(false);
                // The title is opened when the active word is empty or its cell value is non-zero.
                // Otherwise the word itself is opened. Both pass the settings' language label.
                if (str == null || str.length() <= 0 || puzzleGame.getCellValue(activeCell) != 0) {
                    openWord(puzzleGame.getTitle(), null, puzzleGame.getSettings().getLabel(), null);
                } else {
                    openWord(null, activeCell.getWord(false), puzzleGame.getSettings().getLabel(), null);
                }
            }
        }
    }

    /**
     * Empty hook for the no-action menu id.
     */
    protected void onNoAction() {
    }

    @Override
    public void startGame(boolean z, boolean z2) {
        ShortArrayTriple shortArrayTriple;
        // Nothing happens while the store is idle, or while a game exists and the current language
        // spec does not flag extra characters for this app id.
        if (!((PuzzleListener2) this.store).isIdle()) {
            if (this.game == null || LanguageManager.getInstance().getCurrentSpec().isExtraChar(Settings.getAppSettings().id)) {
                ItemProgress progress = this.game;
                int levelValue;
                if (progress != null) {
                    // A completed game is saved and its learned flag cleared before it is
                    // replaced.
                    if (progress.isComplete()) {
                        saveGame(true);
                        this.game.setLearned(false);
                    }
                    levelValue = this.game.getLevelValue();
                } else {
                    levelValue = 0;
                }
                ItemProgress progress2 = this.game;
                boolean z3 = false;
                // The level is reset to 0 (with the reset flag set) when there was no game, it was
                // complete, its level was 0, or it came from a card. Otherwise the previous level
                // carries over.
                if (progress2 == null || progress2.isComplete() || levelValue == 0 || this.game.getCard() != null) {
                    z3 = true;
                }
                if (z3) {
                    levelValue = 0;
                }
                if (LanguageManager.getInstance().getCurrentSpec() != null) {
                    super.startGame(z, z2);
                }
                if (progress != null && !progress.hasCard()) {
                    ItemProgress current = this.game;
                    // A finished non-card game replaced by one with another level has its level
                    // stored as the count, and its saved game is removed.
                    if (current != progress && current.getLevelValue() != progress.getLevelValue() && progress.isDone()) {
                        getStore().setCount(this.app.name, Settings.getAppSettings().name, progress.getLevelValue());
                        removeSavedGame(progress.getLevelValue());
                    }
                }
                if (this.game != null) {
                    PuzzleGrid puzzleGrid = ((AbstractPuzzleGame) this.game).getBoardData();
                    if (puzzleGrid == null) {
                        // Options already started, and debug builds, ask for a board with empty
                        // pattern sets. Otherwise each set is the recent history, sized by the
                        // get*HintCount hooks.
                        if (((GameSettings) this.gameOptions).isStarted()) {
                            shortArrayTriple = new ShortArrayTriple(new short[0], new short[0], new short[0]);
                            ((GameSettings) this.gameOptions).setSource(shortArrayTriple);
                        } else if (Debug.enabled) {
                            shortArrayTriple = new ShortArrayTriple(new short[0], new short[0], new short[0]);
                            ((GameSettings) this.gameOptions).setSource(shortArrayTriple);
                        } else {
                            int mainHintCount = getMainHintCount((GameSettings) this.gameOptions);
                            int quickHintCount = getQuickHintCount((GameSettings) this.gameOptions);
                            int deepHintCount = getDeepHintCount((GameSettings) this.gameOptions);
                            short[] recentBoards = recentBoards(quickHintCount, 1);
                            short[] recentBoards2 = recentBoards(mainHintCount, 2);
                            short[] recentBoards3 = recentBoards(deepHintCount, 3);
                            shortArrayTriple = new ShortArrayTriple(recentBoards, recentBoards2, recentBoards3);
                            ((GameSettings) this.gameOptions).setSource(shortArrayTriple);
                        }
                        PuzzleListener2 gameEngine = (PuzzleListener2) this.store;
                        // A missing dictionary stops the request and opens the picker.
                        // pendingAction 1 makes onVisibilityChanged start again later.
                        if (gameEngine.getDictionary() == null && this.app.usesDictionary) {
                            this.consentController.init(this, gameEngine);
                            this.pendingAction = 1;
                            return;
                        }
                        // The board arrives later through recordGameState.
                        gameEngine.startGame(this.app.name, ((AbstractPuzzleGame) this.game).getSettingsKey(), z3, levelValue);
                        return;
                    }
                    // An existing board is only refreshed, saved and reported as a fast update.
                    GridUtils.refresh(puzzleGrid);
                    saveGame(true);
                    onGameUpdated(true);
                }
            }
        }
    }

    /**
     * The dictionary page opened by consentController.init is done: back to the game, which
     * starts over when the dictionary changed.
     */
    @Override
    public void close(boolean reset, boolean chosen) {
        ScreenHolder.instance.setMainView(this);
        if (chosen) {
            startGame(reset, false);
        }
    }

    /**
     * Sets the view up on the engine its boards come from (the store) and lays it out; the hub
     * calls it once, after making the view. The loading panel then shows until the first board.
     * The switcher changes the dictionary language for the whole app; the view itself needs none.
     */
    public void setup(PuzzleListener2 factory, LanguageSwitcher switcher) {
        initLayout(factory, null);
        onCreate();
    }

    /**
     * Each game screen lays itself out here, starting with restoreSavedView(factory, mode, its
     * layout id).
     */
    protected void initLayout(PuzzleListener2 factory, ViewState mode) {
    }

    /*
     * Layout layer of the grid games' screens. A screen builds its views in initLayout:
     * primaryPane is the portrait pane (vertical: the toolbar bottomBar at getLayoutHeight(), the
     * HelpOverlay with board, list and status bar at weight 100, the button row added by
     * layoutContent()), secondaryPane the landscape one (the overlay's row beside the toolbar and
     * buttons strip that buildLayout/initSizeButtons adds); attachPanes() puts both panes on the
     * screen. The resize hook is onSizeChanged (screens call updateLayout() first, then super);
     * checkActiveApp(id) makes the screen's game the current app before refreshState; the
     * button labels are TextLabel.setStringId; the tutorial is createGameScreen().
     */

    /**
     * The game, or its board, changed (a new board arrived, a saved game was loaded or the
     * current one restored); fastUpdate when only the existing board was refreshed. Screens hand
     * the game to their views after calling this; the status bar and layout follow the game.
     */
    public void onGameUpdated(boolean fastUpdate) {
        ScreenHolder.instance.refreshLayout();
    }

    /**
     * Before a resize: the portrait header (toolbar) and footer (button row) get the device's
     * bar size again; a screen can override it to hand them another height (the setters decide
     * where it goes).
     */
    public void updateLayout() {
        DeviceInfo info = AppHost.instance.getDisplay();
        setHeaderHeight(info.scale(info.getPortraitBarSize()));
        setFooterHeight(info.scale(info.getPortraitBarSize()));
    }

    /**
     * Height of the toolbar on top of the portrait pane, in pixels: at most the bar's usual size,
     * any more goes to the board and list below it.
     */
    protected void setHeaderHeight(int height) {
        if (this.primaryPane != null && this.bottomBar != null) {
            // The height is converted to dp and capped at the bar size, so asking for twice the
            // bar size still gives the bar size.
            this.primaryPane.setChildValueTypeFor(this.bottomBar, Math.min(AppHost.instance.getDisplay().toDp(height), AppHost.instance.getDisplay().getPortraitBarSize()), 2);
        }
    }

    /** Height of the button row at the bottom of the portrait pane, in pixels: as the toolbar's. */
    protected void setFooterHeight(int height) {
        if (this.primaryPane != null && this.rightPane != null) {
            this.primaryPane.setChildValueTypeFor(this.rightPane, Math.min(AppHost.instance.getDisplay().toDp(height), AppHost.instance.getDisplay().getPortraitBarSize()), 2);
        }
    }

    /**
     * Used by onSizeChanged as the status bar text for non-featured games.
     */
    public abstract String getGameTitle(AbstractPuzzleGame abstractPuzzleGame);

    /**
     * CROSSWORD makes restoreSavedView load the quick and deep histories.
     */
    public abstract PuzzleType getGameType();

    /**
     * Opens the settings list for the current main view's page-transition setting. It falls back
     * to the game view when the main view is not a MainMenuScreen, and does nothing when the
     * setting is null.
     */
    public class OpenScreenListener implements ClickListener {
        public OpenScreenListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            ScreenHolder.instance.dismissCurrentPopup();
            MainMenuScreen mainMenuScreen = ScreenHolder.instance.getMainView() instanceof MainMenuScreen ? (MainMenuScreen) ScreenHolder.instance.getMainView() : ScreenHolder.instance.getGameView();
            SettingsValue screenState = mainMenuScreen.createPageTransition();
            if (screenState != null) {
                SettingsListView2.open(screenState, mainMenuScreen);
            }
        }
    }

    /**
     * Clicks are ignored until the game has a board. A button's label id is its action id.
     */
    public class MenuClickListener implements ClickListener {
        public MenuClickListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            if (BaseGameView.this.game != null && ((AbstractPuzzleGame) BaseGameView.this.game).getBoardData() != null) {
                BaseGameView.this.handleMenuAction(((TextLabel) interactiveWidget).getTextResId());
            }
        }
    }

    /**
     * Closes the current popup, then shows information on the active word or the puzzle.
     */
    public class ShowInfoListener implements ClickListener {
        public ShowInfoListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            ScreenHolder.instance.dismissCurrentPopup();
            BaseGameView.this.showCurrentInfo();
        }
    }

    /**
     * Closes the current popup before confirmExitGame, so the confirmation dialog does not stack
     * on it.
     */
    public class QuitListener implements ClickListener {
        public QuitListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            ScreenHolder.instance.dismissCurrentPopup();
            BaseGameView.this.confirmExitGame();
        }
    }

    /**
     * The popup stays open when there is no game.
     */
    public class ResetListener implements ClickListener {
        public ResetListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            if (BaseGameView.this.game != null) {
                ((AbstractPuzzleGame) BaseGameView.this.game).onReset();
                ScreenHolder.instance.dismissCurrentPopup();
            }
        }
    }

    /**
     * Runs onFinish on the game and closes the popup. Both are skipped when there is no game.
     */
    public class ClearListener implements ClickListener {
        public ClearListener() {
        }

        @Override
        public void onClick(InteractiveWidget interactiveWidget) {
            if (BaseGameView.this.game != null) {
                ((AbstractPuzzleGame) BaseGameView.this.game).onFinish();
                ScreenHolder.instance.dismissCurrentPopup();
            }
        }
    }

    /**
     * Stamps the game's last-touch time on every visited touch event. It is installed on the
     * bottom bar only in promo builds.
     */
    private class GameStateListener implements ElementVisitor {
        private GameStateListener() {
        }

        @Override
        public void visit(TouchEvent touchEvent) {
            if (BaseGameView.this.game != null) {
                BaseGameView.this.game.setLastTime(System.currentTimeMillis());
            }
        }
    }
}
