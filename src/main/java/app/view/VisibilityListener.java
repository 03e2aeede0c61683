package app.view;

/**
 * Told when the screen it listens to is shown (true) or hidden (false).
 */
public interface VisibilityListener {
	void onVisibilityChanged(boolean visible);
}
