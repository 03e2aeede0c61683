/*
 * Asks whether an app-open ad may show, and records when one did.
 */
package app.advert;

public interface AppOpenAdGate {
    boolean canShowAppOpenAd();
    void recordAdShown();
}
