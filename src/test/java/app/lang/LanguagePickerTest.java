package app.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import app.activity.AppActivity;
import app.puzzle.ui.BaseGameView;
import app.settings.ChoiceSetting;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.screen.ScreenHolder;
import gameview.HubSteps;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The hub's settings page: choosing a language in its picker switches the game language and shows it chosen;
 * the switch reads each game's challenge counts in it (GameStorageManager.readChallenges logs a failed read).
 * Back in English after the French dictionary's download failed, the word puzzle gets the built-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @Test
    public void choosingFrenchSwitchesTheGameLanguage() {
        Robolectric.buildActivity(AppActivity.class).setup();
        SettingsValue picker = null;
        for (Object group : ScreenHolder.instance.getGameScreen().getSettingsScreen().getGroups())
            for (Object item : ((SettingsGroup) group).getItems())
                if (((SettingsValue) item).getKey().endsWith("interface.locale"))
                    picker = (SettingsValue) item;
        ChoiceSetting languages = (ChoiceSetting) picker.getType();
        int french = -1;
        for (int i = 0; i < languages.getCount(); i++)
            if (languages.getLabel(i).equals("Français"))
                french = i;

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            picker.setValue(french);
        } finally {
            System.setOut(out);
        }

        assertEquals("fr", LanguageManager.currentLangCode());
        assertEquals(french, picker.getIntValue());
        assertFalse(log.toString().contains("Failed to read in num_challenges"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void englishAgainAfterAFailedFrenchDownloadGivesWordPuzzleABoard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // dictionaries are downloaded there
        HubSteps steps = new HubSteps();
        steps.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        HubSteps.idle();
        steps.tap(593, 164); // the promotion card's X
        choose(steps, 218); // Français
        steps.tap(190, 240); // Word Puzzle, unlocked with the new player's coins, No to the tutorial
        steps.tap(360, 660);
        steps.frame();
        steps.tap(360, 730);
        HubSteps.idle(); // the dictionary page: the French download fails
        steps.frame();
        steps.tap(630, 596); // its message's X, the page's Back, the game's Back
        steps.tap(40, 40);
        steps.frame();
        steps.tap(60, 1218);
        choose(steps, 126); // English
        steps.tap(190, 240);
        HubSteps.awaitDictionary();

        assertNotNull(((BaseGameView) ScreenHolder.instance.getMainView()).getGame());
    }

    /** From the hub: Set, Language and the language's row at y. */
    private static void choose(HubSteps steps, int y) throws Exception {
        steps.tap(63, 63);
        steps.frame();
        steps.tap(300, 230);
        steps.frame();
        steps.tap(300, y);
    }
}
