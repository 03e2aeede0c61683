package app.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.allapps.AllAppsHost;
import app.compat.CompatibilityView;
import app.game.GameScreen2;
import app.game.WordListScreen;
import app.grid.GridSettings;
import app.hangman.HangmanScreen2;
import app.hangman.model.WordState;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.view.StartScreen;
import game.grid.ModernGameScreen;
import quiz.settings.ObscureSettings;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The book games (word connect, hangman, modern picture quiz): each book's chapter tree is built
 * from the shipped pack list, and a level opens from it and plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookGamesTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class);
        activity = controller.setup().get();
        idle();
        // the promotion card over the hub
        tap(593, 164);
    }

    @After
    public void stop() {
        controller.close();
    }

    @Test
    public void wordConnectLevelTakesATargetWordAndRefusesANonWord() throws Exception {
        // The slot as AllAppsScreen.createGridSlot builds it.
        Settings.setCurrentGame(Settings.getGameById(35));
        GridSettings preferences = new GridSettings("wc.");
        CompatibilityView layer = new CompatibilityView();
        ((AllAppsHost) ScreenHolder.instance).setPreferences(preferences);
        GameScreen2 view = new GameScreen2(preferences);
        view.onScreenEntered(layer);
        open(view, layer, "WC");
        CurrencyWallet wallet = CurrencyWallet.getInstance();
        int coins = wallet.getBalance();
        // The wheel a-r-t-s, its letters shuffled: "art" is a target word, "rts" no word.
        drag(wheel(view, "art"));
        assertEquals(coins + 1, wallet.getBalance());
        drag(wheel(view, "rts"));
        assertEquals(coins + 1, wallet.getBalance());
    }

    @Test
    public void wordConnectBookListsABonusWord() throws Exception {
        Settings.setCurrentGame(Settings.getGameById(35));
        GridSettings preferences = new GridSettings("wc.");
        CompatibilityView layer = new CompatibilityView();
        ((AllAppsHost) ScreenHolder.instance).setPreferences(preferences);
        GameScreen2 view = new GameScreen2(preferences);
        view.onScreenEntered(layer);
        open(view, layer, "WC");
        // "sat" is the level's bonus word: the book button lists it.
        drag(wheel(view, "sat"));
        tap(55, 636);
        assertEquals(1, ((evtelor.EvteLorSegment) field(view, "puzzle")).getClueList().size());
        assertEquals(WordListScreen.class, ((app.screen.MainScreen) ScreenHolder.instance).getPopup().getClass());
    }

    /** The centres of the wheel's tiles that spell the word. */
    private static float[] wheel(GameScreen2 view, String word) throws Exception {
        Object board = field(view, "board");
        float[] xy = new float[word.length() * 2];
        for (Object tile : (java.util.List<?>) field(board, "tiles")) {
            int i = word.indexOf((String) field(tile, "letter"));
            if (i >= 0) {
                xy[2 * i] = (Integer) field(tile, "centerX");
                xy[2 * i + 1] = (Integer) field(tile, "centerY");
            }
        }
        return xy;
    }

    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (java.util.Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            c = c.getSuperclass();
        }
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void hangmanLevelTakesARightAndAWrongLetter() throws Exception {
        // The slot as AllAppsScreen.createBoardSlot builds it.
        Settings.setCurrentGame(Settings.getGameById(37));
        StartScreen preferences = new StartScreen("hm.");
        CompatibilityView layer = new CompatibilityView();
        ((AllAppsHost) ScreenHolder.instance).setPreferences(preferences);
        HangmanScreen2 view = new HangmanScreen2(preferences);
        view.onScreenEntered(layer);
        open(view, layer, "HM");
        WordState word = (WordState) ((GameSession) view.getGame()).getState().getCurrentChallenge();
        assertEquals("horse", word.getAnswer());
        int lives = word.getLivesLeft();

        // The keyboard's o (second row) is in the word; its a (first row) is not and costs a life.
        tap(90, 1235);
        assertEquals(lives, word.getLivesLeft());
        tap(37, 1150);
        assertEquals(lives - 1, word.getLivesLeft());
    }

    @Test
    public void modernQuizTakesARightAnswerAndRefusesAWrongOne() throws Exception {
        // The slot as AllAppsScreen.createBlockSlot builds it for game 39.
        Settings.setCurrentGame(Settings.getGameById(39));
        ObscureSettings preferences = new ObscureSettings("kq.");
        CompatibilityView layer = new CompatibilityView();
        ((AllAppsHost) ScreenHolder.instance).setPreferences(preferences);
        ModernGameScreen view = new ModernGameScreen(preferences, Settings.getGameById(39));
        view.onScreenEntered(layer);
        open(view, layer, "KQ");
        // The level's three pictures are read, and play starts at the first.
        BodyBase level = ((GameSession) view.getGame()).getState();
        assertEquals(3, level.getQuestionCount());
        assertEquals(level.getChallenges()[0], level.getCurrentChallenge());
        // The first picture is grey: its letters typed on the keyboard name it.
        type(view, "grey");
        assertEquals(1, level.countAnswered());
        // The second is pink: four other letters leave it unnamed.
        type(view, "yrge");
        assertEquals(1, level.countAnswered());
    }

    /** Taps the keyboard's tiles of the word's letters, each tile once. */
    private void type(ModernGameScreen view, String word) throws Exception {
        Object board = field(field(field(view, "obscurement"), "classicScreen"), "wordBoard");
        java.util.List<?> tiles = new ArrayList<>((java.util.List<?>) field(board, "tiles"));
        for (char c : word.toCharArray()) {
            for (Object tile : tiles) {
                app.hangman.ui.Component key = (app.hangman.ui.Component) tile;
                if (String.valueOf(c).equals(field(tile, "letter")) && key.isVisible()) {
                    tap(key.left + key.width / 2, key.top + key.height / 2);
                    tiles.remove(tile);
                    break;
                }
            }
        }
    }

    /** Opens the book's first section as PackViewBase.openPack does. */
    private void open(BaseGameView view, Database layer, String code) throws Exception {
        ArrayList roots = ItemNode.collectIds(ItemCatalog.getCatalog(code));
        ItemNode root = (ItemNode) roots.get(0);
        ItemNode section = (ItemNode) ((ItemNode) root.getChildren().get(0)).getChildren().get(0);
        layer.insertRecord(Settings.getAppSettings().sessionId, code, null, section.getDepth(), root.getDepth(), 0);
        ScreenHolder.instance.setMainView(view);
        idle();
    }

    private void tap(float x, float y) throws Exception {
        drag(x, y);
    }

    /** A finger put down at the first point, moved onto each point and held there, lifted at the last. */
    private void drag(float... xy) throws Exception {
        long t = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 0; last > 0 && i <= last; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i + 10, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i + 30, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * last + 50, MotionEvent.ACTION_UP, xy[2 * last], xy[2 * last + 1], 0));
        // a found word flies into its slots before it counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idle();
    }

    /** Lets the looper and real time pass (MainScreen drops input just after a new view) and draws a frame, which lays the view out. */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Thread.sleep(400);
    }
}
