package app.grid;

import app.advert.StringIds;
import app.settings.GamePreferences;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;

/**
 * Preferences of the word-connect game (app 35): its settings page and the look of its levels.
 * The level mode picks the look: 1 the bubbles picture, 2 a picture that changes with every level,
 * 3 the chosen background, 4 and 5 the custom background (5 with its own wheel background).
 * A background is a picture path or, for a colour name, its Color.
 */
public class GridSettings extends GamePreferences {
    private SettingsScreen content;

    public GridSettings(String name) {
        super(name);
    }

    @Override
    public void initialize() {
        setInitialized(isInitialDefaultParamsSet());
    }

    @Override
    public SettingsScreen getSettingsScreen() {
        if (content == null) {
            content = new ScreenContent();
        }
        return content;
    }

    public int getMode() {
        return prefs.getInt(prefix + "preferences.levelMode", 1);
    }

    public Object getBackground() {
        return lookupColor(prefs.getString(prefix + "preferences.gridBackgroundColor", "grid_backgrounds/bubbles_full.jpg"));
    }

    public Object getCustomBackground() {
        return lookupColor(prefs.getString(prefix + "preferences.customBackground", "grid_backgrounds/clouds_full.jpg"));
    }

    public Object getFallbackBackground() {
        return lookupColor(prefs.getString(prefix + "preferences.wheelBackground", "cream"));
    }

    /**
     * Puzzles left on which the letter counts are shown for free.
     */
    public int getHintCount() {
        return prefs.getInt(prefix + "freeLetterCounts", 0);
    }

    public void setHintCount(int count) {
        prefs.setInt(prefix + "freeLetterCounts", count);
    }

    public class ScreenContent extends SettingsScreen {
        public ScreenContent() {
            GridSettings.this.initializeWithPage(this);
            GridSettings.this.setupDefaults(this, new SettingsGroup(StringIds.settingsTitle));
        }
    }
}
