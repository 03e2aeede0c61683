/*
 * A single-choice setting whose entries each pair a value with a string key. The chosen entry is
 * remembered by writing its key text into the default preferences under the setting's own key.
 * Lookups read that string back and scan the entries in insertion order, so when keys repeat, the
 * first matching entry wins.
 */
package app.settings;

import app.advert.ColorName;
import java.util.ArrayList;

public class ChoiceList extends ChoiceSetting {
   private ArrayList entries = new ArrayList();


   @Override
   public String getLabel(int index) {
      return "";
   }


   @Override
   public String getSummary(String key) {
      return "";
   }


   /**
    * Returns the position of the entry whose key text equals the stored string, or -1 when nothing
    * is stored or no entry matches. For example, a stored "b" with entries keyed "a" and "b" gives
    * 1.
    */
   @Override
   public int getSelectedIndex(String key) {
      SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
      String storedKey = store.getString(key, (String)null);
      int result;
      if(storedKey == null) {
         result = -1;
      } else {
         int index = 0;

         while(true) {
            if(index >= this.entries.size()) {
               result = -1;
            } else if(((ChoiceList.Entry)this.entries.get(index)).key.getText().equals(storedKey)) {
               result = index;
            } else {
               ++index;
               continue;
            }
            break;
         }
      }

      return result;
   }


   @Override
   public int getCount() {
      return this.entries.size();
   }


   /**
    * Stores the key text of the entry at index. An index outside 0..getCount()-1 throws from the
    * list, and nothing is written.
    */
   @Override
   public void select(String key, int index) {
      PrefsManager.getInstance().getDefaultPrefs().putString(key, ((ChoiceList.Entry)this.entries.get(index)).key.getText());
   }


   public void addEntry(String key, ValueKind kind, Object data) {
      ChoiceList.Entry entry = new ChoiceList.Entry(new ChoiceValue(kind, data), new StringKey(key));
      this.entries.add(entry);
   }


   /**
    * When nothing is stored, this falls back to a GENERIC_COLOR value holding ColorName.DEFAULT. A
    * stored key that matches no entry yields null instead.
    */
   public ChoiceValue getValue(String key) {
      SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
      String storedKey = store.getString(key, (String)null);
      ChoiceValue result = null;
      if(storedKey == null) {
         result = new ChoiceValue(ValueKind.GENERIC_COLOR, ColorName.DEFAULT);
      } else {
         for(int index = 0; index < this.entries.size(); ++index) {
            if(((ChoiceList.Entry)this.entries.get(index)).key.getText().equals(storedKey)) {
               result = ((ChoiceList.Entry)this.entries.get(index)).value;
               break;
            }
         }
      }

      return result;
   }

   public ValueKind getTypeAt(int index) {
      return ((ChoiceList.Entry)this.entries.get(index)).value.getKind();
   }

   public Object getObjectAt(int index) {
      return ((ChoiceList.Entry)this.entries.get(index)).value.getData();
   }

   private class Entry {

      ChoiceValue value;
      SummaryProvider key;


      public Entry(ChoiceValue value, SummaryProvider key) {
         this.value = value;
         this.key = key;
      }
   }
}
