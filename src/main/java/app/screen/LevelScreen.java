/*
 * Runs the quiz screen that plays a GameSession level by level, for both practice packs and book
 * packs built from sections, topics and subjects. setGame stores the session, onScreenEntered
 * wires the bottom bar, menu buttons and listeners, and onStart rechecks downloads, language
 * changes and the saved pack selection. Each answered question goes through update, which counts
 * it, pays coins through showEarnedBonus and finishes the state via refreshState. saveGame then
 * calls advanceLevel, which either moves on through goNext or opens the review or pack-select
 * screen. Subclasses supply playLevel, showNextLevel, finishTransition and createGameScreen2. The
 * answer counter and suppressRefresh are static, so every instance shares them.
 */
package app.screen;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.Book;
import app.book.BodyBase;
import app.book.Challenge;
import app.book.ContentItem;
import app.book.Database;
import app.book.GameSession;
import app.book.IdentificationManager;
import app.book.ItemCatalog;
import app.book.ItemNode;
import app.book.ItemProgress;
import app.book.LanguagePack;
import app.book.LiteralItem;
import app.book.LocaleProfile;
import app.book.PackBody;
import app.book.ExtendedItemCatalog;
import app.book.QuizPack;
import app.book.RankedEntry;
import app.book.StoredRecord;
import app.book.TrialStats;
import app.config.AppSettings;
import app.core.AssetCache;
import app.core.BackHandler;
import app.core.Debug;
import app.core.LanguageEntry;
import app.core.LanguageIds;
import app.core.ScreenEvents;
import app.settings.Settings;
import app.bonus.Bonus;
import app.effect.FlagPainter;
import app.graphics.ElementVisitor;
import app.graphics.TouchEvent;
import app.graphics.TouchEventType;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.lang.Alphabet;
import app.lang.LanguageRegistry;
import app.popup.VictoryScreen;
import app.review.PackDownloader;
import app.review.PackShopScreen;
import app.review.ReviewAnswersScreen;
import app.review.SettingsListView2;
import app.review.ShopScreen;
import app.review.StorePage;
import app.server.ServerBridge;
import app.store.StoreMessage;
import app.settings.ByteStream;
import app.settings.GamePreferences;
import app.settings.GameSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents the main quiz-playing screen, supporting practice packs and level-based packs
 */
public abstract class LevelScreen extends BaseGameView implements GameCallbacks, VictoryScreen.ResultListener, ScreenEvents, BackHandler {

    /**
     * Set true by ReleaseListener.runBatch only while it plays many levels back to back, and reset
     * to false right after the loop.
     */
    public static boolean suppressRefresh = false;
    /**
     * Static running count of answered questions, shared across screens; loaded from dataStore in
     * onScreenEntered only while it is still zero, then incremented and saved back in update.
     */
    private static int questionsAnswered = 0;
    /**
     * The same settings object the constructor receives, cast to GamePreferences, so constructing
     * with any other GameSettings type throws ClassCastException.
     */
    private final GamePreferences dataStore;
    protected AppSettings settings2;
    protected GameSession session;
    /**
     * Pack state map delivered by onMapLoaded and passed to ExtendedItemCatalog.applyState and
     * mergeState; it stays null until that callback arrives.
     */
    protected HashMap stateMap;
    /**
     * Holds Settings.targetLanguage as it was at the end of the last onStart that did not return
     * early.
     */
    protected int lastLevel;
    /**
     * Review screen created lazily by showScreen and reused afterwards; onObjectLoaded forwards
     * loaded objects to it.
     */
    protected ReviewAnswersScreen nextScreen;
    /**
     * Result popup created on the first buildOverlay call and reused for later levels.
     */
    protected VictoryScreen overlay;
    /**
     * Menu buttons looked up by string id in onScreenEntered, and only when a bottom bar exists.
     */
    private TextLabel eyeballIcon, helpPanel, coinPanel;
    /**
     * Repeating 10-second refresh task; the null check in onStart and the reset in onStop keep at
     * most one scheduled per screen.
     */
    private CancelableTask timeoutTask;
    /**
     * Values kept by setTrackingState and handed unchanged to maybeShowBanner in
     * saveTrackingState.
     */
    private int trackX, trackZ, trackY;

    /**
     * Restrictions are applied to the passed settings only when Settings.restricted is on and the
     * app is not premium.
     */
    public LevelScreen(String path, GameSettings settings, boolean mode, AppSettings settings2) {
        super(path, settings, mode);
        this.dataStore = (GamePreferences) settings;
        this.settings2 = settings2;
        if (Settings.restricted && !Settings.getAppSettings().isPremium()) {
            settings.applyRestrictions();
        }
    }

    // screen type 39 also serves app type 31
    private boolean key(int appType, int screenType) {
        // Examples: key(31, 39) and key(39, 39) are true, key(33, 39) is false; for any other
        // screen type the two values must be equal.
        return screenType == 39 ? appType == 39 || appType == 31 : appType == screenType;
    }

    private void helpInfo() {
        // Opens the subject node above the current section (section, then topic, then subject) in
        // the pack shop. It does nothing unless the pack-select screen is a PackShopScreen, and it
        // assumes the session card is a Book.
        MainMenu screen = getPuzzleSelectScreen();
        if (screen != null && screen instanceof PackShopScreen) {
            ((PackShopScreen) screen).onPackSelected(((Book) session.getCard()).getSection(session.getLevelValue()).getParentNode().getParentNode(), this);
        }
    }

