package app.screen;

import app.config.AppInfo;
import app.config.AppTypes;
import app.config.Apps;
import app.config.Locales;
import app.config.Overlay;
import app.config.TestMode;
import app.content.Pack;
import app.content.PackInfo;
import app.dialog.Answer;
import app.dialog.ChoiceDialog;
import app.screen.ConfirmListener;
import app.dialog.OfferDialog;
import app.dialog.OfferDialogListener;
import app.dialog.TipDialog;
import app.event.AppEvent;
import app.event.AppEventListener;
import app.game.Award;
import app.game.CoinRules;
import app.game.CoinWallet;
import app.game.Diagnostics;
import app.game.Game;
import app.game.GameOptions;
import app.game.GameRecord;
import app.game.GameStore;
import app.game.GameStoreListener;
import app.game.NodeBuilder;
import app.game.OfferManager;
import app.game.Product;
import app.game.PuzzleCatalog;
import app.game.SavedGame;
import app.game.StatsManager;
import app.game.TimeFormat;
import app.input.InputEvent;
import app.panel.GameToolbar;
import app.panel.HighScoresPanel;
import app.panel.ListScreen;
import app.panel.MapScreen;
import app.panel.NodeScreen;
import app.panel.PremiumScreen;
import app.panel.SavedGamesPanel;
import app.panel.SavedGamesScreen;
import app.platform.AdListener;
import app.platform.Analytics;
import app.platform.DisplayInfo;
import app.platform.Platform;
import app.platform.PlatformServices;
import app.platform.PlatformType;
import app.platform.PurchaseListener;
import app.platform.ScheduledTask;
import app.advert.StringIds;
import app.platform.TaskHandle;
import app.settings.GameData;
import app.settings.Settings;
import app.text.Dictionaries;
import app.text.Dictionary;
import app.ui.MenuAction;
import app.ui.MenuButton;
import app.ui.MenuEvent;
import app.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public abstract class BaseGameView extends BaseScreen implements GameStoreListener, AdListener, OfferDialogListener,
        CoinWallet.Listener, PurchaseListener {
    /**
     * Static fields are shared by every game view. The saved-game list and map, the autosave task
     * and the bonus dialogs are therefore common to all apps in a hub.
     */
    private static ChoiceDialog dailyBonusDialog;
    private static ChoiceDialog freeCoinsDialog;
    private static long nextDailyBonusTime;
    protected static TaskHandle autosaveTask;
    protected static boolean skipSavedGameResume;
    protected static ArrayList savedGames = new ArrayList<>();
    protected static HashMap savedGamesById = new HashMap<>();
    protected MenuButton newGameButton;
    protected MenuButton nextGameButton;
    private boolean interstitialPending;
    private boolean interstitialShown;
    private long nextFreeCoinsTime;
    FreeCoinsTimer freeCoinsTimer;
    private boolean tripleRewardPending;
    protected Game game;
    protected PuzzleCatalog catalog;
    protected GameStore store;
    protected GameOptions gameOptions;
    private ArrayList awards;
    protected boolean newGameBlocked;
    private PanelScreen highScoresScreen;
    int retryCount;
    private TaskHandle retryTask;
    private boolean retryNewGame;
    private SavedGamesPanel savedGamesPanel;
    private SavedGamesScreen savedGamesScreen;
    private PuzzleSelectScreen puzzleSelectScreen;
    protected ChoiceDialog gameOverDialog;
    private ChoiceDialog noCoinsDialog;
    private OfferDialog offerDialog;
    private TipDialog tipDialog;
    private ChoiceDialog hintDialog;
    private ChoiceDialog gameChoiceDialog;
    private int pendingHint;
    protected int hintAdReward;
    protected CoinWallet wallet;
    protected OfferManager offerManager;
    protected MenuButton menuButton;
    private ArrayList eventListeners = new ArrayList<>();
    private Random random = new Random();
    private boolean showToolbar;
    protected Settings settings;
    protected boolean confirmHints;
    protected boolean timerHidden;
    private String toolbarTitle;

    public BaseGameView(String name, Settings settings, boolean showToolbar) {
        super(name, settings);
        Apps.getActive();
        this.showToolbar = showToolbar;
        this.settings = settings;
        // Without settings only hint confirmation is enabled and nothing is loaded.
        if (settings == null) {
            confirmHints = true;
        } else {
            // The coin migration runs before preferences are loaded so the rest of loading sees
            // migrated values.
            if (settings.getPrefix().equals("aa.") || Apps.getMain().id == 31) {
                CoinRules.migrate(settings, !settings.isInitialized());
            }
            settings.loadPreferences();
            // Defaults are created only on the first run. Later runs load the saved values
            // instead.
            if (!settings.isInitialized()) {
                settings.createDefaults();
            } else {
                settings.loadSaved();
            }
            settings.loadStatistics();
            settings.prepare();
            timerHidden = settings.isTimerHidden();
            confirmHints = !settings.isHintConfirmDisabled();
            toolbarTitle = settings.getToolbarTitle();
            if (app.checks > 0) {
                Diagnostics.check();
            }
        }
    }

    private boolean hasHighScores() {
        AppInfo info = app;
        // Store id 27 decides high scores per active app through AppTypes. Every other store uses
        // the app flag.
        if (info.storeId != 27) {
            return info.hasHighScores;
        }
        return AppTypes.hasRanking(Apps.getActive().id);
    }

    /**
     * Both the equality check and the subclass hook must pass. The candidate's progress is copied
     * onto the saved record so candidates can be ranked.
     */
    private void addCandidate(GameOptions options, GameOptions candidateOptions, Game candidate, SavedGame saved,
            ArrayList candidates) {
        if (options.equals(candidateOptions) && matchesOptions(candidateOptions, options)) {
            saved.progress = candidate.getProgress();
            candidates.add(saved);
        }
    }

    /**
     * Keeps savedGames sorted by ascending id, which indexOfSavedGame relies on. The map is
     * updated first, then the floor index picks the slot: a matching id replaces its entry, a
     * lower neighbour gets the new entry right after it, -1 appends and -2 prepends. With ids [3,
     * 7, 9], inserting 8 finds 7 at index 1 and lands at index 2; inserting 1 goes to the front;
     * inserting 12 goes to the end.
     */
    protected static void insertSavedGame(SavedGame saved) {
        savedGamesById.put(saved.id, saved);
        int index = indexOfSavedGame(saved.id, true);
        if (index >= 0) {
            int existingId = ((SavedGame) savedGames.get(index)).id;
            if (saved.id == existingId) {
                savedGames.set(index, saved);
            } else {
                int next = index + 1;
                if (next < savedGames.size()) {
                    savedGames.add(next, saved);
                } else {
                    savedGames.add(saved);
                }
            }
        } else if (index == -1) {
            savedGames.add(saved);
        } else {
            savedGames.add(0, saved);
        }
    }

    public static void addSavedGames(ArrayList list) {
        if (savedGames != null) {
            for (SavedGame saved : (ArrayList<SavedGame>) list) {
                insertSavedGame(saved);
            }
        }
    }

    private boolean openSavedGameAtEnd(boolean first) {
        ArrayList list = savedGames;
        int firstIndex = 0;
        if (list != null && list.size() > 0) {
            int index = !first ? savedGames.size() - 1 : firstIndex;
            SavedGame saved = (SavedGame) savedGames.get(index);
            Game current = game;
            if (current == null || current.getId() != saved.id) {
                store.loadGame(app.code, saved.code, null, saved.id, saved.packId, 0);
            }
            return true;
        }
        return false;
    }

    private boolean openFirstUnsolved(PuzzleCatalog source) {
        return openNextUnsolved(findDefaultPack(source, false), -2);
    }

    private boolean openNextUnsolved(Pack pack, int afterIndex) {
        if (pack != null) {
            int count = pack.getCount();
            int index;
            // afterIndex -1 or higher starts just after that puzzle, and anything lower starts at
            // 0. A puzzle's game id is the pack's first id plus its index.
            if (afterIndex >= -1) {
                index = afterIndex + 1;
            } else {
                index = 0;
            }
            for (; index < count; index++) {
                if (!pack.isSolved(index)) {
                    store.loadGame(app.code, pack.getCode(), null, pack.getFirstId() + index, pack.getFirstId(), 0);
                    return true;
                }
            }
        }
        return false;
    }

    private SavedGame toSavedGame(Game source) {
        return new SavedGame(source.getId(), source.getPackId(), source.getSource().getCode(), source.getIndex());
    }

    /**
     * Picks the saved game with the most progress among those of the active app that have data,
     * are not the current game, use the current dictionary language and match the options. A game
     * with state only qualifies while some cells are still empty. Returns null when there is no
     * view for the active app.
     */
    private SavedGame findResumableGame(GameOptions options) {
        AppInfo active = Apps.getActive();
        BaseGameView view = getViewForApp(active.code);
        SavedGame best = null;
        if (view == null) {
            return null;
        }
        String language = Dictionaries.getLanguage();
        ArrayList list = savedGames;
        if (list != null) {
            markCurrentGames(app.code, list);
            ArrayList candidates = new ArrayList<>();
            // The list is walked from the end and a candidate only replaces best on strictly more
            // progress, so on a tie the later entry, which has the higher id, wins.
            for (int index = savedGames.size() - 1; index >= 0; index--) {
                SavedGame saved = (SavedGame) savedGames.get(index);
                if (active.code.equals(saved.code) && saved.data != null && !isCurrentGame(saved)) {
                    GameOptions savedOptions = view.newGameOptions();
                    // Mode 2 rebuilds a game with saved state and mode 3 one with data only. The
                    // same split is used in loadSavedGame.
                    if (saved.state != null) {
                        savedOptions.setMode(2);
                    } else {
                        savedOptions.setMode(3);
                    }
                    GameData data = new GameData(saved.data[0].value);
                    savedOptions.setData(data);
                    if (savedOptions.getLanguage().equals(language)) {
                        if (saved.state == null) {
                            Game candidate = view.createGame(savedOptions);
                            candidate.setData(data);
                            addCandidate(options, savedOptions, candidate, saved, candidates);
                        } else {
                            Game candidate = view.createGame(savedOptions);
                            candidate.setData(data);
                            candidate.setState(new GameData(saved.state[0].value));
                            if (candidate.getFilledCount() < candidate.getCellCount()) {
                                addCandidate(options, savedOptions, candidate, saved, candidates);
                            }
                        }
                    }
                }
            }
            for (SavedGame candidate : (ArrayList<SavedGame>) candidates) {
                if (best == null || best.progress < candidate.progress) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    private String formatCost(int templateId, int cost, int count, int unitId, int extraId) {
        String label = app.hasCoins ? Platform.instance.getString(StringIds.COST) + ": "
                : Platform.instance.getString(StringIds.REQUIRED) + ": ";
        String value;
        if (templateId > 0) {
            // XXX becomes the cost, YYY the unit name and WWW the count. ZZZ is filled only when
            // an extra string is given. Without a template only the number is shown.
            value = Platform.instance.getString(templateId).replace("XXX", Integer.toString(cost))
                    .replace("YYY", Platform.instance.getString(unitId)).replace("WWW", Integer.toString(count));
            if (extraId > 0) {
                value = value.replace("ZZZ", Platform.instance.getString(extraId));
            }
        } else {
            value = Integer.toString(cost);
        }
        return label + value;
    }

    public static String getPremiumLabel() {
        return Platform.instance.getString(StringIds.GO_PREMIUM) + ", " + Platform.instance.getString(StringIds.NO_ADS);
    }

    public static String getBuyCoinsLabel() {
        return Platform.instance.getString(StringIds.BUY) + " " + Platform.instance.getString(StringIds.COINS);
    }

    private void notifyPuzzleLock(boolean unlocked) {
        if (unlocked) {
            settings.markUnlocked();
        } else {
            settings.markLocked();
        }
    }

    public static void removeSavedGame(int id) {
        // The list is only searched when the map held the id.
        if ((SavedGame) savedGamesById.remove(Integer.valueOf(id)) != null) {
            int index = indexOfSavedGame(id, false);
            if (index >= 0) {
                savedGames.remove(index);
            }
            savedGamesById.remove(Integer.valueOf(id));
        }
    }

    public static void removeSavedGames(ArrayList list) {
        if (savedGames != null) {
            for (SavedGame saved : (ArrayList<SavedGame>) list) {
                int index = indexOfSavedGame(saved.id, false);
                // A map entry is only removed when its game is also found in the list.
                if (index >= 0) {
                    savedGames.remove(index);
                    savedGamesById.remove(Integer.valueOf(saved.id));
                }
            }
        }
    }

    private void restoreAndSave(GameOptions options) {
        restoreGame(options);
        saveGame(true);
    }

    private Pack findNextPack(Pack pack) {
        ArrayList packs = PuzzleCatalog.get(pack.getCode()).getPacks();
        int index;
        for (index = 0; index < packs.size(); index++) {
            // Packs are matched by identity. If the pack is not in its catalog, the index ends
            // past the list and null is returned.
            if (packs.get(index) == pack) {
                index++;
                break;
            }
        }
        for (; index < packs.size(); index++) {
            Pack candidate = (Pack) packs.get(index);
            if (candidate.isAvailable() && !candidate.isLocked(Apps.language, Apps.region, -1, 0)) {
                return candidate;
            }
        }
        return null;
    }

    private void unlockPuzzles(ArrayList list, boolean unlocked) {
        if (list != null) {
            int unlockedAny = 0;
            for (Integer id : (ArrayList<Integer>) list) {
                if (PuzzleCatalog.unlock(id, true)) {
                    unlockedAny = 1;
                }
            }
            if (unlockedAny != 0) {
                notifyPuzzleLock(true);
            }
        }
    }

    // Index of the saved game with this id. With floor set, the index of the nearest lower id instead of -2;
    // -1 when every id is lower, -2 when the id lies before the first one.
    private static int indexOfSavedGame(int id, boolean floor) {
        for (int index = 0; index < savedGames.size(); index++) {
            int savedId = ((SavedGame) savedGames.get(index)).id;
            if (savedId == id) {
                return index;
            }
            // The scan stops at the first larger id, so it is only correct while savedGames stays
            // in ascending id order.
            if (savedId > id) {
                if (floor && index > 0) {
                    index--;
                    return index;
                }
                return -2;
            }
        }
        return -1;
    }

    public static void setSkipSavedGameResume(boolean skip) {
        skipSavedGameResume = skip;
    }

    private void showNoCoinsDialog(String detail, boolean forced) {
        String text = Apps.getActive().hasLevels ? Platform.instance.getString(StringIds.NOT_ENOUGH_COINS_FOR_LEVEL)
                : Platform.instance.getString(StringIds.NOT_ENOUGH_COINS) + ".\n" + detail;
        noCoinsDialog.setText(text);
        noCoinsDialog.setButtonText(0, getBuyCoinsLabel());
        noCoinsDialog.setButtonText(2, getWatchVideoLabel());
        // The video button also shows when consent is missing, so tapping it can ask for consent.
        noCoinsDialog.setButtonVisible(2, Platform.instance.getAds().isVideoReady() || !Platform.instance.getAds().hasConsent());
        noCoinsDialog.setButtonVisible(3, Apps.adsEnabled);
        if (Apps.adsEnabled) {
            noCoinsDialog.setButtonText(3, getPremiumLabel());
        }
        // A ready offer dialog takes the place of the no-coins dialog.
        if (offerDialog.isReady()) {
            offerDialog.show(Platform.instance.getString(StringIds.NOT_ENOUGH_COINS), this, false, forced);
        } else {
            Screens.manager.showDialog(noCoinsDialog);
        }
    }

    public static String getWatchVideoLabel() {
        int reward = Apps.getMain().videoReward;
        return Platform.instance.getString(StringIds.WATCH) + " " + Platform.instance.getString(StringIds.VIDEO) + " (+" + reward
                + " " + Platform.instance.getString(StringIds.COINS) + ")";
    }

    private void startFreeCoinsTimer() {
        FreeCoinsTimer timer = freeCoinsTimer;
        if (timer == null) {
            if (nextFreeCoinsTime == 0L) {
                nextFreeCoinsTime = settings.getNextFreeCoinsTime();
            }
            // A new timer is created only when no next time is stored or it has passed. A value of
            // 0 in the field means settings have not been read yet.
            if (nextFreeCoinsTime <= 0L || System.currentTimeMillis() >= nextFreeCoinsTime) {
                (freeCoinsTimer = new FreeCoinsTimer()).start();
            }
        } else {
            timer.start();
        }
    }

    public boolean checkCoins(int cost, boolean allowVideo, boolean forced) {
        if (app.hasCoins && wallet.getBalance() < cost && getOverlay() == null) {
            // When the missing coins fit in one video and a video is ready, the action may proceed
            // without the dialog. With an overlay showing, or in apps without coins, the check
            // always passes.
            if (allowVideo && Platform.instance.getAds().isVideoReady() && cost - wallet.getBalance() <= getMaxAdReward()) {
                return true;
            }
            showNoCoinsDialog(Platform.instance.getString(StringIds.COST) + ": " + Integer.toString(cost), forced);
            return false;
        }
        return true;
    }

    protected boolean checkAward(Award award, Game finished) {
        return false;
    }

    protected boolean checkAwards(Game finished) {
        ArrayList awards = this.awards;
        boolean reached = false;
        if (awards == null) {
            return false;
        }
        for (Award award : (ArrayList<Award>) awards) {
            if (award.value < 10000) {
                if (checkAward(award, finished)) {
                    Diagnostics.check();
                    throw null;
                }
                if (award.value == 10000) {
                    reached = true;
                }
            }
        }
        return reached;
    }

    @Override
    public void onPacksLoaded(ArrayList packs, int requestId) {
        // A null list means loading failed. The loading flag is cleared and an empty pack view is
        // shown without switching screens.
        if (packs == null) {
            Screens.manager.showMessage(StringIds.LOAD_FAILED);
            catalog.getEntry(requestId).setLoading(false);
            getSavedGamesScreen();
            savedGamesPanel.showPacks(null, game);
        } else {
            getSavedGamesScreen();
            savedGamesPanel.showPacks(packs, game);
            Screens.manager.show(savedGamesScreen);
        }
    }

    protected void applyHint(int hintId) {}

    public void initialize(GameStore store, int layout) {
        super.setup(layout, !app.isHub());
        this.store = store;
        AppInfo active = Apps.getActive();
        AppInfo current = app;
        if (current.hasCoins) {
            // Only the view of the active app initialises the shared wallet. Other views reuse
            // CoinWallet.get().
            if (current == active) {
                CoinWallet.init(settings, store);
            }
            wallet = CoinWallet.get();
        }
        catalog = PuzzleCatalog.get(active.code);
        store.setListener(this);
        createMenu();
        menuButton = addMenuButton(StringIds.MENU);
        if (active.canStartNewGame) {
            newGameButton = addMenuButton(getNewGameLabel());
            if (app.hasCoins && active.hasSeries) {
                (nextGameButton = addMenuButton(StringIds.NEXT_GAME)).setEnabled(false);
            }
        }
        if (showToolbar) {
            (toolbar = new GameToolbar(this, getHost())).setTitle(settings.getToolbarTitle());
            toolbar.setTimerVisible(!timerHidden);
        }
        AppInfo owner = app;
        // Saved games are requested only once, while the shared list is still empty, and only by
        // the active app's own view.
        if ((owner.hasHighScores || owner.hasCoins) && active == owner && savedGames.size() == 0) {
            store.loadSavedGames(app.code, active.code, null, getCurrentGameIds());
        }
        (this.gameOverDialog = new ChoiceDialog(this, 6, true, !active.hasLevels, new GameOverListener())).setCancelable(true);
        if (!active.hasLevels) {
            this.gameOverDialog.setTitle(StringIds.CONGRATULATIONS);
        }
        this.gameOverDialog.setButton(0, StringIds.NEXT_GAME);
        this.gameOverDialog.setButton(1, getNewGameLabel());
        this.gameOverDialog.setButton(2, StringIds.MORE_PUZZLES);
        ChoiceDialog dialog = this.gameOverDialog;
        int highScoresLabel = StringIds.HIGH_SCORES;
        int hintButtonCount = 3;
        dialog.setButton(3, highScoresLabel);
        this.gameOverDialog.setButton(4, StringIds.STATISTICS);
        AppInfo coinsApp = app;
        if (coinsApp.hasCoins) {
            int appId = coinsApp.id;
            if (appId != 33) {
                if (appId != 31) {
                    store.loadCatalog(Apps.getMain().code, Apps.language);
                }
                if (catalog.getOwnedPacks() == null || catalog.getOwnedPacks().size() == 0) {
                    store.loadPacks(app.code, active.code);
                    store.syncProgress(app.code, active.code);
                    applyLocks(catalog);
                }
            }
            // Wallet, stats and offer listeners are registered only by the active app's view, so
            // events are not counted twice in a hub.
            if (app == active) {
                CoinWallet currentWallet = wallet;
                if (currentWallet != null) {
                    addEventListener(currentWallet);
                }
                StatsManager.init(settings, store);
                addEventListener(StatsManager.get());
                OfferManager.init(settings, store);
                addEventListener(offerManager = OfferManager.get());
            }
        }
        Platform.instance.getPurchases().addListener(this);
        (hintDialog = new ChoiceDialog(this, app.hasCoins ? 5 : hintButtonCount, false, false, new HintDialogListener()))
                .setButton(0, StringIds.USE_HINT);
        hintDialog.setButton(2, StringIds.CANCEL);
        hintDialog.setButtonVisible(1, false);
        hintDialog.setCheckbox(StringIds.DONT_ASK_AGAIN);
        hintDialog.setCancelable(true);
        hintDialog.setImage("shop/video_ad.png");
        if (app.hasCoins) {
            if (AppTypes.isMapBased(active.id)) {
                puzzleSelectScreen = new MapScreen(this, settings, active.code);
            } else if (AppTypes.isListBased(active.id)) {
                puzzleSelectScreen = new ListScreen(this, active.code);
            } else {
                ArrayList nodes = NodeBuilder.build(PuzzleCatalog.get(active.code));
                NodeScreen nodeScreen = new NodeScreen(this, "DisplayNodes", this, active);
                puzzleSelectScreen = nodeScreen;
                nodeScreen.setNodes(nodes);
            }
            tipDialog = TipDialog.create(this);
            if (active.id != 33) {
                offerDialog = new OfferDialog(this, this);
                (noCoinsDialog = new ChoiceDialog(this, 4, true, false, new NoCoinsListener())).setCancelable(true);
                int playLabel = active.hasLevels ? StringIds.PLAY_ANOTHER_LEVEL : StringIds.PLAY_ANOTHER_GAME;
                noCoinsDialog.setButton(1, playLabel);
                (gameChoiceDialog = new ChoiceDialog(this, 3, true, false, new GameChoiceListener())).setHeading(StringIds.CHOOSE_GAME);
                gameChoiceDialog.setButton(0, StringIds.LOAD_GAME);
                gameChoiceDialog.setButton(1, getNewGameLabel());
                if (app.hasCoins && active.hasSeries && !catalog.hasSeries()) {
                    store.loadSeries(app.code, Apps.getActive().code);
                }
            }
        }
        if (app.hasCoins && !Screens.manager.getAccount().isPremium() && active == app) {
            // Offers load with a 5000 ms timeout off Android and with -1 on Android.
            int timeout = Platform.instance.getType() != PlatformType.ANDROID ? 5000 : -1;
            OfferManager.get().load(timeout);
        }
    }

    @Override
    public void onSavedGamesLoaded(ArrayList list) {
        savedGamesPanel.showGames(list, game);
        Screens.manager.show(savedGamesScreen);
    }

    // Copies values into an array one longer, placing value just before the first occurrence of before.
    protected int[] insertBefore(int value, int before, int[] values) {
        int[] result = new int[values.length + 1];
        int index;
        for (index = 0; index < values.length; index++) {
            int current = values[index];
            if (current == before) {
                break;
            }
            result[index] = current;
        }
        // When before is not present, index ends at values.length and value is appended. For [1,
        // 2, 3], inserting 9 before 2 gives [1, 9, 2, 3], and inserting before 5 gives [1, 2, 3,
        // 9].
        int next = index + 1;
        result[index] = value;
        for (; next <= values.length; next++) {
            result[next] = values[next - 1];
        }
        return result;
    }

    public int[] adjustButtons(ArrayList list, int[] buttons) {
        return buttons;
    }

    public boolean acceptsGame(String code) {
        return true;
    }

    public void addEventListener(AppEventListener listener) {
        eventListeners.add(listener);
    }

    protected boolean isNextAction(int labelId) {
        return labelId == StringIds.NEXT_GAME || labelId == StringIds.NEXT_PACK;
    }

    /**
     * Games with id -1 are never listed, and an id already in the map is not inserted again, so
     * the autosave tick can call this every second without creating duplicates.
     */
    public void rememberGame() {
        int id = game.getId();
        if (id == -1) {
            return;
        }
        if (savedGamesById.get(id) != null) {
            return;
        }
        insertSavedGame(toSavedGame(game));
    }

    public boolean isCurrentGameId(int id) {
        // Ids of 2000000 and above are never treated as the current game.
        if (id >= 2000000) {
            return false;
        }
        Settings current = settings;
        return current != null && current.getCurrentGameId() == id;
    }

    @Override
    public void onPricesLoaded(String source, HashMap prices) {}

    public boolean isCurrentGame(SavedGame saved) {
        int id = saved.id;
        if (id >= 2000000) {
            return false;
        }
        String key = Settings.currentGameKey(app, saved.code);
        return settings.getGameId(key) == saved.id;
    }

    @Override
    public void onProductsLoaded(ArrayList products, String source) {}

    public boolean keepsCurrentGame(SavedGame saved) {
        Settings current = settings;
        return current != null && current.isMultiDevice() && !settings.isPrimaryDevice();
    }

    @Override
    public void onVideoUnavailable() {
        OfferDialog dialog = this.offerDialog;
        if (dialog != null && dialog.isReady() && !Screens.manager.isDialogShowing()) {
            this.offerDialog.show(Platform.instance.getString(StringIds.NO_VIDEO_AVAILABLE), null, true, false);
        }
    }

    @Override
    public void addMenuItems(ArrayList labels, ArrayList icons, ArrayList actions) {
        super.addMenuItems(labels, icons, actions);
        AppInfo active = Apps.getActive();
        if (active.canStartNewGame) {
            if (app.isHub()) {
                labels.add(Integer.valueOf(getNewGameLabel()));
                icons.add("game/new_game.png");
                actions.add(new NewGameAction());
            } else {
                // Outside a hub, new game goes to the top. Next game is inserted at 0 afterwards,
                // so it ends up above new game.
                labels.add(0, Integer.valueOf(getNewGameLabel()));
                icons.add(0, "game/new_game.png");
                actions.add(0, new NewGameAction());
            }
            if (active.canStartNewGame && app.hasCoins && active.hasSeries) {
                labels.add(0, Integer.valueOf(StringIds.NEXT_GAME));
                icons.add(0, "game/next_game.png");
                actions.add(0, new NextGameAction());
            }
        }
        if (app.id != 1) {
            labels.add(Integer.valueOf(StringIds.LOAD_GAME));
            icons.add("game/load_game.png");
            actions.add(new LoadGameAction());
        }
    }

    public void showDailyBonus() {
        // A cached value of 0 triggers a read from settings. If settings also hold 0, or the
        // stored time has passed, the bonus is offered.
        if ((nextDailyBonusTime == 0L && (nextDailyBonusTime = settings.getNextDailyBonusTime()) == 0L)
                || nextDailyBonusTime <= 0L || System.currentTimeMillis() >= nextDailyBonusTime) {
            // The dialog is static and built once, so its text uses the daily bonus of the first
            // view that showed it.
            if (dailyBonusDialog == null) {
                dailyBonusDialog = new ChoiceDialog(this, 1, false, false, new DailyBonusListener());
                String text = String.format(Platform.instance.getString(StringIds.DAILY_BONUS) + "\n"
                        + Platform.instance.getString(StringIds.COINS_AWARDED), Integer.valueOf(app.dailyBonus));
                dailyBonusDialog.setText(text);
                dailyBonusDialog.setButton(0, StringIds.COLLECT);
            }
            Screens.manager.showDialog(dailyBonusDialog);
        }
    }

    protected boolean isCheckAction(int labelId) {
        return labelId == StringIds.CHECK_PUZZLE || labelId == StringIds.CHECK_CELL;
    }

    protected void startGame(boolean forceNew, boolean skipResume) {
        GameOptions savedOptions = settings.getGameOptions();
        int currentId = settings.getCurrentGameId();
        Settings current = settings;
        Overlay overlay = getOverlay();
        boolean noGame = false;
        gameOptions = current.createGameOptions(overlay != null);
        // Another saved game is only offered when there is a current game, the options changed,
        // resuming is not suppressed by the argument, the static flag, test mode or an overlay,
        // and series mode is off. Where Apps.requireOpenGame is set, a game must also be open.
        if (currentId != 0 && !skipResume && optionsChanged(savedOptions) && !TestMode.enabled && getOverlay() == null
                && (!Apps.requireOpenGame || game != null) && !skipSavedGameResume && !settings.isSeriesMode()) {
            SavedGame resumable = findResumableGame(gameOptions);
            if (resumable != null) {
                // The current game exists only in settings, so it is rebuilt and written to the
                // store before a different game replaces it.
                if (currentId != 0 && game == null) {
                    restoreAndSave(savedOptions);
                }
                store.loadGame(app.code, resumable.code, null, resumable.id, 0, 0);
                return;
            }
            // No matching saved game was found, so a new one is started rather than restoring a
            // game with stale options.
            forceNew = true;
        }
        boolean seriesPreferred = settings.getSeriesPreference() > 0;
        // The saved game is restored only when a new one is not forced and the series preference
        // still agrees with the current series mode. Otherwise the old game is saved first and a
        // new one starts.
        if (!forceNew && currentId != 0 && seriesPreferred == settings.isSeriesMode()) {
            restoreGame(savedOptions);
        } else {
            if (currentId != 0 && game == null) {
                restoreAndSave(savedOptions);
            }
            // firstGame is true only when there was no current game id.
            startNewGame(currentId == 0 ? true : noGame);
        }
    }

    protected boolean matchesOptions(GameOptions candidateOptions, GameOptions options) {
        return true;
    }

    public void setPuzzleUnlocked(int id, boolean unlocked, String code) {
        PuzzleCatalog.get(code).setUnlocked(id, unlocked);
        notifyPuzzleLock(unlocked);
    }

    @Override
    public void onVideoWatched(boolean rewardedInterstitial) {
        int reward;
        // A triple reward adds twice the free-coins amount, on top of the single amount already
        // granted on collect. Otherwise it pays what the hint dialog promised, or the regular
        // video reward when no hint is pending.
        if (tripleRewardPending) {
            reward = app.freeCoins * 2;
            tripleRewardPending = false;
        } else {
            reward = hintAdReward;
            if (reward <= 0) {
                reward = app.videoReward;
            }
        }
        int amount = CoinRules.adjust(reward, 105);
        String reason = rewardedInterstitial ? "WATCH_RWI_AD" : "WATCH_AD";
        wallet.add(amount, true, reason, null, true, game);
        // A positive hintAdReward means the video paid for a hint, so that hint is applied now and
        // both pending values are cleared.
        if (hintAdReward > 0) {
            applyHint(pendingHint);
            pendingHint = 0;
            hintAdReward = 0;
        }
    }

    protected void checkActiveApp(int expectedId) {
        // In a hub, a wrong active app is switched back to the expected one and the mismatch is
        // logged.
        if (app.isHub()) {
            AppInfo active = Apps.getActive();
            if (active.id != expectedId) {
                AppInfo expected = Apps.get(expectedId);
                Apps.setActive(expected);
                System.out.printf("ERROR: Active app expected: %s but was %s\n", expected.code, active.code);
                String detail = String.format("Exp: %s, Was: %s", expected.code, active.code);
                Platform.instance.getAnalytics().logError("wrong_active_app", detail);
            }
        }
    }

    public void nextSavedGame() {
        cycleSavedGames(true);
        redraw();
    }

    @Override
    public void onClose(boolean animate) {
        GameOptions options = settings.getGameOptions();
        if (settings.getCurrentGameId() != 0 && getOverlay().keepsGame()) {
            restoreGame(options);
        } else {
            setGame(null);
        }
        Screens.manager.update();
        super.onClose(animate);
    }

    public GameOptions newGameOptions() {
        return null;
    }

    /**
     * When no game is open, the first or last saved game is opened instead. Past that call game is
     * non-null whenever the list has entries, because openSavedGameAtEnd already returned true for
     * any non-empty list.
     */
    protected void cycleSavedGames(boolean forward) {
        if (game == null && openSavedGameAtEnd(forward)) {
            return;
        }
        BaseGameView owner = app.isHub() ? (BaseGameView) Screens.manager.getMainScreen() : this;
        ArrayList list = savedGames;
        if (list != null && list.size() > 0) {
            int index = indexOfSavedGame(game.getId(), true);
            int tries = 0;
            SavedGame next;
            while (true) {
                // Each entry is tried at most once. If the owner accepts none of the codes, next
                // stays null and nothing is loaded.
                if (tries >= savedGames.size()) {
                    next = null;
                    break;
                }
                if (index >= 0) {
                    // Java's % keeps the sign, so stepping back from index 0 gives -1, which is
                    // turned into the last index. With 4 games, going back from 0 lands on 3 and
                    // going forward from 3 lands on 0.
                    index = (index + (forward ? 1 : -1)) % savedGames.size();
                    if (index == -1) {
                        index = savedGames.size() - 1;
                    }
                } else if (forward) {
                    index = 0;
                } else {
                    index = savedGames.size() - 1;
                }
                next = (SavedGame) savedGames.get(index);
                if (owner.acceptsGame(next.code)) {
                    break;
                }
                tries++;
            }
            if (next != null) {
                store.loadGame(app.code, next.code, null, next.id, next.packId, 0);
            }
            return;
        }
    }

    @Override
    public void onNotEnoughCoins() {
        Screens.manager.showDialog(noCoinsDialog);
    }

    public void showSavedGame(SavedGame saved, Widget parent) {
        getSavedGamesScreen();
        savedGamesPanel.setPackMode(true);
        savedGamesScreen.setParent((Screen) parent);
        savedGamesPanel.select(saved);
        Screens.manager.show(savedGamesScreen);
    }

    public void playNext() {
        Game current = game;
        Pack pack;
        if (current == null) {
            pack = null;
        } else {
            pack = current.getPack();
        }
        // Without a pack, play continues with the first unsolved puzzle of the "UC" catalog. At
        // the end of a pack, play only moves on to the next pack when it has more than one puzzle
        // and the same category and size. Otherwise the puzzle list opens.
        if (pack == null) {
            if (!openFirstUnsolved(PuzzleCatalog.get("UC"))) {
                showPuzzleSelect(this);
            }
        } else if (!openNextUnsolved(pack, game.getIndex())) {
            Pack nextPack = findNextPack(pack);
            if (nextPack != null && nextPack.getCount() > 1 && nextPack.getCategory().equals(pack.getCategory())
                    && nextPack.getSize().equals(pack.getSize())) {
                openNextUnsolved(nextPack, -2);
            } else {
                showPuzzleSelect(this);
            }
        }
    }

    @Override
    public void onCoinsChanged(int amount) {
        Game current = game;
        // Coin changes during a game with id -1 are recorded as its starting coins.
        if (current != null && current.getId() == -1) {
            settings.setStartCoins(amount);
        }
    }

    public boolean isHintConfirmRequired() {
        return confirmHints;
    }

    public void previousSavedGame() {
        cycleSavedGames(false);
        redraw();
    }

    public void showLevels() {}

    public void loadSavedGame(SavedGame saved) {
        SavedGame target = saved;
        // The game being left is saved first when it has changes. When the target is a different
        // game of the same source, a finished game is deleted from the store and an unstarted one
        // archived, and the toolbar entry is renamed to the new id. A failure here is only logged
        // so the load still goes ahead.
        try {
            Game current = game;
            if (current != null) {
                if (current.isStarted() && game.isModified()) {
                    saveGame(true);
                    game.setSaved(false);
                }
                if (!game.isSeriesGame() && saved.code.equals(game.getSource().getCode()) && saved.id != game.getId()) {
                    if (game.isFinished()) {
                        getStore().deleteGame(app.code, Apps.getActive().code, null, game.getId());
                        removeSavedGame(game.getId());
                        toolbar.renameGame(game.getId(), saved.id);
                    } else if (!game.isStarted()) {
                        getStore().archiveGame(app.code, game.getSource().getCode(), game.getId());
                        removeSavedGame(game.getId());
                        toolbar.renameGame(game.getId(), saved.id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Failed to save existing game to disk");
        }
        int loaded = 0;
        int unrecoverable = 0;
        // Up to three attempts. After a failed attempt the record is passed to repairGames and the
        // returned record is tried next. If that record has no state, it gets one more try and the
        // loop then stops.
        for (int attempt = 0; loaded == 0 && attempt < 3; attempt++) {
            try {
                if (target.data != null) {
                    BaseGameView view = getViewForApp(target.code);
                    if (view == null) {
                        loaded = 0;
                    } else {
                        GameOptions options = view.newGameOptions();
                        if (target.state != null) {
                            options.setMode(2);
                        } else {
                            options.setMode(3);
                        }
                        // data[0] builds the options and the game, and data[1] is passed to
                        // prepareGame as saved data. The same split applies to state[0] and
                        // state[1].
                        GameData data = new GameData(target.data[0].value);
                        options.setData(data);
                        Dictionary dictionary = Dictionaries.getInstance().get(options.getLanguage());
                        Game loadedGame = createGame(options);
                        loadedGame.setPackId(target.packId);
                        loadedGame.setIndex(target.index);
                        loadedGame.setData(data);
                        GameRecord[] state = target.state;
                        if (state != null) {
                            loadedGame.setState(new GameData(state[0].value));
                        }
                        loadedGame.setLanguage(options.getLanguage());
                        GameData savedData = new GameData(target.data[1].value);
                        GameRecord[] states = target.state;
                        GameData savedState = states == null ? null : new GameData(states[1].value);
                        // The game is only installed when prepareGame accepts it. An unfinished
                        // game gets a fresh last-played time, and it is re-added to the saved list
                        // only once it has been started.
                        if (prepareGame(loadedGame, target.id, savedData, savedState, options, dictionary, true)) {
                            setGame(loadedGame);
                            markFinished(false);
                            if (!game.isFinished()) {
                                loadedGame.setLastPlayed(System.currentTimeMillis());
                            }
                            if (!game.isFinished() && game.isStarted()) {
                                rememberGame();
                            }
                            Analytics analytics = Platform.instance.getAnalytics();
                            Object event = analytics.newEvent();
                            analytics.putParam(event, "game", Apps.getActive().code);
                            analytics.putParam(event, "game_id", loadedGame.getGameId());
                            analytics.sendEvent(event, "game_loaded");
                            loaded = 1;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            if (unrecoverable != 0 || loaded != 0) {
                break;
            }
            System.out.println("BaseGameView.loadSavedGame: Attempting to recover game: " + target.id);
            ArrayList list = new ArrayList<>();
            list.add(target);
            target = store.repairGames(app.code, null, list, false, true);
            if (target.state == null) {
                unrecoverable = 1;
            }
        }
        // After every attempt has failed, the user is told, pack progress is synced for pack
        // games, and repairGames is called with its last flag false to drop the record.
        if (loaded == 0) {
            Screens.manager.showText(Platform.instance.getString(StringIds.GAME_LOAD_FAILED));
            if (target.packId > 0) {
                getStore().syncProgress(app.code, target.code);
            }
            System.out.printf("BaseGameView.loadSavedGame: Cannot recover game %d, so deleting it completely\n",
                    Integer.valueOf(target.id));
            ArrayList list = new ArrayList<>();
            list.add(target);
            store.repairGames(app.code, null, list, false, false);
        }
    }

    public boolean isForeignGame(AppInfo active, SavedGame saved) {
        return Apps.getMain().id == 33 && !saved.code.equals(active.code);
    }

    public void newGame() {
        Game current = game;
        if (current == null) {
            return;
        }
        // A started, unfinished game needs confirmation before it is replaced. Otherwise the new
        // game starts at once.
        if (current.isStarted() && !game.isFinished()) {
            String message = Platform.instance.getString(StringIds.GAME_IN_PROGRESS) + "\n"
                    + Platform.instance.getString(StringIds.START_NEW_QUESTION);
            Screens.manager.confirm(message, Platform.instance.getString(getNewGameLabel()),
                    Platform.instance.getString(getNewGameLabel()), Platform.instance.getString(StringIds.CANCEL), false,
                    new ConfirmListener() {
                @Override
                public void onResult(Answer answer) {
                    if (answer == Answer.YES) {
                        if (!BaseGameView.this.game.isFinished()) {
                            Platform.instance.getAnalytics().logEvent("game_unfinished");
                        }
                        Platform.instance.getAds().onNewGame(BaseGameView.this);
                        BaseGameView.this.settings.setSeriesMode(false);
                        BaseGameView.this.reloadGame(true, false);
                    }
                }
            });
        } else {
            Platform.instance.getAds().onNewGame(this);
            settings.setSeriesMode(false);
            reloadGame(true, false);
            if (retryNewGame) {
                retryTask = Platform.instance.scheduleOnUiThread(new NewGameRetry(), 50, false);
            }
        }
    }

    protected void startNewGame(boolean firstGame) {
        String language = Dictionaries.getLanguage();
        gameOptions.setLanguage(language);
        if (app.hasCoins && Apps.getActive().hasSeries && settings.isSeriesMode()) {
            // In series mode the first game is the first puzzle of the default pack, or of the
            // first owned pack when no default matches. Later games continue with the first
            // unsolved "UC" puzzle.
            if (firstGame) {
                PackInfo pack = findDefaultPack(catalog, true);
                int firstId = pack != null ? pack.getFirstId() : ((Pack) catalog.getOwnedPacks().get(0)).getFirstId();
                gameOptions.setMode(3);
                store.loadGame(app.code, Apps.getActive().code, null, firstId, firstId, 0);
                return;
            }
            if (!openFirstUnsolved(PuzzleCatalog.get("UC"))) {
                showPuzzleSelect(this);
            }
            return;
        }
        gameOptions.setMode(1);
        setGame(createGame(gameOptions));
    }

    @Override
    public void onAdEvent(Object event) {}

    public void showHelp() {}

    public void cancelAutosave() {
        TaskHandle task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
    }

    @Override
    public void onInput(InputEvent event) {
        if (getOverlay() != null) {
            getOverlay().handleInput(event);
            return;
        }
        super.onInput(event);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Mirrors onShow: stops the shared autosave, pauses free-coins counting, detaches from the
        // wallet and stores the game with a fresh last-played time.
        cancelAutosave();
        FreeCoinsTimer timer = freeCoinsTimer;
        if (timer != null) {
            timer.pause();
        }
        CoinWallet currentWallet = wallet;
        if (currentWallet != null) {
            currentWallet.removeListener(this);
        }
        Game current = game;
        if (current != null) {
            current.setLastPlayed(System.currentTimeMillis());
            game.save();
        }
    }

    public int getMaxAdReward() {
        // One and a half video rewards, multiplied before dividing so integer division drops only
        // the final fraction: a reward of 25 gives 75 / 2 = 37 before adjustment.
        return CoinRules.adjust(app.videoReward * 3 / 2, 105);
    }

    /**
     * For active app id 29, switching in or out of series mode always counts as a change. While in
     * series mode, option differences are ignored.
     */
    public boolean optionsChanged(GameOptions savedOptions) {
        if (Apps.getActive().id == 29) {
            boolean series;
            if (settings.getSeriesPreference() > 0) {
                series = true;
            } else {
                series = false;
            }
            if (settings.isSeriesMode() != series) {
                return true;
            }
            if (series) {
                return false;
            }
            return !gameOptions.equals(savedOptions);
        }
        return !gameOptions.equals(savedOptions);
    }

    public final void checkGameCompletion() {
        checkCompletion(true, null);
    }

    public BaseGameView getGameView() {
        return this;
    }

    public final void checkCompletion(boolean refresh, Widget widget) {
        Game current = game;
        // Runs at most once per game: the finished flag set by finishGame stops later ticks from
        // repeating it. Collection apps never complete here.
        if (current != null && !current.isFinished() && game.isSolved() && !AppTypes.isCollection(Apps.getActive().id)) {
            boolean highScores = hasHighScores();
            boolean noAwards = false;
            int previousBest;
            if (highScores) {
                // The best time is read before the score is submitted, so the comparison below is
                // against the value from before this game.
                previousBest = game.getBestTime();
            } else {
                previousBest = 0;
            }
            int bonus;
            if (app.hasCoins) {
                bonus = game.getBonus();
                wallet.add(bonus, true, "BONUS", null, true, game);
            } else {
                bonus = 0;
            }
            game.setLastPlayed(System.currentTimeMillis());
            game.save();
            int rank;
            int bestTime;
            if (hasHighScores()) {
                rank = game.submitScore();
                bestTime = game.getBestTime();
                if (bestTime > 0) {
                    game.setBestTime(bestTime);
                }
                // A best time is reported only on a strict improvement over an existing one. On a
                // first solve or a slower time it is 0, and the result text then omits it.
                if (previousBest == 0 || bestTime >= previousBest) {
                    bestTime = 0;
                }
            } else {
                rank = 0;
                bestTime = 0;
            }
            boolean awarded = awards != null ? checkAwards(game) : noAwards;
            // finishGame saves the game and drops it from the saved list before the dialog
            // appears, so the game-over buttons can never reopen it as unfinished.
            finishGame();
            showGameOver(rank, bestTime, awarded, bonus);
            Screens.manager.update();
        } else if (refresh) {
            if (widget != null) {
                Screens.manager.updateScreen(widget);
            } else {
                Screens.manager.update();
            }
        }
    }

    @Override
    public void onPurchaseHistory(String source, ArrayList purchases) {}

    @Override
    public void onShow() {
        super.onShow();
        // Settings are read again on every show so changes made on other screens take effect here.
        boolean hidden = timerHidden = settings.isTimerHidden();
        if (this.toolbar != null) {
            this.toolbar.setTimerVisible(!hidden);
        }
        confirmHints = !settings.isHintConfirmDisabled();
        String title = toolbarTitle = settings.getToolbarTitle();
        if (this.toolbar != null) {
            this.toolbar.setTitle(title);
        }
        CoinWallet currentWallet = wallet;
        if (currentWallet != null) {
            currentWallet.addListener(this);
        }
        if (app.hasCoins && this.toolbar != null && !TestMode.enabled) {
            startFreeCoinsTimer();
            if (!Apps.adsEnabled) {
                showDailyBonus();
            }
        }
        if (tripleRewardPending) {
            // The triple flag is cleared 2 seconds after the view is shown again. A video that
            // never finished then cannot make a later, unrelated video pay triple.
            Platform.instance.schedule(new TripleRewardReset(), 2000, false);
        }
        startAutosave();
        TipDialog tips = this.tipDialog;
        if (tips != null) {
            tips.update(this, game);
        }
        if (Apps.adsEnabled) {
            Platform.instance.getAds().setBannerHidden(false);
        }
    }

    protected Pack findDefaultPack(PuzzleCatalog source, boolean matchLayout) {
        PuzzleCatalog userCatalog = PuzzleCatalog.get("UC");
        int tabletLayout = 1;
        boolean isUserCatalog = source == userCatalog;
        String category = Locales.getCategory(Apps.language, !isUserCatalog || !app.isHub());
        if (category == null) {
            return null;
        }
        String size = Locales.getSize(app.id, category, Apps.variant);
        // Layout 1 is expected only on large tablets. When matchLayout is false, layout is not
        // checked.
        if (Platform.instance.getDisplay().size != DisplayInfo.Size.LARGE_TABLET) {
            tabletLayout = 0;
        }
        for (Pack pack : (ArrayList<Pack>) source.getPacks()) {
            if (pack.isAvailable() && !pack.isLocked(Apps.language, Apps.region, -1, 0)) {
                // A "QZ" pack is returned as soon as it is available and unlocked, whatever its
                // category or size.
                if (pack.getCode().equals("QZ")) {
                    return pack;
                }
                if (pack.getCategory().equals(category) && pack.getSize().equals(size)
                        && (!matchLayout || pack.getTabletLayout() == tabletLayout)) {
                    return pack;
                }
            }
        }
        return null;
    }

    public Game getGame() {
        return game;
    }

    protected String buildResultText(int rank, int bestTime, boolean showPractice, int bonus) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Platform.instance.getString(StringIds.SOLVED));
        buffer.append(' ');
        buffer.append(Platform.instance.getString(StringIds.IN));
        buffer.append(' ');
        buffer.append(TimeFormat.format(game.getElapsedTime(), false));
        if (app.hasCoins) {
            buffer.append(".\n");
            if (bonus > 0) {
                String template = Platform.instance.getString(StringIds.BONUS_EARNED);
                StringBuilder builder = new StringBuilder().append("<B>").append(Integer.toString(bonus)).append(" ");
                PlatformServices services;
                int unitId;
                // The singular unit is used only for a bonus of exactly 1.
                if (bonus != 1) {
                    services = Platform.instance;
                    unitId = StringIds.COINS;
                } else {
                    services = Platform.instance;
                    unitId = StringIds.COIN;
                }
                buffer.append(template.replace("%s", builder.append(services.getString(unitId)).append("</B>").toString()));
            }
        } else {
            // Rank is zero-based: 0 shows the first-place text with " !!", rank 2 shows place 3,
            // and a negative rank is left out.
            if (rank >= 0) {
                buffer.append('\n');
                if (rank == 0) {
                    buffer.append(Platform.instance.getString(StringIds.FIRST_PLACE));
                } else {
                    buffer.append(Platform.instance.getString(StringIds.PLACE));
                    buffer.append(' ');
                    buffer.append(rank + 1);
                }
                buffer.append(' ');
                buffer.append(Platform.instance.getString(StringIds.FOR_LEVEL));
                buffer.append(' ');
                buffer.append(game.getLevel());
                if (rank == 0) {
                    buffer.append(" !!");
                }
            }
            if (bestTime > 0) {
                buffer.append('\n');
                buffer.append(Platform.instance.getString(StringIds.NEW_BEST_TIME));
                buffer.append(' ');
                buffer.append(TimeFormat.format(bestTime, false));
            } else if (showPractice) {
                buffer.append('\n');
                buffer.append(Platform.instance.getString(StringIds.KEEP_PRACTICING));
            }
        }
        return buffer.toString();
    }

    public PanelScreen getHighScoresScreen(Screen parent, int level) {
        PanelScreen screen = this.highScoresScreen;
        // The screen is reused, with its parent and level updated for each call.
        if (screen != null) {
            screen.setParent(parent);
            ((HighScoresPanel) this.highScoresScreen.getContent()).setLevel(level);
            return this.highScoresScreen;
        }
        (this.highScoresScreen = new PanelScreen("HighScores", parent)).setTitle(StringIds.HIGH_SCORES);
        HighScoresPanel panel = new HighScoresPanel(this.highScoresScreen, level);
        this.highScoresScreen.setContent(panel);
        return this.highScoresScreen;
    }

    public void restoreGame(GameOptions options) {
        try {
            setGame(createGame(options));
            markFinished(true);
        } catch (Exception e) {
            System.out.println("restoreGame: Exception restoring the game: " + e.getLocalizedMessage());
            e.printStackTrace();
            // If restoring throws, a new game starts so the view is never left without one.
            startNewGame(false);
        }
    }

    public String getExtraInfo() {
        return "";
    }

    protected boolean prepareGame(Game loaded, int id, GameData data, GameData state, GameOptions options,
            Dictionary dictionary, boolean fromSave) {
        return true;
    }

    @Override
    public void onSavedGamesListed(ArrayList list) {
        // Rebuilds both collections from scratch. The current game is left out unless this device
        // keeps it, which is only when settings are multi-device and this is not the primary
        // device.
        savedGamesById.clear();
        savedGames.clear();
        for (SavedGame saved : (ArrayList<SavedGame>) list) {
            if (isCurrentGame(saved) && !keepsCurrentGame(saved)) {
                continue;
            }
            savedGamesById.put(saved.id, saved);
            savedGames.add(saved);
        }
    }

    public PanelScreen getSavedGamesScreen() {
        // The screen and panel are built once, owned by the main screen in a hub, and re-attached
        // and re-bound on every call.
        if (savedGamesScreen == null) {
            savedGamesScreen = new SavedGamesScreen(this);
            BaseGameView owner = app.isHub() ? (BaseGameView) Screens.manager.getMainScreen() : this;
            SavedGamesPanel panel = savedGamesPanel = SavedGamesPanel.create(savedGamesScreen, store, owner);
            savedGamesScreen.setContent(panel);
        }
        savedGamesPanel.attach(savedGamesScreen);
        savedGamesPanel.bind(store, this, savedGamesScreen);
        return savedGamesScreen;
    }

    /**
     * The game named as current in settings is only written when forced. Any other started game is
     * written every time. The new state snapshot is copied into the cached SavedGame so the list
     * shows it without a reload.
     */
    public void saveGame(boolean force) {
        Game current = game;
        if (current != null && current.isStarted()) {
            boolean isCurrent = isCurrentGameId(game.getId());
            if (!isCurrent || force && isCurrent) {
                GameRecord[] snapshot = game.getSnapshot();
                store.saveGame(app.code, game.getSource().getCode(), null, game.getId(), snapshot);
                SavedGame saved = (SavedGame) savedGamesById.get(game.getId());
                if (saved != null) {
                    if (saved.state == null) {
                        saved.state = new GameRecord[1];
                    }
                    saved.state[0] = snapshot[0];
                }
            }
            // Unfinished games are put back into the saved list, and finished ones are left out.
            if (!game.isFinished()) {
                rememberGame();
            }
        }
    }

    @Override
    public void onCatalogLoaded(String code, ArrayList packs) {
        PuzzleCatalog loaded = PuzzleCatalog.get(code);
        loaded.setPacks(packs);
        loaded.setLanguage(Apps.language);
    }

    protected int getNewGameLabel() {
        AppInfo active = Apps.getActive();
        return app.hasCoins && active.hasSeries ? StringIds.START_SERIES : StringIds.NEW_GAME;
    }

    public void setGame(Game newGame) {
        game = newGame;
        if (this.toolbar != null) {
            this.toolbar.setGame(newGame);
        }
    }

    @Override
    public void onGameLoaded(SavedGame saved) {
        // When the main app id is 33 and the game belongs to another app, the main screen loads it
        // instead.
        if (isForeignGame(Apps.getActive(), saved)) {
            ((BaseGameView) Screens.manager.getMainScreen()).onGameLoaded(saved);
        } else {
            loadSavedGame(saved);
        }
    }

    protected void finishGame() {
        game.setFinished(true);
        game.setSaved(true);
        saveGame(true);
        removeSavedGame(game.getId());
    }

    protected int getNextAction() {
        Game current = game;
        if (current == null) {
            return StringIds.NEXT_PACK;
        }
        Pack pack = current.getPack();
        if (pack == null) {
            return StringIds.NEXT_GAME;
        }
        // On the last puzzle of a pack the next action is the next pack.
        return pack.getCount() == game.getIndex() + 1 ? StringIds.NEXT_PACK : StringIds.NEXT_GAME;
    }

    public void applySeriesPreference() {
        int preference = settings.getSeriesPreference();
        if (preference >= 0) {
            settings.setSeriesMode(preference > 0);
        }
    }

    protected ArrayList getCurrentGameIds() {
        ArrayList list = new ArrayList<>();
        int currentId = settings.getCurrentGameId();
        // Only a positive current id is included, so the list may be empty.
        if (currentId > 0) {
            list.add(Integer.valueOf(currentId));
        }
        return list;
    }

    public void updateUnlocks(ArrayList unlocked, ArrayList locked, boolean keep) {
        if (!keep) {
            // Unless keep is set, the catalog is reset before the unlock lists are applied.
            PuzzleCatalog.reset();
        }
        unlockPuzzles(unlocked, true);
        unlockPuzzles(locked, false);
    }

    @Override
    public void onAppEvent(AppEvent event) {
        for (AppEventListener listener : (ArrayList<AppEventListener>) eventListeners) {
            listener.onEvent(event);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public void onReturn(Screen screen) {
        super.onReturn(screen);
        reloadGame(true, false);
    }

    @Override
    public void onSubscriptionChanged(String productId, int state, String token, String orderId, long time) {
        settings.setSubscription(state >= 3, state == 7);
    }

    protected void applyLocks(PuzzleCatalog target) {
        target.setLockState(settings.getLockedPuzzles(), false);
        target.setLockState(settings.getUnlockedPuzzles(), true);
    }

    public void showHintDialog(int messageId, int templateId, int cost, int count, int hintId, int unitId, int extraId,
            int reasonId) {
        String detail = null;
        String message;
        String costText;
        if (messageId != 0) {
            message = Platform.instance.getString(messageId);
            costText = null;
        } else {
            message = reasonId != 0 ? Platform.instance.getString(reasonId) + ".\n"
                    + Platform.instance.getString(StringIds.USE_HINT_QUESTION) + "\n"
                    : Platform.instance.getString(StringIds.USE_HINT_QUESTION) + "\n";
            costText = formatCost(templateId, cost, count, unitId, extraId);
        }
        int maxReward = getMaxAdReward();
        boolean videoCovers;
        // The video covers the hint only for a plain hint with no custom message or template, when
        // a video can be offered (ready, or consent still missing), and when the missing coins are
        // at most one video's maximum reward. In that case the cost text is not shown.
        if (wallet != null && (Platform.instance.getAds().isVideoReady() || !Platform.instance.getAds().hasConsent())
                && messageId == 0 && templateId == 0 && cost - wallet.getBalance() <= maxReward) {
            videoCovers = true;
        } else {
            videoCovers = false;
        }
        if (!videoCovers) {
            detail = costText;
        }
        hintDialog.setText(new StringBuilder().append(message).append(detail != null ? " " + detail : "").toString());
        hintDialog.resetLayout();
        this.pendingHint = hintId;
        if (app.hasCoins) {
            boolean affordable;
            if (cost <= wallet.getBalance()) {
                affordable = true;
            } else {
                affordable = false;
            }
            // Button 0 spends coins and is only shown when the balance covers the cost. Button 1
            // is the video-paid hint, and button 3 is a plain video offer when the video does not
            // cover the hint.
            hintDialog.setButtonVisible(0, affordable);
            hintDialog.setButtonVisible(1, videoCovers);
            hintDialog.setButtonVisible(3, (Platform.instance.getAds().isVideoReady() || !Platform.instance.getAds().hasConsent())
                    && !videoCovers);
            if (videoCovers) {
                if (affordable) {
                    hintDialog.setButtonText(0, Platform.instance.getString(StringIds.USE_HINT) + " (-" + cost + " "
                            + Platform.instance.getString(StringIds.COINS) + ")");
                }
                // Sets what the video grants and what the button shows. If maxReward is 30 and the
                // hint costs 40, the video gives 30 and the button shows -10. If a video gives 20
                // and the hint costs 15, the video gives 20 and the button shows +5. Otherwise the
                // video gives exactly the cost.
                if (cost > maxReward) {
                    this.hintAdReward = maxReward;
                    hintDialog.setButtonText(1, Platform.instance.getString(StringIds.USE_HINT) + " (|IM| & -" + (cost - maxReward)
                            + " " + Platform.instance.getString(StringIds.COINS) + ")");
                } else {
                    int reward = app.videoReward;
                    if (cost < reward) {
                        this.hintAdReward = reward;
                        hintDialog.setButtonText(1, Platform.instance.getString(StringIds.USE_HINT) + " (|IM| & +" + (reward - cost)
                                + " " + Platform.instance.getString(StringIds.COINS) + ")");
                    } else {
                        this.hintAdReward = cost;
                        hintDialog.setButtonText(1, Platform.instance.getString(StringIds.USE_HINT) + " (|IM|)");
                    }
                }
            } else {
                this.hintAdReward = 0;
                hintDialog.setButton(0, StringIds.USE_HINT);
                hintDialog.setButtonText(3, getWatchVideoLabel());
            }
            hintDialog.setButtonVisible(4, Apps.adsEnabled);
            if (Apps.adsEnabled) {
                // When ads are on, the premium button shows on average one time in three.
                if (random.nextInt(3) == 0) {
                    hintDialog.setButtonText(4, getPremiumLabel());
                } else {
                    hintDialog.setButtonVisible(4, false);
                }
            }
        }
        Screens.manager.showDialog(hintDialog);
    }

    @Override
    public void onPurchaseCompleted(String productId, String token, String orderId, long time, int state, String payload) {}

    public OfferDialog getOfferDialog() {
        return offerDialog;
    }

    public void markCurrentGames(String code, ArrayList list) {
        for (SavedGame saved : (ArrayList<SavedGame>) list) {
            // Entries whose pack id is 2000000 or above keep their isCurrent flag unchanged.
            if (saved.packId < 2000000) {
                saved.isCurrent = isCurrentGame(saved);
            }
        }
        store.updateSavedGames(app.code, list);
    }

    public void updateAds() {}

    @Override
    public void onProductsReceived(String source, Product[] products) {}

    public GameStore getStore() {
        return store;
    }

    public void showGameChoiceDialog() {
        gameChoiceDialog.setButtonText(2, getWatchVideoLabel());
        AppInfo active = Apps.getActive();
        gameChoiceDialog.setButtonVisible(1, active.canStartNewGame);
        gameChoiceDialog.setButtonVisible(2, Platform.instance.getAds().isVideoReady());
        Screens.manager.showDialog(gameChoiceDialog);
    }

    public PuzzleSelectScreen getPuzzleSelectScreen() {
        return puzzleSelectScreen;
    }

    protected void showGameOver(int rank, int bestTime, boolean awarded, int bonus) {
        if (Apps.getActive() != null) {
            Platform.instance.getAnalytics().logEvent("game_completed");
        }
        TaskHandle task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
        String text = buildResultText(rank, bestTime, !game.isSeriesGame(), bonus);
        AppInfo active = Apps.getActive();
        gameOverDialog.setText(text);
        gameOverDialog.setButton(0, getNextAction());
        gameOverDialog.setButtonVisible(0, !active.hasLevels && game.isSeriesGame());
        gameOverDialog.setButtonVisible(1, active.canStartNewGame && !game.isSeriesGame());
        gameOverDialog.setButtonVisible(2, active.hasCoins && puzzleSelectScreen != null);
        gameOverDialog.setButtonVisible(4, !game.isSeriesGame());
        gameOverDialog.setButtonVisible(3, hasHighScores());
        gameOverDialog.setButtonVisible(5, Apps.adsEnabled);
        if (Apps.adsEnabled) {
            int label = random.nextInt(2) == 0 ? StringIds.GO_PREMIUM : StringIds.SUBSCRIBE;
            gameOverDialog.setButton(5, label);
        }
        Screens.manager.showDialog(gameOverDialog);
        if (app.hasCoins && !AppTypes.isCollection(Apps.getActive().id)) {
            Pack pack = game.getPack();
            if (pack != null) {
                // An interstitial is queued after free packs, or after pack-less games when ads
                // are on. It is dropped at once when the ad layer cannot show one.
                interstitialPending = pack.isFree();
            } else {
                interstitialPending = Apps.adsEnabled;
            }
            if (interstitialPending && !Platform.instance.getAds().canShowInterstitial()) {
                interstitialPending = false;
            }
        }
    }

    public PuzzleSelectScreen getPuzzleSelectScreenFor(String code) {
        return getViewForApp(code).puzzleSelectScreen;
    }

    public void showPackGames(Pack pack, Widget parent) {
        getSavedGamesScreen();
        savedGamesPanel.setPackMode(false);
        savedGamesScreen.setParent((Screen) parent);
        if (pack != null) {
            store.loadPackGames(app.code, pack.getCode(), null, pack.getFirstId());
        } else {
            store.loadAllGames(app.code, null, false, false);
        }
    }

    public PuzzleSelectScreen preparePuzzleSelectScreen(Screen returnScreen) {
        PuzzleSelectScreen screen = this.puzzleSelectScreen;
        if (screen != null) {
            screen.setReturnScreen(returnScreen);
        }
        return this.puzzleSelectScreen;
    }

    public void showVideo(String placement) {
        // With no consent, the user is prompted and consent is requested on any button. When
        // offline, a message is shown. If consent is given and the device is online but no video
        // is ready, nothing happens.
        if (Platform.instance.getAds().isVideoReady()) {
            Platform.instance.getAds().showRewardedVideo(this, placement);
        } else if (!Platform.instance.getAds().hasConsent()) {
            Screens.manager.alert(StringIds.VIDEO_CONSENT, new ChoiceDialog.Listener() {
                @Override
                public void onButton(int button) {
                    Platform.instance.getAds().requestConsent();
                }
            });
        } else if (!Platform.instance.isOnline()) {
            Screens.manager.showMessage(StringIds.NO_CONNECTION);
        }
    }

    public void showCoinOffer(Screen parent) {
        if (!Platform.instance.isOnline()) {
            Screens.manager.showMessage(StringIds.NO_CONNECTION);
            return;
        }
        // The connection check comes first. Offers are reloaded without a timeout when the store
        // is not connected, the own offer is tried next, and the offerwall is the last fallback.
        if (!getStore().isConnected()) {
            OfferManager.get().load(-1);
        }
        if (OfferManager.get().showOffer()) {
            return;
        }
        if (!Platform.instance.getAds().showOfferwall(this, "InsufficientCurrency", 2)) {
            Screens.manager.showMessage(StringIds.OFFER_UNAVAILABLE);
        }
    }

    public void showSavedGames(boolean packMode, Pack pack, Widget parent) {
        getSavedGamesScreen();
        savedGamesPanel.setPackMode(packMode);
        savedGamesScreen.setParent((Screen) parent);
        markCurrentGames(app.code, savedGames);
        savedGamesPanel.showGames(savedGames, game);
        Screens.manager.hideMenu();
        Screens.manager.show(savedGamesScreen);
    }

    @Override
    public void onAppResume() {
        for (AppEventListener listener : (ArrayList<AppEventListener>) eventListeners) {
            listener.onResume();
        }
    }

    @Override
    protected boolean hasOverlay() {
        return getOverlay() != null;
    }

    public GameToolbar getToolbar() {
        return toolbar;
    }

    public void showPuzzleSelect(Screen returnScreen) {
        PuzzleSelectScreen screen = preparePuzzleSelectScreen(returnScreen);
        if (screen != null) {
            Screens.manager.show(screen);
        }
    }

    @Override
    protected boolean isPaidContent() {
        Game current = game;
        if (current != null && app.hasCoins) {
            Pack pack = current.getPack();
            if (pack != null && !pack.isFree()) {
                return true;
            }
        }
        return false;
    }

    public BaseGameView getViewForGame(int id) {
        // When the main app id is 33, lookups are delegated to the main screen. Otherwise this
        // view serves every code.
        return Apps.getMain().id == 33 ? ((BaseGameView) Screens.manager.getMainScreen()).getViewForGame(id) : this;
    }

    public void reloadGame(boolean forceNew, boolean skipResume) {
        Game current = game;
        // A started game with changes is saved and marked saved before a new one replaces it,
        // except when app id is 31.
        if (current != null && current.isStarted() && game.isModified() && app.id != 31) {
            saveGame(true);
            game.setSaved(true);
        }
        startGame(forceNew, skipResume);
        if (Screens.manager.getCurrentScreen() == this) {
            Screens.manager.invalidate();
        }
    }

    public BaseGameView getViewForApp(String code) {
        return Apps.getMain().id == 33 ? ((BaseGameView) Screens.manager.getMainScreen()).getViewForApp(code) : this;
    }

    public void markFinished(boolean restartAutosave) {
        Game current = game;
        // A game that is solved but not yet flagged is marked finished and dropped from the saved
        // list.
        if (current != null && !current.isFinished() && game.isSolved()) {
            game.setFinished(true);
            removeSavedGame(game.getId());
        }
        if (restartAutosave) {
            startAutosave();
        }
    }

    @Override
    public void onAppPause() {
        for (AppEventListener listener : (ArrayList<AppEventListener>) eventListeners) {
            listener.onPause();
        }
    }

    public boolean checkCost(int templateId, int cost, int count, int unitId, int extraId) {
        if (app.hasCoins && wallet.getBalance() < cost && getOverlay() == null) {
            showNoCoinsDialog(formatCost(templateId, cost, count, unitId, extraId), false);
            return false;
        }
        return true;
    }

    public void startAutosave() {
        // Any running autosave task is cancelled first. Because the handle is static, starting
        // autosave in one view also stops another view's task.
        TaskHandle task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
        Game current = game;
        if (current != null && !current.isFinished()) {
            // Runs every second while the game is open: advances the clock, keeps it in the saved list and checks for completion.
            autosaveTask = Platform.instance.scheduleOnUiThread(new ScheduledTask() {
                @Override
                public void run() {
                    Game running = BaseGameView.this.game;
                    if (running == null) {
                        return;
                    }
                    running.tick();
                    // Only pack ids below 2000000 are marked saved and listed by the autosave
                    // tick.
                    if (BaseGameView.this.game.isStarted() && BaseGameView.this.game.getPackId() < 2000000) {
                        BaseGameView.this.game.setSaved(true);
                        BaseGameView.this.rememberGame();
                    }
                    BaseGameView view = BaseGameView.this;
                    view.checkCompletion(!view.timerHidden, view.toolbar);
                }
            }, 1000, true);
        }
    }

    public abstract Game createGame(GameOptions options);

    private class GameOverListener implements ChoiceDialog.Listener {
        private Screen screenFor(int button) {
            if (button != 2) {
                if (button != 3) {
                    if (button != 4) {
                        return BaseGameView.this;
                    }
                    BaseScreen view = BaseGameView.this;
                    return view.createStatsScreen(view);
                }
                BaseGameView view = BaseGameView.this;
                return view.getHighScoresScreen(view, view.game.getLevel());
            }
            return BaseGameView.this.puzzleSelectScreen;
        }

        @Override
        public void onButton(int button) {
            // Opening premium from game over cancels the queued interstitial, only the first time.
            if (button == 5 && !BaseGameView.this.interstitialShown) {
                BaseGameView.this.interstitialShown = true;
                BaseGameView.this.interstitialPending = false;
            }
            if (Platform.instance.getType() == PlatformType.SWING) {
                if (BaseGameView.this.interstitialPending) {
                    Screen next = screenFor(button);
                    Platform.instance.getAds().showInterstitialBefore(next);
                    if (next != BaseGameView.this) {
                        return;
                    }
                }
            } else if (BaseGameView.this.interstitialPending) {
                BaseGameView.this.interstitialPending = false;
                Platform.instance.getAds().showInterstitialBefore(null);
            }
            AppInfo active = Apps.getActive();
            // Button -1 on a levels app goes back to the puzzle list.
            if (button == -1 && active.hasLevels) {
                Screens.manager.show(BaseGameView.this.puzzleSelectScreen);
            } else if (button == 0) {
                BaseGameView.this.playNext();
            } else if (button == 1) {
                BaseGameView view = BaseGameView.this;
                if (!view.app.hasCoins) {
                    Platform.instance.getAds().onNewGame(BaseGameView.this);
                } else {
                    view.settings.setSeriesMode(false);
                }
                BaseGameView.this.reloadGame(true, false);
                if (Screens.manager.getCurrentScreen() == BaseGameView.this) {
                    Screens.manager.invalidate();
                }
            } else if (button == 2) {
                if (active.hasLevels) {
                    BaseGameView.this.showLevels();
                } else {
                    BaseGameView view = BaseGameView.this;
                    view.showPuzzleSelect(view);
                }
            } else if (button == 3) {
                ScreenManager manager = Screens.manager;
                BaseGameView view = BaseGameView.this;
                manager.show(view.getHighScoresScreen(view, view.game.getLevel()));
            } else if (button == 4) {
                ScreenManager manager = Screens.manager;
                BaseScreen view = BaseGameView.this;
                manager.show(view.createStatsScreen(view));
            } else if (button == 5) {
                BaseGameView view = BaseGameView.this;
                PremiumScreen.open(active.hasLevels ? view.puzzleSelectScreen : view);
            }
        }
    }

    private class HintDialogListener implements ChoiceDialog.Listener {
        @Override
        public void onButton(int button) {
            if (button == 0) {
                // The "don't ask again" box is only honoured when the hint is actually used.
                if (BaseGameView.this.hintDialog.isChecked()) {
                    BaseGameView.this.confirmHints = false;
                    BaseGameView.this.settings.setHintConfirmDisabled(true);
                }
                BaseGameView.this.applyHint(BaseGameView.this.pendingHint);
                BaseGameView.this.pendingHint = 0;
            } else {
                String placement = "confirm_hint";
                if (button == 1) {
                    BaseGameView view = BaseGameView.this;
                    // The extra placement is used when the video grants more than a regular video.
                    view.showVideo(view.hintAdReward > view.app.videoReward ? "confirm_hint_extra" : placement);
                } else if (button == 2) {
                    BaseGameView.this.pendingHint = 0;
                } else if (button == 3) {
                    BaseGameView.this.pendingHint = 0;
                    BaseGameView.this.showVideo("confirm_hint");
                } else if (button == 4) {
                    BaseGameView.this.pendingHint = 0;
                    PremiumScreen.open(BaseGameView.this);
                }
            }
        }
    }

    private class NoCoinsListener implements ChoiceDialog.Listener {
        @Override
        public void onButton(int button) {
            if (button == 0) {
                BaseGameView view = BaseGameView.this;
                view.wallet.openShop(view);
            } else if (button == 4) {
                BaseGameView view = BaseGameView.this;
                view.showCoinOffer(view);
            } else if (button == 2) {
                BaseGameView.this.showVideo("not_enough_coins_for_hint");
            } else if (button == 1) {
                // The no-coins dialog is dismissed before the game choice opens so the two do not
                // stack.
                Screens.manager.dismiss(BaseGameView.this.noCoinsDialog);
                BaseGameView.this.showGameChoiceDialog();
            } else if (button == 3) {
                PremiumScreen.open(BaseGameView.this);
            }
        }
    }

    private class GameChoiceListener implements ChoiceDialog.Listener {
        @Override
        public void onButton(int button) {
            if (button == 1) {
                if (AppTypes.isCollection(Apps.getActive().id)) {
                    ScreenManager manager = Screens.manager;
                    manager.show(manager.getMainScreen());
                } else {
                    Screens.manager.show(BaseGameView.this);
                    BaseGameView.this.settings.setSeriesMode(false);
                    BaseGameView.this.reloadGame(true, false);
                    if (Screens.manager.getCurrentScreen() == BaseGameView.this) {
                        Screens.manager.invalidate();
                    }
                }
            } else if (button == 0) {
                BaseGameView.this.showSavedGames(false, null, Screens.manager.getCurrentScreen());
            } else if (button == 2) {
                BaseGameView.this.showVideo("earn_currency");
            }
        }
    }

    // Counts playing time towards the free coins offer, pausing while the view is hidden.
    private class FreeCoinsTimer implements ScheduledTask {
        long startTime;
        int elapsed;
        TaskHandle handle;

        void pause() {
            if (handle != null) {
                // Time shown so far is added up so that hiding the view does not restart the ten
                // minutes.
                elapsed += (int) (System.currentTimeMillis() - startTime);
                handle.cancel();
                handle = null;
            }
        }

        void start() {
            // The timer is not rearmed while its own dialog is on top, so a second dialog cannot
            // be queued behind it.
            if (BaseGameView.freeCoinsDialog != null && Screens.manager.getTopDialog() == BaseGameView.freeCoinsDialog) {
                return;
            }
            if (handle == null) {
                // Ten minutes of visible time minus what has already been counted, but never less
                // than 5 seconds. With 590000 ms counted the delay is 10000; with 598000 it is
                // 5000.
                int delay = Math.max(600000 - elapsed, 5000);
                handle = Platform.instance.schedule(BaseGameView.this.freeCoinsTimer, delay, true);
                startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void run() {
            // Another dialog is showing, so the check is postponed by 20 seconds instead of
            // stacking dialogs.
            if (Screens.manager.isDialogShowing()) {
                handle = Platform.instance.schedule(this, 20000, true);
                startTime = System.currentTimeMillis();
                return;
            }
            boolean videoReady = Platform.instance.getAds().isVideoReady();
            BaseGameView.freeCoinsDialog = new ChoiceDialog(BaseGameView.this, videoReady ? 2 : 1, false, false,
                    new FreeCoinsListener());
            String heading = Platform.instance.getString(StringIds.FREE_COINS);
            String awarded = String.format(Platform.instance.getString(StringIds.FREE_COINS_AWARDED),
                    Integer.valueOf(BaseGameView.this.app.freeCoins));
            String text;
            if (BaseGameView.this.app.isHub()) {
                text = String.format("%s. %s. %s", heading, awarded, Platform.instance.getString(StringIds.COME_BACK_LATER));
            } else {
                text = String.format("%s. %s", heading, awarded);
            }
            if (videoReady) {
                text = text + ". " + Platform.instance.getString(StringIds.WATCH_TO_TRIPLE);
            }
            String shown = BaseGameView.this.app.id == 29 ? text.replaceFirst("50", "20") : text;
            BaseGameView.freeCoinsDialog.setText(shown);
            BaseGameView.freeCoinsDialog.setButton(0, StringIds.COLLECT);
            BaseGameView.freeCoinsDialog.setImage("shop/video_ad.png");
            if (videoReady) {
                if (BaseGameView.this.app.id == 29) {
                    BaseGameView.freeCoinsDialog.setButtonText(1, "+20 (|IM|)");
                } else {
                    BaseGameView.freeCoinsDialog.setButtonText(1, "+50 (|IM|)");
                }
            }
            Screens.manager.showDialog(BaseGameView.freeCoinsDialog);
        }
    }

    private class TripleRewardReset implements ScheduledTask {
        @Override
        public void run() {
            BaseGameView.this.tripleRewardPending = false;
        }
    }

    private class NewGameRetry implements ScheduledTask {
        @Override
        public void run() {
            BaseGameView view = BaseGameView.this;
            // Each run reloads a new game. The 40th run cancels the task and resets the counter,
            // so one schedule gives at most 39 reloads.
            if (++view.retryCount == 40) {
                view.retryTask.cancel();
                BaseGameView.this.retryCount = 0;
            } else {
                view.reloadGame(true, false);
            }
        }
    }

    public class NewGameAction implements MenuAction {
        @Override
        public void onAction(MenuEvent event) {
            Screens.manager.hideMenu();
            Screens.manager.show(BaseGameView.this);
            // The view is shown even when new games are blocked. Only the new game itself is
            // skipped.
            if (!BaseGameView.this.newGameBlocked) {
                BaseGameView.this.newGame();
            }
        }
    }

    public class NextGameAction implements MenuAction {
        @Override
        public void onAction(MenuEvent event) {
            BaseGameView.this.playNext();
            Screens.manager.hideMenu();
        }
    }

    public class LoadGameAction implements MenuAction {
        @Override
        public void onAction(MenuEvent event) {
            BaseGameView view = BaseGameView.this;
            view.showSavedGames(false, null, view);
        }
    }

    private class DailyBonusListener implements ChoiceDialog.Listener {
        @Override
        public void onButton(int button) {
            int amount = CoinRules.adjust(BaseGameView.this.app.dailyBonus, 104);
            BaseGameView.this.wallet.add(amount, true, "S_BONUS", null, true, null);
            // The next bonus is due 24 hours (86400000 ms) after collecting. The time is kept
            // static and persisted.
            BaseGameView.nextDailyBonusTime = System.currentTimeMillis() + 86400000L;
            BaseGameView.this.settings.setNextDailyBonusTime(BaseGameView.nextDailyBonusTime);
        }
    }

    private class FreeCoinsListener implements ChoiceDialog.Listener {
        @Override
        public void onButton(int button) {
            // The dialog is dismissed before the coins are credited and the next time is stored.
            Screens.manager.dismiss(BaseGameView.freeCoinsDialog);
            int amount = CoinRules.adjust(BaseGameView.this.app.freeCoins, 103);
            // The next offer comes 85800000 ms (23 h 50 min) later. This is stored both in the
            // field and in settings so it survives restarts.
            BaseGameView.this.nextFreeCoinsTime = System.currentTimeMillis() + 85800000L;
            BaseGameView.this.settings.setNextFreeCoinsTime(BaseGameView.this.nextFreeCoinsTime);
            int count = BaseGameView.this.settings.getDailyAwardCount() + 1;
            BaseGameView.this.settings.setDailyAwardCount(count);
            Platform.instance.getAnalytics().setProperty("num_daily_awards", Integer.toString(count));
            // The timer is dropped so the next onShow checks the stored time again instead of
            // restarting it.
            BaseGameView.this.freeCoinsTimer = null;
            BaseGameView.this.wallet.add(amount, true, "P_BONUS", null, true, BaseGameView.this.game);
            // Tripling needs a second tap on button 1, a connection and a ready video. The base
            // amount is already credited above whether or not the video is watched.
            if (button == 1 && Platform.instance.isOnline() && Platform.instance.getAds().isVideoReady()) {
                BaseGameView.this.tripleRewardPending = true;
                BaseGameView.this.showVideo("triple_free_daily_coins");
            }
        }
    }
}
