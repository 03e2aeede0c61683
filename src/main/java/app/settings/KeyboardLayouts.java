/*
 * Builds the list of keyboard layouts offered as a choice setting, once, when the class
 * initializes. Each item's key is a language code, or AtoZ for the plain alphabetical layout. Its
 * label is the language name from AssetCache followed by the layout's letter row. Selecting an
 * item stores its key, so the stored preference is a code such as "de", while an item's index is
 * its position in this list.
 */
package app.settings;

import app.core.AssetCache;

public abstract class KeyboardLayouts {

   /**
    * Evaluated at class initialization, so AssetCache.getInstance() must already be able to return
    * language names at that point. The labels keep the names returned at that moment and are not
    * rebuilt later.
    */
   public static final ChoiceSetting keyboardLayouts = buildKeyboardLayouts();

   /**
    * Builds a new list on every call; only the static field holds the shared one. Items keep the
    * order in which they are added, since nothing here sorts them. Calling sortItems on the result
    * would reorder them by label text.
    */
   public static ChoiceSetting buildKeyboardLayouts() {
      AssetCache cache = AssetCache.getInstance();
      SortableList layouts = new SortableList();
      // The first entry has a fixed label with no language name and the key AtoZ. It is therefore
      // always index 0, and its label does not depend on AssetCache.
      layouts.addTextItem("A - Z", "AtoZ");
      // Each following group of three lines builds one item. For a language name such as English
      // this yields the label "English QWERTY" under the key "en". Labels may share a layout row,
      // but the keys stay distinct, so getSelectedIndex and getSummary, which take the first item
      // whose key equals the stored string, each find exactly one match.
      String enName = cache.getLanguageName("en");
      StringBuilder enLabel = new StringBuilder();
      layouts.addTextItem(enLabel.append(enName).append(" QWERTY").toString(), "en");
      // Several languages share this row text, such as cs, hr, hu and pl; only the language name
      // tells their labels apart.
      String deName = cache.getLanguageName("de");
      StringBuilder deLabel = new StringBuilder();
      layouts.addTextItem(deLabel.append(deName).append(" QWERTZ").toString(), "de");
      String frName = cache.getLanguageName("fr");
      StringBuilder frLabel = new StringBuilder();
      layouts.addTextItem(frLabel.append(frName).append(" AZERTY").toString(), "fr");
      String esName = cache.getLanguageName("es");
      StringBuilder esLabel = new StringBuilder();
      layouts.addTextItem(esLabel.append(esName).append(" QWERTY + Ñ").toString(), "es");
      String ruName = cache.getLanguageName("ru");
      StringBuilder ruLabel = new StringBuilder();
      // The row text for ru is written in its own script, so labels in this list mix scripts.
      layouts.addTextItem(ruLabel.append(ruName).append(" ЙЦУКЕН").toString(), "ru");
      // The remaining languages follow. The list holds 35 items in all, so valid indexes run from
      // 0 to 34.
      String afName = cache.getLanguageName("af");
      StringBuilder afLabel = new StringBuilder();
      layouts.addTextItem(afLabel.append(afName).append(" QWERTY").toString(), "af");
      String azName = cache.getLanguageName("az");
      StringBuilder azLabel = new StringBuilder();
      layouts.addTextItem(azLabel.append(azName).append(" QÜERTY").toString(), "az");
      String bgName = cache.getLanguageName("bg");
      StringBuilder bgLabel = new StringBuilder();
      layouts.addTextItem(bgLabel.append(bgName).append(" ЉЊЕРТЗ").toString(), "bg");
      String caName = cache.getLanguageName("ca");
      StringBuilder caLabel = new StringBuilder();
      layouts.addTextItem(caLabel.append(caName).append(" QWERTY").toString(), "ca");
      String csName = cache.getLanguageName("cs");
      StringBuilder csLabel = new StringBuilder();
      layouts.addTextItem(csLabel.append(csName).append(" QWERTZ").toString(), "cs");
      String daName = cache.getLanguageName("da");
      StringBuilder daLabel = new StringBuilder();
      layouts.addTextItem(daLabel.append(daName).append(" QWERTY").toString(), "da");
      String elName = cache.getLanguageName("el");
      StringBuilder elLabel = new StringBuilder();
      layouts.addTextItem(elLabel.append(elName).append(" ΕΡΤΥΘΙ").toString(), "el");
      String etName = cache.getLanguageName("et");
      StringBuilder etLabel = new StringBuilder();
      layouts.addTextItem(etLabel.append(etName).append(" QWERTY").toString(), "et");
      String fiName = cache.getLanguageName("fi");
      StringBuilder fiLabel = new StringBuilder();
      layouts.addTextItem(fiLabel.append(fiName).append(" QWERTY").toString(), "fi");
      String glName = cache.getLanguageName("gl");
      StringBuilder glLabel = new StringBuilder();
      layouts.addTextItem(glLabel.append(glName).append(" QWERTY").toString(), "gl");
      String hrName = cache.getLanguageName("hr");
      StringBuilder hrLabel = new StringBuilder();
      layouts.addTextItem(hrLabel.append(hrName).append(" QWERTZ").toString(), "hr");
      String itName = cache.getLanguageName("it");
      StringBuilder itLabel = new StringBuilder();
      layouts.addTextItem(itLabel.append(itName).append(" QWERTY").toString(), "it");
      String ltName = cache.getLanguageName("lt");
      StringBuilder ltLabel = new StringBuilder();
      layouts.addTextItem(ltLabel.append(ltName).append(" QWERTY").toString(), "lt");
      String lvName = cache.getLanguageName("lv");
      StringBuilder lvLabel = new StringBuilder();
      layouts.addTextItem(lvLabel.append(lvName).append(" \u016aGJRMV").toString(), "lv");
      String huName = cache.getLanguageName("hu");
      StringBuilder huLabel = new StringBuilder();
      layouts.addTextItem(huLabel.append(huName).append(" QWERTZ").toString(), "hu");
      String nlName = cache.getLanguageName("nl");
      StringBuilder nlLabel = new StringBuilder();
      layouts.addTextItem(nlLabel.append(nlName).append(" QWERTY").toString(), "nl");
      String noName = cache.getLanguageName("no");
      StringBuilder noLabel = new StringBuilder();
      layouts.addTextItem(noLabel.append(noName).append(" QWERTY").toString(), "no");
      String plName = cache.getLanguageName("pl");
      StringBuilder plLabel = new StringBuilder();
      layouts.addTextItem(plLabel.append(plName).append(" QWERTZ").toString(), "pl");
      String ptName = cache.getLanguageName("pt");
      StringBuilder ptLabel = new StringBuilder();
      layouts.addTextItem(ptLabel.append(ptName).append(" QWERTY").toString(), "pt");
      String roName = cache.getLanguageName("ro");
      StringBuilder roLabel = new StringBuilder();
      layouts.addTextItem(roLabel.append(roName).append(" QWERTY").toString(), "ro");
      String shName = cache.getLanguageName("sh");
      StringBuilder shLabel = new StringBuilder();
      layouts.addTextItem(shLabel.append(shName).append(" QWERTZ").toString(), "sh");
      String slName = cache.getLanguageName("sl");
      StringBuilder slLabel = new StringBuilder();
      layouts.addTextItem(slLabel.append(slName).append(" QWERTZ").toString(), "sl");
      String skName = cache.getLanguageName("sk");
      StringBuilder skLabel = new StringBuilder();
      layouts.addTextItem(skLabel.append(skName).append(" QWERTZ").toString(), "sk");
      String sqName = cache.getLanguageName("sq");
      StringBuilder sqLabel = new StringBuilder();
      layouts.addTextItem(sqLabel.append(sqName).append(" QWERTZ").toString(), "sq");
      String srName = cache.getLanguageName("sr");
      StringBuilder srLabel = new StringBuilder();
      // The sr label uses the same row text as bg, so the two differ only by language name.
      layouts.addTextItem(srLabel.append(srName).append(" ЉЊЕРТЗ").toString(), "sr");
      String svName = cache.getLanguageName("sv");
      StringBuilder svLabel = new StringBuilder();
      layouts.addTextItem(svLabel.append(svName).append(" QWERTY").toString(), "sv");
      String tlName = cache.getLanguageName("tl");
      StringBuilder tlLabel = new StringBuilder();
      layouts.addTextItem(tlLabel.append(tlName).append(" QWERTY").toString(), "tl");
      String trName = cache.getLanguageName("tr");
      StringBuilder trLabel = new StringBuilder();
      layouts.addTextItem(trLabel.append(trName).append(" QWERTY").toString(), "tr");
      String ukName = cache.getLanguageName("uk");
      StringBuilder ukLabel = new StringBuilder();
      // uk uses the same row text as ru.
      layouts.addTextItem(ukLabel.append(ukName).append(" ЙЦУКЕН").toString(), "uk");
      // Returned as the ChoiceSetting supertype, so callers can reach SortableList methods such as
      // moveToFront only by casting.
      return layouts;
   }
}
