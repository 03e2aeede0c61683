package app.core;

/**
 * A game mode; modes with their own settings keep them under their own key prefix.
 */
public interface GameMode {
	boolean hasOwnSettings();
}