    /**
     * Chooses an event code from the section and topic positions and sends it only when a code was
     * chosen. A completed topic gives 8 when its section is the book's last; otherwise topic count
     * 0 gives 3, 1 gives 4, 3 gives 5, 5 gives 6, 9 gives 7, and any other count sends nothing. An
     * unfinished topic sends 1 only when both counts are zero.
     */
    private void postPlayerEvent(ItemNode section, ItemNode topic) {
        if (session.getCard() instanceof Book) {
            Book subj = (Book) session.getCard();
            // This local int shadows the settings2 field and holds only the event code.
            int settings2 = -1;
            int val = topic.getCount();
            boolean complete = subj.isSectionComplete(topic, null, session.getLevelValue());
            if (complete) {
                settings2 = 1;
                if (subj.isLastSection(null, session.getLevelValue())) {
                    settings2 = 8;
                } else {
                    if (val == 0) {
                        settings2 = 3;
                    } else if (val == 1) {
                        settings2 = 4;
                    } else {
                        settings2 = 5;
                        if (val == 3) {
                            settings2 = 5;
                        } else if (val == 5) {
                            settings2 = 6;
                        } else if (val == 9) {
                            settings2 = 7;
                        } else {
                            settings2 = -1;
                        }
                    }
                }
            } else if (section.getCount() == 0 && topic.getCount() == 0) {
                settings2 = 1;
            }
            if (settings2 != -1) {
                postEventMessage(settings2);
            }
        }
    }

    /**
     * Builds the game id from the hundreds of the node's depth and the last two digits of specs:
     * depth 345 and specs 1207 give 300 + 7 = 307. The id is stored as the current game first,
     * then the pack is either downloaded (locked and not yet downloaded) or a record is inserted
     * for it right away.
     */
    private void launchAnswer(ItemNode node, int specs, int packtype) {
        Bonus book = node.getCardValue();
        String packid = ItemCatalog.getCodePrefix(packtype);
        int gameid = (node.getDepth() / 100) * 100 + (specs % 100);
        dataStore.setCurrentGame(packtype, gameid);
        if (!node.isUnlocked(gameid) && !book.isDownloaded(gameid)) {
            PackDownloader wonder = PackDownloader.getInstance(getStore());
            wonder.startDownload(book, packtype, node, packid, 0);
        } else {
            getStore().insertRecord(Settings.getAppSettings().appCode, packid, null, gameid, packtype, 0);
        }
    }

    private void postEventMessage(int code) {
        // Event type 9 carrying the given code, flagged and tagged with the session's card id
        // before the app sends it.
        StoreMessage event = new StoreMessage(IdentificationManager.getInstance().getStatus(), 9, code, null);
        event.setFlagged(true);
        event.setProductId(session.getCardId());
        ScreenHolder.instance.getApp().send(event);
    }

    @Override
    public boolean onSkip(String id) {
        // The help button's flag is refreshed before the app-type check, so it happens even when
        // the method returns early.
        FlagPainter.applyFlag(helpPanel);
        if (app.appType == 31 || app.appType == 33) {
            return false;
        }
        boolean result = false;
        // The entry update and state reapply run before the catalog is asked whether it needs
        // another update. The cast throws if the app's catalog is not an ExtendedItemCatalog.
        store.updateEntry(Settings.getAppSettings().appCode, Settings.language);
        ExtendedItemCatalog.applyState(stateMap, Settings.language);
        if (((ExtendedItemCatalog) ItemCatalog.getCatalog(app.appCode)).needsUpdate()) {
            store.updateEntry(app.appCode, Settings.language);
        }

        return result;
    }

    @Override
    public void onContinue() {
        goNext(false, true);
    }

    /**
     * A null or already answered current challenge counts as complete, which starts a new level;
     * otherwise the pending one is shown.
     */
    public void continueOrStart() {
        if (isLevelComplete()) {
            playLevel();
        } else {
            showNextLevel();
        }
    }

    @Override
    public void update() {
        session.clearChallenge();
        session.incrementCorrect();
        int reward = session.getRequiredCount();
        AppHost.instance.getConfig().recordBannerShow();
        questionsAnswered++;
        dataStore.setQuestionsAnswered(questionsAnswered);
        int credits = questionsAnswered;
        // log answer count milestones
        if ((credits <= 500 && credits % 50 == 0) || (credits <= 1000 && credits % 100 == 0) || (credits > 1000 && credits % 250 == 0)) {
            String action = Integer.toString(credits);
            AppHost.instance.getCache().logGameEvent(settings2.appCode + "_qz_questions_answered_" + action);
        }
        // An eligible session is marked learned, its saved game for the current level is removed,
        // and its bonus is added to the reward; refreshState(true) then ends the running state
        // either way.
        if (session.isEligible()) {
            session.setLearned(true);
            removeSavedGame(game.getLevelValue());
            reward += session.getBonus();
        }
        showEarnedBonus(reward);
        refreshState(true);
    }

    public abstract void playLevel();

    public abstract void showNextLevel();

    /**
     * Shows the reward earned for the answered question
     */
    protected void showEarnedBonus(int bonus) {
        // Picks the wallet key: "EARN" normally, "BONUS" for an eligible session, and for a
        // practice pack the pack is locked and its done count appended, so 3 done gives "BONUS-3".
        // The practice path casts the challenge item to QuizPack.
        String key = "EARN";
        if (session.isEligible()) {
            key = "BONUS";
            if (session.getChallengeItem().isPracticeMode()) {
                ((QuizPack) session.getChallengeItem()).lock();
                key += "-" + session.getChallengeItem().getDoneCount();
            }
        }
        wallet.earn(bonus, true, key, null, true, game);
    }

    public void saveTrackingState() {
        AppHost.instance.getConfig().maybeShowBanner(trackX, trackZ, trackY);
    }

