/*
 * Preferences screen whose settings page is built with the object. The inner content's constructor
 * sets up the page, adds a default group titled settingsTitle, then adds privacy items.
 */
package app.view;

import app.advert.StringIds;
import app.settings.GamePreferences;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;

public class StartScreen extends GamePreferences {
    /**
     * Built after the GamePreferences constructor has run, since field initialisers follow
     * super(name).
     */
    private SettingsScreen content = new ScreenContent();

    public StartScreen(String name) {
        super(name);
    }

    @Override
    public void refresh() {
    }

    @Override
    public SettingsScreen getSettingsScreen() {
        return this.content;
    }

    @Override
    public void initialize() {
        // Persists the preferences written so far.
        prefs.commit();
    }

    public class ScreenContent extends SettingsScreen {
        public ScreenContent() {
            StartScreen.this.initializeWithPage(this);
            StartScreen.this.setupDefaults(this, new SettingsGroup(StringIds.settingsTitle));
            StartScreen.this.addPrivacyItems(this);
        }
    }
}
