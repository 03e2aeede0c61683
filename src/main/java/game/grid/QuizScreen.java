/*
 * A quiz level screen that places a board view, a game-mode panel and the shared bottom bar into
 * panels, and after a level ends plays a coin-icon animation before finishing the round.
 * onScreenEntered builds every view and panel, and the other methods rely on the fields it sets.
 * update creates a SpreadAnimation, which runs on a repeating host timer and shares the phase,
 * index, point-list and animating fields with the outer screen; draw paints its icons while the
 * board layer still holds it as listener. Exit and screen-change requests made during the
 * animation are stored in pendingAction and carried out by the animation when it ends. Loaded
 * challenges reach the board and panel through saveResult, or go to the review screen when it is
 * showing.
 */
package game.grid;

import app.advert.AdColorScheme;
import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;

import app.book.Database;
import app.book.QuizPackFactory;

import app.constants2.Codes;

import app.effect.Point2;
import app.effect.Renderable;

import app.graphics.Bitmap2;
import app.graphics.Renderer;

import app.hangman.ui.Clickable;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;

import app.playorder.HasPicker;
import app.playorder.PackItem;

import app.review.ReviewAnswersScreen;
import app.review.SettingsListView2;
import app.review.CacheCleanScreen;
import app.review.ShopScreen;

import app.screen.BaseScreen;
import app.screen.LevelScreen;
import app.screen.MainMenu;
import app.screen.ScreenHolder;

import app.survey.AnswerFactory;

import app.ui.LinearLayoutPanel;

import quiz.settings.ObscureSettings;

import app.registry.FactoryRegistry;
import app.store.ItemKind;

