package codeword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.activity.AppActivity;
import app.constants.GameStrings;
import app.crossword.grid.CellRow;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.screen.ScreenHolder;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Codeword from the hub: Clear wrong takes a wrong letter off its number and keeps a right one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodewordClearWrongTest {
    private AppActivity activity;
    private CodewordScreen screen;
    private PuzzleState puzzle;

    @Test
    public void clearWrongRemovesAWrongLetterAndKeepsARightOne() throws Exception {
        open();
        ArrayList<GridCell> open = openCells();
        GridCell wrongCell = open.get(0), rightCell = null;
        for (GridCell c : open)
            if (c.getIndex() != wrongCell.getIndex()) rightCell = c;
        int wrong = 0;
        while (wrong == wrongCell.getLetterIndex() || wrong == rightCell.getLetterIndex() || isGiven(wrong)) wrong++;
        puzzle.selectCell(wrongCell);
        puzzle.selectLetter(wrong);
        puzzle.selectCell(rightCell);
        puzzle.selectLetter(rightCell.getLetterIndex());
        assertEquals(wrong, wrongCell.getUserLetterIndex());

        screen.handleMenuAction(GameStrings.CLEAR_WRONG_LABEL);
        assertEquals(-1, wrongCell.getUserLetterIndex());
        assertEquals(rightCell.getLetterIndex(), rightCell.getUserLetterIndex());
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // The promotion card's X, the Codeword tile, the unlock offer's button (a new player's 100 coins).
        tap(593, 164);
        tap(190, 795);
        tap(360, 660);
        // No to the tutorial prompt of a first visit.
        idle();
        tap(360, 730);
        assertTrue(ScreenHolder.instance.getMainView() instanceof CodewordScreen);
        screen = (CodewordScreen) ScreenHolder.instance.getMainView();
        puzzle = (PuzzleState) screen.getGame();
    }

    /** The letter cells whose number is not given. */
    private ArrayList<GridCell> openCells() {
        ArrayList<GridCell> cells = new ArrayList<>();
        for (CellRow row : puzzle.getBoardData().getColumns())
            for (GridCell c : row.cells)
                if (c.gridType == GridType.LETTER && !puzzle.getZenriNo().getEntries()[c.getIndex()].isLocked())
                    cells.add(c);
        return cells;
    }

    private boolean isGiven(int letter) {
        for (LetterTile t : puzzle.getZenriNo().getEntries())
            if (t.isLocked() && t.getLetterIndex() == letter) return true;
        return false;
    }

    private void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** MainScreen drops input within 350 ms of real time after a new view; the engine lays out its views as it draws. */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
