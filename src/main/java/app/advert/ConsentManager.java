package app.advert;

/**
 * The ad consent platform's privacy settings, as the settings pages use them.
 */
public interface ConsentManager {
    boolean isConsentRequired();

    void showSettings();
}
