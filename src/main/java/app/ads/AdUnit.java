package app.ads;

/**
 * An ad that can be asked to load.
 */
public interface AdUnit {
    void loadAd();
}
