/*
 * Android implementation of the resource accessor, backed by one Activity. Assets and raw
 * resources are opened as buffered streams and wrapped as binary, dictionary or pack resources.
 * Images are decoded in two passes (bounds, then power-of-two subsampling), scaled to the exact
 * size, and optionally cropped or given rounded corners. Screen metrics, the built-in locale and
 * the font provider are computed on first request and cached in fields. The static resourceIds
 * lookup must be assigned before openPackStream or getBuiltInLocale runs, since both dereference
 * it.
 */
package app.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;

import com.weltevia.androidutil.activity.AndroidAnalytics;

import app.advert.Action;
import app.advert.AdvertHandler;
import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.EventTracker;
import app.advert.Platform;
import app.advert.StringIds;
import app.advert.SubscriptionBase;
import app.advert.UiThreadExecutor;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PointHandler;

import app.screen.ScreenHolder;

import render.AndroidFontProvider;
import render.AndroidPath;
import render.BitmapImage;
import render.ColorRect;
import render.PaintState;

import app.fonts.FontProvider;

import app.activity.AppActivity;

import app.storage.BinaryResource;
import app.storage.DictionaryResource;
import app.storage.StorageAccess;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.config.AppSettings;
import app.config.LoginProvider;
import app.settings.Settings;
import app.settings.UrlBuilder;

import app.resources.BaseResourceAccessor;
import app.resources.StreamBinaryResource;
import app.resources.StreamDictionary;

public class AndroidResourceAccessor extends BaseResourceAccessor
{
	/**
	 * First line of the "locale" raw resource; it stays null until a read succeeds, so a failed
	 * read is tried again on the next call.
	 */
	private String builtInLocale;

	private int retryCount = 1;
	protected Activity activity;
	private AndroidFontProvider fontProvider;
	/**
	 * Cleared whenever a permission result arrives while it is non-null.
	 */
	private ArrayList pendingCallbacks;
	/**
	 * Handed out once by takePendingMessage, which resets it to null.
	 */
	private String pendingMessage;
	/**
	 * Filled on the first getScreenInfo call and returned unchanged after that.
	 */
	protected DeviceInfo screenMetrics;

	/**
	 * Static name-to-raw-id lookup shared by every instance and read by openPackStream,
	 * openRawResource2 callers and getBuiltInLocale.
	 */
	public static ResourceIdLookup resourceIds;

	UiThreadRunner uiThreadRunner;

	/**
	 * Holds either the application's tracker or a NoOpCallbacks instance, so getAnalytics never
	 * returns null.
	 */
	private EventTracker analytics;

	public AndroidResourceAccessor(Activity activity)
	{
		super(activity);
		this.activity = activity;
		this.uiThreadRunner = new UiThreadRunner(activity);
		// The cast throws when the application is not an AndroidAnalytics; the catch installs a
		// tracker that ignores every call.
		try
		{
			this.analytics = ((AndroidAnalytics) activity.getApplication()).getEventTracker();
		}
		catch (Exception ex)
		{
			analytics = new NoOpCallbacks();
		}
	}

	/**
	 * Returns the power-of-two decode divisor that keeps both halved sides at or above the
	 * request. Example: a 4000x3000 source with a 500x500 request gives halves 2000x1500; s=1
	 * passes and becomes 2, 750 and 1000 still pass and s becomes 4, then 375 fails, so 4 is
	 * returned and the decode is 1000x750. A non-positive request, including -1 for "keep aspect",
	 * yields 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth > 0 && reqHeight > 0)
		{
			if (height > reqHeight || width > reqWidth)
			{
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
				{
					inSampleSize *= 2;
				}
			}
		}

		return inSampleSize;
	}

	/**
	 * Chooses between the reported physical dpi of one axis and the density dpi. Example: xdpi 240
	 * against densityDpi 320 differs by 25%, so 320 is used; xdpi 300 differs by 6%, so 300 is
	 * kept. A zero densityDpi falls back to 160*density, so density 2.0 gives 320.
	 */
	private float correctDpi(float actualDpi, float densityDpi, float density, char dimension)
	{
		if (densityDpi == 0)
		{
			// Fall back to the density-based dpi
			densityDpi = 160 * density;
		}

		// The cast truncates, so a 19.9% difference counts as 19 and stays below the threshold.
		int diffFromDensityDpiPercent = (int) ((Math.abs(actualDpi - densityDpi) / densityDpi) * 100);
		if (diffFromDensityDpiPercent >= 20)
		{
			System.out.printf("ScreenMetrics: %cdpi of %g gives a percent difference from densityDpi of %d, so using the densityDpi of %g instead\n", dimension, actualDpi, diffFromDensityDpiPercent, densityDpi);
		}

		// If they differ by 20% or more and densityDpi is big enough for this to be practical
		return (diffFromDensityDpiPercent >= 20 && densityDpi > 50) ?
			densityDpi : actualDpi;
	}

