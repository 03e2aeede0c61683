package app.advert;

/**
 * Told by the consent platform when consent is known, and when the stored TCF choice changes.
 */
public interface ConsentListener {
    void onConsentObtained();

    void onCmpConsentChanged(boolean isChange);
}
