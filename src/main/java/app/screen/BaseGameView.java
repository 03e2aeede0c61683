/*
 * Runs a game screen: it holds the current game, loads and saves it through a Database whose
 * callbacks (the DatabaseListener methods) come back into this view, and keeps a static list of
 * saved games, sorted by rank, that every view shares. initialize must run once before use: it
 * wires the wallet, the purchase and identification managers, and the hint, no-coins, game-choice
 * and game-over dialogs that later methods show without null checks. Completion is found by the
 * repeating autosave task calling checkCompletion, which pays the bonus, records scores, saves,
 * drops the game from the saved list and opens the game-over dialog. The dialog listeners dispatch
 * to playNext, reloadGame, the puzzle select, high scores, statistics or supporter screens.
 * Rewarded videos come back through onValueChanged, which pays coins and applies a hint left
 * pending by showHintDialog.
 */
package app.screen;

import app.config.AppSettings;
import app.config.CharTypes;
import app.settings.Settings;
import app.config.Locales;
import app.settings.ActiveBonus;
import app.bonus.Bonus;
import app.popup.PromoChoice;
import app.popup.ChoicePopup;
import app.popup.DialogCallback;
import app.popup.CoinsDialog;
import app.popup.VideoAdDialog;
import protocol.Message;
import protocol.MessageListener;
import app.book.Achievement;
import app.book.TierManager;
import app.book.CurrencyWallet;
import app.book.ItemProgress;
import app.book.ContentItem;
import app.book.ByteHolder;
import app.book.Database;
import app.book.DatabaseListener;
import app.book.ItemNode;
import app.book.PurchaseManager;
import app.book.TrialStats;
import app.book.ItemCatalog;
import app.book.RankedEntry;
import app.book.IdentificationManager;
import app.book.TimeFormatter;
import app.core.WikiLinks;
import app.graphics.Color;
import app.graphics.TouchEvent;
import app.review.ResultsScreen;
import app.review.ShopScreen2;
import app.review.ShopScreen;
import app.review.PackShopScreen;
import app.review.BecomeSupporterScreen;
import app.review.GameFilesPanel;
import app.review.LoadGameScreen;
import app.advert.ColorName;
import app.advert.ValueListener;
import app.advert.EventTracker;
import app.advert.DeviceInfo;
import app.advert.AppHost;
import app.advert.PlatformApi;
import app.advert.Platform;
import app.advert.SubscriptionListener;
import app.advert.AdTask;
import app.advert.StringIds;
import app.advert.CancelableTask;
import app.settings.ByteStream;
import app.settings.GameSettings;
import app.settings.UrlBuilder;
import app.lang.LanguageManager;
import app.lang.Alphabet;
import app.hangman.ui.ClickListener;
import app.hangman.ui.TextLabel;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Subclasses supply createGame and override the empty hooks (newGameOptions, prepareGame,
 * applyHint, checkAchievement and others) to fit a particular game.
 */
