package evtelor;

import app.book.ContentItem;
import app.book.PageItem;
import app.settings.GameSettings;

/**
 * The play session of one word-connect level pack.
 */
public class EvteLorProgress extends PageItem {

   public EvteLorProgress(GameSettings settings, ContentItem item) {
      super(settings, item);
   }

   /**
    * The coins for finishing a level: its value (from the words found) times the pack's level.
    */
   @Override
   public double estimateRequiredCount(double value) {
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
