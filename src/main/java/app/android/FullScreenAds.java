package app.android;

import app.ads.AdsCallback;
import app.advert.ValueListener;

/**
 * Interstitial, rewarded and rewarded interstitial ads. setListener starts the interstitial load,
 * loadAll the rewarded ones; the ValueListeners hear whether the reward was earned.
 */
public interface FullScreenAds
{
	void showRewarded(ValueListener listener);

	void showRewardedInterstitial(ValueListener listener);

	void showInterstitial(boolean cantCancel);

	void setListener(AdsCallback callback);

	void loadAll();

	void onAdUnitChanged(String adUnit);

	void onResume();

	void onPause();

	void onStart();

	void onStop();

	/**
	 * True once for each interstitial that failed to load or show.
	 */
	boolean consumeInterstitialFailed();

	boolean isRewardedReady();

	boolean isRewardedInterstitialReady();
}