public abstract class BaseGameView extends MainMenuScreen implements DatabaseListener, ValueListener,
        CurrencyWallet.DepletedListener, SubscriptionListener {
    /**
     * Static, so every view shares one daily bonus dialog; showDailyBonus builds it on first need
     * and reuses it, with the amount text fixed at that point.
     */
    private static ChoicePopup dailyBonusDialog;
    /**
     * Static and rebuilt each time FreeCoinsTimer fires; FreeCoinsTimer.start compares it with the
     * showing popup so the timer is not restarted while the offer is on screen.
     */
    private static ChoicePopup freeCoinsDialog;
    /**
     * Time in milliseconds from which the daily bonus may show again. 0 means it has not yet been
     * read from settings (getEcId); DailyBonusListener sets it 86400000 ms (24 hours) ahead.
     */
    private static long nextDailyBonusTime;
    /**
     * Static, so at most one autosave task runs across all views; startAutosave and cancelAutosave
     * cancel the old task before replacing or clearing it.
     */
    protected static CancelableTask autosaveTask;
    /**
     * While true, startGame never switches to another saved game and keeps to the current or a new
     * one.
     */
    protected static boolean skipSavedGameResume;
    /**
     * insertSavedGame keeps this list in ascending rank order, and indexOfSavedGame stops at the
     * first larger rank, so it relies on that order.
     */
    protected static ArrayList savedGames = new ArrayList<>();
    /**
     * Mirrors savedGames keyed by rank; rememberGame uses it to skip games already listed, and
     * saveGame uses it to refresh the cached state blob.
     */
    protected static HashMap savedGamesById = new HashMap<>();
    protected TextLabel newGameButton;
    protected TextLabel nextGameButton;
    /**
     * Set by showGameOver when an interstitial should follow the game-over choice;
     * GameOverListener consumes or clears it.
     */
    private boolean interstitialPending;
    private boolean interstitialShown;
    /**
     * Milliseconds before which the free coins timer is not started; 0 means not yet read from
     * settings.getExId. FreeCoinsListener moves it 85800000 ms (23 h 50 min) ahead on collect.
     */
    private long nextFreeCoinsTime;
    FreeCoinsTimer freeCoinsTimer;
    /**
     * Set when the player chose the video offer on the free coins dialog; onValueChanged then pays
     * twice freeCoins on top of the amount already paid on collect, and clears it.
     */
    private boolean tripleRewardPending;
    protected ItemProgress game;
    protected ItemCatalog catalog;
    protected Database store;
    protected ContentItem gameOptions;
    private ArrayList awards;
    /**
     * While true, NewGameAction still switches to this view but does not call newGame.
     */
    protected boolean newGameBlocked;
    private GameScreen highScoresScreen;
    /**
     * Counts runs of NewGameRetry; the retry task is cancelled and the count reset to 0 at 40.
     */
    int retryCount;
    private CancelableTask retryTask;
    private boolean retryNewGame;
    private GameFilesPanel savedGamesPanel;
    private LoadGameScreen savedGamesScreen;
    private MainMenu puzzleSelectScreen;
    protected ChoicePopup gameOverDialog;
    private ChoicePopup noCoinsDialog;
    private CoinsDialog offerDialog;
    private VideoAdDialog tipDialog;
    private ChoicePopup hintDialog;
    private ChoicePopup gameChoiceDialog;
    /**
     * Hint id waiting for the player's choice in the hint dialog or for a rewarded video; passed
     * to applyHint, and set to 0 once applied or dropped.
     */
    private int pendingHint;
    /**
     * Coins the next rewarded video pays for a hint. 0 means the video is not tied to a hint, so
     * onValueChanged pays coinRate and applies no hint.
     */
    protected int hintAdReward;
    protected CurrencyWallet wallet;
    protected PurchaseManager offerManager;
    protected TextLabel menuButton;
    /**
     * Receive onMessage, onStarted and onStopped in registration order; initialize adds the
     * wallet, IdentificationManager and PurchaseManager, but only in the active app's view.
     */
    private ArrayList eventListeners = new ArrayList<>();
    private Random random = new Random();
    private boolean showToolbar;
    protected GameSettings settings;
    // The app this view belongs to: MainMenuScreen's settings, which the field above hides.
    protected AppSettings app = super.settings;
    protected boolean confirmHints;
    protected boolean timerHidden;
    private String toolbarTitle;

    /**
     * With null settings only confirmHints is set; the clock flag and toolbar title keep their
     * defaults until onStart, which reads settings again.
     */
    public BaseGameView(String name, GameSettings settings, boolean showToolbar) {
        super(name, settings);
        Settings.getAppSettings();
        this.showToolbar = showToolbar;
        this.settings = settings;
        if (settings == null) {
            confirmHints = true;
        } else {
            // The tier is assigned before settings.initialize(); its second argument is true while
            // isInitialized() still reports false.
            if (settings.getPrefix().equals("aa.") || Settings.getAppGame().id == 31) {
                TierManager.assignTier(settings, !settings.isInitialized());
            }
            settings.initialize();
            // The first time through, only the initial defaults are marked as set; later
            // constructions refresh stored values instead.
            if (!settings.isInitialized()) {
                settings.markInitialDefaultsSet();
            } else {
                settings.refresh();
            }
            settings.loadHighScores();
            settings.migrateOldStyleUserInterface();
            timerHidden = settings.isClockHidden();
            confirmHints = !settings.isHintConfirmSkipped();
            toolbarTitle = app.getTitle();
        }
    }

    private boolean hasHighScores() {
        AppSettings info = app;
        // Store id 27 decides high scores per active app through CharTypes. Every other store uses
        // the app flag.
        if (info.id != 27) {
            return info.hasHighScores;
        }
        return CharTypes.hasRanking(Settings.getAppSettings().id);
    }

    /**
     * Adds saved only when both option sets are equal and matchesOptions agrees; the candidate's
     * correct count is copied into saved.progress so findResumableGame can pick the most advanced
     * game.
     */
    private void addCandidate(ContentItem options, ContentItem candidateOptions, ItemProgress candidate, RankedEntry saved,
            ArrayList candidates) {
        if (options.equals(candidateOptions) && matchesOptions(candidateOptions, options)) {
            saved.progress = candidate.getCorrectCount();
            candidates.add(saved);
        }
    }

    /**
     * Example with ranks [3, 7, 9]: inserting 8 gets floor index 1 (rank 7), which differs, so 8
     * goes in at 2, giving [3, 7, 8, 9]. Inserting 10 gets -1 and is appended. Inserting 1 gets -2
     * and goes to the front. Inserting 7 replaces the entry at index 1.
     */
    protected static void insertSavedGame(RankedEntry saved) {
        savedGamesById.put(saved.rank, saved);
        // The map is updated first, so it holds the entry even when the list position is only
        // being replaced.
        int index = indexOfSavedGame(saved.rank, true);
        if (index >= 0) {
            int existingId = ((RankedEntry) savedGames.get(index)).rank;
            if (saved.rank == existingId) {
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

    /**
     * Entries are inserted one at a time through insertSavedGame, so the list stays sorted by rank
     * whatever the input order.
     */
    public static void addSavedGames(ArrayList list) {
        if (savedGames != null) {
            for (RankedEntry saved : (ArrayList<RankedEntry>) list) {
                insertSavedGame(saved);
            }
        }
    }

    /**
     * Picks the first saved game when first is true and the last otherwise. It returns true
     * whenever the list is not empty, even when that entry is already the open game and nothing is
     * requested from the store.
     */
    private boolean openSavedGameAtEnd(boolean first) {
        ArrayList list = savedGames;
        int firstIndex = 0;
        if (list != null && list.size() > 0) {
            int index = !first ? savedGames.size() - 1 : firstIndex;
            RankedEntry saved = (RankedEntry) savedGames.get(index);
            ItemProgress current = game;
            if (current == null || current.getLevelValue() != saved.rank) {
                store.insertRecord(app.name, saved.name, null, saved.rank, saved.variant, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * -2 makes openNextUnsolved start at the pack's first game.
     */
    private boolean openFirstUnsolved(ItemCatalog source) {
        return openNextUnsolved(findDefaultPack(source, false), -2);
    }

    /**
     * Games in a pack have consecutive ids starting at getGameId(). Example: id 500, 10 games,
     * afterIndex 3: indices 4 to 9 are checked, and if 6 is the first incomplete one, id 506 is
     * requested. Returns false for a null pack or when every later game is complete.
     */
    private boolean openNextUnsolved(Bonus pack, int afterIndex) {
        if (pack != null) {
            int count = pack.getGameCount();
            int index;
            // Any afterIndex of -1 or more starts just after it; smaller values start from 0.
            if (afterIndex >= -1) {
                index = afterIndex + 1;
            } else {
                index = 0;
            }
            for (; index < count; index++) {
                if (!pack.isPartCompleted(index)) {
                    store.insertRecord(app.name, pack.getPackCode(), null, pack.getGameId() + index, pack.getGameId(), 0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an entry with only id, card id, settings key and streak; it carries no blobs until
     * the store supplies them.
     */
    private RankedEntry toSavedGame(ItemProgress source) {
        return new RankedEntry(source.getLevelValue(), source.getCardId(), source.getSettingsKey(), source.getStreak());
    }

    /**
     * Looks for another saved game of the active app in the current language with the same
     * options, and returns the one with the most correct answers, or null.
     */
    private RankedEntry findResumableGame(ContentItem options) {
        AppSettings active = Settings.getAppSettings();
        BaseGameView view = getViewForApp(active.name);
        RankedEntry best = null;
        if (view == null) {
            return null;
        }
        String language = LanguageManager.currentLangCode();
        ArrayList list = savedGames;
        if (list != null) {
            // Refreshes each entry's flagged state and writes the list back before isCurrentGame
            // is used in the loop.
            markCurrentGames(app.name, list);
            ArrayList candidates = new ArrayList<>();
            // Scans from the highest rank down; because the comparison below is strict, a tie in
            // progress keeps the higher-ranked game.
            for (int index = savedGames.size() - 1; index >= 0; index--) {
                RankedEntry saved = (RankedEntry) savedGames.get(index);
                // Entries without primary data cannot be rebuilt, and the open game is never a
                // candidate.
                if (active.name.equals(saved.name) && saved.primaryBlobs != null && !isCurrentGame(saved)) {
                    ContentItem savedOptions = view.newGameOptions();
                    // The state is set before readFrom, the same way loadSavedGame reads these
                    // blobs.
                    if (saved.secondaryBlobs != null) {
                        savedOptions.setState(2);
                    } else {
                        savedOptions.setState(3);
                    }
                    // One stream serves readFrom and then readSummary, so the reads must follow
                    // the order in which the blob was written.
                    ByteStream data = new ByteStream(saved.primaryBlobs[0].bytes);
                    savedOptions.readFrom(data);
                    if (savedOptions.getLabel().equals(language)) {
                        // Games with a state blob are offered only while unfinished (fewer correct
                        // than total); games without one are always offered.
                        if (saved.secondaryBlobs == null) {
                            ItemProgress candidate = view.createGame(savedOptions);
                            candidate.readSummary(data);
                            addCandidate(options, savedOptions, candidate, saved, candidates);
                        } else {
                            ItemProgress candidate = view.createGame(savedOptions);
                            candidate.readSummary(data);
                            candidate.readState(new ByteStream(saved.secondaryBlobs[0].bytes));
                            if (candidate.getCorrectCount() < candidate.getTotalCount()) {
                                addCandidate(options, savedOptions, candidate, saved, candidates);
                            }
                        }
                    }
                }
            }
            // Keeps the candidate with the highest progress.
            for (RankedEntry candidate : (ArrayList<RankedEntry>) candidates) {
                if (best == null || best.progress < candidate.progress) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * The template fills XXX with the cost, YYY with the unit string, WWW with the count and, when
     * extraId > 0, ZZZ with the extra string. With templateId 0 only the number follows the label,
     * for example "Cost: 25" with coins or "Required: 25" without.
     */
    private String formatCost(int templateId, int cost, int count, int unitId, int extraId) {
        String label = app.coinsEnabled ? AppHost.instance.getString(StringIds.COST) + ": "
                : AppHost.instance.getString(StringIds.REQUIRED) + ": ";
        String value;
        if (templateId > 0) {
            value = AppHost.instance.getString(templateId).replace("XXX", Integer.toString(cost))
                    .replace("YYY", AppHost.instance.getString(unitId)).replace("WWW", Integer.toString(count));
            if (extraId > 0) {
                value = value.replace("ZZZ", AppHost.instance.getString(extraId));
            }
        } else {
            value = Integer.toString(cost);
        }
        return label + value;
    }

    public static String getPremiumLabel() {
        return AppHost.instance.getString(StringIds.GO_PREMIUM) + ", " + AppHost.instance.getString(StringIds.NO_ADS);
    }

    public static String getBuyCoinsLabel() {
        return AppHost.instance.getString(StringIds.BUY) + " " + AppHost.instance.getString(StringIds.COINS);
    }

    /**
     * Persists the checksum set that matches the direction of the change: saveSpecialChecksums2
     * for an unlock, saveSpecialChecksumsA for a lock.
     */
    private void notifyPuzzleLock(boolean unlocked) {
        if (unlocked) {
            settings.saveSpecialChecksums2();
        } else {
            settings.saveSpecialChecksumsA();
        }
    }

    /**
     * Acts only when the id is in the map; the list is then searched by rank and the entry is
     * removed from both.
     */
    public static void removeSavedGame(int id) {
        if ((RankedEntry) savedGamesById.remove(Integer.valueOf(id)) != null) {
            int index = indexOfSavedGame(id, false);
            if (index >= 0) {
                savedGames.remove(index);
            }
            savedGamesById.remove(Integer.valueOf(id));
        }
    }

    /**
     * Each entry is found in the sorted list by rank; its map entry is removed only when the list
     * held it.
     */
    public static void removeSavedGames(ArrayList list) {
        if (savedGames != null) {
            for (RankedEntry saved : (ArrayList<RankedEntry>) list) {
                int index = indexOfSavedGame(saved.rank, false);
                if (index >= 0) {
                    savedGames.remove(index);
                    savedGamesById.remove(Integer.valueOf(saved.rank));
                }
            }
        }
    }

    /**
     * The current game is rebuilt and force-saved before another game is opened, so its progress
     * is written first.
     */
    private void restoreAndSave(ContentItem options) {
        restoreGame(options);
        saveGame(true);
    }

    /**
     * Finds the pack in its own catalog by identity, then returns the first later pack available
     * for the current language and region, or null.
     */
    private Bonus findNextPack(Bonus pack) {
        ArrayList packs = ItemCatalog.getCatalog(pack.getPackCode()).getItems();
        int index;
        // If the pack is not found, index ends at size and the second loop returns null.
        for (index = 0; index < packs.size(); index++) {
            if (packs.get(index) == pack) {
                index++;
                break;
            }
        }
        for (; index < packs.size(); index++) {
            Bonus candidate = (Bonus) packs.get(index);
            if (candidate.isAvailable() && candidate.isAvailable(Settings.language, Settings.region, -1, 0)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * notifyPuzzleLock(true) runs once after the loop, and only when at least one unlockItem call
     * reported a change.
     */
    private void unlockPuzzles(ArrayList list, boolean unlocked) {
        if (list != null) {
            int unlockedAny = 0;
            for (Integer id : (ArrayList<Integer>) list) {
                if (ItemCatalog.unlockItem(id, true)) {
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
        // The scan stops at the first rank above id, so it depends on the list's ascending order.
        for (int index = 0; index < savedGames.size(); index++) {
            int savedId = ((RankedEntry) savedGames.get(index)).rank;
            if (savedId == id) {
                return index;
            }
            if (savedId > id) {
                // Example with ranks [3, 7, 9] and id 8: rank 9 is found at index 2, so with floor
                // the result is 1 (rank 7) and without it -2. With id 2 the first rank is already
                // larger, so the result is -2 either way.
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

    /**
     * Fills in labels and visibility each time, because coin state, ads and video readiness change
     * between calls.
     */
    private void showNoCoinsDialog(String detail, boolean forced) {
        // In a levels app only the level message is shown and detail is dropped; otherwise the
        // text is the general message followed by the detail on its own line.
        String text = Settings.getAppSettings().hasLevels ? AppHost.instance.getString(StringIds.NOT_ENOUGH_COINS_FOR_LEVEL)
                : AppHost.instance.getString(StringIds.NOT_ENOUGH_COINS) + ".\n" + detail;
        noCoinsDialog.setText(text);
        noCoinsDialog.setItemLabel(0, getBuyCoinsLabel());
        noCoinsDialog.setItemLabel(2, getWatchVideoLabel());
        // The video item also shows when ads cannot be shown, where showVideo leads to the consent
        // settings instead of a video.
        noCoinsDialog.setItemVisible(2, AppHost.instance.getConfig().isRewardedReady() || !AppHost.instance.getConfig().canShowAds());
        noCoinsDialog.setItemVisible(3, Settings.adsEnabled);
        if (Settings.adsEnabled) {
            noCoinsDialog.setItemLabel(3, getPremiumLabel());
        }
        // When the coin offer can sell something, it replaces the no-coins dialog altogether.
        if (offerDialog.isPurchaseAvailable()) {
            offerDialog.showWarning(AppHost.instance.getString(StringIds.NOT_ENOUGH_COINS), null, false, forced);
        } else {
            ScreenHolder.instance.showCenteredPopup(noCoinsDialog);
        }
    }

    /**
     * Example: with coinRate 10 the English strings give "Watch video (+10 coins)".
     */
    public static String getWatchVideoLabel() {
        int reward = Settings.getAppGame().coinRate;
        return AppHost.instance.getString(StringIds.WATCH) + " " + AppHost.instance.getString(StringIds.VIDEO) + " (+" + reward
                + " " + AppHost.instance.getString(StringIds.COINS) + ")";
    }

    /**
     * Reads the next collect time from settings on first use. A new timer starts only when none is
     * stored or that time has passed; an existing timer resumes with the elapsed time it kept
     * while paused.
     */
    private void startFreeCoinsTimer() {
        FreeCoinsTimer timer = freeCoinsTimer;
        if (timer == null) {
            if (nextFreeCoinsTime == 0L) {
                nextFreeCoinsTime = settings.getExId();
            }
            // If the time lies in the future, no timer starts now; a later onStart checks again.
            if (nextFreeCoinsTime <= 0L || System.currentTimeMillis() >= nextFreeCoinsTime) {
                (freeCoinsTimer = new FreeCoinsTimer()).start();
            }
        } else {
            timer.start();
        }
    }

    /**
     * Blocks only when coins are on, the balance is short and no overlay game is active. With
     * allowVideo and a rewarded video ready, a shortfall the video can cover passes: cost 30,
     * balance 20 and a max reward of 15 give a shortfall of 10, so true.
     */
    public boolean checkCoins(int cost, boolean allowVideo, boolean forced) {
        if (app.coinsEnabled && wallet.getBalance() < cost && getActiveGame() == null) {
            // The caller is then expected to offer the video; the dialog is not shown.
            if (allowVideo && AppHost.instance.getConfig().isRewardedReady() && cost - wallet.getBalance() <= getMaxAdReward()) {
                return true;
            }
            showNoCoinsDialog(AppHost.instance.getString(StringIds.COST) + ": " + Integer.toString(cost), forced);
            return false;
        }
        return true;
    }

    protected boolean checkAchievement(Achievement award, ItemProgress finished) {
        return false;
    }

    /**
     * An award counts as reached when checkAchievement takes its points to 10000; awards already
     * at 10000 are skipped. The result is true only when some award reached it during this call.
     */
    protected boolean checkAwards(ItemProgress finished) {
        ArrayList awards = this.awards;
        boolean reached = false;
        if (awards == null) {
            return false;
        }
        for (Achievement award : (ArrayList<Achievement>) awards) {
            // Example: an award at 9500 that the finished game moves to 10000 makes the result
            // true; one already at 10000 is not checked again.
            if (award.points < 10000) {
                checkAchievement(award, finished);
                if (award.points == 10000) {
                    reached = true;
                }
            }
        }
        return reached;
    }

    @Override
    public void onIndexedLoaded(ArrayList packs, int requestId) {
        // getSavedGamesScreen is called first in both branches so that savedGamesPanel exists
        // before it is used.
        if (packs == null) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.LOAD_FAILED));
            catalog.getItemById(requestId).setDownloading(false);
            getSavedGamesScreen();
            savedGamesPanel.setReviewGames(null, game);
        } else {
            getSavedGamesScreen();
            savedGamesPanel.setReviewGames(packs, game);
            ScreenHolder.instance.setMainView(savedGamesScreen);
        }
    }

    protected void applyHint(int hintId) {}

    /**
     * Must be called once after construction and before the view is shown; most dialogs and the
     * wallet used elsewhere are created here.
     */
    public void initialize(Database store, int layout) {
        // The second argument is true for every view except the hub.
        super.init(layout, !app.isHub());
        this.store = store;
        AppSettings active = Settings.getAppSettings();
        AppSettings current = app;
        if (current.coinsEnabled) {
            // Only the view of the active app initialises the shared wallet. Other views reuse
            // CurrencyWallet.getInstance().
            if (current == active) {
                CurrencyWallet.init(settings, store);
            }
            wallet = CurrencyWallet.getInstance();
        }
        // The catalog is that of the active app, which in the hub can differ from this view's app.
        catalog = ItemCatalog.getCatalog(active.name);
        // From here on the store's callbacks reach this view through the DatabaseListener methods.
        store.addListener(this);
        createMenu();
        menuButton = findButton(StringIds.MENU);
        // The buttons are looked up only after createMenu has built the menu.
        if (active.canStartNewGame) {
            newGameButton = findButton(getNewGameLabel());
            if (app.coinsEnabled && active.hasSeries) {
                (nextGameButton = findButton(StringIds.NEXT_GAME)).setEnabled(false);
            }
        }
        // The toolbar exists only when requested, so later code checks bottomBar for null.
        if (showToolbar) {
            (bottomBar = new app.review.GameScreen(this, getMenuPanel())).setTitle(app.getTitle());
            bottomBar.setTimerVisible(!timerHidden);
        }
        AppSettings owner = app;
        // When the shared list is still empty, the active app's own view asks the store, through
        // saveGroup, with getCurrentGameIds, which holds at most the current game id.
        if ((owner.hasHighScores || owner.coinsEnabled) && active == owner && savedGames.size() == 0) {
            store.saveGroup(app.name, active.name, null, getCurrentGameIds());
        }
        (this.gameOverDialog = new ChoicePopup(this, 6, true, !active.hasLevels, new GameOverListener())).setDismissOnTouch(true);
        if (!active.hasLevels) {
            this.gameOverDialog.setTextResId(StringIds.CONGRATULATIONS);
        }
        // Item 0's label is replaced by getNextAction each time showGameOver runs.
        this.gameOverDialog.setItemLevel(0, StringIds.NEXT_GAME);
        this.gameOverDialog.setItemLevel(1, getNewGameLabel());
        this.gameOverDialog.setItemLevel(2, StringIds.MORE_PUZZLES);
        ChoicePopup dialog = this.gameOverDialog;
        int highScoresLabel = StringIds.HIGH_SCORES;
        int hintButtonCount = 3;
        dialog.setItemLevel(3, highScoresLabel);
        this.gameOverDialog.setItemLevel(4, StringIds.STATISTICS);
        AppSettings coinsApp = app;
        // For app ids other than 33, an empty visible catalog makes the store call setValue and
        // removeEntry and re-applies the saved locks; app 31 also skips updateEntry.
        if (coinsApp.coinsEnabled) {
            int appId = coinsApp.id;
            if (appId != 33) {
                if (appId != 31) {
                    store.updateEntry(Settings.getAppGame().name, Settings.language);
                }
                if (catalog.getVisibleItems() == null || catalog.getVisibleItems().size() == 0) {
                    store.setValue(app.name, active.name);
                    store.removeEntry(app.name, active.name);
                    applyLocks(catalog);
                }
            }
            // Only the active app's view registers these message listeners and initialises the
            // identification and purchase managers, so each is set up by one view.
            if (app == active) {
                CurrencyWallet currentWallet = wallet;
                if (currentWallet != null) {
                    addEventListener(currentWallet);
                }
                IdentificationManager.init(settings, store);
                addEventListener(IdentificationManager.getInstance());
                PurchaseManager.initialize(settings, store);
                addEventListener(offerManager = PurchaseManager.getInstance());
            }
        }
        // Subscription and purchase results reach this view through onSubscriptionState and
        // onPurchaseResult.
        AppHost.instance.getPurchaseManager().addListener(this);
        (hintDialog = new ChoicePopup(this, app.coinsEnabled ? 5 : hintButtonCount, false, false, new HintDialogListener()))
                .setItemLevel(0, StringIds.USE_HINT);
        // Items: 0 use hint, 1 hint paid by a video, 2 cancel, 3 watch video, 4 premium. Without
        // coins only the first three exist.
        hintDialog.setItemLevel(2, StringIds.CANCEL);
        // Item 1 stays hidden until showHintDialog finds that a video can cover the cost.
        hintDialog.setItemVisible(1, false);
        // HintDialogListener reads this "don't ask again" option back through isEditorShowing.
        hintDialog.openSubmenu(StringIds.DONT_ASK_AGAIN);
        hintDialog.setDismissOnTouch(true);
        hintDialog.setItemsText("shop/video_ad.png");
        // The puzzle select screen depends on the kind of app: map-based, list-based or
        // pack-based. Otherwise it stays null, which hides game-over item 2 and turns
        // showPuzzleSelect into a no-op.
        if (app.coinsEnabled) {
            if (CharTypes.isMapBased(active.id)) {
                puzzleSelectScreen = new ShopScreen(this, settings, active.name);
            } else if (CharTypes.isListBased(active.id)) {
                puzzleSelectScreen = new ShopScreen2(this, active.name, this);
            } else if (active.usesPacks) {
                ArrayList nodes = ItemNode.collectIds(ItemCatalog.getCatalog(active.name));
                PackShopScreen nodeScreen = new PackShopScreen(this, "DisplayNodes", this, active);
                puzzleSelectScreen = nodeScreen;
                nodeScreen.setPacks(nodes);
            }
            // The tip dialog is shared, and onStart offers it for the current game.
            tipDialog = VideoAdDialog.getInstance(this);
            // App 33 gets no offer, no-coins or game-choice dialog; onDepleted checks for null
            // before showing the no-coins dialog.
            if (active.id != 33) {
                offerDialog = new CoinsDialog(this, this);
                (noCoinsDialog = new ChoicePopup(this, 4, true, false, new NoCoinsListener())).setDismissOnTouch(true);
                int playLabel = active.hasLevels ? StringIds.PLAY_ANOTHER_LEVEL : StringIds.PLAY_ANOTHER_GAME;
                noCoinsDialog.setItemLevel(1, playLabel);
                (gameChoiceDialog = new ChoicePopup(this, 3, true, false, new GameChoiceListener())).setTextResId(StringIds.CHOOSE_GAME);
                gameChoiceDialog.setItemLevel(0, StringIds.LOAD_GAME);
                gameChoiceDialog.setItemLevel(1, getNewGameLabel());
                if (app.coinsEnabled && active.hasSeries && !catalog.hasSeries()) {
                    store.renameEntry(app.name, Settings.getAppSettings().name);
                }
            }
        }
        // For a non-premium active app the owned products are requested at once.
        if (app.coinsEnabled && !Settings.getAppSettings().isPremium() && active == app) {
            int timeout = AppHost.instance.getPlatform() != Platform.ANDROID ? 5000 : -1;
            PurchaseManager.getInstance().requestOwnedProducts();
        }
    }

    /**
     * Relies on savedGamesPanel having been created by an earlier getSavedGamesScreen call.
     */
    @Override
    public void onFlaggedLoaded(ArrayList list) {
        savedGamesPanel.setGames(list, game);
        ScreenHolder.instance.setMainView(savedGamesScreen);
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
        // Example: value 5 before 6 in {4, 6, 8} gives {4, 5, 6, 8}. Only the first 6 counts. If
        // before is absent, the loop ends at the length and the value is appended: {4, 6, 8, 5}.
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

    /**
     * cycleSavedGames asks the owner view whether to step onto each entry; the base view accepts
     * every game.
     */
    public boolean acceptsGame(String code) {
        return true;
    }

    public void addEventListener(MessageListener listener) {
        eventListeners.add(listener);
    }

    protected boolean isNextAction(int labelId) {
        return labelId == StringIds.NEXT_GAME || labelId == StringIds.NEXT_PACK;
    }

    /**
     * Adds the current game to the shared sorted list unless it has never been stored (id -1) or
     * is already listed.
     */
    public void rememberGame() {
        int id = game.getLevelValue();
        // -1 marks a game the store has not yet given an id; onItemSaved replaces it.
        if (id == -1) {
            return;
        }
        if (savedGamesById.get(id) != null) {
            return;
        }
        insertSavedGame(toSavedGame(game));
    }

    /**
     * Ids of 2000000 or more never count as the current game; other ids are compared with the game
     * id in settings.
     */
    public boolean isCurrentGameId(int id) {
        if (id >= 2000000) {
            return false;
        }
        GameSettings current = settings;
        return current != null && current.getGameId() == id;
    }

    @Override
    public void onMapLoaded(String source, HashMap prices) {}

    /**
     * Uses the entry's own app: its name is lowercased and given a trailing dot to form the
     * settings prefix, so "Foo" reads the id stored under "foo.".
     */
    public boolean isCurrentGame(RankedEntry saved) {
        int id = saved.rank;
        if (id >= 2000000) {
            return false;
        }
        // The same 2000000 limit as isCurrentGameId applies above.
        String key = saved.name.toLowerCase() + ".";
        return settings.getGameId(key) == saved.rank;
    }

    @Override
    public void onItemsUpdated(ArrayList products, String source) {}

    /**
     * true only on a multi-device setup where this device is not primary; onFilteredLoaded then
     * keeps the current game in the list.
     */
    public boolean keepsCurrentGame(RankedEntry saved) {
        GameSettings current = settings;
        return current != null && current.isMultiDevice() && !settings.isPrimaryDevice();
    }

    /**
     * The warning appears only when the offer can sell something and no other popup is open.
     */
    public void onVideoUnavailable() {
        CoinsDialog dialog = this.offerDialog;
        if (dialog != null && dialog.isPurchaseAvailable() && ScreenHolder.instance.getPopup() == null) {
            this.offerDialog.showWarning(AppHost.instance.getString(StringIds.NO_VIDEO_AVAILABLE), null, true, false);
        }
    }

    /**
     * In the hub, new game is appended after the parent's items; elsewhere it goes first. Next
     * game, when present, is always put before it, so a non-hub menu starts Next, New.
     */
    @Override
    public void addExtraItems(ArrayList labels, ArrayList icons, ArrayList actions) {
        super.addExtraItems(labels, icons, actions);
        AppSettings active = Settings.getAppSettings();
        if (active.canStartNewGame) {
            if (app.isHub()) {
                labels.add(Integer.valueOf(getNewGameLabel()));
                icons.add("game/new_game.png");
                actions.add(new NewGameAction());
            } else {
                labels.add(0, Integer.valueOf(getNewGameLabel()));
                icons.add(0, "game/new_game.png");
                actions.add(0, new NewGameAction());
            }
            // Next game needs coins and a series app, the same rule that enables nextGameButton in
            // initialize.
            if (active.canStartNewGame && app.coinsEnabled && active.hasSeries) {
                labels.add(0, Integer.valueOf(StringIds.NEXT_GAME));
                icons.add(0, "game/next_game.png");
                actions.add(0, new NextGameAction());
            }
        }
        // Load game is offered in every app except id 1.
        if (app.id != 1) {
            labels.add(Integer.valueOf(StringIds.LOAD_GAME));
            icons.add("game/load_game.png");
            actions.add(new LoadGameAction());
        }
    }

    /**
     * Shown whenever no time is stored or the stored time has passed, so it appears again on each
     * onStart until collected. The dialog shows app.dailyBonus, while DailyBonusListener pays it
     * scaled by tier.
     */
    public void showDailyBonus() {
        if ((nextDailyBonusTime == 0L && (nextDailyBonusTime = settings.getEcId()) == 0L)
                || nextDailyBonusTime <= 0L || System.currentTimeMillis() >= nextDailyBonusTime) {
            // Built once, statically; later calls reuse the same dialog and text.
            if (dailyBonusDialog == null) {
                dailyBonusDialog = new ChoicePopup(this, 1, false, false, new DailyBonusListener());
                String text = String.format(AppHost.instance.getString(StringIds.DAILY_BONUS) + "\n"
                        + AppHost.instance.getString(StringIds.COINS_AWARDED), Integer.valueOf(app.dailyBonus));
                dailyBonusDialog.setText(text);
                dailyBonusDialog.setItemLevel(0, StringIds.COLLECT);
            }
            ScreenHolder.instance.showCenteredPopup(dailyBonusDialog);
        }
    }

    protected boolean isCheckAction(int labelId) {
        return labelId == StringIds.CHECK_PUZZLE || labelId == StringIds.CHECK_CELL;
    }

    /**
     * Either switches to another saved game with the same options, restores the current game, or
     * starts a new one.
     */
    public void startGame(boolean forceNew, boolean skipResume) {
        // The stored options of the current game; a game id of 0 means there is none.
        ContentItem savedOptions = settings.loadCurrentGame();
        int currentId = settings.getGameId();
        GameSettings current = settings;
        ActiveBonus overlay = getActiveGame();
        boolean noGame = false;
        // Fresh options for a new game; the argument tells whether an overlay game is active.
        gameOptions = current.createGame(overlay != null);
        // Another saved game is only offered when there is a current game, the options changed,
        // resuming is not suppressed by the argument, the static flag, test mode or an overlay,
        // and series mode is off. Where Settings.requireOpenGame is set, a game must also be open.
        if (currentId != 0 && !skipResume && optionsChanged(savedOptions) && !Settings.testMode && getActiveGame() == null
                && (!Settings.requireOpenGame || game != null) && !skipSavedGameResume && !settings.isUsingAlternateSource()) {
            // Before the switch, the current game is written if it is not open, and the found game
            // is then requested from the store. Without a match, a new game is forced.
            RankedEntry resumable = findResumableGame(gameOptions);
            if (resumable != null) {
                // restoreAndSave only runs when the current game is not already in memory.
                if (currentId != 0 && game == null) {
                    restoreAndSave(savedOptions);
                }
                store.insertRecord(app.name, resumable.name, null, resumable.rank, 0, 0);
                return;
            }
            forceNew = true;
        }
        boolean seriesPreferred = settings.isUsingAlternateSource();
        if (!forceNew && currentId != 0 && seriesPreferred == settings.isUsingAlternateSource()) {
            restoreGame(savedOptions);
        } else {
            // The current game is rebuilt and saved before a new one replaces it, so its progress
            // is kept.
            if (currentId != 0 && game == null) {
                restoreAndSave(savedOptions);
            }
            // firstGame is true only when there is no current game id.
            startNewGame(currentId == 0 ? true : noGame);
        }
    }

    protected boolean matchesOptions(ContentItem candidateOptions, ContentItem options) {
        return true;
    }

    public void setPuzzleUnlocked(int id, boolean unlocked, String code) {
        ItemCatalog.getCatalog(code).unlock(id, unlocked);
        notifyPuzzleLock(unlocked);
    }

    /**
     * Called when a rewarded video pays out. A pending triple reward pays freeCoins * 2, a hint
     * video pays hintAdReward, and anything else pays coinRate; the amount is then scaled by tier
     * with key 105.
     */
    @Override
    public void onValueChanged(boolean rewardedInterstitial) {
        int reward;
        // Example: freeCoins 50 pays 100 here on top of the 50 already paid on collect, before
        // tier scaling.
        if (tripleRewardPending) {
            reward = app.freeCoins * 2;
            tripleRewardPending = false;
        } else {
            reward = hintAdReward;
            if (reward <= 0) {
                reward = app.coinRate;
            }
        }
        // The shown and paid amounts can differ because only the payment is scaled by tier.
        int amount = TierManager.scaleByTier(reward, 105);
        String reason = rewardedInterstitial ? "WATCH_RWI_AD" : "WATCH_AD";
        wallet.earn(amount, true, reason, null, true, game);
        // Coins are credited first and then the pending hint is applied; both hint fields are
        // cleared so the next video pays coinRate.
        if (hintAdReward > 0) {
            applyHint(pendingHint);
            pendingHint = 0;
            hintAdReward = 0;
        }
    }

    /**
     * Only the hub checks. A mismatch switches back to the expected app and logs a
     * "wrong_active_app" event with both names.
     */
    protected void checkActiveApp(int expectedId) {
        if (app.isHub()) {
            AppSettings active = Settings.getAppSettings();
            if (active.id != expectedId) {
                AppSettings expected = Settings.getApp(expectedId);
                Settings.setCurrentGame(expected);
                System.out.printf("ERROR: Active app expected: %s but was %s\n", expected.name, active.name);
                String detail = String.format("Exp: %s, Was: %s", expected.name, active.name);
                AppHost.instance.getCache().logEvent("wrong_active_app", detail);
            }
        }
    }

    public void nextSavedGame() {
        cycleSavedGames(true);
        ScreenHolder.instance.finishFrame();
    }

    /**
     * Restores the stored current game when there is one and the overlay game keeps it; otherwise
     * the view is left without a game.
     */
    @Override
    public void exitGame(boolean animate) {
        ContentItem options = settings.loadCurrentGame();
        if (settings.getGameId() != 0 && getActiveGame().keepsGame()) {
            restoreGame(options);
        } else {
            setGame(null);
        }
        ScreenHolder.instance.finishFrame();
        super.exitGame(animate);
    }

    /**
     * Subclasses must return fresh options; findResumableGame and loadSavedGame read saved blobs
     * into them.
     */
    public ContentItem newGameOptions() {
        return null;
    }

    /**
     * Moves to the next or previous saved game, wrapping around and skipping entries the owner
     * view rejects.
     */
    protected void cycleSavedGames(boolean forward) {
        // With no open game, the first or last saved game is opened directly.
        if (game == null && openSavedGameAtEnd(forward)) {
            return;
        }
        // In the hub the game view decides which entries are acceptable.
        BaseGameView owner = app.isHub() ? (BaseGameView) ScreenHolder.instance.getGameView() : this;
        ArrayList list = savedGames;
        if (list != null && list.size() > 0) {
            // A current game missing from the list starts from the nearest lower rank, so stepping
            // forward reaches the next higher one.
            int index = indexOfSavedGame(game.getLevelValue(), true);
            int tries = 0;
            RankedEntry next;
            while (true) {
                if (tries >= savedGames.size()) {
                    next = null;
                    break;
                }
                // Example with 4 entries: forward from 3 gives 4 % 4 = 0, and backward from 0
                // gives -1, which becomes 3. A negative start index (-1 or -2) begins at the first
                // entry going forward or the last going back.
                if (index >= 0) {
                    index = (index + (forward ? 1 : -1)) % savedGames.size();
                    if (index == -1) {
                        index = savedGames.size() - 1;
                    }
                } else if (forward) {
                    index = 0;
                } else {
                    index = savedGames.size() - 1;
                }
                next = (RankedEntry) savedGames.get(index);
                // After as many tries as there are entries, next is null and nothing is requested.
                if (owner.acceptsGame(next.name)) {
                    break;
                }
                tries++;
            }
            if (next != null) {
                store.insertRecord(app.name, next.name, null, next.rank, next.variant, 0);
            }
            return;
        }
    }

    /** Only a game's view has a no-coins dialog (initialize makes none for the hub). */
    @Override
    public void onDepleted() {
        if (noCoinsDialog != null) {
            ScreenHolder.instance.showCenteredPopup(noCoinsDialog);
        }
    }

    /**
     * Opens the saved games screen with the panel editing this entry, returning to parent.
     */
    public void showSavedGame(RankedEntry saved, Component parent) {
        getSavedGamesScreen();
        savedGamesPanel.setLoadPending(true);
        savedGamesScreen.setParent((BaseScreen) parent);
        savedGamesPanel.startEditing(saved);
        ScreenHolder.instance.setMainView(savedGamesScreen);
    }

    /**
     * With no pack game, opens the first unsolved game of the default "UC" pack or, failing that,
     * the puzzle select screen. Inside a pack it moves to the next unsolved game after the current
     * streak index, then to the next compatible pack.
     */
    public void playNext() {
        ItemProgress current = game;
        Bonus pack;
        if (current == null) {
            pack = null;
        } else {
            pack = current.getCard();
        }
        if (pack == null) {
            if (!openFirstUnsolved(ItemCatalog.getCatalog("UC"))) {
                showPuzzleSelect(this);
            }
        } else if (!openNextUnsolved(pack, game.getStreak())) {
            // The next pack is used only when it has more than one game and the same language and
            // size; its first unsolved game opens.
            Bonus nextPack = findNextPack(pack);
            if (nextPack != null && nextPack.getGameCount() > 1 && nextPack.getLanguage().equals(pack.getLanguage())
                    && nextPack.getSizeName().equals(pack.getSizeName())) {
                openNextUnsolved(nextPack, -2);
            } else {
                showPuzzleSelect(this);
            }
        }
    }

    @Override
    public void onItemSaved(int id) {
        ItemProgress current = game;
        // A game with id -1 was never stored; the id the store gives it becomes the current game id.
        if (current != null && current.getLevelValue() == -1) {
            settings.setGameId(id);
        }
    }

    public boolean isHintConfirmRequired() {
        return confirmHints;
    }

    public void previousSavedGame() {
        cycleSavedGames(false);
        ScreenHolder.instance.finishFrame();
    }

    public void showLevels() {}

    /**
     * First stores the open game, then rebuilds the requested one from its blobs, trying up to
     * three times with fresh copies from the store; if that fails, the game is deleted.
     */
    public void loadSavedGame(RankedEntry saved) {
        RankedEntry target = saved;
        try {
            ItemProgress current = game;
            // Failures while storing the open game are only logged, so the requested game still
            // loads.
            if (current != null) {
                if (current.isComplete() && game.isLearned()) {
                    saveGame(true);
                    game.setLearned(false);
                }
                // Only non-pack games of the same app are stored, and only when a different game
                // is about to open.
                if (!game.hasCard() && saved.name.equals(game.getSettingsKey()) && saved.rank != game.getLevelValue()) {
                    // A new game and an unfinished one go to the store through different calls,
                    // and each leaves the saved list; the toolbar is told both ids.
                    if (game.isNew()) {
                        getStore().setCount(app.name, Settings.getAppSettings().name, game.getLevelValue());
                        removeSavedGame(game.getLevelValue());
                        bottomBar.setPanelSize(game.getLevelValue(), saved.rank);
                    } else if (!game.isComplete()) {
                        getStore().insertTimed(app.name, game.getSettingsKey(), null, game.getLevelValue());
                        removeSavedGame(game.getLevelValue());
                        bottomBar.setPanelSize(game.getLevelValue(), saved.rank);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Failed to save existing game to disk");
        }
        int loaded = 0;
        int unrecoverable = 0;
        // Repeats while nothing has loaded, at most three times.
        for (int attempt = 0; loaded == 0 && attempt < 3; attempt++) {
            try {
                // Without primary data there is nothing to rebuild, and the attempt counts as
                // failed.
                if (target.primaryBlobs != null) {
                    BaseGameView view = getViewForApp(target.name);
                    if (view == null) {
                        loaded = 0;
                    } else {
                        ContentItem options = view.newGameOptions();
                        // Same state choice as findResumableGame: 2 with a state blob, 3 without.
                        if (target.secondaryBlobs != null) {
                            options.setState(2);
                        } else {
                            options.setState(3);
                        }
                        // Blob 0 of each array is read here; blob 1 is passed to prepareGame.
                        ByteStream data = new ByteStream(target.primaryBlobs[0].bytes);
                        options.readFrom(data);
                        Alphabet dictionary = LanguageManager.getInstance().findSpec(options.getLabel());
                        ItemProgress loadedGame = createGame(options);
                        loadedGame.setCardId(target.variant);
                        loadedGame.setStreakValue(target.total);
                        loadedGame.setGroup(target.rank);
                        loadedGame.readSummary(data);
                        // The state blob is optional; a game without one keeps its summary only.
                        ByteHolder[] state = target.secondaryBlobs;
                        if (state != null) {
                            loadedGame.readState(new ByteStream(state[0].bytes));
                        }
                        loadedGame.setItemName(options.getLabel());
                        // primaryBlobs must hold at least two blobs, and so must secondaryBlobs
                        // when present.
                        ByteStream savedData = new ByteStream(target.primaryBlobs[1].bytes);
                        ByteHolder[] states = target.secondaryBlobs;
                        ByteStream savedState = states == null ? null : new ByteStream(states[1].bytes);
                        // A false result from prepareGame counts as a failed attempt, the same as
                        // an exception.
                        if (prepareGame(loadedGame, target.rank, savedData, savedState, options, dictionary, true)) {
                            setGame(loadedGame);
                            markFinished(true);
                            if (!game.isNew()) {
                                loadedGame.setLastTime(System.currentTimeMillis());
                            }
                            if (!game.isNew() && game.isComplete()) {
                                rememberGame();
                            }
                            refreshAfterLoad();
                            EventTracker analytics = AppHost.instance.getCache();
                            Object event = analytics.createTracker();
                            analytics.setStringProperty(event, "game", Settings.getAppSettings().name);
                            analytics.setStringProperty(event, "game_id", loadedGame.getKey());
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
            // A successful load, or a copy already judged unrecoverable, ends the loop.
            if (unrecoverable != 0 || loaded != 0) {
                break;
            }
            System.out.println("BaseGameView.loadSavedGame: Attempting to recover game: " + target.rank);
            ArrayList list = new ArrayList<>();
            list.add(target);
            // Asks the store for a fresh copy of the entry, which the next attempt uses.
            target = store.queryRecords(app.name, null, list, false, true);
            // A copy without state blobs is marked unrecoverable, and the loop stops after the
            // next attempt with it.
            if (target.secondaryBlobs == null) {
                unrecoverable = 1;
            }
        }
        // After the failures a message is shown; the final queryRecords call with false is the
        // deletion the log line announces.
        if (loaded == 0) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.GAME_LOAD_FAILED));
            // Entries with a positive variant also lose their store entry.
            if (target.variant > 0) {
                getStore().removeEntry(app.name, target.name);
            }
            System.out.printf("BaseGameView.loadSavedGame: Cannot recover game %d, so deleting it completely\n",
                    Integer.valueOf(target.rank));
            ArrayList list = new ArrayList<>();
            list.add(target);
            store.queryRecords(app.name, null, list, false, false);
        }
    }

    /**
     * Applies only when the app game id is 33 and the entry belongs to another app;
     * onRecordCreated then hands the entry to the hub's game view.
     */
    public boolean isForeignGame(AppSettings active, RankedEntry saved) {
        return Settings.getAppGame().id == 33 && !saved.name.equals(active.name);
    }

    /**
     * Does nothing without a current game. A started game that is not new asks for confirmation
     * first; otherwise the new game starts at once.
     */
    public void newGame() {
        ItemProgress current = game;
        if (current == null) {
            return;
        }
        // The confirmed path and the direct path below both request an interstitial, reset the
        // game source and reload with a forced new game.
        if (current.isComplete() && !game.isNew()) {
            String message = AppHost.instance.getString(StringIds.GAME_IN_PROGRESS) + "\n"
                    + AppHost.instance.getString(StringIds.START_NEW_QUESTION);
            ScreenHolder.instance.showYesNoDialog(message, AppHost.instance.getString(getNewGameLabel()),
                    AppHost.instance.getString(getNewGameLabel()), AppHost.instance.getString(StringIds.CANCEL), false,
                    new DialogCallback() {
                @Override
                public void onChoice(PromoChoice answer) {
                    if (answer == PromoChoice.YES) {
                        if (!BaseGameView.this.game.isNew()) {
                            AppHost.instance.getCache().logGameEvent("game_unfinished");
                        }
                        AppHost.instance.getConfig().requestInterstitial(BaseGameView.this);
                        BaseGameView.this.settings.setGameSource(false);
                        BaseGameView.this.reloadGame(true, false);
                    }
                }
            });
        } else {
            // The interstitial is requested before the reload.
            AppHost.instance.getConfig().requestInterstitial(this);
            settings.setGameSource(false);
            reloadGame(true, false);
            if (retryNewGame) {
                retryTask = AppHost.instance.scheduleRepeating(new NewGameRetry(), 50, false);
            }
        }
    }

    /**
     * The language label is set first, so findResumableGame's language check matches games started
     * now.
     */
    protected void startNewGame(boolean firstGame) {
        String language = LanguageManager.currentLangCode();
        gameOptions.setLabel(language);
        // Series mode with coins opens games from packs through the store instead of creating one
        // here.
        if (app.coinsEnabled && Settings.getAppSettings().hasSeries && settings.isUsingAlternateSource()) {
            // A first game opens the default pack that matches the device layout or, when none
            // matches, the first visible catalog item.
            if (firstGame) {
                Bonus pack = findDefaultPack(catalog, true);
                int firstId = pack != null ? pack.getGameId() : ((Bonus) catalog.getVisibleItems().get(0)).getGameId();
                gameOptions.setState(3);
                store.insertRecord(app.name, Settings.getAppSettings().name, null, firstId, firstId, 0);
                return;
            }
            // Later games take the first unsolved game of the "UC" pack or fall back to the puzzle
            // select screen.
            if (!openFirstUnsolved(ItemCatalog.getCatalog("UC"))) {
                showPuzzleSelect(this);
            }
            return;
        }
        // Outside series mode, state 1 and createGame give a fresh game, set through setGame so
        // the toolbar follows.
        gameOptions.setState(1);
        setGame(createGame(gameOptions));
    }

    @Override
    public void onObjectLoaded(Object event) {}

    public void showHelp() {}

    /**
     * Also called when the view stops, so no autosave runs while hidden.
     */
    public void cancelAutosave() {
        CancelableTask task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
    }

    @Override
    public void onTouch(TouchEvent event) {
        // An active overlay game takes every touch, and the view's own handling is skipped.
        if (getActiveGame() != null) {
            getActiveGame().onTouch(event);
            return;
        }
        super.onTouch(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the autosave, so the clock stops while the view is hidden.
        cancelAutosave();
        // Pausing keeps the elapsed time, so the free coins countdown resumes where it stopped.
        FreeCoinsTimer timer = freeCoinsTimer;
        if (timer != null) {
            timer.pause();
        }
        // onStart adds this listener again.
        CurrencyWallet currentWallet = wallet;
        if (currentWallet != null) {
            currentWallet.removeDepletedListener(this);
        }
        // The time of leaving is stamped before saving, so the saved progress carries it.
        ItemProgress current = game;
        if (current != null) {
            current.setLastTime(System.currentTimeMillis());
            game.saveProgress();
        }
    }

    /**
     * Example before tier scaling: coinRate 10 gives 15; coinRate 7 gives 21 / 2 = 10 by integer
     * division.
     */
    public int getMaxAdReward() {
        return TierManager.scaleByTier(app.coinRate * 3 / 2, 105);
    }

    /**
     * gameOptions must already be set; startGame creates them just before calling this.
     */
    public boolean optionsChanged(ContentItem savedOptions) {
        if (Settings.getAppSettings().id == 29) {
            boolean series;
            if (settings.isUsingAlternateSource()) {
                series = true;
            } else {
                series = false;
            }
            if (settings.isUsingAlternateSource() != series) {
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

    /**
     * Handles a finished game: pays the coin bonus, commits the score, saves, checks awards, ends
     * the game and shows the game-over dialog. Otherwise it only redraws when refresh is set.
     */
    public final void checkCompletion(boolean refresh, Component widget) {
        ItemProgress current = game;
        // Ignored when there is no game, the game is new or not done, or the app is a collection.
        if (current != null && !current.isNew() && game.isDone() && !CharTypes.isCollection(Settings.getAppSettings().id)) {
            boolean highScores = hasHighScores();
            boolean noAwards = false;
            int previousBest;
            // The previous best is read before commitGain so that an improvement can be detected.
            if (highScores) {
                previousBest = game.getLevelRate();
            } else {
                previousBest = 0;
            }
            int bonus;
            // The bonus is credited before saving, so the saved game and the result text agree.
            if (app.coinsEnabled) {
                bonus = game.getBonus();
                wallet.earn(bonus, true, "BONUS", null, true, game);
            } else {
                bonus = 0;
            }
            // Progress is saved with the finishing time before the score is committed.
            game.setLastTime(System.currentTimeMillis());
            game.saveProgress();
            int rank;
            int bestTime;
            // commitGain gives the place, which buildResultText shows one-based; -1 means no
            // place.
            if (hasHighScores()) {
                rank = game.commitGain();
                bestTime = game.getLevelRate();
                if (bestTime > 0) {
                    game.setBestTime(bestTime);
                }
                // A best time is reported only when strictly lower than a nonzero previous best.
                // Example: previous 120, now 95, so 95 is shown; now 130 or no previous best, so 0
                // and no line.
                if (previousBest == 0 || bestTime >= previousBest) {
                    bestTime = 0;
                }
            } else {
                rank = -1;
                bestTime = 0;
            }
            // Awards are checked only when an award list exists.
            boolean awarded = awards != null ? checkAwards(game) : noAwards;
            // finishGame saves the game and drops it from the saved list before the dialog opens.
            finishGame();
            showGameOver(rank, bestTime, awarded, bonus);
            ScreenHolder.instance.finishFrame();
        } else if (refresh) {
            // A given widget is dispatched as the touch target; without one the whole frame is
            // finished.
            if (widget != null) {
                ScreenHolder.instance.dispatchTouchTarget(widget);
            } else {
                ScreenHolder.instance.finishFrame();
            }
        }
    }

    @Override
    public void onScoresLoaded(String source, ArrayList purchases) {}

    @Override
    public void onStart() {
        super.onStart();
        // Keeps timerHidden, the toolbar clock and the autosave redraw in step.
        boolean hidden = timerHidden = settings.isClockHidden();
        if (this.bottomBar != null) {
            this.bottomBar.setTimerVisible(!hidden);
        }
        confirmHints = !settings.isHintConfirmSkipped();
        String title = toolbarTitle = app.getTitle();
        if (this.bottomBar != null) {
            this.bottomBar.setTitle(title);
        }
        CurrencyWallet currentWallet = wallet;
        if (currentWallet != null) {
            currentWallet.addDepletedListener(this);
        }
        // The free coins timer and the daily bonus need coins and a toolbar, and never run in test
        // mode.
        if (app.coinsEnabled && this.bottomBar != null && !Settings.testMode) {
            startFreeCoinsTimer();
            // The daily bonus is only offered when ads are off.
            if (!Settings.adsEnabled) {
                showDailyBonus();
            }
        }
        // A triple reward still pending on return is dropped after 2000 ms by TripleRewardReset,
        // so a later video pays the normal amount.
        if (tripleRewardPending) {
            AppHost.instance.startTimer(new TripleRewardReset(), 2000, false);
        }
        // The autosave is restarted each time the view starts; startAutosave skips new games.
        startAutosave();
        // The tip dialog exists only in coin apps.
        VideoAdDialog tips = this.tipDialog;
        if (tips != null) {
            tips.showOffer(this, game);
        }
        // A banner is only requested while ads are enabled.
        if (Settings.adsEnabled) {
            AppHost.instance.getConfig().showBannerIfAllowed();
        }
    }

    /**
     * Finds the default pack for the device's language and size, or null.
     */
    protected Bonus findDefaultPack(ItemCatalog source, boolean matchLayout) {
        ItemCatalog userCatalog = ItemCatalog.getCatalog("UC");
        int tabletLayout = 1;
        boolean isUserCatalog = source == userCatalog;
        // The category is derived with the second argument true except for the user catalog in the
        // hub.
        String category = Locales.getCategory(Settings.language, !isUserCatalog || !app.isHub());
        if (category == null) {
            return null;
        }
        // Without a category, the method has already returned null.
        String size = Locales.getSize(app.id, category, Settings.variant);
        // Layout 1 on a large tablet, 0 otherwise; it only matters with matchLayout.
        if (AppHost.instance.getDisplay().screenSize != DeviceInfo.ScreenSize.LARGE_TABLET) {
            tabletLayout = 0;
        }
        for (Bonus pack : (ArrayList<Bonus>) source.getItems()) {
            if (pack.isAvailable() && pack.isAvailable(Settings.language, Settings.region, -1, 0)) {
                // An available pack with code "QZ" is returned at once, before any category or
                // size check.
                if (pack.getPackCode().equals("QZ")) {
                    return pack;
                }
                // Otherwise the pack must match category and size, and with matchLayout also the
                // tablet layout.
                if (pack.getLanguage().equals(category) && pack.getSizeName().equals(size)
                        && (!matchLayout || pack.getTabletLayout() == tabletLayout)) {
                    return pack;
                }
            }
        }
        return null;
    }

    public ItemProgress getGame() {
        return game;
    }

    /**
     * Builds the game-over text: the solve time, then either the coin bonus or the place and best
     * time.
     */
    protected String buildResultText(int rank, int bestTime, boolean showPractice, int bonus) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(AppHost.instance.getString(StringIds.SOLVED));
        buffer.append(' ');
        buffer.append(AppHost.instance.getString(StringIds.IN));
        buffer.append(' ');
        buffer.append(TimeFormatter.formatDuration(game.getRepsValue(), false));
        // In coin apps the text ends with the bonus, if any, in bold.
        if (app.coinsEnabled) {
            buffer.append(".\n");
            if (bonus > 0) {
                String template = AppHost.instance.getString(StringIds.BONUS_EARNED);
                StringBuilder builder = new StringBuilder().append("<B>").append(Integer.toString(bonus)).append(" ");
                PlatformApi services;
                int unitId;
                // A bonus of exactly 1 uses the singular unit; any other amount uses the plural.
                if (bonus != 1) {
                    services = AppHost.instance;
                    unitId = StringIds.COINS;
                } else {
                    services = AppHost.instance;
                    unitId = StringIds.COIN;
                }
                buffer.append(template.replace("%s", builder.append(services.getString(unitId)).append("</B>").toString()));
            }
        } else {
            // rank is zero-based: 0 gives the first-place line plus " !!", and 2 gives "Place 3"
            // for the level. -1 adds no line.
            if (rank >= 0) {
                buffer.append('\n');
                // First place uses a separate string.
                if (rank == 0) {
                    buffer.append(AppHost.instance.getString(StringIds.FIRST_PLACE));
                } else {
                    buffer.append(AppHost.instance.getString(StringIds.PLACE));
                    buffer.append(' ');
                    buffer.append(rank + 1);
                }
                buffer.append(' ');
                buffer.append(AppHost.instance.getString(StringIds.FOR_LEVEL));
                buffer.append(' ');
                buffer.append(game.getLevel());
                if (rank == 0) {
                    buffer.append(" !!");
                }
            }
            // A new best time replaces the keep-practising line.
            if (bestTime > 0) {
                buffer.append('\n');
                buffer.append(AppHost.instance.getString(StringIds.NEW_BEST_TIME));
                buffer.append(' ');
                buffer.append(TimeFormatter.formatDuration(bestTime, false));
            } else if (showPractice) {
                buffer.append('\n');
                buffer.append(AppHost.instance.getString(StringIds.KEEP_PRACTICING));
            }
        }
        return buffer.toString();
    }

    /**
     * The screen is built once and cached; later calls reattach it to the new parent and select
     * the requested level.
     */
    public GameScreen getHighScoresScreen(BaseScreen parent, int level) {
        GameScreen screen = this.highScoresScreen;
        // Reuse only updates the parent and the level.
        if (screen != null) {
            screen.setParent(parent);
            ((ResultsScreen) this.highScoresScreen.getContent()).setSelectedIndex(level);
            return this.highScoresScreen;
        }
        (this.highScoresScreen = new GameScreen("HighScores", parent)).setProgress(StringIds.HIGH_SCORES);
        ResultsScreen panel = new ResultsScreen(this.highScoresScreen, level);
        this.highScoresScreen.setContent(panel);
        return this.highScoresScreen;
    }

    /** The statistics of the current level: the high-scores page opened at its statistics tab. */
    public GameScreen createStatsScreen(BaseScreen parent) {
        GameScreen screen = new GameScreen("Statistics", parent);
        screen.setProgress(StringIds.STATISTICS);
        ResultsScreen panel = new ResultsScreen(screen, this.game.getLevel());
        panel.showStatistics();
        screen.setContent(panel);
        return screen;
    }

    /**
     * Any exception while rebuilding the game is logged, and a fresh game starts instead of the
     * error reaching the caller.
     */
    public void restoreGame(ContentItem options) {
        try {
            setGame(createGame(options));
            markFinished(true);
        } catch (Exception e) {
            System.out.println("restoreGame: Exception restoring the game: " + e.getLocalizedMessage());
            e.printStackTrace();
            // false, so series mode takes the "UC" or puzzle select path rather than the
            // first-game path.
            startNewGame(false);
        }
    }

    public String getExtraInfo() {
        return "";
    }

    /**
     * Subclasses finish a loaded game from the second blobs; returning false makes loadSavedGame
     * count the attempt as failed.
     */
    protected boolean prepareGame(ItemProgress loaded, int id, ByteStream data, ByteStream state, ContentItem options,
            Alphabet dictionary, boolean fromSave) {
        return true;
    }

    @Override
    public void onFilteredLoaded(ArrayList list) {
        savedGamesById.clear();
        savedGames.clear();
        for (RankedEntry saved : (ArrayList<RankedEntry>) list) {
            // The current game is left out so it is not listed as a separate saved game.
            if (isCurrentGame(saved) && !keepsCurrentGame(saved)) {
                continue;
            }
            savedGamesById.put(saved.rank, saved);
            savedGames.add(saved);
        }
    }

    /**
     * The screen and panel are created once; every call reattaches the panel to this view's store
     * and screen.
     */
    public GameScreen getSavedGamesScreen() {
        if (savedGamesScreen == null) {
            savedGamesScreen = new LoadGameScreen(this);
            // In the hub the panel works for the game view.
            BaseGameView owner = app.isHub() ? (BaseGameView) ScreenHolder.instance.getGameView() : this;
            GameFilesPanel panel = savedGamesPanel = GameFilesPanel.getInstance(savedGamesScreen, store, owner);
            savedGamesScreen.setContent(panel);
        }
        // Reattached on each call because the panel instance comes from
        // GameFilesPanel.getInstance.
        savedGamesPanel.setParent(savedGamesScreen);
        savedGamesPanel.attach(store, this, savedGamesScreen);
        return savedGamesScreen;
    }

    /**
     * The game named as current in settings is only written when forced. Any other started game is
     * written every time. The new state snapshot is copied into the cached RankedEntry so the list
     * shows it without a reload.
     */
    public void saveGame(boolean force) {
        ItemProgress current = game;
        if (current != null && current.isComplete()) {
            boolean isCurrent = isCurrentGameId(game.getLevelValue());
            if (!isCurrent || force && isCurrent) {
                ByteHolder[] snapshot = game.buildHistory();
                store.saveWithItems(app.name, game.getSettingsKey(), null, game.getLevelValue(), snapshot);
                RankedEntry saved = (RankedEntry) savedGamesById.get(game.getLevelValue());
                if (saved != null) {
                    if (saved.secondaryBlobs == null) {
                        saved.secondaryBlobs = new ByteHolder[1];
                    }
                    saved.secondaryBlobs[0] = snapshot[0];
                }
            }
            // New games stay out of the list; rememberGame also skips games already listed.
            if (!game.isNew()) {
                rememberGame();
            }
        }
    }

    @Override
    public void onRecordsLoaded(String code, ArrayList packs) {
        ItemCatalog loaded = ItemCatalog.getCatalog(code);
        loaded.setItems(packs);
        loaded.onInit(Settings.language);
    }

    protected int getNewGameLabel() {
        AppSettings active = Settings.getAppSettings();
        return app.coinsEnabled && active.hasSeries ? StringIds.START_SERIES : StringIds.NEW_GAME;
    }

    /**
     * Game changes should go through this method, so the toolbar shows the same game.
     */
    public void setGame(ItemProgress newGame) {
        game = newGame;
        if (this.bottomBar != null) {
            this.bottomBar.setGame(newGame);
        }
    }

    @Override
    public void onRecordCreated(RankedEntry saved) {
        if (isForeignGame(Settings.getAppSettings(), saved)) {
            ((BaseGameView) ScreenHolder.instance.getGameView()).onRecordCreated(saved);
        } else {
            loadSavedGame(saved);
        }
    }

    /**
     * Marks the game as finished, force-saves it, then takes it out of the saved list so it is no
     * longer offered for resuming or cycling.
     */
    protected void finishGame() {
        game.setMode(true);
        game.setLearned(true);
        saveGame(true);
        // Removal happens after saving, so the final state is written first.
        removeSavedGame(game.getLevelValue());
    }

    /**
     * No game gives NEXT_PACK; a non-pack game gives NEXT_GAME.
     */
    protected int getNextAction() {
        ItemProgress current = game;
        if (current == null) {
            return StringIds.NEXT_PACK;
        }
        Bonus pack = current.getCard();
        if (pack == null) {
            return StringIds.NEXT_GAME;
        }
        // Example: 10 games in the pack and streak 9 means the last one, so NEXT_PACK; streak 4
        // gives NEXT_GAME.
        return pack.getGameCount() == game.getStreak() + 1 ? StringIds.NEXT_PACK : StringIds.NEXT_GAME;
    }

    public void applySeriesPreference() {
        int preference = settings.isUsingAlternateSource() ? 1 : 0;
        if (preference >= 0) {
            settings.setGameSource(preference > 0);
        }
    }

    /**
     * Empty when the stored id is 0 or negative; otherwise it holds that one id.
     */
    protected ArrayList getCurrentGameIds() {
        ArrayList list = new ArrayList<>();
        int currentId = settings.getGameId();
        if (currentId > 0) {
            list.add(Integer.valueOf(currentId));
        }
        return list;
    }

    /**
     * Unless keep is set, every catalog is refreshed before the lists are applied.
     */
    public void updateUnlocks(ArrayList unlocked, ArrayList locked, boolean keep) {
        if (!keep) {
            ItemCatalog.refreshAll();
        }
        unlockPuzzles(unlocked, true);
        unlockPuzzles(locked, false);
    }

    @Override
    public void onMessage(Message event) {
        for (MessageListener listener : (ArrayList<MessageListener>) eventListeners) {
            listener.onMessage(event);
        }
    }

    public GameSettings getSettings() {
        return settings;
    }

    @Override
    public void onReturn(BaseScreen screen) {
        super.onReturn(screen);
        reloadGame(true, false);
    }

    @Override
    public void onSubscriptionState(String productId, int state, String token, String orderId, long time) {
        settings.updateMode(state >= 3, state == 7);
    }

    protected void applyLocks(ItemCatalog target) {
        target.unlockAll(settings.getSpecialChecksums(), false);
        target.unlockAll(settings.getSpecialChecksums2(), true);
    }

    /**
     * Shows the hint dialog: a fixed message when messageId is set, otherwise a question plus its
     * cost. In coin apps it also chooses between paying, a video that covers the cost, a plain
     * video and premium.
     */
    public void showHintDialog(int messageId, int templateId, int cost, int count, int hintId, int unitId, int extraId,
            int reasonId) {
        String detail = null;
        String message;
        String costText;
        // A fixed message carries no cost text.
        if (messageId != 0) {
            message = AppHost.instance.getString(messageId);
            costText = null;
        } else {
            message = reasonId != 0 ? AppHost.instance.getString(reasonId) + ".\n"
                    + AppHost.instance.getString(StringIds.USE_HINT_QUESTION) + "\n"
                    : AppHost.instance.getString(StringIds.USE_HINT_QUESTION) + "\n";
            // A reason, when given, comes before the question.
            costText = formatCost(templateId, cost, count, unitId, extraId);
        }
        // maxReward is the most one video may pay towards a hint.
        int maxReward = getMaxAdReward();
        boolean videoCovers;
        // A video covers the hint only for a plain cost without a template, when a video or the
        // consent path is available, and when the shortfall is at most maxReward. With a balance
        // at or above the cost, the shortfall is negative, so it qualifies.
        if (wallet != null && (AppHost.instance.getConfig().isRewardedReady() || !AppHost.instance.getConfig().canShowAds())
                && messageId == 0 && templateId == 0 && cost - wallet.getBalance() <= maxReward) {
            videoCovers = true;
        } else {
            videoCovers = false;
        }
        // When a video covers the hint, its button explains the cost, so the cost text is left
        // out.
        if (!videoCovers) {
            detail = costText;
        }
        hintDialog.setText(new StringBuilder().append(message).append(detail != null ? " " + detail : "").toString());
        hintDialog.relayout();
        // Kept for HintDialogListener and onValueChanged, whichever acts.
        this.pendingHint = hintId;
        if (app.coinsEnabled) {
            boolean affordable;
            // Paying with coins is offered only when the balance covers the cost.
            if (cost <= wallet.getBalance()) {
                affordable = true;
            } else {
                affordable = false;
            }
            // The plain video button shows only when the covering video does not.
            hintDialog.setItemVisible(0, affordable);
            hintDialog.setItemVisible(1, videoCovers);
            hintDialog.setItemVisible(3, (AppHost.instance.getConfig().isRewardedReady() || !AppHost.instance.getConfig().canShowAds())
                    && !videoCovers);
            // Examples with maxReward 15 and coinRate 10: cost 20 pays 15 and shows "-5"; cost 8
            // pays 10 and shows "+2"; cost 12 pays exactly 12.
            if (videoCovers) {
                if (affordable) {
                    hintDialog.setItemLabel(0, AppHost.instance.getString(StringIds.USE_HINT) + " (-" + cost + " "
                            + AppHost.instance.getString(StringIds.COINS) + ")");
                }
                // Cost above maxReward: the video pays maxReward and coins make up the rest.
                if (cost > maxReward) {
                    this.hintAdReward = maxReward;
                    hintDialog.setItemLabel(1, AppHost.instance.getString(StringIds.USE_HINT) + " (|IM| & -" + (cost - maxReward)
                            + " " + AppHost.instance.getString(StringIds.COINS) + ")");
                } else {
                    // Cost below coinRate: the video pays coinRate and the surplus is shown as a
                    // gain.
                    int reward = app.coinRate;
                    if (cost < reward) {
                        this.hintAdReward = reward;
                        hintDialog.setItemLabel(1, AppHost.instance.getString(StringIds.USE_HINT) + " (|IM| & +" + (reward - cost)
                                + " " + AppHost.instance.getString(StringIds.COINS) + ")");
                    } else {
                        this.hintAdReward = cost;
                        hintDialog.setItemLabel(1, AppHost.instance.getString(StringIds.USE_HINT) + " (|IM|)");
                    }
                }
            } else {
                // hintAdReward 0 makes a video from this dialog pay plain coinRate without
                // applying the hint.
                this.hintAdReward = 0;
                hintDialog.setItemLevel(0, StringIds.USE_HINT);
                hintDialog.setItemLabel(3, getWatchVideoLabel());
            }
            hintDialog.setItemVisible(4, Settings.adsEnabled);
            if (Settings.adsEnabled) {
                // With ads on, the premium button is shown about one time in three.
                if (random.nextInt(3) == 0) {
                    hintDialog.setItemLabel(4, getPremiumLabel());
                } else {
                    hintDialog.setItemVisible(4, false);
                }
            }
        }
        ScreenHolder.instance.showCenteredPopup(hintDialog);
    }

    @Override
    public void onPurchaseResult(String productId, String token, String orderId, long time, int state, String payload) {}

    public CoinsDialog getOfferDialog() {
        return offerDialog;
    }

    /**
     * Flags each entry with a variant under 2000000 as current or not, then writes the whole list
     * back through saveAll.
     */
    public void markCurrentGames(String code, ArrayList list) {
        for (RankedEntry saved : (ArrayList<RankedEntry>) list) {
            // Entries with a variant of 2000000 or more keep their flag.
            if (saved.variant < 2000000) {
                saved.flagged = isCurrentGame(saved);
            }
        }
        // Written under this view's app name, whatever code is passed.
        store.saveAll(app.name, list);
    }

    public void updateAds() {}

    @Override
    public void onStatsLoaded(String source, TrialStats[] products) {}

    public Database getStore() {
        return store;
    }

    /**
     * Items: 0 load a game, 1 new game (only where the active app allows it), 2 a video, shown
     * only when one is ready.
     */
    public void showGameChoiceDialog() {
        gameChoiceDialog.setItemLabel(2, getWatchVideoLabel());
        AppSettings active = Settings.getAppSettings();
        gameChoiceDialog.setItemVisible(1, active.canStartNewGame);
        gameChoiceDialog.setItemVisible(2, AppHost.instance.getConfig().isRewardedReady());
        ScreenHolder.instance.showCenteredPopup(gameChoiceDialog);
    }

    public boolean hasMenuButton() {
        return menuButton != null;
    }

    public MainMenu getPuzzleSelectScreen() {
        return puzzleSelectScreen;
    }

    /**
     * Logs the completion, stops the autosave, fills in and shows the game-over dialog, and
     * decides whether an interstitial should follow.
     */
    protected void showGameOver(int rank, int bestTime, boolean awarded, int bonus) {
        if (Settings.getAppSettings() != null) {
            AppHost.instance.getCache().logGameEvent("game_completed");
        }
        // Without this the autosave would call checkCompletion again each tick and reopen the
        // dialog.
        CancelableTask task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
        // The keep-practising line is allowed only for non-pack games.
        String text = buildResultText(rank, bestTime, !game.hasCard(), bonus);
        AppSettings active = Settings.getAppSettings();
        gameOverDialog.setText(text);
        gameOverDialog.setItemLevel(0, getNextAction());
        // Next game only for pack games outside levels apps; new game and statistics only for
        // non-pack games.
        gameOverDialog.setItemVisible(0, !active.hasLevels && game.hasCard());
        gameOverDialog.setItemVisible(1, active.canStartNewGame && !game.hasCard());
        gameOverDialog.setItemVisible(2, active.coinsEnabled && puzzleSelectScreen != null);
        gameOverDialog.setItemVisible(4, !game.hasCard());
        gameOverDialog.setItemVisible(3, hasHighScores());
        gameOverDialog.setItemVisible(5, Settings.adsEnabled);
        if (Settings.adsEnabled) {
            int label = random.nextInt(2) == 0 ? StringIds.GO_PREMIUM : StringIds.SUBSCRIBE;
            gameOverDialog.setItemLevel(5, label);
        }
        ScreenHolder.instance.showCenteredPopup(gameOverDialog);
        // Collection apps and apps without coins leave interstitialPending unchanged.
        if (app.coinsEnabled && !CharTypes.isCollection(Settings.getAppSettings().id)) {
            Bonus pack = game.getCard();
            // Pack games show an interstitial only for free packs; other games only when ads are
            // enabled.
            if (pack != null) {
                interstitialPending = pack.isFree();
            } else {
                interstitialPending = Settings.adsEnabled;
            }
            // Nothing is pending when no interstitial is ready.
            if (interstitialPending && !AppHost.instance.getConfig().isInterstitialReady()) {
                interstitialPending = false;
            }
        }
    }

    /**
     * Goes through getViewForApp, so in the hub it is the puzzle select of that app's view.
     */
    public MainMenu getPuzzleSelectScreenFor(String code) {
        return getViewForApp(code).puzzleSelectScreen;
    }

    /**
     * Opens the saved games screen for a pack or for all games and asks the store for the matching
     * records.
     */
    public void showPackGames(Bonus pack, Component parent) {
        getSavedGamesScreen();
        savedGamesPanel.setLoadPending(false);
        savedGamesScreen.setParent((BaseScreen) parent);
        // With a pack, the store is asked by pack code and first game id; without one, through
        // setFlags.
        if (pack != null) {
            store.updateTimed(app.name, pack.getPackCode(), null, pack.getGameId());
        } else {
            store.setFlags(app.name, null, false, false);
        }
    }

    /**
     * May return null when the app has no puzzle select screen; showPuzzleSelect checks for that.
     */
    public MainMenu preparePuzzleSelectScreen(BaseScreen returnScreen) {
        MainMenu screen = this.puzzleSelectScreen;
        if (screen != null) {
            screen.setParent(returnScreen);
        }
        return this.puzzleSelectScreen;
    }

    /**
     * Plays a rewarded video when ready; without ad consent it offers the consent settings;
     * offline it says so. Online, with ads allowed and no video ready, nothing happens.
     */
    public void showVideo(String placement) {
        // The placement names the video request, for example "confirm_hint".
        if (AppHost.instance.getConfig().isRewardedReady()) {
            AppHost.instance.getConfig().showRewardedVideo(this, placement);
        } else if (!AppHost.instance.getConfig().canShowAds()) {
            // Any choice in the consent list opens the consent settings.
            ScreenHolder.instance.showOptionsList(StringIds.VIDEO_CONSENT, new ChoicePopup.SelectionListener() {
                @Override
                public void onItemSelected(int button) {
                    AppHost.instance.consentManager().showSettings();
                }
            });
        } else if (!AppHost.instance.isConnected()) {
            // The connection is checked last, after consent.
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.NO_CONNECTION));
        }
    }

    /**
     * Tries the purchase offer first and then an ad with placement "InsufficientCurrency"; when
     * neither shows, a message says no offer is available. Offline nothing is tried.
     */
    public void showCoinOffer(BaseScreen parent) {
        if (!AppHost.instance.isConnected()) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.NO_CONNECTION));
            return;
        }
        // Owned products are requested again when the store is not open.
        if (!getStore().isOpen()) {
            PurchaseManager.getInstance().requestOwnedProducts();
        }
        // A shown offer ends the method, so no ad follows.
        if (PurchaseManager.getInstance().showOffer()) {
            return;
        }
        // The 2 is passed to tryShowAd as given.
        if (!AppHost.instance.getConfig().tryShowAd(this, "InsufficientCurrency", 2)) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.OFFER_UNAVAILABLE));
        }
    }

    /**
     * Flags the current game before listing, so the panel can mark it.
     */
    public void showSavedGames(boolean packMode, Bonus pack, Component parent) {
        getSavedGamesScreen();
        savedGamesPanel.setLoadPending(packMode);
        savedGamesScreen.setParent((BaseScreen) parent);
        // markCurrentGames also writes the flags to the store.
        markCurrentGames(app.name, savedGames);
        savedGamesPanel.setGames(savedGames, game);
        ScreenHolder.instance.dismissCurrentPopup();
        ScreenHolder.instance.setMainView(savedGamesScreen);
    }

    @Override
    public void onStarted() {
        for (MessageListener listener : (ArrayList<MessageListener>) eventListeners) {
            listener.start();
        }
    }

    @Override
    protected boolean isBusy() {
        // An active overlay game keeps the view busy.
        return getActiveGame() != null;
    }

    public app.review.GameScreen getToolbar() {
        return bottomBar;
    }

    public void showPuzzleSelect(BaseScreen returnScreen) {
        MainMenu screen = preparePuzzleSelectScreen(returnScreen);
        if (screen != null) {
            ScreenHolder.instance.setMainView(screen);
        }
    }

    /**
     * Locked only in coin apps while the game comes from a pack that is not free.
     */
    @Override
    protected boolean isLocked() {
        ItemProgress current = game;
        if (current != null && app.coinsEnabled) {
            Bonus pack = current.getCard();
            if (pack != null && !pack.isFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With app game id 33 the lookup goes to the hub's game view; otherwise this view handles
     * every id.
     */
    public BaseGameView getViewForGame(int id) {
        return Settings.getAppGame().id == 33 ? ((BaseGameView) ScreenHolder.instance.getGameView()).getViewForGame(id) : this;
    }

    /**
     * Redraws only when this view is the main view, so a reload in the background does not draw.
     */
    public void reloadGame(boolean forceNew, boolean skipResume) {
        ItemProgress current = game;
        if (current != null && current.isComplete() && game.isLearned() && app.id != 31) {
            saveGame(true);
            game.setLearned(true);
        }
        startGame(forceNew, skipResume);
        // startGame may have switched screens, for example to the puzzle select.
        if (ScreenHolder.instance.getMainView() == this) {
            ScreenHolder.instance.finishFrame();
        }
    }

    public BaseGameView getViewForApp(String code) {
        BaseGameView view = Settings.getAppGame().id == 33 ? ((BaseGameView) ScreenHolder.instance.getGameView()).getViewForApp(code) : this;
        // A game the hub holds no slot for is played in its own view.
        return view != null ? view : this;
    }

    /**
     * A finished game that is not new is taken out of the saved list; the autosave restarts only
     * when asked.
     */
    public void markFinished(boolean restartAutosave) {
        ItemProgress current = game;
        // The same test as checkCompletion, so a game loaded already finished is not offered
        // again.
        if (current != null && !current.isNew() && game.isDone()) {
            game.setMode(true);
            removeSavedGame(game.getLevelValue());
        }
        // loadSavedGame and restoreGame pass true so the new game is timed.
        if (restartAutosave) {
            startAutosave();
        }
    }

    @Override
    public void onStopped() {
        for (MessageListener listener : (ArrayList<MessageListener>) eventListeners) {
            listener.stop();
        }
    }

    /**
     * Like checkCoins but with no video shortcut; the dialog shows the formatted cost from
     * formatCost.
     */
    public boolean checkCost(int templateId, int cost, int count, int unitId, int extraId) {
        if (app.coinsEnabled && wallet.getBalance() < cost && getActiveGame() == null) {
            showNoCoinsDialog(formatCost(templateId, cost, count, unitId, extraId), false);
            return false;
        }
        return true;
    }

    /**
     * Replaces any running autosave; new games get none, so their clock does not run.
     */
    public void startAutosave() {
        CancelableTask task = autosaveTask;
        if (task != null) {
            task.cancel();
            autosaveTask = null;
        }
        ItemProgress current = game;
        if (current != null && !current.isNew()) {
            // Runs every second while the game is open: advances the clock, keeps it in the saved list and checks for completion.
            autosaveTask = AppHost.instance.scheduleRepeating(new AdTask() {
                @Override
                public void execute() {
                    ItemProgress running = BaseGameView.this.game;
                    if (running == null) {
                        return;
                    }
                    running.incrementReps();
                    // Card ids of 2000000 or more are not added to the saved list here.
                    if (BaseGameView.this.game.isComplete() && BaseGameView.this.game.getCardId() < 2000000) {
                        BaseGameView.this.game.setLearned(true);
                        BaseGameView.this.rememberGame();
                    }
                    BaseGameView view = BaseGameView.this;
                    // Redraws only while the clock is visible; completion is checked every tick
                    // either way.
                    view.checkCompletion(!view.timerHidden, view.bottomBar);
                }
            }, 1000, true);
        }
    }

    /**
     * What the view does once it can: 1 start a game (it waited for the dictionary), 2 show the
     * info of the current word; 0 nothing.
     */
    protected int pendingAction;

    /** Called once the view is set up. */
    public void onCreate() {
    }

    /**
     * The hub shows (visible) or hides this game's view; refresh: the view may start its game.
     */
    public void onVisibilityChanged(boolean visible, boolean refresh) {
    }

    /** Called after a saved game has been loaded into the view. */
    public void refreshAfterLoad() {
    }

    /** Copies the current game's settings back to the preferences. */
    public void syncGameSettings() {
    }

    /**
     * With an image background the panes are see-through, so the image shows behind the game;
     * otherwise they are filled with the background colour.
     */
    protected void setTransparentMode(boolean transparent) {
        Color color = transparent ? null : ColorName.BACKGROUND;
        if (primaryPane != null) {
            primaryPane.setBackgroundColor(color);
        }
        if (secondaryPane != null) {
            secondaryPane.setBackgroundColor(color);
        }
    }

    /**
     * Opens the Wikipedia page of the title, or of the word when there is no title, in the given
     * language.
     */
    public void openWord(String title, String word, String language, Object source) {
        // Spaces become underscores in the page name, so "New York" opens "New_York".
        String page = title != null ? title : word;
        UrlBuilder.open(WikiLinks.build("m.wikipedia.org", language, page.replace(' ', '_')), "word_info");
    }

    /**
     * Builds the game for the given options; used for new, restored and loaded games and for
     * resume candidates.
     */
    public abstract ItemProgress createGame(ContentItem options);

    /**
     * Handles the game-over dialog choices, showing an interstitial first when one is pending.
     */
    private class GameOverListener implements ChoicePopup.SelectionListener {
        /**
         * Maps a button to the screen it leads to: 2 puzzle select, 3 high scores, 4 a new
         * statistics screen, anything else this view.
         */
        private BaseScreen screenFor(int button) {
            if (button != 2) {
                if (button != 3) {
                    if (button != 4) {
                        return BaseGameView.this;
                    }
                    BaseGameView view = BaseGameView.this;
                    return view.createStatsScreen(view);
                }
                BaseGameView view = BaseGameView.this;
                return view.getHighScoresScreen(view, view.game.getLevel());
            }
            return BaseGameView.this.puzzleSelectScreen;
        }

        @Override
        public void onItemSelected(int button) {
            // Choosing the premium item cancels a pending interstitial, at most once per view,
            // since interstitialShown stays set.
            if (button == 5 && !BaseGameView.this.interstitialShown) {
                BaseGameView.this.interstitialShown = true;
                BaseGameView.this.interstitialPending = false;
            }
            if (AppHost.instance.getPlatform() == Platform.SWING) {
                if (BaseGameView.this.interstitialPending) {
                    BaseScreen next = screenFor(button);
                    AppHost.instance.getConfig().showInterstitialAd();
                    if (next != BaseGameView.this) {
                        return;
                    }
                }
            } else if (BaseGameView.this.interstitialPending) {
                BaseGameView.this.interstitialPending = false;
                AppHost.instance.getConfig().showInterstitialAd();
            }
            // -1 in a levels app returns to the puzzle select screen.
            AppSettings active = Settings.getAppSettings();
            if (button == -1 && active.hasLevels) {
                ScreenHolder.instance.setMainView(BaseGameView.this.puzzleSelectScreen);
            } else if (button == 0) {
                BaseGameView.this.playNext();
            } else if (button == 1) {
                BaseGameView view = BaseGameView.this;
                if (!view.app.coinsEnabled) {
                    AppHost.instance.getConfig().requestInterstitial(BaseGameView.this);
                } else {
                    view.settings.setGameSource(false);
                }
                BaseGameView.this.reloadGame(true, false);
                if (ScreenHolder.instance.getMainView() == BaseGameView.this) {
                    ScreenHolder.instance.finishFrame();
                }
            } else if (button == 2) {
                // Levels apps show their levels; others show the puzzle select screen.
                if (active.hasLevels) {
                    BaseGameView.this.showLevels();
                } else {
                    BaseGameView view = BaseGameView.this;
                    view.showPuzzleSelect(view);
                }
            } else if (button == 3) {
                MainScreen manager = ScreenHolder.instance;
                BaseGameView view = BaseGameView.this;
                manager.setMainView(view.getHighScoresScreen(view, view.game.getLevel()));
            } else if (button == 4) {
                MainScreen manager = ScreenHolder.instance;
                BaseGameView view = BaseGameView.this;
                manager.setMainView(view.createStatsScreen(view));
            } else if (button == 5) {
                BaseGameView view = BaseGameView.this;
                BecomeSupporterScreen.show(active.hasLevels ? view.puzzleSelectScreen : view);
            }
        }
    }

    /**
     * Acts on the hint dialog items set up in initialize and showHintDialog.
     */
    private class HintDialogListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int button) {
            // A ticked "don't ask again" is stored, so hints are no longer confirmed.
            if (button == 0) {
                if (BaseGameView.this.hintDialog.isEditorShowing()) {
                    BaseGameView.this.confirmHints = false;
                    BaseGameView.this.settings.setDoNotConfirmHintUse(true);
                }
                BaseGameView.this.applyHint(BaseGameView.this.pendingHint);
                BaseGameView.this.pendingHint = 0;
            } else {
                String placement = "confirm_hint";
                // Item 1 keeps the hint pending; onValueChanged applies it once the video pays. A
                // reward above coinRate uses a separate placement.
                if (button == 1) {
                    BaseGameView view = BaseGameView.this;
                    view.showVideo(view.hintAdReward > view.app.coinRate ? "confirm_hint_extra" : placement);
                } else if (button == 2) {
                    BaseGameView.this.pendingHint = 0;
                } else if (button == 3) {
                    BaseGameView.this.pendingHint = 0;
                    BaseGameView.this.showVideo("confirm_hint");
                } else if (button == 4) {
                    BaseGameView.this.pendingHint = 0;
                    BecomeSupporterScreen.show(BaseGameView.this);
                }
            }
        }
    }

    /**
     * Items: 0 buy coins, 1 play another game, 2 video, 3 premium.
     */
    private class NoCoinsListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int button) {
            if (button == 0) {
                BaseGameView view = BaseGameView.this;
                view.wallet.openPack(view);
            } else if (button == 4) {
                BaseGameView view = BaseGameView.this;
                view.showCoinOffer(view);
            } else if (button == 2) {
                BaseGameView.this.showVideo("not_enough_coins_for_hint");
            } else if (button == 1) {
                ScreenHolder.instance.dismissPopup(BaseGameView.this.noCoinsDialog);
                BaseGameView.this.showGameChoiceDialog();
            } else if (button == 3) {
                BecomeSupporterScreen.show(BaseGameView.this);
            }
        }
    }

    /**
     * Items: 0 load a game, 1 new game, 2 video for coins.
     */
    private class GameChoiceListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int button) {
            if (button == 1) {
                // Collection apps go to the game view instead of starting a new game here.
                if (CharTypes.isCollection(Settings.getAppSettings().id)) {
                    MainScreen manager = ScreenHolder.instance;
                    manager.setMainView(manager.getGameView());
                } else {
                    ScreenHolder.instance.setMainView(BaseGameView.this);
                    BaseGameView.this.settings.setGameSource(false);
                    BaseGameView.this.reloadGame(true, false);
                    if (ScreenHolder.instance.getMainView() == BaseGameView.this) {
                        ScreenHolder.instance.finishFrame();
                    }
                }
            } else if (button == 0) {
                BaseGameView.this.showSavedGames(false, null, ScreenHolder.instance.getMainView());
            } else if (button == 2) {
                BaseGameView.this.showVideo("earn_currency");
            }
        }
    }

    // Counts playing time towards the free coins offer, pausing while the view is hidden.
    private class FreeCoinsTimer implements AdTask {
        /**
         * Wall-clock start of the current run, used by pause to add to elapsed.
         */
        long startTime;
        int elapsed;
        CancelableTask handle;

        void pause() {
            if (handle != null) {
                // Milliseconds accumulated over earlier runs while the view was visible.
                elapsed += (int) (System.currentTimeMillis() - startTime);
                handle.cancel();
                handle = null;
            }
        }

        /**
         * Does nothing while the free coins dialog is showing or a run is already scheduled.
         */
        void start() {
            if (BaseGameView.freeCoinsDialog != null && ScreenHolder.instance.getPopup() == BaseGameView.freeCoinsDialog) {
                return;
            }
            if (handle == null) {
                // The offer appears after 600000 ms (10 minutes) of visible time in total, and
                // never sooner than 5000 ms after a start. Example: 590000 elapsed gives 10000;
                // 598000 gives 5000.
                int delay = Math.max(600000 - elapsed, 5000);
                // The timer object itself is the task that runs when it fires.
                handle = AppHost.instance.startTimer(BaseGameView.this.freeCoinsTimer, delay, true);
                startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void execute() {
            // While another popup is open, it reschedules itself 20000 ms later instead of
            // showing.
            if (ScreenHolder.instance.getPopup() != null) {
                handle = AppHost.instance.startTimer(this, 20000, true);
                startTime = System.currentTimeMillis();
                return;
            }
            // The second item, the video offer, appears only when a rewarded video is ready.
            boolean videoReady = AppHost.instance.getConfig().isRewardedReady();
            BaseGameView.freeCoinsDialog = new ChoicePopup(BaseGameView.this, videoReady ? 2 : 1, false, false,
                    new FreeCoinsListener());
            String heading = AppHost.instance.getString(StringIds.FREE_COINS);
            String awarded = String.format(AppHost.instance.getString(StringIds.FREE_COINS_AWARDED),
                    Integer.valueOf(BaseGameView.this.app.freeCoins));
            String text;
            if (BaseGameView.this.app.isHub()) {
                text = String.format("%s. %s. %s", heading, awarded, AppHost.instance.getString(StringIds.COME_BACK_LATER));
            } else {
                text = String.format("%s. %s", heading, awarded);
            }
            // The tripling line is added only when that item exists.
            if (videoReady) {
                text = text + ". " + AppHost.instance.getString(StringIds.WATCH_TO_TRIPLE);
            }
            String shown = BaseGameView.this.app.id == 29 ? text.replaceFirst("50", "20") : text;
            BaseGameView.freeCoinsDialog.setText(shown);
            BaseGameView.freeCoinsDialog.setItemLevel(0, StringIds.COLLECT);
            BaseGameView.freeCoinsDialog.setItemsText("shop/video_ad.png");
            if (videoReady) {
                if (BaseGameView.this.app.id == 29) {
                    BaseGameView.freeCoinsDialog.setItemLabel(1, "+20 (|IM|)");
                } else {
                    BaseGameView.freeCoinsDialog.setItemLabel(1, "+50 (|IM|)");
                }
            }
            ScreenHolder.instance.showCenteredPopup(BaseGameView.freeCoinsDialog);
        }
    }

    /**
     * Drops a triple reward whose video did not pay out; onStart schedules it.
     */
    private class TripleRewardReset implements AdTask {
        @Override
        public void execute() {
            BaseGameView.this.tripleRewardPending = false;
        }
    }

    /**
     * Reloads with a forced new game on each run until the 40th, which cancels the task and resets
     * the count.
     */
    private class NewGameRetry implements AdTask {
        @Override
        public void execute() {
            BaseGameView view = BaseGameView.this;
            if (++view.retryCount == 40) {
                view.retryTask.cancel();
                BaseGameView.this.retryCount = 0;
            } else {
                view.reloadGame(true, false);
            }
        }
    }

    /**
     * Closes any popup and shows this view even when newGameBlocked prevents the new game.
     */
    public class NewGameAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget event) {
            ScreenHolder.instance.dismissCurrentPopup();
            ScreenHolder.instance.setMainView(BaseGameView.this);
            if (!BaseGameView.this.newGameBlocked) {
                BaseGameView.this.newGame();
            }
        }
    }

    /**
     * playNext runs before the popup is closed.
     */
    public class NextGameAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget event) {
            BaseGameView.this.playNext();
            ScreenHolder.instance.dismissCurrentPopup();
        }
    }

    /**
     * Opens the saved games list with this view as parent.
     */
    public class LoadGameAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget event) {
            BaseGameView view = BaseGameView.this;
            view.showSavedGames(false, null, view);
        }
    }

    /**
     * Paying the bonus moves the next offer 86400000 ms (24 hours) ahead, both in memory and in
     * settings.
     */
    private class DailyBonusListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int button) {
            // The payment is scaled by tier with key 104, while the dialog shows the unscaled
            // amount.
            int amount = TierManager.scaleByTier(BaseGameView.this.app.dailyBonus, 104);
            BaseGameView.this.wallet.earn(amount, true, "S_BONUS", null, true, null);
            BaseGameView.nextDailyBonusTime = System.currentTimeMillis() + 86400000L;
            BaseGameView.this.settings.setEcId(BaseGameView.nextDailyBonusTime);
        }
    }

    /**
     * Either button collects the base free coins; item 1 also starts the video that adds the
     * triple reward.
     */
    private class FreeCoinsListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int button) {
            // The dialog closes before anything is paid.
            ScreenHolder.instance.dismissPopup(BaseGameView.freeCoinsDialog);
            int amount = TierManager.scaleByTier(BaseGameView.this.app.freeCoins, 103);
            // 85800000 ms is 23 hours 50 minutes until the timer may start again.
            BaseGameView.this.nextFreeCoinsTime = System.currentTimeMillis() + 85800000L;
            BaseGameView.this.settings.setExId(BaseGameView.this.nextFreeCoinsTime);
            // The count of collected awards is stored and reported as the "num_daily_awards"
            // property.
            int count = BaseGameView.this.settings.getNumDailyAwards() + 1;
            BaseGameView.this.settings.setNumDailyAwards(count);
            AppHost.instance.getCache().setProperty("num_daily_awards", Integer.toString(count));
            // Clearing the timer makes startFreeCoinsTimer build a fresh one, so elapsed starts
            // again from 0.
            BaseGameView.this.freeCoinsTimer = null;
            BaseGameView.this.wallet.earn(amount, true, "P_BONUS", null, true, BaseGameView.this.game);
            // The triple reward is set up only when online with a video ready; onValueChanged pays
            // it.
            if (button == 1 && AppHost.instance.isConnected() && AppHost.instance.getConfig().isRewardedReady()) {
                BaseGameView.this.tripleRewardPending = true;
                BaseGameView.this.showVideo("triple_free_daily_coins");
            }
        }
    }
}
