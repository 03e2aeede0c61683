package app.core;

/**
 * Events a game view registers for (AssetCache.addScreenListener): the language was switched,
 * and the view is left for another destination.
 */
public interface ScreenEvents {
	boolean onSkip(String language);

	void onDestroy(int destination);
}
