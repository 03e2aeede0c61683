package app.effect;

/**
 * A component that can be hidden from touches and told to reset.
 */
public interface TouchTarget {
    /**
     * Back to the shown state.
     */
    void onReset();

    boolean isHidden();

    void setSelected(boolean selected);
}
