package app.puzzle2;

import static org.junit.Assert.assertEquals;

import app.advert.StringIds;
import app.hangman.ui.TextLabel;
import gameview.HubSteps;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Number puzzle: the bar's Pause turns into Start, and Start back into Pause. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzlePauseTest {

    @Test
    public void pauseShowsStart() throws Exception {
        HubSteps steps = new HubSteps();
        PuzzleScreen screen = (PuzzleScreen) steps.open(190, 425); // the Number Puzzle tile
        Field f = app.puzzle.ui.BaseGameView.class.getDeclaredField("sizeButtons");
        f.setAccessible(true);
        TextLabel first = ((TextLabel[]) f.get(screen))[0];
        steps.tap(210, 1220); // the bar's Pause
        assertEquals(StringIds.START, first.getTextResId());
        steps.tap(210, 1220); // its Start
        assertEquals(StringIds.PAUSE, first.getTextResId());
    }
}
