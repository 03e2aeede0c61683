/*
 * Tests that start AppActivity under Robolectric with native graphics, on a 360×640 dp xhdpi
 * screen, which is 720×1280 pixels. Each test builds and sets up the activity, then idles the
 * paused main looper so posted startup work runs, and checks what ScreenHolder.instance holds. The
 * tap helper feeds raw touch events to the activity, and the shot helper renders the window into a
 * bitmap so pixels can be read.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.allapps.AllAppsScreen;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;
import app.advert.AppHost;
import app.settings.PrefsManager;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SubscriptionItem;
import app.settings2.GamePreferences;
import java.time.Duration;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: AppActivity sets up the engine and opens the hub; the root screen draws frames and receives taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppActivityTest {

    /** Each test is a first start: the prefs manager (a static) would keep the last test's store. */
    @Before
    public void firstStart() throws Exception {
        // getDeclaredField throws if the field is renamed; set(null, null) clears a static field,
        // so the next start builds a fresh manager.
        Field instance = PrefsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void rootScreenDrawsAPopupAndATapReachesIt() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // idleFor advances the looper's clock by 400 ms and runs every post that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ScreenHolder.instance instanceof AppScreen);
        assertTrue(ScreenHolder.instance.getMainView() instanceof AllAppsScreen);

        ScreenHolder.instance.showMessage("Hello");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Component message = ScreenHolder.instance.getPopup();
        assertNotNull(message);
        Bitmap frame = shot(activity);
        // The engine dims the screen behind the popup and draws the message box in the middle.
        assertTrue((frame.getPixel(10, 10) & 0xff) < 0xe0);
        // Coordinates are window pixels, so x 360 is the middle of the 720-pixel width, inside the
        // box, which must be opaque white.
        assertEquals(0xffffffff, frame.getPixel(360, 660));

        // A tap on the box's dismiss button goes through MainScreen's input path to the popup.
        tap(activity, 630, 597);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // This passes whether the popup was replaced or cleared to null.
        assertNotSame(message, ScreenHolder.instance.getPopup());
    }

    @Test
    public void backWithAPopupOpenClosesItAndStays() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ScreenHolder.instance.showMessage("Hello");
        Component message = ScreenHolder.instance.getPopup();

        // onKeyDown is called directly and the looper is not idled, so the popup must close during
        // the call itself.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotSame(message, ScreenHolder.instance.getPopup());
        // An activity that is not finishing means the back key was used up by the popup.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsShowAnUnpaidPlayerAsUnpaid() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // PreferencesPage is an inner class, so it is built on this hub instance.
        GamePreferences hub = (GamePreferences) ((AppScreen) ScreenHolder.instance).getPreferences();
        SettingsValue row = null;
        for (Object group : hub.new PreferencesPage().getGroups()) {
            for (Object item : ((SettingsGroup) group).getItems()) {
                // The last subscription row found is kept; with none, row stays null and the
                // assertion below throws a NullPointerException.
                if (((SettingsValue) item).getType() instanceof SubscriptionItem) row = (SettingsValue) item;
            }
        }
        assertEquals("Become a supporter", AppHost.instance.getString(row.getDisplayId()));
    }

    private static void tap(AppActivity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t; the up event comes 50 ms later, so it reads as a short
        // tap, and the final 0 is the meta state.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap shot(AppActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The draw is synchronous, so the bitmap holds the frame as it stands at this call.
        root.draw(new Canvas(bmp));
        return bmp;
    }
}
