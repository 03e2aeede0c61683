package app.android;

import app.ads.BannerAd;
import app.ads.BannerListener;

/**
 * Makes banner ads; each call gives a new banner that reports to the listener.
 */
public interface AdFactory
{
	BannerAd createBanner(BannerListener listener);
}