	/**
	 * Maps the read storage permission to 1 and the write permission to 2; every other string maps
	 * to 0.
	 */
	private int storagePermissionCode(String permission)
	{
		int code;
		if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
		{
			code = 1;
		}
		else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			code = 2;
		}
		else
		{
			code = 0;
		}

		return code;
	}

	/**
	 * Masks the image to a rounded rectangle and replaces the wrapper's bitmap in place, returning
	 * the same object. The corner radii are radius/2 in integer division, so 15 gives 7.
	 */
	private Bitmap2 toRoundedBitmap(BitmapImage bitmap, int radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius/2, radius/2, paint);

		// SRC_IN keeps source pixels only where the grey mask is opaque, so the grey itself never
		// shows. It is set after the mask is drawn because, over the transparent destination, the
		// mask drawn with SRC_IN would leave nothing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap.getBitmap(), rect, rect, paint);

		bitmap.setBitmap(output);

		return bitmap;
	}

	/**
	 * imageData must be a byte[]; any other type throws inside the try and the method returns
	 * null. The first pass reads only the bounds, and the second decodes a mutable bitmap with the
	 * computed sample size.
	 */
	private Bitmap decodeImageData(Object imageData, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;
		byte[] data;

		try
		{
			data = (byte[]) imageData;

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inMutable = true;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Failed to decode bitmap from imageData");
		}

		return bitmap;
	}

	/**
	 * Reads from the drawables asset folder and opens the asset twice, because the bounds pass
	 * consumes the first stream. Any exception is logged and the method returns null.
	 */
	private Bitmap decodeDrawable(String drawable, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;

		try
		{
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream boundsStream = openAssetStream("drawables/" + drawable))
			{
				BitmapFactory.decodeStream(boundsStream, null, options);
			}

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inMutable = true;
			try (InputStream decodeStream = openAssetStream("drawables/" + drawable))
			{
				bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Failed to decode bitmap: " + drawable);
		}
		return bitmap;
	}

	/**
	 * A dimension of -1 is derived from the other one to keep the aspect ratio. Example: a
	 * 1000x750 bitmap with reqWidth -1 and reqHeight 300 gives width 1000*(300/750)=400. Each
	 * result side is clamped to at least 1. The method returns null for a null input or on any
	 * exception.
	 */
	private BitmapImage scaleBitmap(Bitmap rawBitmap, int reqWidth, int reqHeight, String debugName)
	{
		try
		{
			if (rawBitmap != null)
			{
				int width, height;

				if (debugName == null)
				{
					debugName = "pack file";
				}
				System.out.println("getGenericBitmapFromRaw: Getting bitmap " + debugName + " of size " + reqWidth + " x " + reqHeight);

				if (reqWidth == -1)
				{
					width = (int) (rawBitmap.getWidth() * ((double) reqHeight / (double) rawBitmap.getHeight()));
					height = reqHeight;
				}
				else if (reqHeight == -1)
				{
					width = reqWidth;
					height = (int) (rawBitmap.getHeight() * ((double) reqWidth / (double) rawBitmap.getWidth()));
				}
				else
				{
					width = reqWidth;
					height = reqHeight;
				}

				// Always use createScaledBitmap() even if width & height are unchanged
				Bitmap finalBitmap = Bitmap.createScaledBitmap(rawBitmap, width < 1 ? 1 : width, height < 1 ? 1 : height, true);
				// The decoded bitmap is recycled here, so callers must not use rawBitmap after
				// this method.
				rawBitmap.recycle();

				return finalBitmap == null ? null : new BitmapImage(finalBitmap);
			}
			else
			{
				System.out.println("Failed to read in bitmap: " + debugName + " because the rawBitmap passed is null");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Failed to read in bitmap: " + debugName);
		}
		return null;
	}

	/**
	 * Reports emulated before Lollipop or when the query throws, which makes
	 * getExternalSdCardFolder skip that directory.
	 */
	private boolean isEmulatedStorage(File file)
	{
		boolean emulated = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				emulated = Environment.isExternalStorageEmulated(file);
			}
			catch (Exception e)
			{
				// Just assume it's emulated
			}
		}
		return emulated;
	}

	/**
	 * Existence is tested by opening and immediately closing the asset; any IOException means the
	 * asset is absent.
	 */
	@Override
	public boolean assetExists(String folder, String filename)
	{
		InputStream descriptor = null;
		try
		{
			descriptor = activity.getAssets().open(folder + "/" + filename);
			descriptor.close();
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * For appId 33, the csv folder and packNumber > 0, the pack's own folder is inserted after
	 * "csv/"; otherwise the path is folder/filename. The method returns null when the asset cannot
	 * be opened.
	 */
	@Override
	public BinaryResource openBinaryResource(String filename, String folder, int packNumber)
	{
		BufferedInputStream bis;
		if (Settings.getAppGame().appId == 33 && folder.equals("csv") && packNumber > 0)
		{
			folder += ("/" + Settings.getPackInfo(packNumber).folder + "/");
		}
		else
		{
			folder += "/";
		}
		bis = openAssetStream(folder + filename);
		return bis == null ? null : new StreamBinaryResource(bis, true);
	}

	@Override
	public void finishActivity()
	{
		this.activity.finish();
	}

	/**
	 * Debug builds use the app-private files directory; all other builds use the public Downloads
	 * directory.
	 */
	@Override
	public String getStorageRoot()
	{
		File localRoot;
		if(Settings.getAppSettings().debug)
		{
			localRoot = activity.getFilesDir();
		}
		else
		{
			localRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}
        return localRoot.getAbsolutePath();
	}

	@Override
	public long getUptimeMillis()
	{
		return SystemClock.uptimeMillis();
	}

	@Override
	public boolean isInMultiWindowMode()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return activity.isInMultiWindowMode();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sizes below -1 are coerced to 1, while -1 passes through as "keep aspect ratio".
	 */
	@Override
	public Bitmap2 loadRoundedImage(String assetName, int width, int height, int cornerRadius)
	{
		BitmapImage input;
		if (width < -1)
		{
			width = 1;
		}
		if (height < -1)
		{
			height = 1;
		}
		input = (BitmapImage) loadImage(assetName, width, height);
		if (input != null)
		{
			return toRoundedBitmap(input, cornerRadius);
		}
		return null;
	}

	/**
	 * The image is loaded enlarged so that the cropped region comes out at the requested size.
	 * Example: width 200 with xCropProportion 0.5 loads at width 400, and xPercent 0.25 then crops
	 * from x=100 for 200 pixels. xPercent+xCropProportion must not exceed 1, or createBitmap
	 * throws.
	 */
	@Override
	public Bitmap2 loadCroppedImage(String assetName, int width, int height, int cornerRadius, double xPercent, double yPercent, double xCropProportion, double yCropProportion)
	{
		BitmapImage input;
		if (height < -1)
		{
			height = 1;
		}
		if (width < -1)
		{
			width = 1;
		}
		// We do the scaling first before cropping
		input = (BitmapImage) loadImage(assetName, width == -1 ? -1 : (int)(width / xCropProportion), height == -1 ? -1 : (int)(height / yCropProportion));
		if (input != null)
		{
			final Bitmap output = Bitmap.createBitmap(input.getBitmap(), (int)(input.getWidth() * xPercent), (int)(input.getHeight() * yPercent), (int)(input.getWidth() * xCropProportion), (int)(input.getHeight() * yCropProportion));

			return toRoundedBitmap(new BitmapImage(output), cornerRadius);
		}
		return null;
	}

	/**
	 * One-shot read: a second call returns null until a new message is set.
	 */
	@Override
	public String takePendingMessage()
	{
		String message = this.pendingMessage;
		pendingMessage = null;
		return message;
	}

	/**
	 * Assumes the activity is an AppActivity; any other activity makes the cast throw.
	 */
	@Override
	public SubscriptionBase getAppConfigHolder()
	{
		return ((AppActivity) this.activity).getSubscriptionBase();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	/**
	 * Picks the source for a pack. A name starting with 'p' whose third character is not '_' is
	 * read from packs/, and every other name from raw/. Raw names not starting with "xx" all map
	 * to the single "dictionary" raw resource. Files of at least 3,000,000 bytes come from the raw
	 * resource named by replacing the last six characters with "00", so "name_000001" becomes
	 * "name_00". An empty localName throws.
	 */
	@Override
	public DictionaryResource openPackStream(String resource, String localName, int sizeBytes)
	{
		BufferedInputStream bis;
		String prefix;
		if (localName.charAt(0) == 'p' && localName.charAt(2) != '_')
		{
			prefix = "packs/";
		}
		else
		{
			prefix = "raw/";
		}

		if (prefix.equals("raw/") && !localName.startsWith("xx"))
		{
			int dictionaryId = resourceIds.getResourceId("dictionary");
			bis = openRawResource2(dictionaryId);
		}
		else if(sizeBytes >= 3 * 1000*1000)
		{
			int resourceId = resourceIds.getResourceId(localName.substring(0, localName.length() - 6) + "00");
			bis = openRawResource2(resourceId);
		}
		else
		{
			bis = openAssetStream(prefix + localName);
		}

		return bis == null ? null : new StreamDictionary(bis);
	}

	/**
	 * Decodes with subsampling, then scales to the exact size; returns null when the asset cannot
	 * be decoded.
	 */
	@Override
	public Bitmap2 loadImage(String drawable, int reqWidth, int reqHeight)
	{
		BitmapImage image = null;

		// Guard against negative values
		if (reqWidth < -1)
		{
			reqWidth = 1;
		}
		if (reqHeight < -1)
		{
			reqHeight = 1;
		}
		Bitmap rawBitmap = decodeDrawable(drawable, reqWidth, reqHeight);
		if (rawBitmap != null)
		{
			image = scaleBitmap(rawBitmap, reqWidth, reqHeight, drawable);
		}
		else
		{
			System.out.println("Failed to load bitmap drawables/" + drawable + " because decodeSampledBitmapFromStream() failed");
		}

		return image;
	}

	/**
	 * A connection still in progress counts as connected, and an exception also returns true, so
	 * callers proceed as if online.
	 */
	@Override
	public boolean isNetworkConnected()
	{
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Pending callbacks are dropped whatever the result is.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if (this.pendingCallbacks != null)
		{
			if (permissions != null && permissions.length > 0)
			{
				int permissionCode = storagePermissionCode(permissions[0]);
			}

			if (grantResults != null && grantResults.length > 0)
			{
				int grantResult = grantResults[0];
			}

			// Pending callbacks cannot be delivered, so they are dropped
			this.pendingCallbacks.clear();
		}
	}

	/**
	 * bindings must be an Activity. Only a successfully launched e-mail returns true; rate, follow
	 * and share return false even when their activity starts. E-mail needs params[0] as the
	 * address and params[1] as the subject, with an optional params[2] body.
	 */
	@Override
	public boolean performShareAction(Object bindings, Action action, String[] params)
	{
		Activity activity = (Activity)bindings;
		try
		{
			if (action == Action.E_MAIL)
			{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{params[0]});
				i.putExtra(Intent.EXTRA_SUBJECT, params[1]);
				if (params.length > 2)
				{
					i.putExtra(Intent.EXTRA_TEXT, params[2]);
				}
				i.setType("plain/text");
				try
				{
					activity.startActivity(i);
					return true;
				}
				catch (Exception ex)
				{
					System.out.println("Exception starting e-mail activity: " + ex.getMessage());
				}
			}
			else
			{
				if (action == Action.RATE_APP)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					AppSettings settings = Settings.getAppSettings();
					// The store URL is built from the login provider, the package name and the app
					// id.
					i.setData(Uri.parse(UrlBuilder.build(Settings.loginProvider, true, activity.getPackageName(), settings.appId)));
					activity.startActivity(i);
				}
				else if (action == Action.FOLLOW_URL)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(params[0]));
					activity.startActivity(i);
				}
				else if (action == Action.SHARE_SCREEN)
				{
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");

					String storeUrl;
					AppSettings settings = Settings.getAppSettings();
					// The store link in the share text follows the login provider; every provider
					// other than GOOGLE gets the Amazon link.
					if (Settings.loginProvider == LoginProvider.GOOGLE)
					{
						storeUrl = "\nGoogle Play: http://bit.ly/" + settings.googlePlayId;
					}
					else
					{
						storeUrl = "\nAmazon: http://amzn.to/" + settings.amazonId;
					}
					String body = AppHost.instance.getString(StringIds.SHARE_TEXT) + " " + AppHost.instance.getString(StringIds.APP_NAME) + storeUrl;
					// The web link is appended only when it is non-empty.
					if (settings.webLink.length() > 0)
					{
						body += "\nWeb: http://bit.ly/" + settings.webLink;
					}

					share.putExtra(Intent.EXTRA_SUBJECT, AppHost.instance.getString(StringIds.SHARE_SUBJECT) + ": " + AppHost.instance.getString(StringIds.APP_NAME));
					share.putExtra(Intent.EXTRA_TEXT, body);

					activity.startActivity(Intent.createChooser(share, "Share"));
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("AndroidResourceAccessor.startActivity() caught exception: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Debug builds always report read-write, matching the private directory that getStorageRoot
	 * uses for them.
	 */
	@Override
	public StorageAccess getStorageAccess()
	{
		if (Settings.getAppSettings().debug)
		{
			return StorageAccess.READ_WRITE;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return StorageAccess.READ_WRITE;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			return StorageAccess.READ_ONLY;
		}
		return StorageAccess.UNREADABLE;
	}

	@Override
	public AdvertHandler getAdvertHandler()
	{
		// Created on first request and reused afterwards.
		if (advertHandler == null)
		{
			advertHandler = new AndroidAdvertHandler();
		}
		return advertHandler;
	}

	@Override
	public Platform getPlatform()
	{
		return Platform.ANDROID;
	}

	@Override
	public int getPlatformVersionCode()
	{
		return 1;
	}

	/**
	 * Unlike openAssetStream, nothing is caught here, so an unknown id throws
	 * Resources.NotFoundException to the caller.
	 */
	protected BufferedInputStream openRawResource2(int resourceId)
	{
        InputStream in;
        System.out.println("AndroidResourceAccessor: Opening Resource with id: " + resourceId);
		in = activity.getResources().openRawResource(resourceId);
		return new BufferedInputStream(in);
	}

	/**
	 * Computed once and cached, so later rotation or resizing is not reflected. xPx is always the
	 * shorter side and yPx the longer one, whatever the orientation. Each scale is the corrected
	 * dpi divided by 160, and dp equals px divided by scale. Example: 1080x1920 at 420 dpi gives
	 * scale 2.625, xDp 411 and yDp 731.
	 */
	@Override
	public DeviceInfo getScreenInfo()
	{
		if (this.screenMetrics != null)
		{
			return this.screenMetrics;
		}

		this.screenMetrics = new DeviceInfo();

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		Point size = new Point();
		display.getRealSize(size);

		int width = size.x > size.y ? size.y : size.x;
		int height = size.x > size.y ? size.x : size.y;

		this.screenMetrics.xPx = width;
		this.screenMetrics.yPx = height;
		System.out.printf("ScreenMetrics: Screen Size %d x %d\n", height, this.screenMetrics.xPx);
		if (metrics.densityDpi > 0)
		{
			this.screenMetrics.densityDpi = metrics.densityDpi;
		}
		else
		{
			// Fall back to the density-based dpi
			this.screenMetrics.densityDpi = (int)(160 * metrics.density);
		}
		this.screenMetrics.density = metrics.density;
		this.screenMetrics.xScale = correctDpi(metrics.xdpi, metrics.densityDpi, metrics.density, 'x') / 160;
		this.screenMetrics.yScale = correctDpi(metrics.ydpi, metrics.densityDpi, metrics.density, 'y') / 160;
		this.screenMetrics.xDp = (int)(this.screenMetrics.xPx / this.screenMetrics.xScale);
		this.screenMetrics.yDp = (int)(this.screenMetrics.yPx / this.screenMetrics.yScale);

		// Called only after every measured field above has been set.
		this.screenMetrics.computeDerived();
		return this.screenMetrics;
	}

	/**
	 * Attempt to open the asset at the given path, failing that, return null
	 */
	protected BufferedInputStream openAssetStream(String assetPath)
	{
		// A null path returns null without touching the assets. A missing asset is logged and also
		// returns null. The caller owns the returned stream and must close it.
		if (assetPath == null)
		{
			return null;
		}

		BufferedInputStream bis = null;
		InputStream inputStream;
		try
		{
			inputStream = activity.getAssets().open(assetPath);
			bis = new BufferedInputStream(inputStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return bis;
	}

	@Override
	public EventTracker getAnalytics()
	{
		return analytics;
	}

	@Override
	public UiThreadExecutor getUiThreadRunner()
	{
		return uiThreadRunner;
	}

	@Override
	public Bitmap2 createBitmap(int width, int height)
	{
		return new BitmapImage(width, height);
	}

	/**
	 * Only in debug builds on Lollipop and later: returns the first non-emulated, mounted external
	 * files directory with more than 5,000,000 bytes free, and null otherwise.
	 */
	@Override
	public String getExternalSdCardFolder()
	{
		String folder = null;
		if (Settings.getAppSettings().debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				File[] dirs = this.activity.getExternalFilesDirs(null);
				for (File dir : dirs)
				{
					// getExternalFilesDirs can report a null entry for a volume that is
					// unavailable, so such entries are skipped.
					if (dir == null)
					{
						continue;
					}
					if (isEmulatedStorage(dir) || !Environment.getExternalStorageState(dir).equals(Environment.MEDIA_MOUNTED))
					{
						continue;
					}
					long availableSpace = new StatFs(dir.getPath()).getAvailableBytes();
					if (availableSpace > 5000000)
					{
						folder = dir.getAbsolutePath();
						break;
					}
				}
			}
			catch (Exception ex)
			{
				System.out.println("AndroidResourceAccessor.getExternalSDCardFolder threw exception: " + ex.getMessage());
			}
		}
		return folder;
	}

	@Override
	public PointHandler createPathEffect(int[] xPath, int[] yPath)
	{
		return new AndroidPath(xPath, yPath);
	}

	/**
	 * Reads the first line of the raw "locale" resource and caches it; an empty resource or a
	 * failure leaves null.
	 */
	@Override
	public String getBuiltInLocale()
	{
		if (this.builtInLocale != null)
		{
			return this.builtInLocale;
		}

		int id = resourceIds.getResourceId("locale");
		try
		{
			BufferedInputStream inputStream = openRawResource2(id);
			InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
			BufferedReader reader = new BufferedReader(isr);
			this.builtInLocale = reader.readLine();
			reader.close();
			System.out.println("Detecting builtInLocale of: " + this.builtInLocale);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return this.builtInLocale;
	}

	@Override
	public Canvas2 createPaintFactory()
	{
		return new PaintState();
	}

	/**
	 * The argument is ignored. A single provider is created from the ScreenHolder activity rather
	 * than this.activity, and is reused afterwards.
	 */
	@Override
	public FontProvider getFontProvider(String bold)
	{
		if (this.fontProvider != null)
		{
			return this.fontProvider;
		}
		Activity activity = ScreenHolder.instance.getActivity();

		return this.fontProvider = new AndroidFontProvider(activity);
	}

	/**
	 * appId 9 gets three families (Sans Serif, Sans Serif Condensed, Serif); every other app gets
	 * all six.
	 */
	@Override
	public ArrayList getFontFamilies()
	{
		ArrayList families = new ArrayList<String>();
		families.add("Sans Serif");
		if (Settings.getAppSettings().appId != 9)
		{
			families.add("Sans Serif Light");
		}
		families.add("Sans Serif Condensed");
		if (Settings.getAppSettings().appId != 9)
		{
			families.add("Sans Serif Thin");
		}
		families.add("Serif");
		if (Settings.getAppSettings().appId != 9)
		{
			families.add("Monospace");
		}
		return families;
	}

	@Override
	public Color createRect(int alpha, int red, int green, int blue)
	{
		return new ColorRect(alpha, red, green, blue);
	}

	/**
	 * Behaves like loadImage, but takes in-memory bytes instead of an asset name.
	 */
	@Override
	public Bitmap2 loadImageFromData(Object imageData, int reqWidth, int reqHeight)
	{
		if (reqWidth < -1)
		{
			reqWidth = 1;
		}
		if (reqHeight < -1)
		{
			reqHeight = 1;
		}
		Bitmap rawBitmap = decodeImageData(imageData, reqWidth, reqHeight);
		if (rawBitmap == null)
		{
			System.out.println("Failed to load bitmap from imageData because decodeSampledBitmapFromStream() failed");
			return null;
		}
		return scaleBitmap(rawBitmap, reqWidth, reqHeight, null);
	}

	@Override
	public String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * Tracker that discards every call; createTracker returns null.
	 */
	private class NoOpCallbacks extends EventTracker
	{

		@Override
		public Object createTracker()
		{
			return null;
		}

		@Override
		public void setIntProperty(Object o, String name, int value)
		{

		}

		@Override
		public void setIntEventProperty(String screenName, String eventName, int value)
		{

		}

		@Override
		public void setStringProperty(Object o, String name, String value)
		{

		}

		@Override
		public void setUserId(String value)
		{

		}

		@Override
		public void setProperty(String name, String value)
		{

		}

		@Override
		public void sendEvent(Object o, String name)
		{

		}

		@Override
		public void trackScreen(String screenName)
		{

		}
	}
}
