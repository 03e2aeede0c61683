/*
 * Builds a menu screen in the inherited primary and secondary panes, with a popup menu opened from
 * a menu image, settings and help screens created on first use and then reused, and an optional
 * game overlay. init must run first, because it creates the panes, reads the display metrics into
 * layout and makes the optional back button. createMenu must run before onStart and onSizeChanged,
 * which use supporterButton and menuImage without checks. startGame asks createGameScreen for an
 * ActiveBonus; a non-null one is sized, positioned, drawn over the screen through listener and
 * keeps the screen disabled until exitGame shows the pending screen. Views and popups are swapped
 * through the shared ScreenHolder.instance.
 */
package app.screen;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.Platform;
import app.advert.StringIds;
import app.settings.ActiveBonus;
import app.config.AppSettings;
import app.settings.Settings;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.Renderer;
import app.graphics.SoftKey;
import app.popup.TipBubble;
import app.review.BecomeSupporterScreen;
import app.review.SettingsListView;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.settings.SettingsValue;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;

import java.util.ArrayList;
import java.util.Random;

/**
 * 该类表示主屏幕菜单界面，继承自 PaneScreen 类。
 * 该类包含了游戏主屏幕的布局和功能，包括菜单按钮、菜单图像、弹出菜单等。
 * 主要功能包括显示主菜单、启动游戏、处理用户交互等。
 */
public abstract class MainMenuScreen extends PaneScreen {
    /**
     * Used only by onStart, to pick the supporter button's text or hide it.
     */
    protected Random random = new Random();
    protected ButtonRow titleMenu;
    protected ImageView3 backButton;
    /**
     * Popup built by createMenu; onKeyPressed checks it for null, but findButton,
     * countVisibleButtons and the menu image listener do not.
     */
    private TipBubble menuPanel;
    private LinearLayoutPanel mainPane;
    private SettingsListView settingsHandler;
    /**
     * Set by init: createMenu adds the Help item only when it is positive, hasTitle tests it
     * against zero, and helpText falls back to its string.
     */
    private int titleResId;
    private DeviceInfo layout;
    private SettingsStore analytics;
    /**
     * When true, onSizeChanged gives mainPane, rightPane and titleMenu a null background instead
     * of the transition colour.
     */
    private boolean inputLocked;
    private GameScreen settingsScreen;
    private HelpScreen helpScreen;
    /**
     * Set by startGame from createGameScreen and cleared by exitGame; while it is non-null, BACK
     * goes to the game's onBack and the web build records that the main window is not active.
     */
    private ActiveBonus activeGame;
    /**
     * Screen that exitGame shows; startGame stores its argument here even when no game is created.
     */
    private BaseScreen pendingScreen;
    /**
     * Overlay that draw, setPosition and onSizeChanged forward to; startGame points it at
     * activeGame, and setListener can set any other.
     */
    private ActiveBonus listener;

    public static Color defaultTransition = ColorName.transition;
    /**
     * Copied from the static default when the screen is built, so a later change to
     * defaultTransition does not reach existing screens; getTransition uses it only while
     * Settings.colorful is set.
     */
    private Color transitionOverride = MainMenuScreen.defaultTransition;

    /**
     * Loaded from app in init, so openMainMenu marks and logs only while the stored flag is still
     * unset.
     */
    private boolean menuOpened;
    protected LinearLayoutPanel rightPane;
    private LinearLayoutPanel contentPane;
    protected ImageView3 menuImage;
    protected TextLabel supporterButton;
    protected app.review.GameScreen bottomBar;

