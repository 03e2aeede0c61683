package app.review;

import app.advert.AppHost;
import app.advert.StringIds;
import app.advert.SubscriptionBase;
import app.advert.SubscriptionListener;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.ScreenHost;
import app.hangman.ui.TextLabel2;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;
import java.util.ArrayList;

/**
 * The supporter offer: what supporting gives, and a button that starts the store purchase of the
 * supporter subscription. While recovering (ads were refused consent) it also offers the consent
 * settings again. When the store reports the subscription, the host screen is left.
 */
public class SupporterPanel extends LinearLayoutPanel implements SubscriptionListener {

    private BaseScreen screen;
    private ScreenHost host;
    private ButtonRow buttons;
    private boolean recovering;

    public SupporterPanel(BaseScreen screen, ScreenHost host) {
        super(screen, true);
        this.screen = screen;
        this.host = host;
        TextLabel2 description = new TextLabel2(this, StringIds.supportDevelopment);
        description.setBackgroundColor(null);
        description.setShrinkToFit(true);
        buttons = new ButtonRow(this, new int[] { StringIds.becomeSupporter, StringIds.CONSENT_BUTTON },
                new ClickListener[] { new BuyAction(), new ConsentAction() });
        buttons.setVertical(true);
        addChild(description, 2, 1);
        addChild(buttons, 1, 1);
        setRecovering(false);
        SubscriptionBase store = AppHost.instance.getPurchaseManager();
        if (store != null) {
            store.addListener(this);
        }
    }

    public boolean isRecovering() {
        return recovering;
    }

    public void setRecovering(boolean recovering) {
        this.recovering = recovering;
        buttons.getItems()[1].setVisible(recovering);
    }

    @Override
    public void onItemsUpdated(ArrayList items, String signature) {
    }

    /**
     * A purchase of the supporter subscription that did not go through shows the store's message,
     * as the coin shop does.
     */
    @Override
    public void onPurchaseResult(String id, String signature, String itemName, long time, int status, String message) {
        if (status != 1 && message != null && id.equals(AppHost.instance.getConfig().getSupporterProductId())) {
            ScreenHolder.instance.showMessage(message);
        }
    }

    /**
     * States 3 and up mean the supporter subscription is held (see AdvertHandler). The screen is
     * left only while it is the one showing.
     */
    @Override
    public void onSubscriptionState(String id, int state, String signature, String itemName, long time) {
        if (state >= 3 && id.equals(AppHost.instance.getConfig().getSupporterProductId())) {
            recovering = false;
            if (ScreenHolder.instance.getMainView() == screen) {
                host.onReturn();
            }
        }
    }

    private class BuyAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget widget) {
            SubscriptionBase store = AppHost.instance.getPurchaseManager();
            if (store != null) {
                store.startPurchase(AppHost.instance.getConfig().getSupporterProductId());
            }
        }
    }

    private class ConsentAction implements ClickListener {
        @Override
        public void onClick(InteractiveWidget widget) {
            if (AppHost.instance.isConsentManagerAvailable()) {
                AppHost.instance.consentManager().showSettings();
            } else {
                ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.CONSENT_SETTINGS_UNAVAILABLE));
            }
        }
    }
}
