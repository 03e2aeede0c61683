/*
 * Opens the hub's crossword, types the first letter of the next word, opens the helper through the
 * game menu and taps the first word it lists, then checks that the word's pattern came back full.
 * The pattern is read before and after through getWordPattern and lowercased, so the check
 * compares its length, its kept first letter and the absence of any '?' cell.
 */
package app.crossword;

import static app.crossword.CrosswordSlots.open;
import static app.crossword.CrosswordSlots.start;
import static app.crossword.CrosswordSlots.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.activity.AppActivity;
import app.crossword.grid.GridWord;
import app.screen.ScreenHolder;
import app.thinglist.CrosswordHelpView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The crossword helper, opened from the game's menu with a word selected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrosswordHelperTest {

    @Test
    public void aWordFittingThePatternOfTheSelectedWordFillsItIn() throws Exception {
        AppActivity a = start();
        CrosswordGame game = open(a, 528, 425);
        game.selectNextWord(true);
        GridWord word = game.getCurrentWord();
        char first = game.getLetter(word.cells[0].getLetterIndex());
        game.enterLetter(first, false);
        // Only the first cell is typed, so the pattern starts with that letter and then '?', as
        // the next line asserts; first + "?" joins the char and the string.
        String pattern = game.getWordPattern(word).toLowerCase();
        assertEquals(first + "?", pattern.substring(0, 2));

        tap(a, 660, 1218);
        tap(a, 450, 225);
        assertTrue(ScreenHolder.instance.getMainView() instanceof CrosswordHelpView);
        // The first word the helper lists for the pattern.
        tap(a, 100, 385);

        assertTrue(ScreenHolder.instance.getMainView() instanceof app.crossword.view.CrosswordScreen);
        String filled = game.getWordPattern(word).toLowerCase();
        assertEquals(pattern.length(), filled.length());
        assertEquals(first, filled.charAt(0));
        for (int i = 0; i < filled.length(); i++) {
            assertNotEquals('?', filled.charAt(i));
        }
    }
}
