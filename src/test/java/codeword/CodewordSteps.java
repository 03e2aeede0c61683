package codeword;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.screen.ScreenHolder;
import app.zenrino.PuzzleState;
import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.Robolectric;

/** Test steps: starts the app and opens Codeword from the hub with the new player's coins. */
class CodewordSteps {
    AppActivity activity;
    CodewordScreen screen;
    PuzzleState puzzle;

    void open() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // The promotion card's X, the Codeword tile, the unlock offer's button (a new player's 100 coins).
        tap(593, 164);
        tap(190, 795);
        tap(360, 660);
        // No to the tutorial prompt of a first visit.
        idle();
        tap(360, 730);
        gameview.HubSteps.awaitDictionary();
        assertTrue(ScreenHolder.instance.getMainView() instanceof CodewordScreen);
        screen = (CodewordScreen) ScreenHolder.instance.getMainView();
        puzzle = (PuzzleState) screen.getGame();
    }

    /** The letter cells whose number is not given. */
    ArrayList<GridCell> openCells() {
        ArrayList<GridCell> cells = new ArrayList<>();
        for (CellRow row : puzzle.getBoardData().getColumns())
            for (GridCell c : row.cells)
                if (c.gridType == GridType.LETTER && !puzzle.getZenriNo().getEntries()[c.getIndex()].isLocked())
                    cells.add(c);
        return cells;
    }

    void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** MainScreen drops input within 350 ms of real time after a new view; the engine lays out its views as it draws. */
    void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
