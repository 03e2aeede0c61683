/*
 * Provides two shared ordinal choice lists, each item pairing a string resource with an integer
 * value, plus a mapping from those values back to resource ids. Both static lists are built once
 * at class initialization, defaultOrder first.
 */
package app.settings;

import app.advert.StringIds;

public abstract class PreferenceDefaults {

   public static SortableList defaultOrder = buildOrder(true);
   public static SortableList defaultOrderNoAll = buildDefaultOrder();

   /**
    * With includeAll, the allLabel item comes first with value -1, followed by firstLabel through
    * seventhLabel with values 0 to 6. Without it, the list holds only those seven items.
    */
   public static SortableList buildOrder(boolean includeAll) {
      SortableList list = new SortableList();
      if(includeAll) {
         list.addResourceWithValue(StringIds.allLabel, -1);
      }

      list.addResourceWithValue(StringIds.firstLabel, 0);
      list.addResourceWithValue(StringIds.secondLabel, 1);
      list.addResourceWithValue(StringIds.thirdLabel, 2);
      list.addResourceWithValue(StringIds.fourthLabel, 3);
      list.addResourceWithValue(StringIds.fifthLabel, 4);
      list.addResourceWithValue(StringIds.sixthLabel, 5);
      list.addResourceWithValue(StringIds.seventhLabel, 6);
      return list;
   }


   /**
    * Also seven items, but values start at 0 on allLabel, so firstLabel is 1 here rather than 0 as
    * in buildOrder. This list holds no thirdLabel item.
    */
   private static SortableList buildDefaultOrder() {
      SortableList list = new SortableList();
      list.addResourceWithValue(StringIds.allLabel, 0);
      list.addResourceWithValue(StringIds.firstLabel, 1);
      list.addResourceWithValue(StringIds.secondLabel, 2);
      list.addResourceWithValue(StringIds.fourthLabel, 3);
      list.addResourceWithValue(StringIds.fifthLabel, 4);
      list.addResourceWithValue(StringIds.sixthLabel, 5);
      list.addResourceWithValue(StringIds.seventhLabel, 6);
      return list;
   }


   /**
    * Follows buildOrder's pairing: 3 gives fourthLabel, -1 gives allLabel, and anything outside
    * -1..6 gives 0.
    */
   public static int resourceForIndex(int index) {
      int resourceId;
      switch(index) {
      case -1:
         resourceId = StringIds.allLabel;
         break;
      case 0:
         resourceId = StringIds.firstLabel;
         break;
      case 1:
         resourceId = StringIds.secondLabel;
         break;
      case 2:
         resourceId = StringIds.thirdLabel;
         break;
      case 3:
         resourceId = StringIds.fourthLabel;
         break;
      case 4:
         resourceId = StringIds.fifthLabel;
         break;
      case 5:
         resourceId = StringIds.sixthLabel;
         break;
      case 6:
         resourceId = StringIds.seventhLabel;
         break;
      default:
         resourceId = 0;
      }

      return resourceId;
   }
}
