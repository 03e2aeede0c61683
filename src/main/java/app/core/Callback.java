package app.core;

/**
 * Marker for the callback types of app.callbacks; it declares nothing.
 */
public interface Callback {
}
