/*
 * Holds a lock flag for promo components, false until setLocked changes it, with no other
 * behavior.
 */
package app.popup;

import app.hangman.ui.Component;

public abstract class PromoBase extends Component {

    private boolean locked = false;

    public PromoBase(Component parent) {
        super(parent);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
