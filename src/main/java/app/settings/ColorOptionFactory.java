package app.settings;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Color;

/**
 * A colour picked from a fixed set of swatches, stored under the preference key as the
 * swatch's name.
 */
public class ColorOptionFactory extends ChoiceList {

   private static final String[] NAMES = { "black", "white", "ice", "blue", "chestnut", "gold", "grey", "cream", "yellow", "green" };

   public static ColorOptionFactory create() {
      ColorOptionFactory colors = new ColorOptionFactory();
      Color[] swatches = { ColorName.BLACK, ColorName.WHITE, ColorName.ICE, ColorName.BLUE,
            AppHost.instance.createRect(255, 176, 126, 89), AppHost.instance.createRect(255, 212, 175, 55),
            ColorName.GRAY, ColorName.CREAM, ColorName.YELLOW, ColorName.GREEN };
      for (int i = 0; i < NAMES.length; i++) {
         colors.addEntry(NAMES[i], ValueKind.GENERIC_COLOR, swatches[i]);
      }
      colors.setColumns(2);
      colors.setRows(5);
      return colors;
   }

   /**
    * The stored swatch, matched without regard to case ("Green" is green); the default colour when
    * nothing or no known name is stored.
    */
   public Color getColor(String key) {
      String stored = PrefsManager.getInstance().getDefaultPrefs().getString(key, null);
      if (stored != null) {
         for (int i = 0; i < getCount(); i++) {
            if (NAMES[i].equalsIgnoreCase(stored)) {
               return (Color) getObjectAt(i);
            }
         }
      }
      return ColorName.DEFAULT;
   }
}
