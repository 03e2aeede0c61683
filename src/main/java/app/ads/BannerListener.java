package app.ads;

/**
 * Told when a banner has loaded or failed; portrait says which orientation's banner it was.
 */
public interface BannerListener {
    void onLoaded(boolean portrait);

    void onFailed(String message, boolean portrait);
}
