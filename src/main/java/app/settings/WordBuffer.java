package app.settings;

/**
 * A number given at construction, as its decimal text.
 */
public class WordBuffer extends SummaryProvider {

   private int value;

   public WordBuffer(int value) {
      this.value = value;
   }

   @Override
   public String getText() {
      return Integer.toString(this.value);
   }
}
