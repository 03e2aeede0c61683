/*
 * A single-choice setting whose items pair a label provider with a key provider, optionally with
 * an image name. Items stay in the order added unless they are prepended, moved to the front or
 * sorted by label. The chosen item is remembered by writing its key text into the default
 * preferences under the setting's key. Summary and index lookups then scan for the first item
 * whose key text equals that stored string.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.PlatformApi;
import app.graphics.Bitmap2;
import java.util.ArrayList;
import java.util.Collections;

public class SortableList extends ChoiceSetting {

   private ArrayList items = new ArrayList();

   public SortableList() {
   }

   /**
    * The label text comes from the string resource; the key is the given string.
    */
   public void addResourceItem(int resId, String key) {
      this.items.add(new SortableList.SortableItem(new ResourceLabel(resId), new StringKey(key)));
   }

   public void prependResourceItem(int id, String key) {
      items.add(0, new SortableItem(new ResourceLabel(id), new StringKey(key)));
   }

   /**
    * The key is an integer wrapped in a WordBuffer, so selecting this item stores whatever text
    * that WordBuffer's getText returns.
    */
   public void addStringItem(String label, int value) {
      this.items.add(new SortableList.SortableItem(new StringKey(label), new WordBuffer(value)));
   }

   public void addTextItem(String label, String key) {
      this.items.add(new SortableList.SortableItem(new StringKey(label), new StringKey(key)));
   }

   public void addTextItemWithTag(String label, String key, String imageName) {
      SortableList.SortableItem item = new SortableList.SortableItem(new StringKey(label), new StringKey(key), imageName);
      this.items.add(item);
   }

   public void clear() {
      this.items.clear();
   }


   /**
    * Moves the first item whose key text equals key to index 0 and keeps the others in their
    * order. An unknown key leaves the list unchanged. For example, keys a, b, c with
    * moveToFront("c") gives c, a, b.
    */
   public void moveToFront(String key) {
      SortableList.SortableItem found = null;

      for(int index = 0; index < this.items.size(); ++index) {
         if(((SortableList.SortableItem)this.items.get(index)).key.getText().equals(key)) {
            found = (SortableList.SortableItem)this.items.get(index);
            break;
         }
      }

      if(found != null) {
         this.items.remove(found);
         this.items.add(0, found);
      }

   }

   /**
    * Orders items by label text using String.compareTo, which compares character codes
    * case-sensitively. Collections.sort is stable, so items with equal labels keep their relative
    * order.
    */
   public void sortItems() {
      Collections.sort(this.items);
   }

   @Override
   public Bitmap2 getImage(int index, int width, int height) {
      SortableList.SortableItem item = (SortableList.SortableItem)this.items.get(index);
      Bitmap2 bitmap = item.bitmap;
      // The cached bitmap is reloaded when it is missing or its width differs from the one
      // requested; a change of height alone reuses it.
      if(bitmap == null || bitmap.getWidth() != width) {
         PlatformApi host = AppHost.instance;
         String imageName = item.imageName;
         item.bitmap = host.loadImageFile(imageName, width, height);
      }

      return item.bitmap;
   }


   @Override
   public String getLabel(int index) {
      return ((SortableList.SortableItem)this.items.get(index)).label.getText();
   }


   @Override
   public String getSummary(String prefKey) {
      String stored = PrefsManager.getInstance().getDefaultPrefs().getString(prefKey, (String)null);
      String summary;
      // Returns the empty string both when nothing is stored and when the stored key matches no
      // item.
      if(stored == null) {
         summary = "";
      } else {
         int index = 0;

         while(true) {
            summary = "";
            if(index >= this.items.size()) {
               break;
            }

            if(((SortableList.SortableItem)this.items.get(index)).key.getText().equals(stored)) {
               summary = ((SortableList.SortableItem)this.items.get(index)).label.getText();
               break;
            }

            ++index;
         }
      }

      return summary;
   }


   /**
    * Returns -1 when nothing is stored or nothing matches; otherwise the first matching position.
    */
   @Override
   public int getSelectedIndex(String prefKey) {
      String stored = PrefsManager.getInstance().getDefaultPrefs().getString(prefKey, (String)null);
      if(stored == null) {
         return -1;
      }

      for(int index = 0; index < this.items.size(); ++index) {
         if(((SortableList.SortableItem)this.items.get(index)).key.getText().equals(stored)) {
            return index;
         }
      }

      return -1;
   }


   @Override
   public int getCount() {
      return this.items.size();
   }


   /**
    * A missing value reads as the empty string rather than null.
    */
   @Override
   public String getStoredValue(String prefKey) {
      SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
      String stored = store.getString(prefKey, (String)null);
      String result;
      if(stored == null) {
         result = "";
      } else {
         result = stored;
      }

      return result;
   }


   @Override
   public boolean hasImages() {
      boolean result;
      // Only the first item decides whether the list reports images.
      if(this.items.size() > 0 && ((SortableList.SortableItem)this.items.get(0)).imageName != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }


   @Override
   public void select(String prefKey, int index) {
      // An index at or past the end is ignored and nothing is written; a negative index still
      // throws from the list.
      if(index < this.items.size()) {
         SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
         String key = ((SortableList.SortableItem)this.items.get(index)).key.getText();
         store.putString(prefKey, key);
      }

   }

   public void addResourceWithValue(int id, int val) {
      items.add(new SortableItem(new ResourceLabel(id), new WordBuffer(val)));
   }

   public void prependResourceWithValue(int id, int val) {
      items.add(0, new SortableItem(new ResourceLabel(id), new WordBuffer(val)));
   }

   /**
    * The same WordBuffer serves as both label and key, so each item's label text equals its key
    * text.
    */
   public SortableList(int[] values) {
      for (int i = 0; i < values.length; i++) {
         WordBuffer key = new WordBuffer(values[i]);
         items.add(new SortableItem(key, key));
      }
   }

   /**
    * Compares only by label text. Comparing with an object of another type throws
    * ClassCastException.
    */
   private class SortableItem implements Comparable {
      SummaryProvider label;
      SummaryProvider key;
      String imageName;
      Bitmap2 bitmap;

      public SortableItem(SummaryProvider label, SummaryProvider key) {
         this.label = label;
         this.key = key;
      }

      public int compareByLabel(SortableList.SortableItem other) {
         return this.label.getText().compareTo(other.label.getText());
      }

      @Override
      public int compareTo(Object other) {
         return this.compareByLabel((SortableList.SortableItem)other);
      }

      public SortableItem(SummaryProvider label, SummaryProvider key, String imageName) {
         this.label = label;
         this.key = key;
         this.imageName = imageName;
      }
   }
}
