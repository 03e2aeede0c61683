/*
 * Wraps one string, fixed at construction, as a SummaryProvider's text.
 */
package app.settings;

public class StringKey extends SummaryProvider {

   private String text;

   public StringKey(String text) {
      this.text = text;
   }


   @Override
   public String getText() {
      return this.text;
   }
}
