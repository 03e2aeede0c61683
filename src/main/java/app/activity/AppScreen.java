package app.activity;

import android.app.Activity;
import android.content.Context;

import app.book.Database;
import app.graphics.TouchEvent;
import app.screen.MainScreen;
import app.settings.PreferencesBase;

/**
 * The root screen of the app (ScreenHolder.instance). Its home view is the hub of game tiles,
 * AllAppsScreen; until the hub is in the build, the home view is empty.
 */
public class AppScreen extends MainScreen {
	private final AppActivity activity;
	private PreferencesBase preferences;

	public AppScreen(AppActivity activity, Database database, boolean debug) {
		super(database, debug);
		this.activity = activity;
	}

	@Override
	public void createDefaultView() {
	}

	/** Touches go to the home view or the popup over it; while there is neither, they are dropped. */
	@Override
	public void onTouch(TouchEvent event) {
		if (getMainView() != null || getPopup() != null) {
			super.onTouch(event);
		}
	}

	/** The settings of the home view. */
	@Override
	public PreferencesBase getGameScreen() {
		return preferences;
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
