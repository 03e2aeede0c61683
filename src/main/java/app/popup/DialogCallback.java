package app.popup;

/**
 * Told which button of a dialog or promo card was chosen.
 */
public interface DialogCallback {
    void onChoice(PromoChoice choice);
}
