/*
 * Runs one hangman level screen. It lays out the scene, the hint buttons and the answer keyboard,
 * and switches to a board panel once the round is over. onScreenEntered builds the child panels,
 * onSizeChanged picks one of four layout modes from the aspect ratio, and setPosition then places
 * the panels for that mode. finishTransition moves the session to the first unanswered word and
 * binds its WordState to the child panels. AnswerPanel.isRoundOver decides whether touches and
 * drawing go to the answer and hint panels or to the board. Each paid hint must first pass
 * checkCoins; it then records the spend through session.showHint and changes the WordState or the
 * panels.
 */
package app.hangman;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.advert.ValueListener;
import app.book.BodyBase;
import app.book.ContentItem;
import app.book.Database;
import app.book.GameSession;
import app.book.ItemProgress;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ColoredPanel;
import app.popup.ChoicePopup;
import app.screen.Bounds;
import app.screen.LevelScreen;
import app.screen.ScreenHolder;
import app.survey.AnswerFactory;
import app.survey.TextAnswer;
import app.view.ScaledItem;
import app.view.StartScreen;
import app.hangman.model.WordGame;
import app.hangman.model.WordState;
import app.settings.Settings;

public class HangmanScreen2 extends LevelScreen implements GameControls {

    private AnswerPanel answerPanel;
    private HangmanScene topBar;
    /**
     * Model of the current word, replaced in finishTransition and onStart. draw, onSizeChanged and
     * the hint methods dereference it, so it must be set before they run.
     */
    private WordState wordState;
    private HintPanel hintPanel;
    private LoseScreen bottomBar2;
    private HangmanScreen boardPanel;
    /**
     * Centred bounds that finishLevel uses to anchor the lose popup.
     */
    private LayoutBounds layout3;
    /**
     * A value from 0 to 3, chosen by onSizeChanged from the aspect ratio. setPosition and
     * HintPanel read it.
     */
    private int layoutMode;
    /**
     * True while the timer started by update is pending. During that time touches are dropped and
     * the play panels stay drawn.
     */
    private boolean transitioning;
    private StartScreen resumeState;
    /**
     * The countdown type plus one, set when the level is lost. refreshViews passes it to the
     * WordState.
     */
    private int stage;
    private Color darkColor;
    private Color lightColor;
    private Canvas2 fillPaint;
    private Bitmap2 wavesImage;

    public HangmanScreen2(StartScreen resumeState) {
        super("Hangman", resumeState, true, Settings.getAppSettings());
        this.resumeState = resumeState;
    }

    /**
     * The level ends only when refresh is true and no lives remain. It first refreshes state
     * without saving a win, then shows the lose popup.
     */
    private void checkWin(boolean refresh) {
        if (wordState.getLivesLeft() == 0 && refresh) {
            refreshState(false);
            finishLevel();
        }
    }

    private int getGiveLetterCost() {
        return 10;
    }

    private int getShowHintCost() {
        return 25;
    }

    private int getLifeCost() {
        return 10;
    }

    private int getRemoveLettersCost() {
        return 20;
    }

    /**
     * Shows the lose popup centred in layout3, records the stage, starts the crying animation and
     * clears the life-used flag.
     */
    private void finishLevel() {
        ScreenHolder.instance.showPopupAnchoredTo(bottomBar2, layout3);
        stage = wordState.getCountdownType() + 1;
        bottomBar2.startCrying();
        wordState.setLifeUsed(false);
    }

    /**
     * Gives the WordState the revealable-letter count, used both as the revealable count and as
     * the hint limit, together with the stored stage. It then flags the state as modified and
     * refreshes the hint buttons, scene frames and background.
     */
    private void refreshViews() {
        wordState.setRevealable(getRevealableLetters());
        wordState.setHintLimit(getRevealableLetters());
        wordState.setStage(stage);
        answerPanel.onCancel();
        hintPanel.refreshButtons();
        topBar.loadFramesForState();
        updateBackground();
    }

    private void drawBottomBar(Renderer renderer) {
        renderer.bindCanvas(fillPaint);
        fillPaint.setColor(lightColor);
        // Fills everything below the inherited bottomBar with the light colour, which forms the
        // backdrop for countdown type 3.
        renderer.fillRectangle(left, top + bottomBar.getHeight(), width, height - bottomBar.getHeight());
    }

