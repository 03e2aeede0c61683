package app.effect;

import app.hangman.ui.Component;
import app.screen.ScreenHolder;

/**
 * A component that SlideAnimation moves between two bounds.
 */
public abstract class AnimatedComponent extends Component {
    /**
     * Whether the last slide started from another component's bounds rather than this one's.
     */
    protected boolean chained;

    public AnimatedComponent(Component parent) {
        super(parent);
    }

    public void setChained(boolean chained) {
        this.chained = chained;
    }

    /**
     * Called when the slide has reached its end bounds. Lays the screen out again, which puts the
     * component back in its own place.
     */
    public void onSlideFinished() {
        ScreenHolder.instance.refreshLayout();
    }
}
