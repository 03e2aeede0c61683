/*
 * Page item that shows stats, scales a required count by getLevel2, and is done once its state is
 * finished.
 */
package app.settings2;

import app.settings.GameSettings;

import app.book.ContentItem;
import app.book.PageItem;

public class ScaledTimerGame extends PageItem {

  public ScaledTimerGame(GameSettings settings, ContentItem content) {
    super(settings, content);
  }

  @Override
  protected boolean showsStats() {
    return true;
  }

  @Override
  public double estimateRequiredCount(double value) {
    // For example, value 2.5 with getLevel2 returning 4 gives 10.
    return value * getLevel2();
  }

  /**
   * Done once the state has been finished (LevelScreen.refreshState).
   */
  @Override
  public boolean isDone() {
    return state != null && state.isFinished();
  }
}
