package app.ads;

/**
 * Switches an ad source on or off.
 */
public interface AdEnableListener {
    void setEnabled(boolean enabled);
}
