package app.allapps;

import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.settings.PreferencesBase;

/**
 * The root screen (ScreenHolder.instance) as the hub sees it: AllAppsScreen tells it which game
 * is played now and shows that game's screens through it.
 */
public interface AllAppsHost {
	/** The view of the game now played; the hub itself while no game is. */
	void setCurrentView(BaseGameView view);

	/** The preferences of the game now played; the root answers them from getGameScreen(). */
	void setPreferences(PreferencesBase preferences);

	PreferencesBase getPreferences();

	/** Shows a game view or its menu as the main view. */
	void show(BaseScreen screen);
}