    @Override
    public void onStop() {
        // Clears the saved pack selection and forces the current state to finish. The refresh task
        // is cancelled and nulled so that the next onStart schedules a fresh one.
        super.onStop();
        dataStore.savePackSelection("none", false);
        refreshState(true);
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    @Override
    public void onMapLoaded(String language, HashMap stateMap) {
        // Keeps the map so later catalog callbacks (onRecordsLoaded, onSkip, onDestroy) can
        // reapply it.
        this.stateMap = stateMap;
        ExtendedItemCatalog.applyState(stateMap, Settings.language);
    }

    @Override
    public void addExtraItems(ArrayList titles, ArrayList images, ArrayList listeners) {
        // The three lists are parallel: each button adds one title id, one image and one listener
        // at the same index. Help, Skip, Details and Review are always added. Info is left out
        // only off the SWING platform for app types 33 and 31, and Shop is left out when
        // settings2.appType is 31.
        super.addExtraItems(titles, images, listeners);
        titles.add(Integer.valueOf(StringIds.HELP));
        images.add("base/help.png");
        listeners.add(new HelpAction());
        if (AppHost.instance.getPlatform() != Platform.SWING && (app.appType == 33 || app.appType == 31)) {

        } else {
            titles.add(Integer.valueOf(StringIds.INFO));
            images.add("base/help.png");
            listeners.add(new InfoAction());
        }
        if (settings2.appType != 31) {
            titles.add(Integer.valueOf(StringIds.SHOP));
            images.add("shop/coin.png");
            listeners.add(new CoinAction());
        }

        titles.add(Integer.valueOf(StringIds.SKIP));
        images.add("base/double_arrow.png");
        listeners.add(new NextAction());

        titles.add(Integer.valueOf(StringIds.DETAILS));
        images.add("base/info.png");
        listeners.add(new DetailsAction());

        titles.add(Integer.valueOf(StringIds.REVIEW));
        images.add("base/eyeball.png");
        listeners.add(new PlayAction());
    }

    public BodyBase createPanel(String code) {
        // The code argument is not used; every call builds a new body through the subclass's
        // createGameScreen2.
        return createGameScreen2();
    }

    public abstract BodyBase createGameScreen2();

    public void onScreenEntered(Database store) {
        // Initialises the base view with this store and 0 before registering as screen listener
        // and back handler.
        super.initialize(store, 0);
        // A game's own view reads its series names, which name its books' chapters and sections.
        if (!app.isHub()) {
            store.renameEntry(app.name, app.name);
        }
        AssetCache.getInstance().addScreenListener(this);
        AssetCache.getInstance().addBackHandler(this);
        // Every button lookup, filter and the answer-count load depend on the bottom bar existing.
        if (bottomBar != null) {
            // The cheat listener is installed only when cheats are enabled and targetLanguage is
            // not 11; otherwise a release just opens the pack through helpInfo.
            if (Settings.cheatsEnabled && Settings.targetLanguage != 11) {
                bottomBar.setFilter(new ReleaseListener());
            } else {
                bottomBar.setFilter(new ReleaseLeaveListener());
            }
            if (questionsAnswered == 0) {
                questionsAnswered = dataStore.getQuestionsAnswered();
            }
            bottomBar.setBackScreen(getPuzzleSelectScreen());
            bottomBar.setShowSpacer(true);
            eyeballIcon = findButton(StringIds.REVIEW);
            helpPanel = findButton(StringIds.HELP);
            FlagPainter.applyFlag(helpPanel);
            // The Info button gets the default flag only if it was added, which addExtraItems
            // skips for some platforms and app types.
            if ((coinPanel = findButton(StringIds.INFO)) != null) {
                FlagPainter.applyDefaultFlag(coinPanel);
            }
        }
        if (Settings.trackingEnabled) {
            AppHost.instance.getConfig().showBannerIfAllowed();
        }
    }

    public boolean isLevelComplete() {
        // Counts a level as complete when there is no current challenge or it has been answered.
        Challenge next = session.getState().getCurrentChallenge();
        return next == null || next.isAnswered();
    }

    @Override
    public ContentItem newGameOptions() {
        // A level is played in the app's language, which names its alphabet.
        LiteralItem options = new LiteralItem(settings2.appCode);
        options.setLabel(Settings.language);
        return options;
    }

    /**
     * @return whether the stored game could be loaded into a new game screen
     */
    @Override
    protected boolean prepareGame(ItemProgress game, int startPos, ByteStream listing, ByteStream answers, ContentItem context, Alphabet quiz, boolean password) {
        // Loads a stored game into a new body whose id is startPos and returns false if the header
        // cannot be read. With answers present, a body read failure aborts only when password is
        // true; otherwise the state is attached anyway. Without answers the session is attached,
        // paused and marked learned when the pack hides that position. Practice packs take the
        // entry's language, while other packs copy the body's score into the entry and the
        // session's correct count into the body. A learned game becomes this.game and goes through
        // checkCompletion.
        BodyBase gameLoop = createGameScreen2();
        gameLoop.setId(startPos);
        if (gameLoop.readHeader(listing)) {
            GameSession active = (GameSession) game;
            active.restoreState(gameLoop);
            boolean learned = false;
            LanguagePack pack = (LanguagePack) active.getCard();
            if (answers != null) {
                if (!active.readBody(answers)) {
                    if (password) {
                        return false;
                    }
                }
                active.attachState(gameLoop);
            } else {
                active.attachState(gameLoop);
                active.onPause();
                learned = pack.isHidden(startPos);
                if (learned) {
                    active.markLearned();
                }
            }
            LocaleProfile numPages = pack.getEntry(startPos);
            if (pack.isPracticeMode()) {
                BodyBase body = gameLoop;
                LanguageEntry activity = LanguageIds.getEntry(numPages.languageId);
                body.setLanguageAndCountry(numPages.name, activity.name);
            }
            active.onResume();
            if (!pack.isPracticeMode()) {
                numPages.setOverride(((PackBody) gameLoop).getScore());
                gameLoop.setCorrectCount(active.getCorrectCount());
            }
            if (learned) {
                this.game = active;
                checkCompletion(false, null);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRecordsLoaded(String key, ArrayList records) {
        // For extended catalogs the loaded state map is merged, and the entry is updated again
        // only when the catalog still reports a pending update.
        super.onRecordsLoaded(key, records);
        ItemCatalog catalog = ItemCatalog.getCatalog(key);
        if (catalog instanceof ExtendedItemCatalog) {
            ExtendedItemCatalog packKey = (ExtendedItemCatalog) catalog;
            packKey.mergeState(stateMap, Settings.language);
            if (packKey.needsUpdate()) {
                store.updateEntry(key, Settings.language);
            }
        }
    }

    protected void refreshState(boolean removeWord) {
        // Finishes the current state when forced, or by itself when the session is learned.
        // Nothing happens in Debug mode. RefreshCallback passes false every 10 seconds, so those
        // timed calls only close learned sessions.
        BodyBase curState = session == null ? null : session.getState();
        if (curState != null && (removeWord || session.isLearned())) {
            if (!Debug.enabled) {
                if (session != null) {
                    session.onFinish();
                }
                curState.setRunning(false);
                session.setLearned(false);
                checkCompletion(false, null);
            }
        }
    }

    protected void checkSettingsChange() {
        // Practice packs follow the app's language: on a mismatch the body switches language,
        // learned is set from eligibility, the save is dropped for a new session or kept
        // otherwise, and advanceLevel moves on. Book packs are checked only when the previous
        // view's name contains "Settings". A language id of 12 with targetLanguage 1 is compared
        // as 1, and any mismatch returns to that pack's select screen.
        LanguagePack main = (LanguagePack) session.getCard();
        int languageId = LanguageIds.fromCode(Settings.language);
        if (main.isPracticeMode()) {
            BodyBase chal = session.getState();
            if (languageId != chal.getLanguageId()) {
                chal.setLanguageAndCountry(Settings.language, Settings.languageName);
                session.setLearned(session.isEligible());
                if (session.isNew()) {
                    removeSavedGame(session.getLevelValue());
                } else {
                    rememberGame();
                }
                advanceLevel();
            }
        } else {
            BaseScreen previous = ScreenHolder.instance.getPreviousView();
            if (previous != null && previous.getName().contains("Settings")) {
                int compareId = languageId == 12 && Settings.targetLanguage == 1 ? 1 : languageId;
                if (compareId != ((PackBody) session.getState()).getLanguageId()) {
                    ScreenHolder.instance.setMainView(getPuzzleSelectScreenFor(session.getSettingsKey()));
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Shows the "game_button" video instead of replaying; onRetry2 starts the level directly.
        showVideo("game_button");
    }

    public void onRetry2() {
        playLevel();
    }

    @Override
    public void onRestart() {
        // When the main view is a "LoadGame" screen, the review opens with that screen's parent;
        // otherwise, including when there is no main view, it uses the pack-select screen for the
        // session's settings key.
        BaseScreen current = ScreenHolder.instance.getMainView();
        showScreen(current != null ? current.getName().contains("LoadGame") ? ((GameScreen) current).getParent() : getPuzzleSelectScreenFor(session.getSettingsKey()) : getPuzzleSelectScreenFor(session.getSettingsKey()), false);
    }

    public void updateTitle() {
        // QuizPack cards show the app title for pack code "AA" and the localized entry name for
        // other codes, plus the image from buildImagePath(3). Book cards show the current
        // section's code, and a missing session clears both fields.
        if (session != null) {
            Bonus profile = session.getCard();
            if (profile instanceof QuizPack) {
                QuizPack quiz = (QuizPack) session.getCard();
                if (profile.getPackCode().equals("AA")) {
                    String activityIcon = settings2.getTitle();
                    bottomBar.setMessage(activityIcon);
                } else {
                    bottomBar.setMessage(quiz.getEntryForLanguage(Settings.language, Settings.targetLanguage).name);
                }
                bottomBar.setWord(quiz.buildImagePath(3));
            } else {
                ItemNode list = ((Book) session.getCard()).getSection(session.getLevelValue());
                bottomBar.setMessage(list.getCode());
            }
        } else {
            bottomBar.setMessage("");
            bottomBar.setWord(null);
        }
    }

    @Override
    public void onObjectLoaded(Object message) {
        // Passes the object on only while the review screen or its hint dialog is the main view;
        // otherwise it is dropped.
        BaseScreen cur = ScreenHolder.instance.getMainView();
        if (nextScreen != null) {
            if (cur == nextScreen || cur == nextScreen.getHintDialog()) {
                nextScreen.showNextQuestion(message);
            }
        }
    }

    @Override
    public void onExit() {
        ScreenHolder.instance.refreshLayout();
    }

    public void buildOverlay(int level) {
        // Sizes the popup from the screen height. It uses 98% when the screen is landscape and
        // either a tablet or not iOS, and 80% otherwise, with width equal to height / 1.8. At
        // height 1000 that gives 980 × 544 or 800 × 444.
        if (overlay == null) {
            overlay = new VictoryScreen(this, settings, this);
        }
        DeviceInfo device = AppHost.instance.getDisplay();
        boolean approx = width > height && (device.isTablet() || AppHost.instance.getPlatform() != Platform.IOS);
        int size = (int) (height * (approx ? 0.98 : 0.8));
        overlay.setSize((int) (size / 1.8), size);
        if (Settings.trackingEnabled) {
            AppHost.instance.getConfig().reloadInterstitialIfExpired(false);
        }
        overlay.setLevel(session, level);
        ScreenHolder.instance.showPopupSized(overlay, overlay.getWidth(), overlay.getHeight());
        overlay.startAnimation();
    }

    public void advanceLevel() {
        // Writes the question total and answered count into the session, then decides where to go.
        // Practice packs count questions answered so far against the app's language, while other
        // packs count all questions against the body's own language. When the card is unavailable
        // for that language and the session is not eligible, a non-premium user sees an
        // interstitial, and a timer returns to this screen before goNext(true, false). In Debug
        // mode that branch does nothing. Otherwise "WC" packs return to pack select and others
        // open the review.
        if (session != null) {
            LanguagePack book = session.getChallengeItem();
            int numberOfQuestions;
            String baseLang;
            int target;
            if (book.isPracticeMode()) {
                numberOfQuestions = session.getState().countCurrentAnswered();
                baseLang = Settings.language;
                target = Settings.targetLanguage;
            } else {
                numberOfQuestions = session.getState().getQuestionCount();
                PackBody sq = (PackBody) session.getState();
                baseLang = sq.getLanguage();
                target = sq.getLanguageId();
            }
            session.setTotal(numberOfQuestions);
            session.setCorrect(session.getState().countAnswered());
            BodyBase curState = session.getState();
            if (!game.getCard().isAvailable(baseLang, target, curState.getPackId(), curState.getQuestionCount()) && !game.isEligible()) {
                if (!Debug.enabled) {
                    if (!settings2.isPremium()) {
                        AppHost.instance.getConfig().showInterstitialAd();
                        AppHost.instance.startTimer(new ReturnCallback(), 1, true);
                    }
                    goNext(true, false);
                }
            } else {
                if (book.getPackCode().equals("WC")) {
                    ScreenHolder.instance.setMainView(getPuzzleSelectScreenFor(session.getSettingsKey()));
                } else {
                    onRestart();
                }
            }
        }
    }

    public void goNext(boolean replay, boolean back) {
        // With replay false the body stops running first. Eligible Book sessions move to the next
        // section of the topic, or to the first section of the next topic. For example, section
        // count 2 in a topic of 4 sections moves to index 3, while count 3 goes up a level. Past
        // the subject's last topic, the pack-select screen is shown and nothing is launched. Other
        // sessions hand the current challenge to finishTransition, on this screen when key accepts
        // its level and on the default view otherwise. A null challenge does nothing.
        if (!replay) {
            session.getState().setRunning(false);
        }
        if (session.getCard() instanceof Book && session.isEligible()) {
            Book book = (Book) session.getCard();
            ItemNode list = book.getSection(session.getLevelValue());
            ItemNode topic = list.getParentNode();
            int next = list.getCount() + 1;
            postPlayerEvent(list, topic);
            // move to the next section, or to the first section of the next topic
            ItemNode goTree;
            if (next < topic.getChildren().size()) {
                goTree = (ItemNode) topic.getChildren().get(list.getCount() + 1);
            } else {
                list = topic.getParentNode();
                next = topic.getCount() + 1;
                if (next >= list.getChildren().size()) {
                    MainMenu screen = getPuzzleSelectScreenFor(session.getSettingsKey());
                    if (screen != null) {
                        ScreenHolder.instance.setMainView(screen);
                    }
                    return;
                } else {
                    goTree = (ItemNode) list.getChildren().get(next);
                    goTree = (ItemNode) goTree.getChildren().get(0);
                }
            }

            // Event code 2 is sent after postPlayerEvent's completion event and just before the
            // next section is launched.
            postEventMessage(2);
            // The level value goes in as specs, so its last two digits become part of the next
            // game id, and the card id goes in as the pack type.
            launchAnswer(goTree, session.getLevelValue(), session.getCardId());
        } else {
            Challenge marker = session.getState().getCurrentChallenge();
            if (marker != null) {
                if (!key(settings2.appType, marker.getLevel())) {
                    ((LevelScreen) ScreenHolder.instance.getDefaultView()).finishTransition(replay, back);
                } else {
                    bottomBar.setStatusInfo(marker);
                    finishTransition(replay, back);
                }
            }
        }
    }

    public abstract void finishTransition(boolean replay, boolean back);

    @Override
    public void onScoresLoaded(String key, ArrayList records) {
        super.onScoresLoaded(key, records);
        // The cast assumes every catalog that reports scores here is an ExtendedItemCatalog; any
        // other type throws.
        ExtendedItemCatalog store = (ExtendedItemCatalog) ItemCatalog.getCatalog(key);
        store.setRecords(records);
    }

    protected final void setTrackingState(int xState, int zState, int yState) {
        trackX = xState;
        trackZ = zState;
        trackY = yState;
    }

    @Override
    public void onStart() {
        // The 10-second refresh is scheduled only when none is active, since onStop nulls it.
        if (timeoutTask == null) {
            timeoutTask = AppHost.instance.scheduleRepeating(new RefreshCallback(), 10000, true);
        }

        checkActiveApp(settings2.appType);
        super.onStart();
        // A pack that is no longer downloaded sends the user back to pack select and returns
        // early, so lastLevel keeps its old value.
        if (session != null && !session.getCard().isDownloaded(session.getLevelValue())) {
            ScreenHolder.instance.setMainView(getPuzzleSelectScreenFor(session.getSettingsKey()));
            return;
        }
        if (session != null) {
            if (session.getState() != null) {
                checkSettingsChange();
            }
            // The session is checked again after checkSettingsChange, which can advance or switch
            // views.
            if (session != null) {
                String packTitle = session.getCard().getPackCode();
                dataStore.savePackSelection(packTitle, true);
                if (isSmallScreen()) {
                    MainMenu screen = getPuzzleSelectScreen();
                    if (screen instanceof ShopScreen) {
                        ((ShopScreen) screen).refreshScreen();
                        updateTitle();
                    }
                    ScreenHolder.instance.refreshLayout();
                }
                // The Review button is visible only while the session reports itself available;
                // eyeballIcon is set only when onScreenEntered found a bottom bar.
                eyeballIcon.setVisible(session.isAvailable());
            }
        }
        lastLevel = Settings.targetLanguage;
    }

    @Override
    protected String buildResultText(int score, int total, boolean complete, int reward) {
        // Only the reward affects the text. For example, reward 50 gives "<B>title !!!</B>", a
        // newline, then "label: 50 unit", while 0 or less gives the title line alone.
        String title = AppHost.instance.getString(StringIds.WIN_TITLE);
        String rewardLabel = AppHost.instance.getString(StringIds.REWARD_LABEL);
        String rewardUnit = AppHost.instance.getString(StringIds.REWARD_UNIT);
        StringBuilder builder = new StringBuilder();
        builder.append("<B>");
        builder.append(title);
        builder.append(" !!!</B>");
        if (reward > 0) {
            builder.append('\n');
            builder.append(rewardLabel);
            builder.append(": ");
            builder.append(reward);
            builder.append(' ');
            builder.append(rewardUnit);
        }
        return builder.toString();
    }

    public void showScreen(BaseScreen screen, boolean reset) {
        // The review screen's back target is fixed when it is first built: the select screen for
        // the session's key, or the default one with no session. Its parent is reset on every
        // call, to the given screen or to this one when it is null.
        ScreenHolder.instance.dismissCurrentPopup();
        if (nextScreen == null) {
            ItemProgress game = session;
            MainMenu parent = game == null ? getPuzzleSelectScreen() : getPuzzleSelectScreenFor(game.getSettingsKey());
            nextScreen = new ReviewAnswersScreen(this, parent);
        }
        nextScreen.setParent(screen == null ? this : screen);
        ScreenHolder.instance.setMainView(nextScreen);
        nextScreen.loadQuestionSet(session, reset, getStore());
    }

    @Override
    public void setGame(ItemProgress game) {
        // Besides storing the session, a PackShopScreen selector puts the current subject node's
        // code on the Shop button; this path assumes a Book card.
        super.setGame(game);
        session = (GameSession) game;
        MainMenu screen = getPuzzleSelectScreen();
        if (screen != null && screen instanceof PackShopScreen) {
            String label = ((Book) session.getCard()).getSection(session.getLevelValue()).getParentNode().getParentNode().getCode();
            getMenuPanel().setButtonText(StringIds.SHOP, label);
        }
    }

    @Override
    public void showQuitDialog() {
        // Goes straight back to the default view without asking.
        MainScreen holder = ScreenHolder.instance;
        holder.setMainView(holder.getDefaultView());
    }

    @Override
    public void onDestroy(int i) {
        // The Info button's flag is reset on every call, but the entry update and state reapply
        // run only while the app language is "en".
        if (coinPanel != null) {
            FlagPainter.applyDefaultFlag(coinPanel);
        }
        if (Settings.language.equals("en")) {
            store.updateEntry(Settings.getAppSettings().appCode, Settings.language);
            ExtendedItemCatalog.applyState(stateMap, Settings.language);
        }
    }

    @Override
    public void saveGame(boolean saveOnly) {
        // A finished level that scores below its pack's tier, on a device that can purchase, opens
        // that pack in the store controller and returns without saving or advancing.
        BodyBase curState = game == null ? null : session.getState();
        if (curState != null && curState.isFinished()) {
            int newCoins = curState.getScore();
            if (newCoins < ItemCatalog.getTier(curState.getPackId()) && AppHost.instance.canPurchase()) {
                ((StorePage) getPuzzleSelectScreen()).getItemController().onPackSelected(session.getCard());
                return;
            }
        }
        // The base save always receives false, and only then does advanceLevel decide the next
        // screen.
        super.saveGame(false);
        advanceLevel();
        if (bottomBar != null) {
            updateTitle();
        }
    }

    @Override
    public void onStatsLoaded(String key, TrialStats[] statsList) {
        // Delegates with this screen's own preferences, catalog, store and app settings.
        respondPackProgress(key, statsList, dataStore, catalog, getStore(), app);
    }

    /**
     * Restores the progress of each pack from its stored listing and state data
     */
    public void respondPackProgress(String key, TrialStats[] statsList, GameSettings settings, ItemCatalog store, Database gameStore, AppSettings settings2) {
        // Timestamps are read only when automatic storage recovery is on; otherwise currentTime
        // stays 0 and the age check below is skipped.
        boolean useTimestamp = settings.isRecoverStorageAutomatically();
        long currentTime = useTimestamp ? System.currentTimeMillis() : 0L;
        for (TrialStats stats : statsList) {
            // Packs are looked up by the stats' size value, and entries that are not LanguagePacks
            // are skipped.
            Bonus item = store.getItemById(stats.getSize());
            if (item != null && item instanceof LanguagePack) {
                LanguagePack pack = (LanguagePack) item;
                try {
                    if (pack.isPracticeMode()) {
                        BodyBase book = createPanel(pack.getPackCode());
                        QuizPack quiz = (QuizPack) pack;
                        byte[] listing = stats.getDataA();
                        if (listing != null) {
                            // A listing that reads as null leaves the quiz's existing entries
                            // untouched.
                            LocaleProfile[] results = book.readLanguageEntries(new ByteStream(listing));
                            if (results != null) {
                                quiz.setEntries(results);
                            }
                        }
                        if (stats.getDataB() != null) {
                            book.getProgressFromBuffer(new ByteStream(stats.getDataB()), pack, -1, -1);
                            quiz.updateLock();
                        } else {
                            System.out.println("PackView.respondPackProgress() ignoring corrupt state file for pack " + pack.getPackCode());
                        }
                        boolean set = pack.isAvailable(Settings.language, Settings.targetLanguage, -1, 0);
                        quiz.setPurchaseTime(stats.getStartTime());
                        if (useTimestamp && !pack.isFree() && set) {  // non-free pack which has been bought before
                            // 7 × 24 × 3600 × 1000 = 604,800,000 ms, which still fits in an int.
                            long dt = 7 * 24 * 3600 * 1000;
                            // A bought, non-free pack is updated in the store only when it has an
                            // end time and both its start and end times are more than seven days
                            // before now.
                            if (stats.getEndTime() != 0 && currentTime - stats.getStartTime() > dt && currentTime - stats.getEndTime() > dt) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                System.out.printf("Deleting pack with id: %d since last modified on %s and installed on %s\n",
                                        stats.getId(), dateFormat.format(stats.getStartTime()), dateFormat.format(stats.getEndTime()));
                                gameStore.updateRecord(settings2.appCode, key, null, stats.getId(), stats.getId());
                            }
                        }
                        // Practice packs that are not available in the current language are kept
                        // as saved games with both their listing and state buffers.
                        if (!set) {
                            insertSavedGame(new RankedEntry(pack.getId(), pack.getId(), pack.getPackCode(), 0, stats.getDataA(), stats.getDataB()));
                        }
                    } else {
                        Book subject = (Book) pack;
                        ExtendedItemCatalog packStore = (ExtendedItemCatalog) ItemCatalog.getCatalog(pack.getPackCode());
                        PackBody book = (PackBody) createPanel(pack.getPackCode());
                        // Equivalent to practice mode or an id that differs from the size, so only
                        // a non-practice pack whose id equals its size gets a single language.
                        boolean showLang = !(!subject.isPracticeMode() && stats.getId() == stats.getSize());
                        if (subject.getEntries() == null) {
                            if (showLang) {
                                subject.setLanguages(AssetCache.getInstance().getLanguageList());
                            } else {
                                // Only the last two digits of the id are checked, so id 1207
                                // passes 7.
                                subject.initSingleLanguage(subject.getLanguage(), LanguageRegistry.isEnglishId(stats.getId() % 100));
                            }
                        } else if (showLang && subject.getEntries().length == 1) {
                            subject.setLanguages(AssetCache.getInstance().getLanguageList());
                        }
                        // Each stored record restores one node. Success maps the record's index to
                        // a game id and files the book under it, and nodes that are not offline
                        // are also listed as saved games. A record without payload is only logged.
                        for (Object entry : stats.getEntries()) {
                            StoredRecord rec = (StoredRecord) entry;
                            int position;
                            if (rec.payload != null) {
                                ByteStream bs = new ByteStream(rec.payload);
                                position = subject.getNodeHeight(rec.index);
                                book.setId(rec.index);
                                if (book.getProgressFromBuffer(bs, subject, position, rec.index)) {
                                    int gameId = pack.mapIndex(rec.index);
                                    packStore.addBook(gameId, subject);
                                    if (!subject.isOffline(position)) {
                                        insertSavedGame(new RankedEntry(rec.index, gameId, pack.getPackCode(), position, null, rec.payload));
                                    }
                                }
                            } else {
                                System.out.printf("PackView.respondPackProgress() ignoring corrupt state file for pack %s gameId %d\n", subject.getRoot().getCode(), rec.index);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String packName = pack.getPackCode();
                    System.out.println("PackView.respondPackProgress() ignoring corrupt state or listing file for pack " + packName);
                }
            }
            // Extended catalogs are flushed after every stats entry, not once at the end.
            if (store instanceof ExtendedItemCatalog) {
                ((ExtendedItemCatalog) store).flush();
            }
        }
        // Runs even for an empty stats array, so the listing is always switched back on.
        store.setActive(true);  // allow interacting with pack listing
        ScreenHolder.instance.finishFrame();
    }

    /**
     * Ticks every 10 seconds from onStart; passing false means only learned sessions are finished.
     */
    private class RefreshCallback implements AdTask {
        @Override
        public void execute() {
            refreshState(false);
        }
    }

    /**
     * Started after the interstitial in advanceLevel to bring this screen back as the main view.
     */
    private class ReturnCallback implements AdTask {

        public ReturnCallback() {
        }

        @Override
        public void execute() {
            ScreenHolder.instance.setMainView(LevelScreen.this);
        }
    }

    /**
     * Bound to the Shop button; dismisses any popup before opening the current subject through
     * helpInfo.
     */
    public class CoinAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            ScreenHolder.instance.dismissCurrentPopup();
            helpInfo();
        }
    }

    public class InfoAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            // Opens the info topic with this screen as its owner.
            SettingsListView2.open(AssetCache.INFO_TOPIC, LevelScreen.this);
        }
    }

    public class HelpAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            // The settings screen is created before the help topic opens, which needs it.
            LevelScreen.this.createSettingsScreen(LevelScreen.this);
            SettingsListView2.open(AssetCache.HELP_TOPIC, LevelScreen.this);
        }
    }

    public class NextAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            // Bound to the Skip button; it only refreshes the bottom bar's panel.
            LevelScreen.this.bottomBar.refreshPanel();
        }
    }

    public class PlayAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            // Bound to the Review button: null makes this screen the review's parent, and true
            // resets the question set.
            showScreen(null, true);
        }
    }


    public class DetailsAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget w) {
            // Opens the saved-games list for this screen and logs "game_details".
            showSavedGames(true, null, LevelScreen.this);
            AppHost.instance.getCache().logGameEvent("game_details");
        }
    }

    /**
     * Bottom-bar filter installed only when cheats are on; on release it finishes levels
     * automatically according to Settings.targetLanguage.
     */
    private class ReleaseListener implements ElementVisitor {
        /**
         * Answers the remaining questions of the active game automatically
         */
        private void runBatch(boolean last, boolean showNext) {
            // Works on the session of the active game view, which may differ from this one. With
            // one question left it simply plays the level. Otherwise it plays and advances each
            // remaining challenge through the view for its level, holding back the last one when
            // last is true so it can be shown. For example, 10 questions with 4 correct play 5 and
            // then show the sixth.
            LevelScreen gameScreen = ((LevelScreen) ((BaseGameView) ScreenHolder.instance.getActiveGameView()).getGameView());
            GameSession current = (GameSession) gameScreen.getGame();
            int number = current.getCorrectCount();
            int total = current.getTotalCount();
            current.setLearned(true);
            if (number == total - 1) {
                playLevel();
            } else {
                int count = total - number;
                if (last) {
                    count--;
                }
                // Raised only around the loop; nothing inside the loop resets it.
                suppressRefresh = true;
                for (int i = 0; i < count; i++) {
                    Challenge challenge = current.getState().getCurrentChallenge();
                    LevelScreen s = (LevelScreen) getViewForGame(challenge.getLevel());
                    s.playLevel();
                    s.goNext(false, false);
                }
                suppressRefresh = false;
                if (last && showNext) {
                    Challenge challenge = current.getState().getCurrentChallenge();
                    if (challenge != null) {
                        LevelScreen s = (LevelScreen) getViewForGame(challenge.getLevel());
                        s.showNextLevel();
                    }
                }
            }
        }

        @Override
        public void visit(TouchEvent event) {
            if (event.getType() == TouchEventType.RELEASE) {
                // Reacts only to releases while a session exists and is not new; any unlisted
                // targetLanguage value just plays the level.
                if (session != null && !session.isNew()) {
                    if (Settings.targetLanguage == 71) {
                        onRetry2();
                    } else if (Settings.targetLanguage == 13) {
                        continueOrStart();
                    } else if (Settings.targetLanguage == 10) {  // answer the rest of the level
                        runBatch(true, true);
                    } else if (Settings.targetLanguage == 75) {  // answer the rest of the topic
                        if (session.getChallengeItem().isPracticeMode()) {
                            runBatch(true, true);
                        } else {
                            ((ServerBridge) ScreenHolder.instance.getApp()).setEnabled(true);
                            Book bo = (Book) session.getCard();
                            int level = session.getLevelValue();
                            ItemNode section = bo.getSection(level);
                            int dis = section.getParentNode().getChildren().size() - section.getCount();
                            for (int i = 0; i < dis; i++) {
                                runBatch(i == dis - 1, true);
                            }
                            ((ServerBridge) ScreenHolder.instance.getApp()).setEnabled(false);
                        }
                    } else if (Settings.targetLanguage == 36) {  // answer the rest of the subject
                        if (session.getChallengeItem().isPracticeMode()) {
                            runBatch(true, true);
                        } else {
                            ((ServerBridge) ScreenHolder.instance.getApp()).setEnabled(true);
                            Book bo = (Book) session.getCard();
                            int level = session.getLevelValue();
                            ItemNode section = bo.getSection(level);
                            ItemNode topic = section.getParentNode();
                            ItemNode subject = topic.getParentNode();
                            // dis covers the sections left in the current topic, and remaining
                            // covers the topics after it. With 4 topics and a topic count of 1,
                            // subtract is 3 and remaining is 2. The final batch of the final topic
                            // (i == subtract - 2) is the only one that shows the next level; if
                            // there are no later topics, the current topic's last batch does.
                            int dis = topic.getChildren().size() - section.getCount();
                            int subtract = subject.getChildren().size() - topic.getCount();
                            int remaining = subtract - 1;
                            for (int i = 0; i < dis; i++) {
                                boolean complete = remaining == 0 && i == dis - 1;
                                runBatch(complete, complete);
                            }
                            for (int i = 0; i < remaining; i++) {
                                bo = (Book) session.getCard();  // reload because becomes old
                                level = session.getLevelValue();
                                section = bo.getSection(level);
                                int incomplete = section.getParentNode().getChildren().size() - section.getCount();
                                for (int j = 0; j < incomplete; j++) {
                                    boolean complete = i == subtract - 2 && j == incomplete - 1;
                                    runBatch(complete, complete);
                                }
                            }
                            ((ServerBridge) ScreenHolder.instance.getApp()).setEnabled(false);
                        }
                    } else {
                        playLevel();
                    }
                }
            }
        }
    }

    /**
     * Default bottom-bar filter: a release opens the current subject in the pack shop.
     */
    private class ReleaseLeaveListener implements ElementVisitor {

        @Override
        public void visit(TouchEvent event) {
            if (event.getType() == TouchEventType.RELEASE) {
                helpInfo();
            }
        }
    }
}
