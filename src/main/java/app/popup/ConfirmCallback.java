package app.popup;

/**
 * Passed to CoinsDialog.showWarning. It may be null there, in which case it is skipped.
 */
public interface ConfirmCallback {

    // called when a dialog button is selected
    void onConfirmed();
}
