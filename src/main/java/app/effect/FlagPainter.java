/*
 * Puts a country flag on a text label: the caption becomes a name, and the primary text becomes an
 * image path of the form flag/<code>.png.
 */
package app.effect;

import app.hangman.ui.TextLabel;

import app.core.AssetCache;
import app.locale.Countries;
import app.locale.Country;
import app.settings.Settings;

public abstract class FlagPainter {

    public static void applyDefaultFlag(TextLabel label) {
        Country nation = Countries.find(Settings.country);
        if (nation == null) {
            // If the configured country is not found, the entry registered as "#EU" is used
            // instead.
            nation = Countries.find("#EU");
        }
        String icon = "flag/" + nation.code + ".png";
        String alt = nation.name;
        label.setLabel(alt);
        label.setPrimaryText(icon);
    }

    public static void applyFlag(TextLabel label) {
        AssetCache assets = AssetCache.getInstance();
        String lang = Settings.language;
        // The flag follows the country code derived from the language setting, while the caption
        // is the asset cache's text for the language itself.
        Country flagRegion = Countries.byCode(Countries.codeOf(lang));
        String flagAlt = assets.lookup(lang);
        String flagImage = "flag/" + flagRegion.code + ".png";
        label.setLabel(flagAlt);
        label.setPrimaryText(flagImage);
    }
}
