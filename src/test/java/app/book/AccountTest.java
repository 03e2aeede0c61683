package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.activity.AppActivity;
import app.review.UserManipulation;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.Settings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import protocol2.AccountServer;

/** The account against the stand-in game server: register, log out, log in again, a wrong password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Test
    public void registerLogOutAndLogInAgain() throws Exception {
        AccountServer server = new AccountServer();
        server.start(Settings.serverHost, 9090);
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            IdentificationManager im = IdentificationManager.getInstance();
            // A new player is identified as a guest once the app connects.
            waitFor(() -> im.getServerInfo().userName != null);
            int guest = im.getStatus();
            assertNotEquals(0, guest);

            im.attach((BaseScreen) ScreenHolder.instance.getMainView());
            UserManipulation account = (UserManipulation) ScreenHolder.instance.getMainView();
            account.sendNewUser("alice", "secret");
            waitFor(() -> "alice".equals(im.getServerInfo().userName));
            int alice = im.getStatus();
            assertNotEquals(guest, alice);

            assertEquals(true, im.sendLogout());
            account.sendUserUpdate("alice", "wrong");
            waitFor(() -> ScreenHolder.instance.getPopup() != null);
            assertEquals("alice", im.getServerInfo().userName);
            ScreenHolder.instance.dismissCurrentPopup();

            account.sendUserUpdate("alice", "secret");
            waitFor(() -> im.getStatus() == alice);
            assertEquals("secret", im.getServerInfo().password);
        } finally {
            server.stop();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(true, done.getAsBoolean());
    }
}
