package app.activity;

import android.app.Activity;
import android.content.res.Configuration;

import app.advert.SubscriptionBase;
import app.android.AndroidBilling;
import app.layout.LayoutHost;

/**
 * The app's Activity. For now it holds only what the platform layer asks of it: the store
 * (AndroidResourceAccessor.getAppConfigHolder) and the orientation (BannerAdHandler).
 */
public class AppActivity extends Activity implements LayoutHost
{
	private SubscriptionBase subscriptionBase;

	/**
	 * Made on first request, then the same one.
	 */
	public SubscriptionBase getSubscriptionBase()
	{
		if (this.subscriptionBase == null)
		{
			this.subscriptionBase = new AndroidBilling();
		}
		return this.subscriptionBase;
	}

	@Override
	public boolean isPortraitMode()
	{
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
