/*
 * Page item whose required count scales with its level and which counts as done once its state is
 * finished.
 */
package app.view;

import app.book.ContentItem;
import app.book.PageItem;
import app.settings.GameSettings;

public class ScaledItem extends PageItem {
    public ScaledItem(GameSettings settings, ContentItem item) {
        super(settings, item);
    }

    @Override
    public double estimateRequiredCount(double value) {
        // For example, value 2.5 at level 4 gives 10.0.
        return value * (double)this.getLevel2();
    }

    /**
     * Done once the state has been finished (LevelScreen.refreshState).
     */
    @Override
    public boolean isDone() {
        return state != null && state.isFinished();
    }
}
