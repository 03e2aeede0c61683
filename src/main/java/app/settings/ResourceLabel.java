package app.settings;

import app.advert.AppHost;

/**
 * The text of a string id, looked up each time it is asked for.
 */
public class ResourceLabel extends SummaryProvider {

   private int resId;

   public ResourceLabel(int resId) {
      this.resId = resId;
   }

   @Override
   public String getText() {
      return AppHost.instance.getString(this.resId);
   }
}
