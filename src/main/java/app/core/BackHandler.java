package app.core;

/**
 * A view that handles back at its root (AssetCache.addBackHandler) by asking whether to quit.
 */
public interface BackHandler {
	void showQuitDialog();
}
