/*
 * The two soft keys: menu and back.
 */
package app.graphics;

public enum SoftKey {
    MENU,
    BACK;
}
