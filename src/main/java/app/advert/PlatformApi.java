package app.advert;

import app.fonts.FontProvider;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PointHandler;

import java.util.ArrayList;

/**
 * Platform services; the one in use sits in AppHost.instance.
 */
public interface PlatformApi {
    void setMode(int mode);

    AdvertHandler getConfig();

    CancelableTask scheduleRepeating(AdTask task, int millis, boolean flag);

    boolean hasPermission(String key, String value);

    Bitmap2 loadImageFromObject(Object source, int width, int height);

    Bitmap2 createImage(int width, int height);

    Bitmap2 loadImage(String path, int width, int height, int flags);

    EventTracker getCache();

    PointHandler createPolygon(int[] xs, int[] ys);

    String lookupString(String key);

    long currentTimeMillis();

    /**
     * AbstractPlatform implements this with a 10000 ms grace before reporting inactive.
     */
    boolean pollState();

    String formatString(String text);

    String getCountryCode();

    String getVersion();

    CancelableTask startTimer(AdTask task, int millis, boolean flag);

    Canvas2 createPaint();

    SubscriptionBase getPurchaseManager();

    String getUserId();

    Platform getPlatform();

    String getString(int id);

    String getLanguage();

    Bitmap2 loadImageFile(String path, int width, int height);

    String getAppName();

    ArrayList getPendingItems();

    boolean isSupported();

    boolean isDebugBuild();

    boolean performAction(Object context, Action action, String[] args);

    Bitmap2[] buildTextImages(String text, int width, int height, int spacing, int padding, String imgPath, String map, int[] widths, int fullHeight);

    /**
     * Argument order is alpha, red, green, blue; AppHost passes 255 alpha first.
     */
    Color createRect(int alpha, int red, int green, int blue);

    boolean isConnected();

    void addStateListener(StateListener listener);

    Bitmap2 loadTintedImage(String path, int width, int height, int flags, double red, double green, double blue, double alpha);

    /**
     * SubscriptionBase posts all listener callbacks to this executor.
     */
    UiThreadExecutor getSoundManager();

    int getDpi();

    DeviceInfo getDisplay();

    FontProvider loadFont(String name);

    void renderFrame();

    /**
     * Prepares the app's storage before first use. Nothing to prepare where the storage root
     * always exists, as on Android.
     */
    default void initStorage() {
    }

    /**
     * Whether the app may ask for a rating with its own prompt; where it may not, the store page
     * opens directly.
     */
    default boolean canRate() {
        return true;
    }

    /**
     * Whether in-app purchases can be offered here; platforms without a store override this.
     */
    default boolean canPurchase() {
        return true;
    }

    /**
     * No consent platform is built in: platforms that have one override these two.
     */
    default boolean isConsentManagerAvailable() {
        return false;
    }

    default ConsentManager consentManager() {
        return new ConsentManager() {
            public boolean isConsentRequired() {
                return false;
            }

            public void showSettings() {
            }
        };
    }
}