    private void drawWaves(Renderer renderer) {
        // Water height is the screen height minus the scene height plus the scene's water level.
        // For example, height 1000, scene 600 and level 50 give 450, so the fill starts 550 below
        // top and the waves image sits directly above that line.
        int waterHeight = height - topBar.getHeight() + topBar.getWaterLevel();
        fillPaint.setColor(darkColor);
        renderer.fillRectangle(left, top + (height - waterHeight), width, waterHeight);
        renderer.drawImageAt(wavesImage, left, top + (height - waterHeight) - wavesImage.getHeight());
    }

    /**
     * Runs when the update timer fires. It shows an overlay if the session is eligible and
     * otherwise starts the board's dancing animation. It then clears the hint and life flags and
     * gives the board a tiled paper background.
     */
    private void resetBoard() {
        if (session.isEligible())
            buildOverlay(0);
        else
            boardPanel.startDancing();
        wordState.setHintShown(false);
        wordState.setLifeUsed(false);
        boardPanel.setBackgroundImage("hangman/graph_paper.png");
        boardPanel.setBackgroundTiles(4);
        boardPanel.applyBackground();
    }

    @Override
    public void updateTopBar() {
        topBar.markFinalFrameShown();
    }

    @Override
    public void showNextLevel() {
    }

    @Override
    public void update() {
        super.update();
        // While the static suppress flag is set, no timer starts and the screen keeps its current
        // panels.
        if (LevelScreen.suppressRefresh)
            return;
        // Drawing and touches stay on the play panels until the timer fires, 300 later, and runs
        // resetBoard.
        transitioning = true;
        // switch to the board after a short delay
        AppHost.instance.startTimer(new AdTask() {
            @Override
            public void execute() {
                transitioning = false;
                resetBoard();
            }
        }, 300, true);
    }

    @Override
    public void playLevel() {
        answerPanel.setKeyboardEnabled(true, true);
    }

    @Override
    public BodyBase createGameScreen2() {
        return new WordGame();
    }

    @Override
    public boolean revealAnswer() {
        // Revealing the answer costs 80. On success the keyboard is refreshed without a hint and
        // the round is marked over, so drawing and touches switch to the board.
        int price = 80;
        boolean result = checkCoins(price, false, true);
        if (!result)
            return false;
        update();
        session.showHint(price, "reveal_answer");
        answerPanel.setKeyboardEnabled(false, true);
        answerPanel.setRoundOver(true);
        update();
        return true;
    }

    @Override
    public void onScreenEntered(Database state) {
        super.onScreenEntered(state);
        setTrackingState(3, 5, 2);
        topBar = new HangmanScene(this, this);
        answerPanel = new AnswerPanel(this, this);
        hintPanel = new HintPanel(this, this);
        bottomBar2 = new LoseScreen(this, getPuzzleSelectScreen(), this);
        boardPanel = new HangmanScreen(this, this);
        layout3 = new LayoutBounds();
        // The same bottomBar goes into both panes, and each pane is followed by a coloured panel.
        primaryPane.addChild(bottomBar, getLayoutHeight(), 2);
        primaryPane.addChild(new ColoredPanel(this), 100, 1);
        secondaryPane.addChild(bottomBar, getLayoutHeight(), 2);
        secondaryPane.addChild(new ColoredPanel(this), 100, 1);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setColor(ColorName.panelFill);
        fillPaint.setPaintStyle(PaintStyle.FILL);
        // The two colours are created only on the first entry and kept for later entries.
        if (darkColor == null) {
            darkColor = AppHost.instance.createRect(127, 0, 74, 134);
            lightColor = AppHost.instance.createRect(0xff, 0x87, 0xce, 0xfa);
        }
        attachPanes();
    }

    @Override
    public ItemProgress createGame(ContentItem history) {
        return new ScaledItem(settings, history);
    }

    @Override
    public void useLife() {
        // Each paid hint checks coins first and returns without any change when that fails; only
        // after a pass is the spend recorded through session.showHint.
        boolean result = checkCoins(getLifeCost(), false, false);
        if (!result)
            return;
        wordState.spendLife();
        session.showHint(getLifeCost(), "hint");
        wordState.setLifeUsed(true);
        // The speech bubble is refreshed only when the WordState reports that the answer should
        // now be shown.
        if (wordState.shouldShowAnswer())
            topBar.refreshBubble();
    }

