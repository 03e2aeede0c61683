package app.popup;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.StringIds;
import app.advert.ValueListener;
import app.book.CurrencyWallet;
import app.settings.Settings;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;

/**
 * Five-second countdown popup. At zero it requests a rewarded video, or explains why none is
 * shown.
 */
public class CoinsDialog extends ChoicePopup implements AdTask {

    private int messageResId = StringIds.coinsDialogMessage; // intro message
    private int buttonResId = StringIds.countdownMessage;  // countdown label

    private String messagePrefix;   // message before timer
    private String countdownFormat; // template for timer display
    private int secondsLeft;        // countdown value
    private CancelableTask countdownTimer; // repeating timer instance
    ValueListener parentScreen;     // passed to the rewarded video request
    ConfirmCallback listener2;      // notified when a dialog button is selected
    private boolean autoRequest;    // choose auto or manual ad request

    // constructor: prepare dialog but do not display yet
    public CoinsDialog(Component parent, ValueListener listener) {
        super(parent, 0, true, false, null);
        // Any button stops the countdown before the confirm callback runs.
        setListener(new DismissListener());
        parentScreen = listener;
        setDismissOnTouch(true);
    }

    // update the visible countdown
    private void updateMessage() {
        String label = String.format(countdownFormat, secondsLeft);
        setText(messagePrefix + label);
    }

    // listener wrapper: called when a dialog button is selected
    private class DismissListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int offset) {
            // stop the countdown and notify the callback
            countdownTimer.cancel();
            if (listener2 != null) listener2.onConfirmed();
        }
    }

    // public entry: begin warning and countdown
    public void showWarning(String prefix, ConfirmCallback callback,
                            boolean auto, boolean allowAds) {
        listener2 = callback;
        autoRequest = auto;

        // build message text
        messagePrefix = prefix + "\n\n" +
                String.format(AppHost.instance.getString(messageResId),
                        Settings.getAppSettings().coinRate) + "\n\n";

        countdownFormat = AppHost.instance.getString(buttonResId);
        // Five ticks of 1000 ms. The text shows 5, then 4 down to 1, and the fifth tick acts and
        // closes the dialog.
        secondsLeft = 5;

        updateMessage();

        // start repeating 1-second timer
        countdownTimer = AppHost.instance.scheduleRepeating(this, 1000, true);
        ScreenHolder.instance.showCenteredPopup(this);
    }

    public boolean isPurchaseAvailable() {
        return Settings.restricted || !AppHost.instance.getConfig().isRewardedReady();
    }

    // countdown tick handler
    @Override
    public void execute() {
        // Pre-decrement means the fifth tick reaches zero. The timer is cancelled first so no
        // further tick runs.
        if (--secondsLeft == 0) {
            countdownTimer.cancel();

            // The video is requested when polling succeeds with an ad loaded, or whenever
            // purchases are blocked.
            if ((AppHost.instance.pollState() && AppHost.instance.getConfig().isRewardedReady())
                    || Settings.restricted) {

                // autoRequest only chooses the event name sent with the request.
                String event = autoRequest ? "auto_low_coins" : "auto_not_enough_coins";
                AppHost.instance.getConfig().showRewardedVideo(parentScreen, event);

            } else if (!AppHost.instance.getConfig().isRewardedReady()) {
                ScreenHolder.instance.showOptionsList(StringIds.noAdsMessage, new ChoicePopup.SelectionListener() {
                    @Override
                    public void onItemSelected(int i) {
                        CurrencyWallet.getInstance().openPack(ScreenHolder.instance.getMainView());
                    }
                });
            } else {
                ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.adNotReadyMessage));
            }

            // Closed in every branch once the count reaches zero.
            ScreenHolder.instance.dismissPopup(this);
        } else {
            updateMessage();
            ScreenHolder.instance.finishFrame();
        }
    }
}
