package app.ads;

/**
 * Told when an interstitial has loaded and can be shown.
 */
public interface AdsCallback {
    void onReady();
}
