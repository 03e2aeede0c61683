package app.ads;

/**
 * Options for AdvertHandler.createBannerAd; callers set none.
 */
public class AdRequest {
}
