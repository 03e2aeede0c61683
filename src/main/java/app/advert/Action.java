package app.advert;

/**
 * What PlatformApi.performAction does with its arguments.
 */
public enum Action {
    E_MAIL,
    RATE_APP,
    FOLLOW_URL,
    SHARE_SCREEN
}
