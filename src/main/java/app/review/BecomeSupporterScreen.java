/*
 * Keeps one lazily created screen that wraps a SupporterPanel and is pushed over a parent screen,
 * but only when Settings.promoEnabled is set. While the panel reports recovering, or once finished
 * is set, the overridden back handler does nothing. setRecovering(false) leaves the screen through
 * that same handler, and only when this screen is the current main view. The back button is
 * switched on in setParent, and on every resize it is shown only for non-premium users.
 */
package app.review;

import app.advert.AppHost;
import app.advert.StringIds;
import app.settings.Settings;
import app.hangman.ui.ScreenHost;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;

public class BecomeSupporterScreen extends GameScreen implements ScreenHost  {
    /**
     * Created by the first getInstance call and reused afterwards, so the panel and its state
     * carry over between shows.
     */
    private static BecomeSupporterScreen instance;

    private SupporterPanel storagePanel;
    private boolean finished;

    private BecomeSupporterScreen() {
        super("BecomeSupporter", null);
        setProgress(StringIds.SUPPORTER_SCREEN_TITLE);
        storagePanel = new SupporterPanel(this, this);
        setContent(storagePanel);
    }

    public static BecomeSupporterScreen getInstance() {
        if (instance == null) {
            instance = new BecomeSupporterScreen();
        }
        return instance;
    }

    public static void show(BaseScreen screen) {
        if (Settings.promoEnabled) {
            BecomeSupporterScreen aBecomeSupporterScreen = BecomeSupporterScreen.getInstance();
            aBecomeSupporterScreen.setParent(screen);
            ScreenHolder.instance.setMainView(aBecomeSupporterScreen);
        }
    }

    @Override
    public void onReturn() {
        // Calls the superclass handler directly, so a return always leaves, even while the panel
        // is recovering or finished is set.
        super.goBack2();
    }

    @Override
    protected void goBack2() {
        if(finished) {
            return;
        }
        if(!storagePanel.isRecovering()) {
            super.goBack2();
        }
    }

    @Override
    public void setParent(BaseScreen parent) {
        super.setParent(parent);
        // setParent only ever turns the back button on. The next onSizeChanged call can hide it
        // again.
        if (storagePanel.isRecovering() || finished)
            setBackVisible(true);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Runs on every resize, so for premium users it overrides the visibility chosen in
        // setParent.
        setBackVisible(!Settings.getAppSettings().isPremium());
    }

    /**
     * @param recovering the recovering to set
     */
    public void setRecovering(boolean recovering) {
        storagePanel.setRecovering(recovering);
        // The panel is updated first, so the override of goBack2 sees recovering already false. It
        // then leaves unless finished is set.
        if(!recovering && ScreenHolder.instance.getMainView() == this) {
            // leave the screen once recovery has finished
            goBack2();
        }
        ScreenHolder.instance.refreshLayout();
    }
    
}
