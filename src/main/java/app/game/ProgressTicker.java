/*
 * Timer task that adds a fixed step to a percentage on each run, calling onCycleComplete(true) and
 * restarting from zero once it reaches 100.
 */
package app.game;

import app.advert.AdTask;
import app.screen.ScreenHolder;

public abstract class ProgressTicker implements AdTask
{
    private int progress = 0;
    private int step;

    public ProgressTicker(int steps) {
        // Integer division: 3 steps give 33, so 100 is first reached on the fourth run.
        step = 100 / steps;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void execute() {
        progress += step;
        if (progress >= 100) {
            progress = 0;
            onCycleComplete(true);
        }
        ScreenHolder.instance.refreshLayout();
    }

    public abstract void onCycleComplete(boolean advance);
}