import app.config.AppSettings;
import app.core.Debug;
import app.settings.Settings;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class QuizScreen extends LevelScreen implements QuizCallbacks {
    /**
     * Asks to confirm a cache clean for the current level, then returns to the puzzle-select
     * screen; it does nothing when no session is loaded.
     */
    public class ExitListener implements ClickListener {
        @Override
        public void onClick(InteractiveWidget clicked) {
            if (session != null) {
                CacheCleanScreen.confirmClean(getStore(), session.getLevelValue(), getPuzzleSelectScreen());
            }
        }
    }

    /**
     * Opens the settings list for the quiz's own settings store, with this screen as its parent.
     */
    public class HelpListener implements ClickListener {
        @Override
        public void onClick(InteractiveWidget clicked) {
            SettingsListView2.open(ObscureSettings.getStore(settings), QuizScreen.this);
        }
    }

    /**
     * Coin-icon animation that runs as a timer task and as the board layer's render listener. It
     * walks animationPhase through 1, 2 and 3 and keeps its icon positions in the outer
     * spreadPoints list.
     */
    class SpreadAnimation implements AdTask, Renderable {
        CancelableTask timer;
        int count;
        int extra;

        /**
         * Sets up the icon positions and starts the timer, or takes a shortcut. With animations
         * off it jumps straight to phase 3. With no coin image it finishes the round at once and
         * starts no timer.
         */
        SpreadAnimation(int count, int extra) {
            this.count = count;
            this.extra = extra;
            animationLayer = getBoardLayer();
            if (count > 1) {
                hideBoard();
            }
            if (!settings.isAnimationsEnabled()) {
                animationPhase = 3;
                notifyProgress(count + extra);
                // A deferred exit or restart shortens the wait before the round ends from 2000 ms
                // to 100 ms.
                startTimer(pendingAction != 0 ? 100 : 2000);
                showBoard();
                spreadPoints.clear();
                return;
            }
            animationPhase = 1;
            phaseIndex = 0;
            animating = true;
            stepCount = count;
            // Phase 1 lasts about two seconds in total, but never ticks faster than 400 ms per
            // icon. For example, a count of 3 gives 400 ms per tick and a count of 10 gives 200
            // ms.
            stepDelay = 2000 / Math.max(5, count);
            spreadPoints.clear();
            Bitmap2 image = bottomBar.getCoinImage();
            if (image == null) {
                animating = false;
                notifyProgress(count + extra);
                finishRound(extra);
                return;
            }
            // The negative half-width moves each point from an icon's centre to its top-left
            // corner, so icons are centred where they are drawn. A 40 px image gives an offset of
            // -20.
            int offset = (image.getWidth() / 2) * -1;
            int centerX = animationLayer.getX() + (animationLayer.getWidth() / 2) + offset;
            int centerY = animationLayer.getY() + (animationLayer.getHeight() / 2) + offset;
            if (count == 1) {
                spreadPoints.add(new Point2(centerX, centerY));
            } else {
                // spread the icons on a circle around the board centre
                int radius = image.getWidth();
                // Icons are spaced evenly on the circle. A count of 0 adds no points, and the
                // first tick then goes straight to phase 2.
                double angleStep = (Math.PI * 2) / ((double) count);
                for (int i = 0; i < count; i++) {
                    // Adding pi starts the first icon left of the centre. With a count of 4 the
                    // icons sit left, top, right and bottom, each one image width from the centre.
                    double angle = (((double) i) * angleStep) + 3.141592653589793d;
                    double cos = Math.cos(angle);
                    double d = (double) radius;
                    Double.isNaN(d);
                    double d2 = (double) radius;
                    Double.isNaN(d2);
                    double sin = Math.sin(angle);
                    Double.isNaN(d2);
                    spreadPoints.add(new Point2((int) (cos * d) + centerX, (int) (sin * d2) + centerY));
                }
            }
            // In phase 1 the timer repeats, so each tick at this delay reveals one more icon.
            startTimer(stepDelay);
        }

        @Override
        public void render(Renderer g) {
            Bitmap2 image = bottomBar.getCoinImage();
            // During phase 1, tick k shows k+1 icons. For a count of 3, the start shows 1, the
            // first tick 2 and the second tick 3. Later phases draw every point.
            int count = animationPhase == 1 ? Math.min(phaseIndex + 1, spreadPoints.size()) : spreadPoints.size();
            for (int i = 0; i < count; i++) {
                Point2 position = (Point2) spreadPoints.get(i);
                g.drawImageAt(image, position.x, position.y);
            }
        }

        public void startTimer(int delay) {
            // The returned handle is kept so a phase change can cancel this repeat and start one
            // at a new rate.
            timer = AppHost.instance.scheduleRepeating(this, delay, true);
        }

        // phase 1 shows the icons one by one, phase 2 moves them onto the score view, phase 3 ends the round
        @Override
        public void execute() {
            // After phase 3 the timer is set to null, so any tick that still arrives does nothing.
            if (timer != null) {
                phaseIndex++;
                double normalized;
                Bitmap2 image;
                Point2 target;
                if (animationPhase == 1) {
                    // The board stays hidden while icons are still being revealed. A pending exit
                    // or restart cuts phase 1 short.
                    if (phaseIndex < stepCount && pendingAction == 0) {
                        hideBoard();
                    } else {
                        animationPhase = 2;
                        phaseIndex = 0;
                        showBoard();
                        finalSteps = 1;
                        // Movement takes 8 ticks of 60 ms, or 1 tick when an action is waiting,
                        // because of integer division: 480/60 = 8 and 100/60 = 1.
                        finalSteps = (pendingAction == 0 ? 480 : 100) / 60;
                        timer.cancel();
                        // The 60 ms timer replaces the phase 1 repeat, so the old one must be
                        // cancelled first.
                        startTimer(60);
                    }
                } else if (animationPhase == 2) {
                    if (phaseIndex < finalSteps) {
                        double d = (double) (finalSteps - phaseIndex);
                        Double.isNaN(d);
                        // Each tick covers the remaining distance divided by the remaining ticks,
                        // so the motion is linear. With 8 steps, ticks 1 through 7 use 1/7, 1/6
                        // and so on down to 1/1. A 70 px gap closes 10 px per tick, and the last
                        // of these ticks lands exactly on the target.
                        normalized = 1.0d / d;
                        image = bottomBar.getCoinImage();
                        target = bottomBar.getCoinView().getCenter();
                        int half = image.getWidth() / 2;
                        ScreenHolder.instance.finishFrame();
                        Iterator it = spreadPoints.iterator();
                        while (it.hasNext()) {
                            Point2 position = (Point2) it.next();
                            // Positions are shifted to icon centres so the icons converge on the
                            // centre of the coin view, then shifted back to top-left.
                            int x = position.x + half;
                            int y = position.y + half;
                            double d2 = (double) (target.x - x);
                            Double.isNaN(d2);
                            position.x = (x + ((int) (d2 * normalized))) - half;
                            double d3 = (double) (target.y - y);
                            Double.isNaN(d3);
                            position.y = (y + ((int) (d3 * normalized))) - half;
                        }
                    } else {
                        // The tick after the last move snaps every point onto the coin view's
                        // centre, which guards against rounding from the integer casts.
                        Point2 position = bottomBar.getCoinView().getCenter();
                        for (Point2 point : (ArrayList<Point2>) spreadPoints) {
                            point.x = position.x;
                            point.y = position.y;
                        }
                        animationPhase = 3;
                        phaseIndex = 0;
                        // Clearing these stops draw from rendering the icons.
                        spreadAnimation = null;
                        animationLayer.setListener(null);
                        timer.cancel();
                        // The total earned (count plus bonus) is shown only after the icons
                        // arrive. A deferred action then shortens the final pause from 1000 ms to
                        // 100 ms.
                        notifyProgress(count + extra);
                        startTimer(pendingAction == 0 ? 1000 : 100);
                    }
                } else if (animationPhase == 3) {
                    // The round ends here. The timer is then dropped, and animating is cleared so
                    // the pending action below can run.
                    finishRound(extra);
                    timer.cancel();
                    timer = null;
                    animating = false;
                }
                if (!animating) {
                    // Replays the request stored while animating: 1 comes from showScreen and
                    // restarts, 2 comes from canExit and clears the overlay. The value is reset so
                    // it runs once, and the final frame call is skipped.
                    int i = pendingAction;
                    if (i != 0) {
                        if (i == 1) {
                            onRestart();
                        } else if (i == 2) {
                            clearOverlay();
                        }
                        pendingAction = 0;
                        return;
                    }
                }
                ScreenHolder.instance.finishFrame();
            }
        }
    }

    private GameModeScreen obscurement;
    private BoardView gameBoard;
    private LinearLayoutPanel leftPanel;
    private LinearLayoutPanel topPanel;
    private LinearLayoutPanel middlePanel;
    private int sideMargin;
    private int bottomMargin;
    private boolean portrait;
    private SpreadAnimation spreadAnimation;
    /**
     * Animation phases run 1 (reveal), 2 (move) and 3 (finish). -1 means no animation has run yet.
     */
    private int animationPhase = -1;
    private int phaseIndex = -1;
    private int stepDelay;
    private int stepCount;
    private int finalSteps;
    protected boolean animating;
    /**
     * Holds 0 when nothing is pending, 1 for a deferred screen change and 2 for a deferred exit.
     * The animation reads it to shorten its delays.
     */
    protected int pendingAction;
    private Clickable animationLayer;
    private TextLabel overlayLayer;
    /**
     * Top-left positions of the coin icons. Phase 2 moves them in place.
     */
    private ArrayList spreadPoints = new ArrayList();
    private ObscureSettings settings;

    public QuizScreen(ObscureSettings config, AppSettings settings) {
        super("Quiz", config, true, settings);
        this.settings = config;
    }

    /**
     * Moves bottomBar between secondaryPane and middlePanel when narrowness changes, and relayouts
     * only after such a move. sideWidth is computed from the portrait value held before this call
     * switches it.
     */
    private void layoutViews() {
        int spacing;
        boolean narrow;
        DeviceInfo info = AppHost.instance.getDisplay();
        narrow = isNarrow(info);
        // The old-style UI takes margins straight from the display. Otherwise the size-class table
        // in computeMargin is used.
        int sideWidth = Settings.oldStyleUi ? info.getVerticalMargin() : computeMargin(false, info);
        spacing = Settings.oldStyleUi ? info.getHorizontalMargin() : computeMargin(true, info);
        if (narrow) {
            if (!this.portrait) {
                this.portrait = true;
                this.middlePanel.removeChild(bottomBar);
                secondaryPane.insertChildAt(0, bottomBar, sideWidth, 2);
                ScreenHolder.instance.refreshLayout();
            } else {
                secondaryPane.setChildValueTypeFor(bottomBar, sideWidth, 2);
            }
        } else if (this.portrait) {
            this.portrait = false;
            secondaryPane.removeChild(bottomBar);
            this.middlePanel.insertChildAt(0, bottomBar, sideWidth, 2);
            ScreenHolder.instance.refreshLayout();
        } else {
            this.middlePanel.setChildValueTypeFor(bottomBar, sideWidth, 2);
        }
        // Reapplies the margins from computeSizes, so computeSizes must run before this method on
        // a resize.
        this.topPanel.setChildValueTypeFor(this.middlePanel, this.bottomMargin, 2);
        primaryPane.setChildValueTypeFor(bottomBar, spacing, 2);
        this.leftPanel.setChildValueTypeFor(this.obscurement, this.sideMargin, 2);
    }

    /**
     * showEarnedBonus is overridden below to do nothing, so this direct call to the base version
     * is the only way the bonus gets shown.
     */
    private void notifyProgress(int extra) {
        super.showEarnedBonus(extra);
    }

    /**
     * Ends a round unless refresh is suppressed. An eligible session gets the overlay, and the
     * shop screen is refreshed when it is the select screen. Otherwise play moves to the next
     * level.
     */
    private void finishRound(int extra) {
        if (!suppressRefresh) {
            if (session.isEligible()) {
                buildOverlay(extra);
                if (getPuzzleSelectScreen() instanceof ShopScreen) {
                    ((ShopScreen) getPuzzleSelectScreen()).refreshScreen();
                    return;
                }
                return;
            }
            goNext(false, true);
        }
    }

    /**
     * Large tablets get 90, small tablets 70 and anything else 48. For the other axis, a phone in
     * portrait gets 65 before this table is consulted.
     */
    private int computeMargin(boolean forHorizontal, DeviceInfo info) {
        if (forHorizontal) {
            DeviceInfo.ScreenSize screenSize = info.screenSize;
            DeviceInfo.ScreenSize screenSize2 = DeviceInfo.ScreenSize.LARGE_TABLET;
            if (screenSize == screenSize2) {
                return 90;
            }
            return screenSize == DeviceInfo.ScreenSize.SMALL_TABLET ? 70 : 48;
        } else if (info.isPhone() && portrait) {
            return 65;
        } else {
            DeviceInfo.ScreenSize screenSize3 = info.screenSize;
            DeviceInfo.ScreenSize screenSize4 = DeviceInfo.ScreenSize.LARGE_TABLET;
            if (screenSize3 != screenSize4) {
                return screenSize3 == DeviceInfo.ScreenSize.SMALL_TABLET ? 70 : 48;
            }
            return 90;
        }
    }

    /**
     * The screen counts as narrow when width over height is below 1.6 in the old-style UI, or
     * below 1.4 otherwise. At 1024x768 the ratio is about 1.33, so the screen is narrow in both.
     * At 1280x800 the ratio is 1.6, so it is narrow in neither.
     */
    private boolean isNarrow(DeviceInfo info) {
        double ratio;
        if (Settings.oldStyleUi) {
            ratio = 1.6;
        } else {
            ratio = 1.4;
        }
        // Swing measures the screen's own size rather than the display's pixels.
        if (AppHost.instance.getPlatform() != Platform.SWING) {
            double d = (double) info.xPx;
            double d2 = (double) info.yPx;
            Double.isNaN(d);
            Double.isNaN(d2);
            return d / d2 < ratio;
        }
        double d3 = (double) width;
        double d4 = (double) height;
        Double.isNaN(d3);
        Double.isNaN(d4);
        return d3 / d4 < ratio;
    }

    /**
     * Derives sideMargin and bottomMargin from the screen size. On Swing it uses height and width
     * with smaller factors in debug. Elsewhere it uses display width: at 720 px, sideMargin is 198
     * (247 on a small phone) and bottomMargin is 331 when narrow or 360 when not.
     */
    private void computeSizes() {
        double scale;
        DeviceInfo info = AppHost.instance.getDisplay();
        boolean isNarrow = isNarrow(info);
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            if (Debug.enabled) {
                scale = 0.44;
            } else {
                scale = 0.5;
            }
            double d = (double) height;
            Double.isNaN(d);
            this.sideMargin = info.scaleHeight((int) (d * (Debug.enabled ? 0.24 : 0.275)));
            double d2 = (double) width;
            Double.isNaN(d2);
            this.bottomMargin = info.scale((int) (d2 * scale));
            return;
        }
        this.sideMargin = (int) (((double) info.xPx) * 0.275);
        if (info.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE) {
            double d3 = (double) this.sideMargin;
            Double.isNaN(d3);
            this.sideMargin = (int) (d3 * 1.25d);
        }
        if (isNarrow) {
            scale = 0.46;
        } else {
            scale = 0.5;
        }
        double d4 = (double) info.xPx;
        Double.isNaN(d4);
        this.bottomMargin = (int) (d4 * scale);
    }

    @Override
    public void onContinue() {
        // A finished level goes back to the puzzle-select screen instead of continuing.
        if (session.getState().isFinished()) {
            ScreenHolder.instance.setMainView(getPuzzleSelectScreen());
        } else {
            super.onContinue();
        }
    }

    @Override
    public void showNextLevel() {
        obscurement.resetHints();
    }

    protected Clickable getBoardLayer() {
        return gameBoard;
    }

    @Override
    public void update() {
        SpreadAnimation spreadAnimation2;
        super.update();
        if (session.getState().getCurrentChallenge().getLevel() == 39) {
            ((HasPicker) session.getState()).getPicker().count++;
        }
        int value = session.getRequiredCount();
        if (session.getState().isFinished()) {
            session.advanceLevel();
            updateTitle();
        }
        int extra = 0;
        if (session.isEligible()) {
            extra = session.getBonus();
        }
        // With refresh suppressed there is no animation: the total is shown and the round is
        // finished straight away.
        if (!suppressRefresh) {
            spreadAnimation2 = new SpreadAnimation(value, extra);
        } else {
            notifyProgress(value + extra);
            finishRound(extra);
            return;
        }

        this.spreadAnimation = spreadAnimation2;
        // Attaching the animation as the board layer's listener is what lets draw render its
        // icons.
        this.animationLayer.setListener(this.spreadAnimation);
        ScreenHolder.instance.dispatchTouchTarget(getBoardLayer());
    }

    /**
     * Left empty so the base class shows no bonus of its own. The animation reports it through
     * notifyProgress instead.
     */
    @Override
    protected void showEarnedBonus(int amount) {
    }

    public void applyStates() {
        gameBoard.setSlots(settings.getObscureSelection());
    }

    /**
     * Refuses to exit while the animation runs, and records the request for the animation to
     * replay once it finishes.
     */
    @Override
    public boolean canExit() {
        if (!animating) {
            return true;
        }
        pendingAction = 2;
        return false;
    }

    protected void hideBoard() {
        gameBoard.cycleChoice(false);
    }

    @Override
    public void playLevel() {
        obscurement.revealAnswer();
    }

    protected void showBoard() {
        gameBoard.resetSelection();
    }

    @Override
    public void addExtraItems(ArrayList labels, ArrayList icons, ArrayList listeners) {
        super.addExtraItems(labels, icons, listeners);
        if (settings2.flavor == 31) {
            labels.add(Integer.valueOf(StringIds.CLEAR_CACHE));
            listeners.add(new ExitListener());
            icons.add("base/trash.png");
        }
        labels.add(Integer.valueOf(Codes.firstCode));
        icons.add("quiz/obscurement.png");
        listeners.add(new HelpListener());
    }

    protected void clearOverlay() {
        obscurement.refreshHints();
    }

    public void saveResult(PackItem answer) {
        gameBoard.bindTile(answer, session);
        obscurement.startRound(answer, session);
        ScreenHolder.instance.refreshLayout();
    }

    /**
     * Builds the whole view tree. The same board and mode panel are added to both the primary and
     * the secondary panes, and the portrait flag decides where the bottom bar starts. layoutViews
     * later moves the bottom bar when the shape changes.
     */
    @Override
    public void onScreenEntered(Database db) {
        super.onScreenEntered(db);
        setTrackingState(5, 10, 4);
        gameOverDialog.setItemLevel(2, StringIds.QUIZ_BUTTON);
        FactoryRegistry.register(ItemKind.PACK, new QuizPackFactory());
        gameBoard = new BoardView(this, this, this);
        obscurement = new GameModeScreen(this, this, this, this);
        leftPanel = new LinearLayoutPanel(this, true);
        topPanel = new LinearLayoutPanel(this, false);
        middlePanel = new LinearLayoutPanel(this, true);
        primaryPane.setBackgroundColor(ColorName.PANEL_BACKGROUND);
        DeviceInfo info = AppHost.instance.getDisplay();
        // This must be set before computeMargin(false) is called, because phones in portrait get a
        // different margin.
        portrait = isNarrow(info);
        computeSizes();
        int rightSpacing = Settings.oldStyleUi ? info.getHorizontalMargin() : computeMargin(true, info);
        primaryPane.addChild(bottomBar, rightSpacing, 2);
        primaryPane.addChild(this.leftPanel, 90, 1);
        int alignment;
        if (Settings.oldStyleUi) {
            alignment = info.getVerticalMargin();
        } else {
            alignment = computeMargin(false, info);
        }
        if (portrait) {
            secondaryPane.addChild(bottomBar, alignment, 2);
        } else {
            this.middlePanel.addChild(bottomBar, alignment, 2);
        }
        secondaryPane.setBackgroundColor(ColorName.PANEL_BACKGROUND);
        secondaryPane.addChild(this.topPanel, 100, 1);
        this.topPanel.addChild(gameBoard, -2, 2);
        this.topPanel.addChild(this.middlePanel, this.bottomMargin, 2);
        this.topPanel.setStretchToFit(true);
        this.leftPanel.setStretchToFit(true);
        this.leftPanel.addChild(gameBoard, -2, 2);
        this.leftPanel.addChild(obscurement, this.sideMargin, 2);
        this.middlePanel.addChild(obscurement, 100, 1);
        gameBoard.setSlots(settings.getObscureSelection());
        attachPanes();
        if (settings2.flavor == 31) {
            // The clear-cache button is only looked up for this flavour; onStart enables it from
            // here.
            overlayLayer = findButton(StringIds.CLEAR_CACHE);
        }
    }

    @Override
    public boolean isLevelComplete() {
        return obscurement.isComplete();
    }

    /**
     * A level chosen or bought in the pack shop: in the hub (app 33) the hub loads it into this
     * slot, when it holds one, and shows the slot, as for any game it resumes,
     */
    @Override
    public void onRecordCreated(app.book.RankedEntry saved) {
        if (Settings.getAppGame().id == 33 && ScreenHolder.instance.getGameView() != this
                && ((app.screen.BaseGameView) ScreenHolder.instance.getGameView()).getViewForApp(app.name) == this) {
            ((app.screen.BaseGameView) ScreenHolder.instance.getGameView()).loadSavedGame(saved);
            // and asks for the picture of the level's current question, as the hub does for a challenge
            if (session != null && session.getState().getCurrentChallenge() != null) {
                finishTransition(false, false);
            }
        } else {
            super.onRecordCreated(saved);
        }
    }

    /**
     * When hints can be used, the round finishes without animation through update and play moves
     * on. In every case the board selection and hint buttons are reset.
     */
    @Override
    public void onRetry2() {
        if (obscurement.canUseHints()) {
            suppressRefresh = true;
            update();
            suppressRefresh = false;
            goNext(false, false);
        }
        gameBoard.resetSelection();
        obscurement.updateHintButtons();
    }

    /**
     * Unless the review screen or its hint dialog is showing, the loaded object is attached to the
     * current challenge's answer and rebound to the views. Otherwise the review screen gets it as
     * its next question.
     */
    @Override
    public void onObjectLoaded(Object result) {
        PackItem item;
        BaseScreen screen = ScreenHolder.instance.getMainView();
        if (nextScreen == null || (screen != nextScreen && screen != nextScreen.getHintDialog())) {
            item = (PackItem) session.getState().getCurrentChallenge();
            if (item != null) {
                AnswerFactory.getNameItAnswer(item).setExtra(result);
                saveResult(item);
                return;
            }
            return;
        }
        nextScreen.showNextQuestion(result);
    }

    @Override
    public void finishTransition(boolean forward, boolean restart) {
        // Play goes on at the first question not yet answered.
        session.getState().advanceTo(session.getState().countAnswered());
        PackItem payload = (PackItem) session.getState().getCurrentChallenge();
        if (payload != null) {
            // An already-answered challenge writes a row keyed by the level's formatted index and
            // the answer index. An unanswered one is bound to the board and panel.
            if (AnswerFactory.getNameItAnswer(payload) != null) {
                int correct = session.getState().getPosition();
                getStore().insertRow(Settings.getAppSettings().userId, null, session.getCardId(), session.getLevelValue(), session.getCard().formatIndex(session.getLevelValue()) + "_" + session.getAnswerIndex(payload, correct));
            } else {
                saveResult(payload);
            }
            if (restart) {
                saveTrackingState();
            }
        }
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        // Both checks are needed because phase 2 clears the animation and the listener together
        // when the icons reach the coin view.
        if (spreadAnimation != null && animationLayer.hasListener()) {
            spreadAnimation.render(renderer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (nextScreen != null) {
            nextScreen.resetRows();
        }
        // The changed flag is cleared before the board slots are reapplied, so each settings
        // change is applied once.
        if (settings.isChanged()) {
            settings.setChanged(false);
            applyStates();
        }
        if (session != null && overlayLayer != null) {
            overlayLayer.setEnabled(!session.getCard().hasArchive(session.getLevelValue()));
        }
        obscurement.onStart();
    }

    @Override
    public void onExit() {
        // Returns to this session's select screen. Retry sessions pass false for the flag, and the
        // others pass true.
        showScreen(getPuzzleSelectScreenFor(session.getSettingsKey()), !session.isRetry());
    }

    @Override
    public void showScreen(BaseScreen screen, boolean reviewMode) {

        MainMenu parent;
        ScreenHolder.instance.dismissPopups();
        // The review screen is created on first use. Its parent menu is the session's own select
        // screen, or the default one when there is no session.
        if (nextScreen == null) {
            if (session == null) {
                parent = getPuzzleSelectScreen();
            } else {
                parent = getPuzzleSelectScreenFor(session.getSettingsKey());
            }
            nextScreen = new ReviewAnswersScreen(this, parent);
        }
        // The return screen is set even when the push is deferred. The deferred path later calls
        // onRestart, not this method.
        nextScreen.setParent(screen == null ? this : screen);
        if (animating) {
            pendingAction = 1;
            return;
        }
        // The review screen is shown before it loads the session's questions.
        ScreenHolder.instance.setMainView(nextScreen);
        nextScreen.loadQuestionSet(session, reviewMode, getStore());
    }

    @Override
    public void onSizeChanged(int newWidth, int height) {
        super.onSizeChanged(newWidth, height);
        setBackgroundColor(ColorName.SCREEN_BACKGROUND);
        Settings.colorScheme = AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
        Settings.apply();
        // Only Swing recalculates sizes and relayouts here. computeSizes runs before layoutViews
        // because layoutViews applies the margins it produces.
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            computeSizes();
            layoutViews();
            settings.refreshSettings();
        }
    }
}
