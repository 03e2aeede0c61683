package app.lang;

import static org.junit.Assert.assertEquals;

import app.activity.AppActivity;
import app.settings.ChoiceSetting;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.screen.ScreenHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hub's settings page: choosing a language in its picker switches the game language and shows it chosen. */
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

        picker.setValue(french);

        assertEquals("fr", LanguageManager.currentLangCode());
        assertEquals(french, picker.getIntValue());
    }
}
