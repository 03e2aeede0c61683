/*
 * Notified by AbstractPlatform.pollState whenever the active flag flips, with the new value.
 */
package app.advert;

public interface StateListener {
    void onStateChanged(boolean active);
}
