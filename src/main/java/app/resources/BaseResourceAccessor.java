package app.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;

import app.activity.R;

import app.advert.AbstractPlatform;
import app.advert.Action;
import app.advert.AdTask;
import app.advert.AdvertHandler;
import app.advert.CancelableTask;
import app.advert.DeviceInfo;
import app.advert.EventTracker;
import app.advert.PlatformApi;
import app.advert.SubscriptionBase;
import app.advert.UiThreadExecutor;

import app.fonts.FontProvider;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PointHandler;

import app.settings.Settings;

import app.storage.BinaryResource;
import app.storage.DictionaryResource;
import app.storage.StorageAccess;

import java.util.ArrayList;
import java.util.Locale;

/**
 * PlatformApi on Android. Each PlatformApi member that needs the platform's own work is passed to
 * the Android-named method that AndroidResourceAccessor implements (getConfig to getAdvertHandler,
 * getDisplay to getScreenInfo, and so on). Texts, timers, locale and permissions are done here
 * with the Activity given at construction.
 */
public abstract class BaseResourceAccessor extends AbstractPlatform implements PlatformApi
{
	protected AdvertHandler advertHandler;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The text table, res/values/texts.xml: item N is the text of id N. Read on first use. */
	private String[] texts;

	protected BaseResourceAccessor(Context context)
	{
		this.context = context;
	}

	public abstract boolean assetExists(String folder, String filename);

	public abstract BinaryResource openBinaryResource(String filename, String folder, int packNumber);

	public abstract void finishActivity();

	public abstract String getStorageRoot();

	public abstract long getUptimeMillis();

	public abstract boolean isInMultiWindowMode();

	public abstract Bitmap2 loadRoundedImage(String assetName, int width, int height, int cornerRadius);

	public abstract Bitmap2 loadCroppedImage(String assetName, int width, int height, int cornerRadius, double xPercent, double yPercent, double xCropProportion, double yCropProportion);

	public abstract String takePendingMessage();

	public abstract SubscriptionBase getAppConfigHolder();

	public abstract DictionaryResource openPackStream(String resource, String localName, int sizeBytes);

	public abstract Bitmap2 loadImage(String drawable, int reqWidth, int reqHeight);

	public abstract boolean isNetworkConnected();

	public abstract boolean performShareAction(Object bindings, Action action, String[] params);

	public abstract StorageAccess getStorageAccess();

	public abstract AdvertHandler getAdvertHandler();

	public abstract int getPlatformVersionCode();

	public abstract DeviceInfo getScreenInfo();

	public abstract EventTracker getAnalytics();

	public abstract UiThreadExecutor getUiThreadRunner();

	public abstract Bitmap2 createBitmap(int width, int height);

	public abstract String getExternalSdCardFolder();

	public abstract PointHandler createPathEffect(int[] xPath, int[] yPath);

	public abstract String getBuiltInLocale();

	public abstract Canvas2 createPaintFactory();

	public abstract FontProvider getFontProvider(String name);

	public abstract ArrayList getFontFamilies();

	public abstract Bitmap2 loadImageFromData(Object imageData, int reqWidth, int reqHeight);

	public abstract String getDeviceModel();

	@Override
	public AdvertHandler getConfig()
	{
		return getAdvertHandler();
	}

	@Override
	public Bitmap2 loadImageFile(String path, int width, int height)
	{
		return loadImage(path, width, height);
	}

	/**
	 * flags is the corner radius.
	 */
	@Override
	public Bitmap2 loadImage(String path, int width, int height, int flags)
	{
		return loadRoundedImage(path, width, height, flags);
	}

	/**
	 * Despite their names, the last four arguments are the crop: left and top as parts of the
	 * image, then width and height as parts of it (PuzzleSelectScreen passes 0, 0.25, 1, 0.5 for
	 * the middle half). flags is the corner radius.
	 */
	@Override
	public Bitmap2 loadTintedImage(String path, int width, int height, int flags, double red, double green, double blue, double alpha)
	{
		return loadCroppedImage(path, width, height, flags, red, green, blue, alpha);
	}

	@Override
	public Bitmap2 loadImageFromObject(Object source, int width, int height)
	{
		return loadImageFromData(source, width, height);
	}

	@Override
	public Bitmap2 createImage(int width, int height)
	{
		return createBitmap(width, height);
	}

	@Override
	public PointHandler createPolygon(int[] xs, int[] ys)
	{
		return createPathEffect(xs, ys);
	}

