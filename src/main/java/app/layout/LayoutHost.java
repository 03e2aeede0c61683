package app.layout;

/**
 * Implemented by the activity that hosts the game view; tells the orientation it is laid out in.
 */
public interface LayoutHost {
    boolean isPortraitMode();
}
