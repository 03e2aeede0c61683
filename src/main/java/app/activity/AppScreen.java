package app.activity;

import android.app.Activity;
import android.content.Context;

import app.allapps.AllAppsHost;
import app.allapps.AllAppsScreen;
import app.book.Database;
import app.lang.LanguageManager;
import app.puzzle.ui.DictionaryClient;
import app.puzzle.ui.LanguageSwitcher;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.MainScreen;
import app.settings.PreferencesBase;
import app.settings.Settings;
import app.settings2.GamePreferences;

/**
 * The root screen of the app (ScreenHolder.instance). Its home view is the hub of game tiles,
 * AllAppsScreen, which shows each game's screens through it.
 */
public class AppScreen extends MainScreen implements AllAppsHost, LanguageSwitcher {
	private final AppActivity activity;
	private PreferencesBase preferences;

	public AppScreen(AppActivity activity, Database database, boolean debug) {
		super(database, debug);
		this.activity = activity;
	}

	/** Builds the hub; its initialize joins it to the database and runs the start-up of the wallet and managers. */
	@Override
	public void createDefaultView() {
		GamePreferences hubPreferences = new GamePreferences("aa.");
		preferences = hubPreferences;
		AllAppsScreen hub = new AllAppsScreen(hubPreferences, this);
		hub.initialize(getApp());
		startGameView(hub);
		hub.onVisibilityChanged(false, true);
	}

	/** The settings of the game now played. */
	@Override
	public PreferencesBase getGameScreen() {
		return preferences;
	}

	/** The hub stays the game view (getActiveGameView answers the game now played through it). */
	@Override
	public void setCurrentView(BaseGameView view) {
	}

	@Override
	public void setPreferences(PreferencesBase preferences) {
		this.preferences = preferences;
	}

	@Override
	public PreferencesBase getPreferences() {
		return preferences;
	}

	@Override
	public void show(BaseScreen screen) {
		setMainView(screen);
	}

	/** Switches the game language and goes back to the hub. */
	@Override
	public void switchTo(String language) {
		LanguageManager.getInstance().setLangCode(language);
		Settings.alphabet = LanguageManager.getInstance().getCurrentSpec();
		setMainView(getDefaultView());
	}

	@Override
	public void register(DictionaryClient client, LanguageSwitcher switcher) {
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public Context getContext() {
		return activity;
	}
}
