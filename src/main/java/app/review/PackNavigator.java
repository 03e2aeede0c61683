package app.review;

import app.bonus.Bonus;

/** Provides pack data and actions required by PackScreen. */
public interface PackNavigator {
    void refreshPacks();

    /**
     * Must not return null; PackScreen uses the result without checking.
     */
    Bonus getCurrentPack();

    void markUnlocked(Bonus bonus, boolean fromCoin);

    void consumePack(Bonus bonus);

    void goBack();

    void refreshScreen();

    void commitChanges();
}
