package app.advert;

/**
 * Handle of a timer that PlatformApi.startTimer or scheduleRepeating started.
 */
public interface CancelableTask {
    void cancel();
}
