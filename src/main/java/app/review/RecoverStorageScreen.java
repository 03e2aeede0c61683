/*
 * Keeps one lazily built screen that lists SettingsFilter items from a static registry. Every item
 * after the first gets a checkbox in front of it that mirrors its isActive state. show refreshes
 * the checkboxes and shows either the item list or the recovery panel alone. The secondary button
 * switches into a recovering mode that shows a message. Back first leaves recovering mode, and
 * only a second back closes the screen. The layout is built once, so items must be registered
 * before the first getInstance call.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.settings.Settings;
import app.hangman.ui.CheckBox;
import app.hangman.ui.Component;
import app.hangman.ui.RecoveryPanel;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.SettingsFilter;
import app.ui.LinearLayoutPanel;
import java.util.ArrayList;

public class RecoverStorageScreen extends GameScreen {

    /**
     * Shared by every call. buildLayout3 reads it once, and refreshItems reads it on every show.
     */
    private static ArrayList pendingItems = new ArrayList();
    private static RecoverStorageScreen instance;
    
    private boolean hasRecoverable;
    private RecoveryPanel recoveryPanel;
    private CheckBox[] choicePanels;
    private boolean recovering;
    private LinearLayoutPanel mainPanel;

    private RecoverStorageScreen(String aTitle, BaseScreen aMainScreen) {
        super(aTitle, aMainScreen,Settings.getAppSettings().variant == 33?"game/game_info.png":null);
    }

    public static void registerItem(SettingsFilter candidate) {
        pendingItems.add(candidate);
    }
    
    private void buildLayout3() {
        setProgress(StringIds.RECOVER_TITLE);

        this.mainPanel = new LinearLayoutPanel(mainPanel, true);
        setContent(mainPanel);
        this.recoveryPanel = new RecoveryPanel(mainPanel);
        this.recoveryPanel.setTitleId(StringIds.RECOVERY_PROMPT);
        this.recoveryPanel.setFullWidth(false);
        int padding = AppHost.instance.getDisplay().scale(4);
        
        // every item after the first gets a checkbox panel in front of it
        choicePanels = pendingItems.size() == 1 ? null: new CheckBox[pendingItems.size() -1];
        for (int i=0; i < this.pendingItems.size(); i++) {
            if (i > 0) {
                choicePanels[i - 1] = new CheckBox(mainPanel);
                this.mainPanel.addChild(choicePanels[i-1], padding, 2);
            }
            SettingsFilter candidate = (SettingsFilter) this.pendingItems.get(i);
            Component c = candidate.apply(mainPanel);
            this.mainPanel.addChild(c, 100, 1);
        }
        ScreenHolder.instance.refreshLayout();
    }

    /**
     * The constructor is private and only this method creates the screen, so recoveryPanel exists
     * before onStart or goBack2 can run.
     */
    public static RecoverStorageScreen getInstance() {
        if (instance == null) {
            instance = new RecoverStorageScreen("RecoverStorage",null);
            instance.buildLayout3();
        }
        return instance;
    }
    
    public static void show(BaseScreen parent) {
        RecoverStorageScreen screen = getInstance();
        screen.refreshItems(parent);
    }
    
    /**
     * The first item has no checkbox, but its active state still counts toward hasRecoverable.
     */
    private void refreshItems(BaseScreen parent) {
        setParent(parent);
        boolean value;
        hasRecoverable = false;
        for (int i=0 ; i < this.pendingItems.size(); i++) {
            value = ((SettingsFilter)pendingItems.get(i)).isActive();
            if (value) {
                // hasRecoverable is cleared on each show and set again while any item is
                // active.
                hasRecoverable = true;
            }
            if (i > 0) {
                this.instance.choicePanels[i-1].setChecked(value);
            }
        }
        
        // The item list is shown when any item is active; otherwise only the recovery panel is
        // shown.
        if (hasRecoverable) {
            setContent(this.mainPanel);
        } else {
            setContent(recoveryPanel);
        }
        ScreenHolder.instance.setMainView(this);
    }

    @Override
    protected void goBack2() {
        // While recovering, back stays on this screen. It restores the view chosen by
        // hasRecoverable and the secondary button, and only a later back leaves.
        if(recovering) {
            if (hasRecoverable)
                setContent(this.mainPanel);
            else {
                setContent(recoveryPanel);
                this.recoveryPanel.setTitleId(StringIds.RECOVERY_PROMPT);
            }
            setSecondVisible(true);
            recovering = false;
            setProgress(StringIds.RECOVER_TITLE);
            ScreenHolder.instance.refreshLayout();
        } else {
            super.goBack2();
        }
    }
    
    @Override
    protected void onSecondaryPressed() {
        // Entering recovering mode hides the secondary button and shows the game view's extra info
        // as the panel message. The game view must be a BaseGameView for the cast.
        recovering = true;
        setContent(recoveryPanel);
        setSecondVisible(false);
        setProgress(StringIds.RECOVERING_TITLE);
        BaseGameView view = (BaseGameView)ScreenHolder.instance.getGameView();
        String msg = view.getExtraInfo();
        this.recoveryPanel.setMessage(msg);
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void onStart() {
        recoveryPanel.setTitleId(StringIds.RECOVERY_PROMPT);
    }
    

}
