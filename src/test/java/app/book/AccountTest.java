package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.activity.AppActivity;
import app.hangman.ui.TextField;
import app.review.UserManipulation;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.Settings;
import gameview.HubSteps;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import protocol2.AccountServer;

/**
 * The account against the stand-in game server: register, log out, log in again, a wrong password;
 * a name typed on the account screen's keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The keyboard has letter keys, and the tap that brings it up over a field types nothing. */
    @Test
    public void nameTypedOnTheScreenKeyboard() throws Exception {
        AccountServer server = new AccountServer();
        server.start(Settings.serverHost, 9090);
        try {
            HubSteps app = new HubSteps();
            app.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            waitFor(() -> IdentificationManager.getInstance().getServerInfo().userName != null);
            app.frame();
            app.tap(593, 164); // the promotion card's X
            app.tap(655, 60); // the hub's menu
            app.frame();
            app.tap(500, 617); // the guest row: the account screen
            app.frame();
            app.tap(85, 1200); // Edit
            app.frame();
            app.tap(400, 958); // the name field: the keyboard comes up under the fields
            app.frame();
            app.tap(40, 40); // Back: the details again, without the keyboard
            app.frame();
            app.tap(85, 1200); // Edit
            app.frame();
            app.tap(660, 958); // the name field's clear button
            app.tap(400, 958); // the name field, where the keyboard comes up again
            app.frame();
            app.tap(120, 684); // b
            app.tap(440, 809); // o
            app.tap(120, 684); // b
            java.lang.reflect.Field name = UserManipulation.class.getDeclaredField("nameField");
            name.setAccessible(true);
            assertEquals("bob", ((TextField) name.get(ScreenHolder.instance.getMainView())).getText());
        } finally {
            ScreenHolder.instance.getApp().close(); // the next test's app talks to its own server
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
