package app.settings;

/**
 * One choice of a ChoiceList: what kind of value it is and the value itself (a file name or a
 * Color).
 */
public class ChoiceValue {

   private ValueKind kind;
   private Object data;

   public ChoiceValue(ValueKind kind, Object data) {
      this.kind = kind;
      this.data = data;
   }

   public ValueKind getKind() {
      return this.kind;
   }

   public Object getData() {
      return this.data;
   }
}
