/*
 * A setting that lets several items be selected at once. Items are kept both in display order and
 * in a map by key. The selection is persisted as the selected keys joined with commas in list
 * order; loadSelection reads it back lazily, and select rewrites it on each accepted toggle.
 * selectedCount mirrors how many items are selected and decides whether a selected item may be
 * cleared.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.PlatformApi;
import app.advert.StringIds;
import app.graphics.Bitmap2;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiSelectList extends ChoiceSetting {

   /**
    * Set once a stored selection has been read or a toggle has been written, so loadSelection does
    * not add the stored keys to selectedCount a second time.
    */
   private boolean loaded;
   private ArrayList items = new ArrayList();
   private HashMap itemsByKey;
   private int selectedCount;
   /**
    * select uses this as a floor: a selected item is cleared only while selectedCount exceeds it.
    * With the default of 1, the last selected item stays selected. Nothing caps how many items can
    * be selected.
    */
   private int maxSelections;


   public MultiSelectList() {
      this.itemsByKey = new HashMap();
      this.selectedCount = 0;
      this.maxSelections = 1;
   }

   /**
    * The int code becomes its decimal text as the key, for example 42 becomes "42". Keys must not
    * contain a comma, since the stored selection is split on commas. A repeated key replaces the
    * earlier item in the map, though both items stay in the list.
    */
   public void addCodeItem(int resId, int code, String imageName) {
      String key = Integer.toString(code);
      MultiSelectList.SelectableItem item = new MultiSelectList.SelectableItem(resId, key, imageName);
      this.items.add(item);
      this.itemsByKey.put(key, item);
   }


   public void addKeyedItem(String title, int code, String imageName) {
      String key = Integer.toString(code);
      MultiSelectList.SelectableItem item = new MultiSelectList.SelectableItem(title, key, imageName);
      this.items.add(item);
      this.itemsByKey.put(key, item);
   }

   public void addLiteralItem(int resId, String key, String imageName) {
      MultiSelectList.SelectableItem item = new MultiSelectList.SelectableItem(resId, key, imageName);
      this.items.add(item);
      this.itemsByKey.put(key, item);
   }


   public boolean isSelected(int index) {
      return ((MultiSelectList.SelectableItem)this.items.get(index)).selected;
   }

   /**
    * Reads the store at most once after a stored value is found. While nothing is stored, it
    * re-reads on every call and selects nothing. Stored keys that match no item are skipped: "3,9"
    * with only item 3 present selects one item and counts 1. Items that are already selected are
    * not cleared first.
    */
   public void loadSelection(String prefKey) {
      if(!this.loaded) {
         SettingsStore store = PrefsManager.getInstance().getDefaultPrefs();
         String stored = store.getString(prefKey, (String)null);
         if(stored != null) {
            String[] keys = stored.split(",");

            for(int index = 0; index < keys.length; ++index) {
               MultiSelectList.SelectableItem item = (MultiSelectList.SelectableItem)this.itemsByKey.get(keys[index]);
               if(item != null) {
                  item.selected = true;
                  ++this.selectedCount;
               }
            }

            this.loaded = true;
         }

      }
   }


   public final void setMaxSelections(int maxSelections) {
      this.maxSelections = maxSelections;
   }

   public void setItemTitle(int index, String title) {
      ((MultiSelectList.SelectableItem)this.items.get(index)).title = title;
   }

   @Override
   public Bitmap2 getImage(int index, int width, int height) {
      MultiSelectList.SelectableItem item = (MultiSelectList.SelectableItem)this.items.get(index);
      Bitmap2 bitmap = item.bitmap;
      // The cached bitmap is reloaded whenever it is missing or its width differs from the one
      // requested. A change of height alone reuses the cached bitmap.
      if(bitmap == null || bitmap.getWidth() != width) {
         PlatformApi host = AppHost.instance;
         String imageName = item.imageName;
         item.bitmap = host.loadImageFile(imageName, width, height);
      }

      return item.bitmap;
   }


   @Override
   public String getLabel(int index) {
      // An explicit title wins; otherwise the label comes from the item's string resource.
      String title = ((MultiSelectList.SelectableItem)this.items.get(index)).title;
      if(title == null) {
         PlatformApi host = AppHost.instance;
         int resId = ((MultiSelectList.SelectableItem)this.items.get(index)).resId;
         title = host.getString(resId);
      }

      return title;
   }


   @Override
   public String getSummary(String prefKey) {
      this.loadSelection(prefKey);
      String summary;
      // Above three selections, a generic label is shown instead of the list. Otherwise titles are
      // joined with commas, without spaces, in list order: items A and C selected gives "A,C", and
      // an empty selection gives an empty string.
      if(this.selectedCount > 3) {
         summary = AppHost.instance.getString(StringIds.multipleSelectedLabel);
      } else {
         StringBuffer buffer = new StringBuffer();
         boolean first = true;

         for(int index = 0; index < this.items.size(); ++index) {
            if(((MultiSelectList.SelectableItem)this.items.get(index)).selected) {
               if(!first) {
                  buffer.append(",");
               }

               String title = ((MultiSelectList.SelectableItem)this.items.get(index)).title;
               if(title != null) {
                  buffer.append(title);
               } else {
                  PlatformApi host = AppHost.instance;
                  int resId = ((MultiSelectList.SelectableItem)this.items.get(index)).resId;
                  String text = host.getString(resId);
                  buffer.append(text);
               }

               first = false;
            }
         }

         summary = buffer.toString();
      }

      return summary;
   }


   @Override
   public int getSelectedIndex(String prefKey) {
      return 0;
   }


   @Override
   public int getCount() {
      return this.items.size();
   }

   @Override
   public String getStoredValue(String prefKey) {
      return null;
   }

   @Override
   public boolean hasImages() {
      boolean result;
      // Only the first item is checked, so the whole list counts as having images or not.
      if(this.items.size() > 0 && ((MultiSelectList.SelectableItem)this.items.get(0)).imageName != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }


   @Override
   public void select(String prefKey, int index) {
      MultiSelectList.SelectableItem item = (MultiSelectList.SelectableItem)this.items.get(index);
      // Example with the default floor of 1: with one item selected, clearing it is refused and
      // nothing changes. Selecting a second item raises the count to 2, after which either item
      // may be cleared.
      boolean wasSelected = item.selected;
      // a selected item can only be cleared while more than the minimum are selected
      if(!wasSelected || this.selectedCount > this.maxSelections) {
         item.selected = !wasSelected;
         int count;
         if(wasSelected) {
            count = this.selectedCount - 1;
         } else {
            count = this.selectedCount + 1;
         }

         this.selectedCount = count;
         StringBuffer buffer = new StringBuffer();
         int position = 0;
         boolean first = true;

         // The stored value is rebuilt from every item in list order, not just the toggled one.
         // For example, items keyed "3" and "7" selected gives "3,7".
         while(position < this.items.size()) {
            if(((MultiSelectList.SelectableItem)this.items.get(position)).selected) {
               if(!first) {
                  buffer.append(",");
               }

               buffer.append(((MultiSelectList.SelectableItem)this.items.get(position)).key);
               first = false;
            }

            ++position;
         }

         String joined = buffer.toString();
         // Written on each accepted toggle; nothing is stored when a clear is refused. The stored
         // value now matches the selection, so loadSelection must not count it again.
         PrefsManager.getInstance().getDefaultPrefs().putString(prefKey, joined);
         this.loaded = true;
      }
   }

   public void addResourceItem(int resId, String key) {
      MultiSelectList.SelectableItem item = new MultiSelectList.SelectableItem(resId, key);
      this.items.add(item);
      this.itemsByKey.put(key, item);
   }

   public void addResourceItemWithTitle(int resId, String key, String title) {
      MultiSelectList.SelectableItem item = new MultiSelectList.SelectableItem(resId, key);
      item.title = title;
      this.items.add(item);
      this.itemsByKey.put(key, item);
   }

   /**
    * Items made by the title constructor keep resId 0. Items made with a resource have a null
    * title until setItemTitle or addResourceItemWithTitle sets one.
    */
   private class SelectableItem {
      boolean selected;
      String title;
      String key;
      String imageName;
      Bitmap2 bitmap;
      int resId;


      public SelectableItem(int resId, String key) {
         this.resId = resId;
         this.key = key;
      }


      public SelectableItem(String title, String key, String imageName) {
         this.title = title;
         this.key = key;
         this.imageName = imageName;
      }


      public SelectableItem(int resId, String key, String imageName) {
         this.resId = resId;
         this.key = key;
         this.imageName = imageName;
      }
   }
}
