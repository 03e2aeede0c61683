package app.layout;

import app.hangman.ui.Component;

/**
 * The native view layer behind a component. Only iOS has one (PromoView calls it only there), so
 * on Android there is nothing to lay out.
 */
public class PlatformLayout {

    public static PlatformLayout of(Component component) {
        return new PlatformLayout();
    }

    public void onLayout(int width, int height) {
    }
}
