package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** A return to the app asks for an app open ad once AdvertHandler's gate allows (the ad pacing reads the clock Robolectric runs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "app.advert")
public class AppOpenAdTest {

    @Test
    public void resumeAsksForTheAppOpenAdOnceItsIntervalAllows() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int asked = asks();

        // Back within two minutes of leaving: no app open ad.
        controller.pause().resume();
        assertEquals(asked, asks());

        // Later returns: the gate lets one through (it lets every other return pass at random).
        for (int i = 0; i < 30 && asks() == asked; i++) {
            controller.pause();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
            controller.resume();
        }
        assertTrue(asks() > asked);
    }

    private static int asks() {
        return (int) ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .filter(l -> l.msg.contains("not ready yet")).count();
    }
}
