package app.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.activity.AppActivity;
import app.settings.ChoiceSetting;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.screen.ScreenHolder;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub's settings page: choosing a language in its picker switches the game language and shows it chosen;
 * the switch reads each game's challenge counts in it (GameStorageManager.readChallenges logs a failed read).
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
}
