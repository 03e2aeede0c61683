package app.android;

import android.app.Activity;

import com.weltevia.admob.AdsInitializer;
import com.weltevia.admob.AppOpenAdManager;
import com.weltevia.admob.BannerAdFactory;
import com.weltevia.admob.FullScreenAdManager;

import app.ads.AdRequest;
import app.ads.AdUnit;
import app.ads.AdsCallback;
import app.ads.BannerAd;
import app.ads.BannerListener;
import app.advert.AdListener2;
import app.advert.AdvertHandler;
import app.advert.AppHost;
import app.advert.ValueListener;
import app.screen.BaseScreen;

import java.util.HashMap;

/**
 * AdvertHandler on Android: its hooks run on the AdMob classes of com.weltevia.admob, for the
 * activity the AndroidResourceAccessor in AppHost.instance was made with.
 */
public class AndroidAdvertHandler extends AdvertHandler implements AdsCallback, BannerListener
{
	private final Activity activity;
	/**
	 * Ad unit ids by name (AppOpen_Ad_Unit, Banner_Portrait_Ad_Unit, Interstitial_Ad_Unit...). The
	 * product's own ids are not part of this build, so it stays empty and only Settings.testMode
	 * gives units.
	 */
	private final HashMap config = new HashMap();
	private final AdsModule adsModule;
	private final FullScreenAds fullScreenAds;
	private final AdFactory adFactory;
	private final AppOpenAdManager appOpenAdManager;
	private BannerAd bannerAd;
	private boolean interstitialHeld;

	public AndroidAdvertHandler()
	{
		this.activity = ((AndroidResourceAccessor) AppHost.instance).activity;
		this.adsModule = new AdsInitializer(activity, config);
		this.fullScreenAds = new FullScreenAdManager(activity, config);
		this.adFactory = new BannerAdFactory(activity, config);
		this.appOpenAdManager = new AppOpenAdManager(config);
	}

	/**
	 * Starts the ads SDK, with this handler as its consent listener and app open gate.
	 */
	@Override
	protected void prepareAdsForPlay()
	{
		adsModule.attachApplication(activity.getApplication(), this);
		adsModule.setup(this);
	}

	/**
	 * Nothing left to do: prepareAdsForPlay has started the SDK.
	 */
	@Override
	public void onAdsStarted()
	{
	}

	@Override
	public void onReady()
	{
		interstitialHeld = true;
		onInterstitialLoaded();
	}

	@Override
	public void onLoaded(boolean portrait)
	{
		onBannerLoaded();
	}

	@Override
	public void onFailed(String message, boolean portrait)
	{
		System.out.println("AdvertHandler: banner failed to load: " + message);
	}

	/**
	 * Setting the listener is what starts the interstitial load.
	 */
	@Override
	protected void loadInterstitialAd()
	{
		fullScreenAds.setListener(this);
	}

	/**
	 * Shows the interstitial held for the screen; a new one loads after it.
	 */
	@Override
	protected void loadInterstitialFor(BaseScreen screen, boolean tryNow)
	{
		interstitialHeld = false;
		fullScreenAds.showInterstitial(tryNow);
	}

	@Override
	protected void showInterstitialAdFor(AdListener2 listener)
	{
		interstitialHeld = false;
		fullScreenAds.showInterstitial(false);
	}

	@Override
	protected boolean isInterstitialAdReady()
	{
		if (fullScreenAds.consumeInterstitialFailed())
		{
			interstitialHeld = false;
		}
		return interstitialHeld;
	}

	/**
	 * FullScreenAds loads interstitials itself, through setListener.
	 */
	@Override
	public AdUnit getInterstitialAd()
	{
		return null;
	}

	@Override
	protected void loadRewardedAd()
	{
		fullScreenAds.loadAll();
	}

	@Override
	protected void loadNextRewarded()
	{
		fullScreenAds.loadAll();
	}

	@Override
	protected boolean isRewardedAdReady()
	{
		return fullScreenAds.isRewardedReady();
	}

	@Override
	protected void showRewardedVideoAd(ValueListener listener)
	{
		fullScreenAds.showRewarded(listener);
	}

	@Override
	protected void showRewardedInterstitialAd(ValueListener listener)
	{
		fullScreenAds.showRewardedInterstitial(listener);
	}

	/**
	 * AdMob has no offer wall to show in place of a missing reward.
	 */
	@Override
	protected boolean tryShowRewarded(BaseScreen screen, String placement, int requestType)
	{
		return false;
	}

	@Override
	protected boolean isAppOpenAdReady()
	{
		return appOpenAdManager.isAdAvailable();
	}

	@Override
	protected void showAppOpenAd_Native()
	{
		appOpenAdManager.showAd(activity, () -> recordAdShown());
	}

	@Override
	protected boolean isAdShowing()
	{
		return appOpenAdManager.isShowing();
	}

	/**
	 * The banner requests its first ad as it is made.
	 */
	@Override
	public BannerAd createBannerAd(AdRequest request)
	{
		bannerAd = adFactory.createBanner(this);
		return bannerAd;
	}

	@Override
	protected void loadBannerAd()
	{
		if (bannerAd == null)
		{
			createBannerAd(null);
		}
		else
		{
			bannerAd.loadAd();
		}
	}

	@Override
	protected void reloadBanner()
	{
		if (bannerAd != null)
		{
			bannerAd.loadAd();
		}
	}

	/**
	 * Brings up the banner of the current orientation.
	 */
	@Override
	protected void resetBanner()
	{
		if (bannerAd != null)
		{
			bannerAd.refresh();
		}
	}

	@Override
	protected void showBannerAdFor(AdListener2 listener)
	{
		if (bannerAd == null)
		{
			createBannerAd(null);
		}
		bannerAd.setVisible(true);
	}

	@Override
	public void disposeAds()
	{
		if (bannerAd != null)
		{
			bannerAd.onDestroy();
			bannerAd = null;
		}
	}

	/**
	 * AdMob keeps no state of its own to save; AdvertHandler's prefs already hold the rest.
	 */
	@Override
	protected void persistAdState()
	{
	}

	@Override
	protected void logMessage(String name)
	{
		AppHost.instance.getCache().logGameEvent(name);
	}
}
