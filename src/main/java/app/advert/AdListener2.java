package app.advert;

/**
 * Told when an interstitial has loaded.
 */
public interface AdListener2 {
    void onInterstitialLoaded();
}
