/*
 * Adjusts page-item scoring: required counts scale with getLevel2, and the two scaling hooks
 * multiply value by bonus and then divide by 5 or 3.
 */
package quiz.settings;

import app.book.ContentItem;
import app.book.PageItem;
import app.settings.GameSettings;

public class ScoreRule extends PageItem {
    public ScoreRule(GameSettings settings, ContentItem item) {
        super(settings, item);
    }

    @Override
    public double estimateRequiredCount(double base) {
        double factor = getLevelFactor();
        return factor * base;
    }

    @Override
    protected double scaleByHalf(int value, double bonus) {
        double v = value;
        Double.isNaN(v);
        // e.g. value 10 and bonus 1.5 give 15 / 5 = 3.0 here and 15 / 3 = 5.0 in scaleLinear.
        return (v * bonus) / 5.0d;
    }

    @Override
    protected double scaleLinear(int value, double bonus) {
        double v = value;
        Double.isNaN(v);
        return (v * bonus) / 3.0d;
    }

    /**
     * Done once the state has been finished (LevelScreen.refreshState).
     */
    @Override
    public boolean isDone() {
        return state != null && state.isFinished();
    }

    public double getLevelFactor() {
        return getLevel2();
    }
}
