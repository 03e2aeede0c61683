package app.advert;

/**
 * Runs work on the UI thread; PlatformApi.getSoundManager returns it.
 */
public interface UiThreadExecutor {
    void post(Runnable runnable);
}