    /**
     * Closes the popup before building or reusing the settings page with this screen as parent,
     * then shows it.
     */
    public class SettingsAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget widget) {
            ScreenHolder.instance.dismissCurrentPopup();
            createSettingsScreen(MainMenuScreen.this);
            ScreenHolder.instance.setMainView(settingsScreen);
        }
    }

    public class HelpAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget widget) {
            ScreenHolder.instance.dismissCurrentPopup();
            String flags = Settings.getAppSettings().flags;
            // Help is shown outside demo mode, or in demo mode when the flags contain helpFlag; in
            // demo mode with null flags the game starts directly.
            if ((flags != null
                    && flags.contains(Settings.helpFlag))
                    || !isDemoMode()) {
                ScreenHolder.instance.setMainView(getHelpScreen(MainMenuScreen.this));
            } else {
                startGame(MainMenuScreen.this);
            }
        }
    }

    public class SupporterAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget widget) {
            ScreenHolder.instance.dismissCurrentPopup();
            BecomeSupporterScreen.show(MainMenuScreen.this);
        }
    }

    /**
     * Hook for subclasses: each added item needs one entry in every list so the indices line up,
     * and it lands after Settings and before Help, prior to any reversal.
     */
    public void addExtraItems(ArrayList ids, ArrayList icons, ArrayList actions) {
    }

    /**
     * Hook for subclasses: a screen opened from this one has come back to it.
     */
    public void onReturn(BaseScreen screen) {
    }

    /**
     * rightPane is created in buildLayout, so this must run after it.
     */
    protected void layoutContent() {
        primaryPane.addChild(rightPane, layout.getPortraitBarSize(), 2);
    }

    protected AppSettings settings;
    private PreferencesBase app;

    public MainMenuScreen(String title, PreferencesBase app) {
        super(title);
        this.app = app;
        this.settings = Settings.getAppSettings();
    }

    /**
     * r and v go unchanged to ButtonRow, and titleMenu is only built when r is non-null.
     */
    public void buildLayout(int[] r, ClickListener[] v) {
        int smallGap = layout.getLandscapeBarSize();
        int bigGap = layout.getPortraitBarSize();

        {
            mainPane = new LinearLayoutPanel(this, false);
            secondaryPane.addChild(mainPane, smallGap, 2);
        }
        {
            if (r != null) {
                titleMenu = new ButtonRow(this, r, v);
                titleMenu.setItemAction(FontStyle.BOLD);
                titleMenu.setWrapping(true);
            }
        }
        {
            // bottomBar is dereferenced here without a check on tablets without a back button, so
            // it must be set before this runs.
            rightPane = new LinearLayoutPanel(this, false);

            if (backButton != null) {
                rightPane.addChild(backButton, bigGap, 2);
            } else if (settings.isTablet()) {
                rightPane.addChild(bottomBar.getArrowButton(), bigGap, 2);
            }
        }
        {
            contentPane = new LinearLayoutPanel(this, false);

            if (titleMenu != null) {
                // The title menu is added to both panes; without one, a panel filled with the
                // transition colour takes its place in each.
                rightPane.addChild(titleMenu, 100, 1);
                contentPane.addChild(titleMenu, 100, 1);
            } else {
                ColoredPanel panelFill = new ColoredPanel(contentPane);
                panelFill.setBackground(getTransition());
                rightPane.addChild(panelFill, 100, 1);
                contentPane.addChild(panelFill, 100, 1);
            }
        }
        // Tablets show bottomBar's board view in the right pane, phones the menu image.
        if (settings.isTablet()) {
            rightPane.addChild(bottomBar.getBoardView(), bigGap, 2);
        } else {
            rightPane.addChild(getMenuImage(), bigGap, 2);
        }
        contentPane.addChild(getMenuImage(), smallGap, 2);

        if (bottomBar != null) {
            if (backButton != null) {
                mainPane.addChild(new ColoredPanel(this), 2, 2);
                mainPane.addChild(backButton, smallGap, 2);
                mainPane.addChild(new ColoredPanel(this), 5, 2);
            }
            // Fill share of bottomBar out of 100: a phone gets 35 with 65 for contentPane, a
            // tablet 50 and 50.
            int pointerSize;
            if (settings.isTablet()) {
                pointerSize = 50;
            } else {
                pointerSize = 35;
            }
            mainPane.addChild(bottomBar, pointerSize, 1);
            mainPane.addChild(contentPane, 100 - pointerSize, 1);
            if (!settings.isTablet()) {
                mainPane.addChild(new ColoredPanel(this), 2, 2);
            }
        } else {
            if (backButton != null) {
                mainPane.addChild(backButton, smallGap, 2);
            }
            mainPane.addChild(contentPane, 100, 1);
        }
    }

    /**
     * 创建菜单图像和弹出式主菜单
     */
    public void createMenu() {
        menuImage = new ImageView3(this, "base/menu3D.png");
        menuImage.setBorder(0, layout.getMargin(), null, null);
        menuImage.setBorderVisible(false);

        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        ArrayList<ClickListener> actions = new ArrayList<>();

        ids.add(StringIds.settings);
        icons.add("base/settings.png");
        actions.add(new SettingsAction());

        addExtraItems(ids, icons, actions);

        // Help is offered only with a positive title resource id.
        if (titleResId > 0) {
            ids.add(StringIds.help);
            icons.add("base/help.png");
            actions.add(new HelpAction());
        }
        ids.add(StringIds.becomeSupporter);
        icons.add("supporter/handshake.png");
        actions.add(new SupporterAction());

        int size = ids.size();
        int[] itemIds = new int[size];
        String[] itemIcons = new String[size];
        ClickListener[] itemActions = new ClickListener[size];
        // Phones, except flavor 31, reverse the order: Settings, Help, Supporter becomes
        // Supporter, Help, Settings.
        for (int i = 0; i < size; i++) {
            // 除平板和特定版本外，菜单项按相反顺序排列
            int index;
            if (!settings.isTablet() && settings.flavor != 31) {
                index = size - i - 1;
            } else {
                index = i;
            }
            itemIds[i] = ids.get(index);
            itemIcons[i] = icons.get(index);
            itemActions[i] = actions.get(index);
        }

        menuPanel = new TipBubble(this, itemIds, itemIcons, itemActions);
        menuPanel.setAnchor(menuImage, 0, -3);

        menuImage.setListener(new ClickListener() {
            @Override
            public void onClick(InteractiveWidget widget) {
                // An empty popup is never opened.
                if (menuPanel.getButtonCount() > 0) {
                    openMainMenu();
                }
            }
        });
        // Looked up after the popup exists; onStart relies on it being non-null.
        supporterButton = findButton(StringIds.becomeSupporter);
    }

    /**
     * Default hook: a null game makes startGame only record the pending screen.
     */
    public ActiveBonus createGameScreen() {
        return null;
    }

    /**
     * Undoes startGame: re-enables input, drops the game and overlay, and returns to the screen
     * given to startGame.
     */
    public void exitGame(boolean game) {

        setEnabled(true);
        activeGame = null;
        listener = null;

        ScreenHolder.instance.setMainView(pendingScreen);
    }

    public SettingsValue createPageTransition() {
        return null;
    }

    /**
     * Linear search of the popup's buttons by text resource id; returns null when none matches.
     */
    public TextLabel findButton(int id) {
        for (TextLabel item : menuPanel.getButtons()) {
            if (item.getTextResId() == id) {
                return item;
            }
        }
        return null;
    }

    public final ButtonRow getTitleMenu() {
        return titleMenu;
    }

    public Color getTransition() {
        return Settings.colorful ? transitionOverride
                : ColorName.BACKGROUND;
    }

    public app.review.GameScreen getBottomBar() {
        return bottomBar;
    }

    /**
     * Built once and reused; in demo mode HelpScreen's constructor skips setContent, so the Play
     * row is attached as a side widget before the panel becomes the content. Play passes
     * helpScreen to startGame, so exitGame returns to help.
     */
    public HelpScreen getHelpScreen(BaseScreen parent) {
        if (helpScreen == null) {
            helpScreen = new HelpScreen(this, isDemoMode());
            helpScreen.setProgress(StringIds.help);

            if (isDemoMode()) {
                {
                    TextLabel playButton = new TextLabel(helpScreen, StringIds.play);
                    playButton.setStyle(BorderStyle.EDGED);
                    playButton.setShrinkToFit(true);

                    playButton.setListener(new ClickListener() {
                        @Override
                        public void onClick(InteractiveWidget w) {
                            startGame(helpScreen);
                        }
                    });

                    ButtonRow pb = new ButtonRow(helpScreen, new TextLabel[]{playButton});

                    pb.setBackground(ColorName.BACKGROUND);

                    helpScreen.setSideWidget(pb, 60);
                }

                helpScreen.setContent(helpScreen.getPanel());
            }

            helpScreen.getPanel().setEditable(false);
            helpScreen.getPanel().setWrapText(true);
            helpScreen.getPanel().setText(helpText());
        }
        // Compared by reference, so the text is set again whenever helpText returns a different
        // String object, even with equal contents.
        if (helpScreen.getPanel().getText() != helpText()) {
            helpScreen.getPanel().setText(helpText());
        }

        // Set on every call, not only at creation, as with the settings page.
        helpScreen.setProgress(StringIds.help);
        helpScreen.setParent(parent);
        return helpScreen;
    }

    /** The game's help: the text table's "(screen name).help", else the game's title. */
    private String helpText() {
        String text = AppHost.instance.lookupString(getName() + ".help");
        return text != null ? text : AppHost.instance.getString(titleResId);
    }

    public ImageView3 getMenuImage() {
        return menuImage;
    }

    public TipBubble getMenuPanel() {
        return menuPanel;
    }

    @Override
    public void draw(Renderer g) {
        super.draw(g);

        // Read once so the null check and the call use the same object.
        ActiveBonus current = listener;
        if (current != null) {
            current.draw(g);
        }
    }

    /**
     * Zero without a title menu; otherwise counts the visible popup buttons, not the title menu's.
     */
    public int countVisibleButtons() {
        if (titleMenu == null) {
            return 0;
        }

        int count = 0;
        for (TextLabel b : menuPanel.getButtons()) {
            if (b.isVisible())
                count++;
        }
        return count;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Web only: leaving the screen records that the main window is not shown.
        if (AppHost.instance.getPlatform() == Platform.WEB) {
            analytics.saveBoolean("in_main_window", false);
        }
    }

    public final GameScreen getSettingsScreen() {
        return settingsScreen;
    }

    public final GameScreen createSettingsScreen(BaseScreen parent) {
        if (settingsScreen == null) {
            settingsScreen = new GameScreen("Settings", this);
            settingsScreen.setProgress(StringIds.settings);
            // Flavor 33 uses the SettingsListView constructor that also receives app.
            if (Settings.getAppSettings().flavor == 33) {
                settingsHandler = new SettingsListView(settingsScreen, app);
            } else {
                settingsHandler = new SettingsListView(settingsScreen);
            }
            settingsScreen.setContent(settingsHandler);
            settingsHandler.setScrollBar(settingsScreen);
        }
        // Back clears the title (GameScreen.clearHistory), so a reused page sets it again.
        settingsScreen.setProgress(StringIds.settings);
        settingsScreen.setParent(parent);
        return settingsScreen;
    }

    @Override
    public void onStart() {
        super.onStart();
        supporterButton.setVisible(Settings.promoEnabled);
        if (Settings.promoEnabled) {
            // 随机选择支持者按钮的文字，或将其隐藏
            int variant = random.nextInt(settings.isTablet() ? 4 : 2);
            if (variant == 0) {
                supporterButton.setStringId(StringIds.becomeSupporter);
            } else if (variant == 1) {
                supporterButton.setStringId(StringIds.supportDevelopment);
            } else {
                supporterButton.setVisible(false);
            }
        }
        if (AppHost.instance.getPlatform() == Platform.WEB) {
            // Records the main window as active only when no game is running.
            analytics.saveBoolean("in_main_window", activeGame == null);
        }
    }

    public final int getLayoutHeight() {
        return layout.getPortraitBarSize();
    }

    public ActiveBonus getActiveGame() {
        return activeGame;
    }

    public boolean hasTitle() {
        return titleResId != 0;
    }

    public boolean isDemoMode() {
        return false;
    }

    public void init(int nameResId, boolean hasBackButton) {

        // Panes come first; buildLayout, layoutContent and onSizeChanged use them.
        super.createPanes();

        analytics = PrefsManager.getInstance().getDefaultPrefs();

        layout = AppHost.instance.getDisplay();
        menuOpened = app.hasOpenedMainMenu();
        this.titleResId = nameResId;

        // The back button always returns to the main screen's default view.
        if (hasBackButton) {
            backButton = new ImageView3(this, "base/back.png");
            backButton.setBorder(0, layout.getMargin(), null, null);

            MainMenuScreen.this.backButton.setBorderVisible(false);

            MainMenuScreen.this.backButton.setListener(new ClickListener() {
                @Override
                public void onClick(InteractiveWidget w) {
                    MainScreen main = ScreenHolder.instance;
                    main.setMainView(main.getDefaultView());
                }
            });
        }

    }

    /**
     * True for portrait or square, the same test PaneScreen uses to pick primaryPane.
     */
    public boolean isSmallScreen() {
        return width <= height;
    }

    public boolean isGameRunning() {
        ActiveBonus game = activeGame;
        return game != null && game.isRunning();
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);

        ActiveBonus current = listener;
        if (current != null)
            current.setPosition(x, y);

    }

    /**
     * Shows the popup each time; only the first opening while the stored flag is unset saves it
     * through app and logs the event.
     */
    public void openMainMenu() {
        ScreenHolder.instance.showTransientPopup(menuPanel);

        if (!menuOpened) {
            menuOpened = true;

            MainMenuScreen.this.app.markMainMenuOpened();

            AppHost.instance.getCache()
                .logGameEvent("has_opened_main_menu");
        }
    }

    /**
     * 布局主界面的内容
     */
    @Override
    public void onSizeChanged(int x, int y) {
        int smallGap = layout.getLandscapeBarSize();
        int bigGap = layout.getPortraitBarSize();

        // On Swing, bar-sized children get the current bar sizes again, so the values set by
        // buildLayout and layoutContent follow the layout's latest figures.
        if (AppHost.instance.getPlatform() == Platform.SWING) {
            secondaryPane.setChildValueTypeFor(mainPane, smallGap, 2);

            {
                primaryPane.setChildValueTypeFor(bottomBar, bigGap, 2);

                if (rightPane != null) {
                    if (backButton != null) {
                        rightPane.setChildValueTypeFor(backButton, bigGap, 2);
                    }
                    rightPane.setChildValueTypeFor(getMenuImage(), bigGap, 2);
                    primaryPane.setChildValueTypeFor(rightPane, bigGap, 2);
                }

                if (contentPane != null) {
                    contentPane.setChildValueTypeFor(getMenuImage(), smallGap, 2);

                    if (backButton != null) {
                        mainPane.setChildValueTypeFor(backButton, smallGap, 2);
                    }
                }
            }
        }
        // Phones re-apply the menu image size in the right pane on every platform.
        if (!settings.isTablet()) {
            if (rightPane != null) {
                rightPane.setChildValueTypeFor(getMenuImage(), bigGap, 2);
            }
        }
        if (mainPane != null)
            mainPane.setBackground(inputLocked ? null : getTransition());
        if (rightPane != null)
            rightPane.setBackground(inputLocked ? null : getTransition());
        if (titleMenu != null)
            titleMenu.setBackground(inputLocked ? null : getTransition());
        // Called after the child sizes change, so PaneScreen picks the pane for the new shape and
        // sizes it with the updated values.
        super.onSizeChanged(x, y);
        ActiveBonus current = listener;
        // The overlay always covers the full screen.
        if (current != null)
            current.setSize(x, y);
        menuImage.setImagePath("base/menu3D.png");
    }

    public void setInputLocked(boolean locked) {
        this.inputLocked = locked;
    }

    public void setTransitionOverride(Color defaultTransition2) {
        transitionOverride = defaultTransition2;
    }

    public void setListener(ActiveBonus listener) {
        this.listener = listener;
    }

    /**
     * With a game, it takes the screen's size and position, becomes the overlay, input stays
     * disabled until exitGame, and this screen is shown so draw paints the game on top.
     */
    public void startGame(BaseScreen next) {

        pendingScreen = next;

        activeGame = createGameScreen();

        if (activeGame != null) {
            listener = activeGame;
            activeGame.setSize(width, height);

            activeGame.setPosition(left, top);

            setEnabled(false);

            activeGame.play("start", -1);
            ScreenHolder.instance.setMainView(MainMenuScreen.this);
        }

    }

    @Override
    public boolean onKeyPressed(SoftKey key) {
        // MENU opens the popup and finishes the frame; BACK goes to the default view, or to the
        // game's onBack while one runs; other keys return false to the caller.
        if (key == SoftKey.MENU
                && MainMenuScreen.this.menuPanel != null) {
            ScreenHolder.instance.showTransientPopup(MainMenuScreen.this.menuPanel);
            ScreenHolder.instance.finishFrame();
            return true;
        } else if (key == SoftKey.BACK) {
            ActiveBonus game = activeGame;
            if (game == null) {
                MainScreen main = ScreenHolder.instance;
                main.setMainView(main.getDefaultView());
            } else {
                game.onBack();
            }
            return true;
        }

        return false;
    }
}
