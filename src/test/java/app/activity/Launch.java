package app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a program under Robolectric and replays the steps given on the command line:
 *   mvn -q test -Dtest=Launch -Dsteps="tap:180,300;drag:360,800,140,990;key:A;back;wait:500;home:180000"
 * (drag: a finger put down at the first point, moved through the others and lifted at the last;
 * home:ms leaves the app for that long and comes back). The ad pacing (app.advert) reads the
 * looper's clock, so waits count for it.
 * Writes target/launch/step-NN-*.png after the start and after each step. A plain `mvn test`
 * does not run it (surefire's default includes want *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "app.advert")
public class Launch {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        ShadowLog.stream = System.out;
        File dir = new File("target/launch");
        dir.mkdirs();
        // The stand-in game server on this machine, where the app's account code connects.
        try {
            new protocol2.AccountServer().start(app.settings.Settings.serverHost, 9090);
        } catch (java.net.BindException e) {
            System.out.println("A game server already listens on port 9090: the app uses that one");
        }
        // Like a phone's, the shared storage is mounted: games are saved and dictionaries downloaded there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class)) {
            AppActivity a = c.setup().get();
            idle(a);
            shot(a, dir, 0, "start");
            int n = 0;
            for (String raw : steps.split(";")) {
                String step = raw.trim();
                if (step.isEmpty()) continue;
                n++;
                String[] kv = step.split(":", 2);
                String arg = kv.length > 1 ? kv[1].trim() : "";
                switch (kv[0].trim()) {
                    case "tap": {
                        String[] xy = arg.split(",");
                        tap(a, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
                        break;
                    }
                    case "drag":
                        drag(a, arg.split(","));
                        break;
                    case "key":
                        key(a, keyCode(arg));
                        break;
                    case "back":
                        key(a, KeyEvent.KEYCODE_BACK);
                        break;
                    case "wait":
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                        break;
                    case "home":
                        c.pause().stop();
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                        c.restart().resume();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step '" + step + "' (tap:x,y | drag:x,y,x,y,... | key:NAME | back | wait:ms | home:ms)");
                }
                idle(a);
                if (a.isFinishing()) {
                    System.out.println("step " + n + " (" + kv[0].trim() + "): the activity finished");
                    break;
                }
                shot(a, dir, n, kv[0].trim());
            }
        }
    }

    /**
     * Lets the looper's clock and real time pass: MainScreen drops input within 350 ms of real time
     * after a new view's first frame, which a device draws at once (here: before the real time passes).
     */
    private static void idle(AppActivity a) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(AppActivity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        a.dispatchTouchEvent(down);
        a.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static void drag(AppActivity a, String[] xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        // Each point is reached by a move and held by a second, as a finger lingers on it.
        for (int i = 0; i < 2 * last + 3; i++) {
            int p = Math.max(0, (i - 1) / 2);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, Float.parseFloat(xy[2 * p].trim()), Float.parseFloat(xy[2 * p + 1].trim()), 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 20 * (2 * last + 3), MotionEvent.ACTION_UP, Float.parseFloat(xy[2 * last].trim()), Float.parseFloat(xy[2 * last + 1].trim()), 0);
        a.dispatchTouchEvent(up);
        up.recycle();
    }

    private static void key(AppActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** "A", "enter", "DPAD_LEFT", "KEYCODE_SPACE" or a number. */
    static int keyCode(String name) {
        int code = KeyEvent.keyCodeFromString(name.trim().toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key '" + name + "'");
        return code;
    }

    private static void shot(AppActivity a, File dir, int n, String what) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(dir, String.format("step-%02d-%s.png", n, what));
        try (OutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("step " + n + " (" + what + "): " + f.getPath());
    }
}
