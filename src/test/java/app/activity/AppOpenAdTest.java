package app.activity;

import static org.junit.Assert.assertEquals;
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

/** A return to the app asks for an app open ad once AdvertHandler's gate allows (the ad pacing reads the clock Robolectric runs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "app.advert")
public class AppOpenAdTest {

    @Test
    public void resumeAsksForTheAppOpenAdOnceItsIntervalAllows() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int asked = asks();

        // Back within two minutes of leaving: no app open ad.
        leave(controller, Duration.ofSeconds(1));
        assertEquals(asked, asks());

        // A later return, with the gate's coin toss won: one request.
        java.lang.reflect.Field random = app.advert.AdvertHandler.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(app.advert.AppHost.instance.getConfig(), new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        leave(controller, Duration.ofMinutes(11));
        assertEquals(asked + 1, asks());
    }

    /** Leaves the app for a while and comes back (the process stops 700 ms after its last activity). */
    private static void leave(ActivityController<AppActivity> controller, Duration away) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(away);
        controller.restart().resume();
    }

    private static int asks() {
        return (int) ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .filter(l -> l.msg.contains("not ready yet")).count();
    }
}
