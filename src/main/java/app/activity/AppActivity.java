package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import app.advert.AppHost;
import app.advert.SubscriptionBase;
import app.android.AndroidBilling;
import app.android.AndroidResourceAccessor;
import app.constants.ConstantInitializer;
import app.graphics.SoftKey;
import app.intro.PlaceholderView;
import app.layout.LayoutHost;
import app.settings.PrefsManager;

/**
 * The app's Activity: sets up the platform layer, creates the root screen and the game view that
 * draws it, and passes on the lifecycle, keys and results.
 */
public class AppActivity extends Activity implements LayoutHost
{
	private SubscriptionBase subscriptionBase;
	private AppScreen main;
	private GameView view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Raw resources ("dictionary", "locale", big packs) are looked up by name.
		AndroidResourceAccessor.resourceIds = name -> getResources().getIdentifier(name, "raw", getPackageName());
		PrefsManager.getInstance().setFactory(new prefs.PrefsFactory(this));
		ConstantInitializer.initConstants();
		AppHost.initialize(new AndroidResourceAccessor(this));
		AppHost.instance.getConfig().initialise();
		main = new AppScreen(this, new PlaceholderView(), false);
		main.initialize();
		setContentView(R.layout.main);
		view = new GameView(this);
		((ViewGroup) findViewById(R.id.gameContainer)).addView(view.getView());
		view.getView().requestFocus();
		main.setRenderer(view);
		main.createDefaultView();
		// Asks the store whether the player's subscriptions are active; its answer reaches the listeners.
		getSubscriptionBase().isSupported();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		main.onPause();
		AppHost.instance.getConfig().recordPauseTime();
		AppHost.instance.getConfig().saveAdState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		main.onResume();
	}

	/** BACK and MENU go to the root screen; BACK at the root, which it does not take, finishes unless it closed a popup. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			boolean back = keyCode == KeyEvent.KEYCODE_BACK;
			boolean popupOpen = main.getPopup() != null;
			if (!main.onKeyPressed(back ? SoftKey.BACK : SoftKey.MENU) && back && !popupOpen)
			{
				finish();
			}
			return true;
		}
		// DEL deletes; ENTER types nothing (its '\n' is no letter of a text field).
		int c = keyCode == KeyEvent.KEYCODE_DEL ? '\b' : keyCode == KeyEvent.KEYCODE_ENTER ? 0 : event.getUnicodeChar();
		if (c != 0 && view.type((char) c))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		((AndroidResourceAccessor) AppHost.instance).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		((AndroidResourceAccessor) AppHost.instance).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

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