    @Override
    public void showHint() {
        boolean result = checkCoins(getShowHintCost(), false, false);
        if (!result)
            return;
        session.showHint(getShowHintCost(), "hint");
        // getTextAnswer must return a non-null answer here. HintPanel shows this button only when
        // hasWordHint has confirmed that a comment exists.
        String text = AnswerFactory.getTextAnswer(wordState).getComment();
        text = ((WordGame) session.getState()).getAlphabet().translate(text);
        topBar.showSpeech(text);
        wordState.setHintShown(true);
        answerPanel.onCancel();
    }

    /**
     * A level loaded from its pack opens at its first word not yet played.
     */
    @Override
    public void refreshAfterLoad() {
        super.refreshAfterLoad();
        BodyBase level = session.getState();
        // If every word in the level has been answered, no transition is run here and the current
        // challenge is left as it is.
        if (level.countAnswered() < level.getQuestionCount()) {
            finishTransition(false, false);
        }
    }

    @Override
    public void finishTransition(boolean back, boolean finished) {
        // Tracking state is saved only when finished is true.
        if (finished)
            saveTrackingState();
        BodyBase screen = session.getState();
        // Play goes on at the first word not yet played.
        screen.advanceTo(screen.countAnswered());
        wordState = (WordState) screen.getCurrentChallenge();
        // The background and the answer panel's word are loaded before the other panels are
        // rebound. checkWin then ends the level at once if the new word has no lives left.
        updateBackground();
        answerPanel.refreshWord();
        hintPanel.setWordState(wordState);
        topBar.bindState(wordState, screen);
        boardPanel.bindPuzzle(wordState, screen);
        checkWin(true);
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Touches are dropped while the update timer is pending. After that, the round-over flag
        // decides whether the board or the play panels get the touch, and both the answer and hint
        // panels receive each play touch.
        if (transitioning)
            return;
        super.onTouch(event);
        if (answerPanel.isRoundOver()) {
            boardPanel.onTouch(event);
        } else {
            answerPanel.onTouch(event);
            hintPanel.onTouch(event);
        }
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        if (transitioning || !answerPanel.isRoundOver()) {
            // Countdown type 3 adds a light fill and a water layer with waves, drawn between the
            // scene and the panels. Other types draw the scene straight onto the background.
            if (wordState.getCountdownType() == 3) {
                drawBottomBar(renderer);
                topBar.draw(renderer);
                drawWaves(renderer);
                hintPanel.draw(renderer);
                answerPanel.draw(renderer);
            } else {
                topBar.draw(renderer);
                hintPanel.draw(renderer);
                answerPanel.draw(renderer);
            }
        } else {
            boardPanel.draw(renderer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping clears the round-over flag, so the play panels are shown again when the screen
        // returns.
        refreshState(false);
        answerPanel.setRoundOver(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (session != null) {
            // On resume, a completed word triggers goNext, and checkWin ends the level if no lives
            // remain.
            wordState = (WordState) session.getState().getCurrentChallenge();
            if (wordState.isComplete())
                goNext(false, false);
            checkWin(true);
        }
        // The changed flag is cleared so the panel is rebound once per settings change.
        if (resumeState.isChanged()) {
            resumeState.setChanged(false);
            // game can be null at this point; in that case no rebinding happens here and setGame
            // binds the panel when a game is set.
            if (game != null) {
                answerPanel.bindScreen((GameSession) game);
            }
        }
    }

    @Override
    public void onRetry() {
        showVideo("game_button");
    }

    @Override
    public boolean addMoreLives() {
        // Costs 40. On success, refreshViews reapplies the revealable count and the stage to the
        // WordState and refreshes the panels.
        int price = 40;
        boolean result = checkCoins(price, false, true);
        if (result) {
            session.showHint(price, "more_lives");
            refreshViews();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void checkRoundWin() {
        checkWin(true);
    }

    @Override
    public void removeLetters() {
        boolean result = checkCoins(getRemoveLettersCost(), false, false);
        if (!result)
            return;
        // The keyboard change happens before the spend is recorded.
        answerPanel.autoFill(3);
        session.showHint(getRemoveLettersCost(), "hint");
    }

    @Override
    public void setGame(ItemProgress app) {
        super.setGame(app);
        answerPanel.bindScreen((GameSession) app);
    }

    @Override
    public void setPosition(int reqX, int reqY) {
        super.setPosition(reqX, reqY);
        // Child panels start below the inherited bottom bar.
        int top = reqY + bottomBar.getHeight();
        topBar.setPosition(reqX, top);
        // Uses the mode picked by the last onSizeChanged, so that must run first. The board always
        // starts at the top and covers the content area.
        switch (layoutMode) {
            // Mode 1, portrait close to square: the scene is at top left, the hint column to its
            // right, and the answer area below both.
            case 1:
                answerPanel.setPosition(reqX, top + topBar.getHeight());
                boardPanel.setPosition(reqX, top);
                hintPanel.setPosition(reqX + topBar.getWidth(), top);
                break;
            // Mode 3, widest: the scene, the hint column and the answer area sit side by side from
            // left to right.
            case 3:
                answerPanel.setPosition(reqX + topBar.getWidth() + hintPanel.getWidth(), top);
                boardPanel.setPosition(reqX, top);
                hintPanel.setPosition(reqX + topBar.getWidth(), top);
                break;
            // Mode 0, tallest: the scene, the hint row and the answer area are stacked top to
            // bottom.
            case 0:
                answerPanel.setPosition(reqX, top + topBar.getHeight() + hintPanel.getHeight());
                boardPanel.setPosition(reqX, top);
                hintPanel.setPosition(reqX, top + topBar.getHeight());
                break;
            // Mode 2: the scene is at top left with the hint row under it, and the answer area
            // takes the right side.
            case 2:
                answerPanel.setPosition(reqX + topBar.getWidth(), top);
                boardPanel.setPosition(reqX, top);
                hintPanel.setPosition(reqX, top + topBar.getHeight());
                break;
        }
    }

    @Override
    public int getRevealableLetters() {
        // Countdown type 0 caps the result at 4, type 1 gives half rounded down, and any other
        // type gives all remaining letters. For example, 9 remaining gives 4, 4 and 9
        // respectively.
        int mode = wordState.getCountdownType();
        int remaining = answerPanel.getRemainingLetters();
        if (mode == 0)
            return Math.min(4, remaining);
        return mode == 1 ? remaining / 2 : remaining;
    }

    @Override
    public void onSizeChanged(int reqWidth, int reqHeight) {
        super.onSizeChanged(reqWidth, reqHeight);
        // The inherited bar's layout height, scaled to pixels, is taken off before the aspect
        // ratio is computed.
        reqHeight -= AppHost.instance.getDisplay().scale(getLayoutHeight());
        double aspect = reqWidth * 1.0 / reqHeight;
        // Example: width 720 with 1400 left after that gives 0.51, so mode 0. hintSize is 108, the
        // scene is 720 by 720, and the answer area is 720 by 572.
        if (aspect <= 0.65) {
            layoutMode = 0;
            int hintSize = (int) (reqWidth * 0.15);
            topBar.setSize(reqWidth, reqWidth);
            answerPanel.setSize(reqWidth, reqHeight - reqWidth - hintSize);
            boardPanel.setSize(reqWidth, reqHeight);
            hintPanel.setSize(reqWidth, hintSize);
        } else if (aspect <= 1) {
            layoutMode = 1;
            int hintSize = (int) (reqWidth * 0.15);
            topBar.setSize(reqWidth - hintSize, reqWidth - hintSize);
            answerPanel.setSize(reqWidth, reqHeight - reqWidth + hintSize);
            boardPanel.setSize(reqWidth, reqHeight);
            hintPanel.setSize(hintSize, reqWidth - hintSize);
        } else if (aspect <= 1.45) {
            layoutMode = 2;
            int hintSize = (int) (reqHeight * 0.2);
            topBar.setSize(reqHeight - hintSize, reqHeight - hintSize);
            answerPanel.setSize(reqWidth - reqHeight + hintSize, reqHeight);
            boardPanel.setSize(reqWidth, reqHeight);
            hintPanel.setSize(reqHeight - hintSize, hintSize);
        } else {
            layoutMode = 3;
            int hintSize = (int) (reqHeight * 0.2);
            topBar.setSize(reqHeight, reqHeight);
            answerPanel.setSize(reqWidth - reqHeight - hintSize, reqHeight);
            boardPanel.setSize(reqWidth, reqHeight);
            hintPanel.setSize(hintSize, reqHeight);
        }
        // The waves image is loaded only for countdown type 3, scaled to the full width.
        if (wordState.getCountdownType() == 3)
            wavesImage = AppHost.instance.loadImageFile("hangman/countdown4/waves.png", reqWidth, -1);
    }

    /**
     * Countdown types 0 to 2 set a tiled or single background image. Type 3 clears the background
     * so the fill and waves drawn in draw show. Any other type leaves the background unchanged,
     * and the layout is refreshed in every case.
     */
    public void updateBackground() {
        if (wordState.getCountdownType() == 1) {
            setBackgroundImage("hangman/graph_paper.png");
            setBackgroundTiles(4);
            applyBackground();
        } else if (wordState.getCountdownType() == 0) {
            setBackgroundImage("grid_backgrounds/calacatta.jpg");
            setBackgroundTiles(4);
            applyBackground();
        } else if (wordState.getCountdownType() == 2) {
            setBackgroundImage("hangman/countdown3/summer_background.png");
            setBackgroundTiles(1);
            applyBackground();
        } else if (wordState.getCountdownType() == 3) {
            setBackgroundImage(null);
            setBackground(null);
        }
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Kinds 0 to 3 are spends, returned as negative costs. Kind 4, the video, returns the app's
     * positive coin rate, and any other kind returns 0. HintPanel uses the sign to choose its plus
     * or minus label.
     */
    @Override
    public int getHintCost(int kind) {
        switch (kind) {
            case 0:
                return getLifeCost() * -1;
            case 1:
                return getRemoveLettersCost() * -1;
            case 2:
                return getGiveLetterCost() * -1;
            case 3:
                return getShowHintCost() * -1;
            case 4:
                return app.coinRate;
        }
        return 0;
    }

    /**
     * Called after a wrong key. It refreshes the hint buttons and starts the scene's countdown
     * animation.
     */
    @Override
    public void refreshRound() {
        checkWin(false);
        hintPanel.refreshButtons();
        topBar.startCountdownAnimation();
    }

    @Override
    public void giveLetter() {
        boolean result = checkCoins(getGiveLetterCost(), false, false);
        if (!result)
            return;
        answerPanel.enableKeyboard();
        session.showHint(getGiveLetterCost(), "hint");
    }

    @Override
    public boolean hasWordHint() {
        TextAnswer answer = AnswerFactory.getTextAnswer(wordState);
        return answer != null && answer.getComment() != null;
    }

    @Override
    public void openGameMenu() {
        // If a rewarded video is ready, its callback refreshes the views whatever the result.
        // Otherwise a no-video list is shown, and any selection shows an interstitial ad.
        if (AppHost.instance.getConfig().isRewardedReady()) {
            AppHost.instance.getConfig().showRewardedVideo(new ValueListener() {
                @Override
                public void onValueChanged(boolean success) {
                    refreshViews();
                }
            }, "game_button");
        } else if (!AppHost.instance.getConfig().isRewardedReady()) {
            ScreenHolder.instance.showOptionsList(StringIds.noVideoAvailable, new ChoicePopup.SelectionListener() {
                @Override
                public void onItemSelected(int selection) {
                    AppHost.instance.getConfig().showInterstitialAd();
                }
            });
        }
    }

    @Override
    public boolean isKeyboardEnabled() {
        return answerPanel.isKeyboardEnabled();
    }

    @Override
    public void advance() {
        goNext(false, true);
    }

    @Override
    public int getLabelOffset(int mode) {
        switch (mode) {
            case 0:
                return -40;
            case 2:
                return -80;
        }
        return 0;
    }

    /**
     * Popup bounds centred on the screen, with a height of three quarters of the width.
     */
    private class LayoutBounds implements Bounds {

        @Override
        public int getX() {
            return (HangmanScreen2.this.getWidth() - getWidth()) / 2;
        }

        @Override
        public int getY() {
            return (HangmanScreen2.this.getHeight() - getHeight()) / 2;
        }

        @Override
        public int getHeight() {
            return (int) (getWidth() * 0.75);
        }

        @Override
        public int getWidth() {
            // A zero width falls back to the display's pixel width, which is stored in the outer
            // screen's width field.
            if (width == 0) {
                DeviceInfo info = AppHost.instance.getDisplay();
                width = info.xPx;
            }
            // Small screens use 90% of the width and others 50%. For example, 1000 pixels gives
            // 900 or 500 wide and 675 or 375 tall.
            double widthPercent = ScreenHolder.instance.getActiveGameView().isSmallScreen() ? 0.9 : 0.5;
            return (int) (width * widthPercent);
        }

    }

}
