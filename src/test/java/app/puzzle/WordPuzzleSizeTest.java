package app.puzzle;

import static org.junit.Assert.assertEquals;

import app.activity.AppActivity;
import app.crossword.grid.PuzzleType;
import app.settings.ChoiceSetting;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The word puzzle's settings page: Custom with Columns 8 sizes the next board 8 columns wide. */
@RunWith(RobolectricTestRunner.class)
public class WordPuzzleSizeTest {

    @Test
    public void customColumnsSizeTheNextBoard() {
        Robolectric.buildActivity(AppActivity.class).setup();
        GameSettingsScreen settings = new GameSettingsScreen("wp.", PuzzleType.WORD_PUZZLE);
        settings.initialize();
        SettingsGroup page = new SettingsGroup(0);
        settings.addPreferenceItems(page, 0);

        choose(page, "wp.preferences.advancedMode", "Custom");
        choose(page, "wp.preferences.numOfCols", "8");

        PuzzleInfo game = settings.createGame(false);
        assertEquals(8, game.getCols());
        assertEquals(11, game.getRows());
    }

    /** Taps the row of the page's item under the key whose label is the given text, as its list page does. */
    private static void choose(SettingsGroup page, String key, String label) {
        for (Object item : page.getItems()) {
            SettingsValue value = (SettingsValue) item;
            if (key.equals(value.getKey())) {
                ChoiceSetting choices = (ChoiceSetting) value.getType();
                for (int i = 0; i < choices.getCount(); i++) {
                    if (label.equals(choices.getLabel(i))) {
                        value.setValue(i);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + label + " under " + key);
    }
}