	@Override
	public Canvas2 createPaint()
	{
		return createPaintFactory();
	}

	@Override
	public EventTracker getCache()
	{
		return getAnalytics();
	}

	@Override
	public SubscriptionBase getPurchaseManager()
	{
		return getAppConfigHolder();
	}

	@Override
	public boolean isConnected()
	{
		return isNetworkConnected();
	}

	@Override
	public boolean performAction(Object context, Action action, String[] args)
	{
		return performShareAction(context, action, args);
	}

	@Override
	public UiThreadExecutor getSoundManager()
	{
		return getUiThreadRunner();
	}

	@Override
	public DeviceInfo getDisplay()
	{
		return getScreenInfo();
	}

	@Override
	public FontProvider loadFont(String name)
	{
		return getFontProvider(name);
	}

	/**
	 * Callers use it as the device model (GameScreen checks for "SM-G95").
	 */
	@Override
	public String getAppName()
	{
		return getDeviceModel();
	}

	@Override
	public int getDpi()
	{
		return getScreenInfo().densityDpi;
	}

	/**
	 * Ready while the network is up: AbstractPlatform.pollState reports a lapse once it has lasted
	 * 10 seconds, and screens then hide their banners.
	 */
	@Override
	public boolean isReady()
	{
		return isNetworkConnected();
	}

	/**
	 * An id outside the table (none is named there) gives an empty text.
	 */
	@Override
	public String getString(int id)
	{
		if (this.texts == null)
		{
			this.texts = this.context.getResources().getStringArray(R.array.texts);
		}
		return id >= 0 && id < this.texts.length ? this.texts[id] : "";
	}

	/**
	 * A text of res/values by its resource name, or null when there is none.
	 */
	@Override
	public String lookupString(String key)
	{
		int id = this.context.getResources().getIdentifier(key, "string", this.context.getPackageName());
		return id == 0 ? null : this.context.getString(id);
	}

	/**
	 * Texts need no platform formatting on Android.
	 */
	@Override
	public String formatString(String text)
	{
		return text;
	}

	/**
	 * Runs the task once, millis later, on the main thread. Every timer runs there, whatever flag
	 * says (nearly every caller passes true).
	 */
	@Override
	public CancelableTask startTimer(AdTask task, int millis, boolean flag)
	{
		return new Timer(task, millis, false);
	}

	/**
	 * Runs the task every millis, first millis from now, on the main thread until cancelled.
	 */
	@Override
	public CancelableTask scheduleRepeating(AdTask task, int millis, boolean flag)
	{
		return new Timer(task, millis, true);
	}

	@Override
	public long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * The device's country, such as "US".
	 */
	@Override
	public String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * The device's language, such as "en".
	 */
	@Override
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The Android release, such as "14".
	 */
	@Override
	public String getVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * The device's Android id.
	 */
	@Override
	public String getUserId()
	{
		return Secure.getString(this.context.getContentResolver(), Secure.ANDROID_ID);
	}

	@Override
	public boolean isDebugBuild()
	{
		return Settings.getAppSettings().debug;
	}

	/**
	 * Whether the Android permission named key is granted; value is not used on Android.
	 */
	@Override
	public boolean hasPermission(String key, String value)
	{
		return this.context.checkCallingOrSelfPermission(key) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Nothing is kept pending on Android: always an empty list.
	 */
	@Override
	public ArrayList getPendingItems()
	{
		return new ArrayList();
	}

	/**
	 * The game view draws itself in onDraw; there is no frame to render here.
	 */
	@Override
	public void renderFrame()
	{
	}

	/**
	 * Android has no modes to switch.
	 */
	@Override
	public void setMode(int mode)
	{
	}

	/**
	 * A task posted to the main looper; a repeating one posts itself again before it runs, so a
	 * cancel from inside the task stops it.
	 */
	private class Timer implements Runnable, CancelableTask
	{
		private final AdTask task;
		private final int millis;
		private final boolean repeat;
		private boolean cancelled;

		Timer(AdTask task, int millis, boolean repeat)
		{
			this.task = task;
			this.millis = millis;
			this.repeat = repeat;
			mainHandler.postDelayed(this, millis);
		}

		@Override
		public void run()
		{
			if (this.cancelled)
			{
				return;
			}
			if (this.repeat)
			{
				mainHandler.postDelayed(this, this.millis);
			}
			this.task.execute();
		}

		@Override
		public void cancel()
		{
			this.cancelled = true;
			mainHandler.removeCallbacks(this);
		}
	}
}
