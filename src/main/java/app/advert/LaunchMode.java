/*
 * Two modes the app can be launched in: DIRECT and SHOW_MATCHES.
 */
package app.advert;

public enum LaunchMode {
    DIRECT,
    SHOW_MATCHES
}
