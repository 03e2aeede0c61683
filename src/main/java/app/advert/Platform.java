/*
 * Platforms the app runs on; PromoView branches on ANDROID and IOS.
 */
package app.advert;

public enum Platform {
    ANDROID,
    IOS,
    SWING,
    WEB,
    APP_ENGINE,
    STAND_ALONE
}
