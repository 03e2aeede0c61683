/*
 * Holds a book pack as an ItemNode tree of root, chapters and sections, built by readProperties
 * from a config row. Each section's height is its progress slot, numbered on across the whole
 * book. Ids carry the chapter in the thousands digits, the section in the hundreds digit and a
 * language in the last two digits. getSection and getEntry decode them to reach the node and the
 * per-language LocaleProfile whose slots hold PageStats. A single-language entries array is
 * swapped for the full AssetCache list when another language is asked for. readProperties must run
 * first, since the naming, width and completion methods read rootSection.
 */
package app.book;

import app.config.AppSettings;
import app.core.AssetCache;
import app.core.LanguageIds;
import app.settings.Settings;
import app.settings.Text;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.lang.LanguageRegistry;
import app.bonus.Bonus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Book extends LanguagePack {
    /**
     * Root of the chapter and section tree; null until setRoot, and getSize falls back to the base
     * count while it is.
     */
    private transient ItemNode rootSection;
    private transient int currentIndex;
    /**
     * Width last passed to distributeWidth or setPageWidth; getPageHeight returns it when neither
     * the slot nor the entry has a positive value.
     */
    private transient int pageWidth;
    private transient int variant;
    private transient String title;
    private transient String langCode;
    /**
     * Running count of sections created by readProperties; each new section takes the current
     * value as its slot, so slots run from 0 to sectionTotal - 1.
     */
    private transient int sectionTotal;

    public int getChapterTotal(int id) {
        // The entry's own level wins; a level of 0 falls back to the catalog tier for the id.
        int level = this.getEntry(id).getLevel();
        return level == 0 ? ItemCatalog.getTier(id) : level;
    }
    // The section index is the hundreds digit of an id.
    public static int getSubIndex(int id) {
        // For example id 1023405 gives 1023405 % 1000 = 405, and 405 / 100 gives section 4.
        return id % 1000 / 100;
    }
    private int resolveLanguageId(String code, int variant) {
        int languageId;
        // English with variant 1 is fixed to language id 1 instead of the id the code lookup
        // gives.
        if (code.equals("en") && variant == 1) {
            languageId = 1;
            return languageId;
        }
        languageId = LanguageIds.fromCode(code);
        return languageId;
    }
    // The chapter number sits in the thousands digits of an id.
    public static int getChapterIndex(int id) {
        // For id 1023405: 1023405 % 1000000 = 23405, and 23405 / 1000 gives chapter 23.
        return id % 1000000 / 1000;
    }
    private int resolveLanguage(int id) {
        String code;
        int languageId;
        // The last two digits of an id select the language; English ids map to language id 1,
        // matching resolveLanguageId.
        int localId = id % 100;
        if (LanguageRegistry.isEnglishId(localId)) {
            code = "en";
            languageId = 1;
        }
        else {
            code = LanguageRegistry.codeForId(localId);
            languageId = LanguageIds.fromCode(code);
        }
        // Creates a one-entry array on first use, marked as the variant-1 form when the id is
        // English.
        if (entries == null) {
            this.initSingleLanguage(code, languageId == 1);
        }
        return languageId;
    }
    @Override
    public String formatIndex(int index) {
        return Integer.toString(index);
    }
    @Override
    public String getDisplayName(LocaleProfile profile, int id) {
        return this.getSection(id).getCode();
    }
    private LocaleProfile findItem(int languageId) {
        // A lone entry for another language means only one language was loaded, so the full list
        // from AssetCache replaces it before the search.
        if (entries.length == 1 && entries[0].languageId != languageId) {
            this.setLanguages(AssetCache.getInstance().getLanguages());
        }
        for (LocaleProfile profile : entries) {
            if (profile.languageId == languageId) {
                return profile;
            }
        }
        // An unknown language falls back to the first entry rather than null.
        return entries[0];
    }
    @Override
    public int getNodeHeight(int id) {
        ItemNode section = this.getSection(id);
        // -1 when no chapter has the id's chapter number.
        return section == null ? -1 : section.getHeight();
    }
    // Assigns ids to all chapters and sections and names them from the label list;
    // chapters sharing a label get a letter suffix.
    public void assignSectionNames(HashMap names, int base, String code) {
        Alphabet alphabet;
        int variantIndex;
        // The mode picks the alphabet that names chapters and the variant index packed into every
        // id. Mode 2 uses the given code and variant 0. Mode 1 uses the given code with the
        // configured script variant and also switches the book's language and region. Any other
        // mode uses the book's own langCode and its default variant.
        if (mode == 2) {
            alphabet = LanguageManager.getInstance().findSpec(code);
            variantIndex = 0;
        }
        else if (mode == 1) {
            alphabet = LanguageManager.getInstance().findSpec(code);
            variantIndex = alphabet.variantFor(Settings.scriptVariant);
            this.setLanguage(code);
            this.setRegion(Settings.defaultCountry);
        }
        else {
            alphabet = LanguageManager.getInstance().findSpec(langCode);
            variantIndex = alphabet.defaultVariant();
        }
        // The pack id is built from the first chapter's priority and section 0; it also becomes
        // the original id and the root's depth.
        int packId = ItemCatalog.buildId(base, ((ItemNode) rootSection.getChildren().get(0)).getPriorityValue(), 0, variantIndex);
        this.setPackId(packId);
        this.setOriginalId(packId);
        rootSection.setDepth(packId);
        LocaleProfile current = this.getCurrentItem();
        // In mode 1 the book also counts as installed when the current language entry is flagged.
        if (mode == 1) {
            installed = current.flagged || this.isInstalled();
        }
        // Each section's depth becomes its id, built from its chapter's priority, its own count
        // and the shared variant index.
        for (ItemNode chapter : (ArrayList<ItemNode>) rootSection.getChildren()) {
            for (ItemNode section : (ArrayList<ItemNode>) chapter.getChildren()) {
                section.setDepth(ItemCatalog.buildId(base, chapter.getPriorityValue(), section.getCount(), variantIndex));
            }
        }
        // The names map is keyed by the root's tag; its first label names the book and the rest
        // are consumed by the chapters in order.
        ArrayList labels = (ArrayList) names.get(rootSection.getTagValue());
        rootSection.setCodeValue(Text.format(((NamedCount) labels.get(0)).label));
        int size = rootSection.getChildren().size();
        int remaining = labels.size() - 1;
        int next = 1;
        int letter = 0;
        for (int chapterIndex = 0; chapterIndex < size; chapterIndex++) {
            ItemNode chapter = (ItemNode) rootSection.getChildren().get(chapterIndex);
            NamedCount label;
            // Labels whose count is at least the number of chapters are skipped and no longer
            // counted as remaining.
            for (label = (NamedCount) labels.get(next); label.count >= size; label = (NamedCount) labels.get(next)) {
                ++next;
                --remaining;
            }
            String chapterName;
            // A label is used up only when enough labels remain for the chapters left; otherwise
            // it is reused with a letter suffix. Trace with 4 chapters and labels A and B: chapter
            // 0 checks 4 >= 5, fails, and gets A plus the letter at position 0; chapter 1 checks 4
            // >= 4 and takes plain A; chapter 2 checks 2 >= 3, fails, and gets B plus the letter
            // at position 0; chapter 3 checks 2 >= 2 and takes plain B.
            if (remaining * 2 >= size - chapterIndex + 1) {
                ++next;
                --remaining;
                chapterName = Text.format(label.label);
                // Using a label up restarts the suffix letters for the next shared label.
                letter = 0;
            }
            else {
                char suffix = alphabet.getLetterMap().letterAt(letter);
                chapterName = Text.format(label.label + " " + suffix);
                ++letter;
            }
            chapter.setCodeValue(chapterName);
            for (ItemNode section : (ArrayList<ItemNode>) chapter.getChildren()) {
                // Sections are named from their chapter with a 1-based number, so section count 0
                // of chapter A becomes A 1.
                section.setCodeValue(chapter.getCode() + " " + (section.getCount() + 1));
            }
        }
    }
    public LocaleProfile getCurrentItem() {
        // The variant comes from the book's region, and only variant 1 singles out the separate
        // English entry in getEntryForLanguage.
        int regionVariant = LanguageIds.fromRegion(this.getRegion());
        return this.getEntryForLanguage(getLanguage(), regionVariant);
    }
    public int getVariant() {
        return variant;
    }
    @Override
    public boolean isDownloaded(int id) {
        // An installed book counts every section as downloaded; otherwise the section decides for
        // this id.
        return super.isInstalled() ? true : this.getSection(id).isUnlocked(id);
    }
    @Override
    public LocaleProfile getEntryForLanguage(String code, int variant) {
        int languageId;
        // Same single-to-full upgrade as findItem, but the lone entry is compared with the
        // language resolved from the code and variant.
        if (entries == null) {
            this.initSingleLanguage(code, variant == 1);
            return entries[0];
        }
        if (entries.length == 1) {
            languageId = this.resolveLanguageId(code, variant);
            if (entries[0].languageId == languageId) {
                return entries[0];
            }
            this.setLanguages(AssetCache.getInstance().getLanguages());
        }
        if (!code.equals("en") || variant != 1) {
            languageId = LanguageIds.fromCode(code);
        }
        else {
            languageId = 1;
        }
        for (LocaleProfile profile : entries) {
            if (profile.languageId == languageId) {
                return profile;
            }
        }
        // An unknown language falls back to the first entry.
        return entries[0];
    }
    public int getPageCount(int slot) {
        if (entries == null) {
            return 0;
        }
        PageStats stats = this.getCurrentItem().getSlot(slot);
        // 0 both when no entries exist and when the current language has no stats for the slot.
        return stats != null ? stats.rank : 0;
    }
    @Override
    public int indexOfLanguage(String code, int variant) {
        if (entries == null) {
            // -1 only when no entries exist; an unknown language returns index 0, the same first
            // entry getEntryForLanguage falls back to.
            return -1;
        }
        int languageId;
        if (code.equals("en")) {
            languageId = 1;
            if (variant != 1) {
                languageId = LanguageIds.fromCode(code);
            }
        }
        else {
            languageId = LanguageIds.fromCode(code);
        }
        int index = 0;
        while (index < entries.length) {
            if (entries[index].languageId == languageId) {
                return index;
            }
            ++index;
        }
        return 0;
    }
    public int getSectionCount(ItemNode chapter, int id) {
        if (entries != null) {
            LocaleProfile entry = this.getEntry(id);
            // Returns the first positive weight among the chapter's sections. A section without
            // stats counts as the chapter's index number, and that number is also the result when
            // nothing positive is found or no entries exist.
            for (ItemNode section : (ArrayList<ItemNode>) chapter.getChildren()) {
                PageStats stats = entry.getSlot(section.getHeight());
                int count = stats == null ? chapter.getIndexNumber() : stats.weight;
                if (count > 0) {
                    return count;
                }
            }
        }
        return chapter.getIndexNumber();
    }
    @Override
    public boolean isReady(int id) {
        // A flagged language entry makes every section ready, whatever its unlock state.
        if (this.getEntry(id).flagged) {
            return true;
        }
        return this.getSection(id).isUnlocked(id);
    }
    public PageStats getStats(int id, int slot) {
        return this.getEntry(id).getSlot(slot);
    }
    @Override
    public boolean isOffline(int id) {
        return false;
    }
    public ItemNode getSection(int id) {
        int chapterIndex = Book.getChapterIndex(id);
        int subIndex = Book.getSubIndex(id);
        // Matches chapters by priority, which readProperties set to the book id's chapter number
        // plus the chapter's position, then takes the section by position; null if no chapter
        // matches.
        for (ItemNode chapter : (ArrayList<ItemNode>) rootSection.getChildren()) {
            if (chapter.getPriorityValue() == chapterIndex) {
                return (ItemNode) chapter.getChildren().get(subIndex);
            }
        }
        return null;
    }
    public boolean isLastSection(ItemNode chapter, int id) {
        for (ItemNode other : (ArrayList<ItemNode>) rootSection.getChildren()) {
            // The passed chapter is left out, so this answers whether completing it would finish
            // the book.
            if (other != chapter && !this.isSectionComplete(other, null, id)) {
                return false;
            }
        }
        return true;
    }
    public int countSections(int id) {
        int count = 0;
        for (ItemNode chapter : (ArrayList<ItemNode>) rootSection.getChildren()) {
            // Counts chapters whose section slots are all complete, not single sections.
            if (this.isSectionComplete(chapter, null, id)) {
                ++count;
            }
        }
        return count;
    }
    public int getPageHeight(int id, int slot) {
        LocaleProfile entry = this.getEntry(id);
        PageStats stats = entry.getSlot(slot);
        // Takes the first positive value among the slot's saved distWidth, the entry's fallback
        // and the book's pageWidth.
        if (stats != null && stats.distWidth > 0) {
            return stats.distWidth;
        }
        return entry.fallback > 0 ? entry.fallback : pageWidth;
    }
    public int getCoverCount() {
        return this.getCurrentItem().total;
    }
    public void setRoot(ItemNode root) {
        rootSection = root;
        // The key uses the variant, so setVariant must come before setRoot, as readProperties
        // does.
        this.setKey(root.getTagValue() + "_" + PackDifficulty.toDifficultyChar(this.getVariant()));
    }
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
    @Override
    public void setFileSize(String path) {
        LocaleProfile current = this.getCurrentItem();
        // Stores the file size in whole KiB, truncated: 2560 bytes give 2.
        double size = new File(path).length();
        current.spare = (int) (size / 1024.0);
    }
    public int getPageWidth() {
        return pageWidth;
    }
    public void setPageWidth(int width) {
        pageWidth = width;
    }
    public ItemNode getRoot() {
        return rootSection;
    }
    /**
     * The columns after the price: the difficulty variant (1-4), the root's tag (the key into the
     * series names) and the number of sections of each chapter, comma separated. Chapters are
     * numbered on from the chapter of the book's id; each section gets the next progress slot.
     */
    @Override
    public void readProperties(AppSettings settings, String[] first, String[] second, int count) {
        this.setVariant(Integer.parseInt(second[count++]));
        // A book shipped with the app is on the device.
        installed = this.isBuiltIn();
        this.setLangCode(settings.languageCode);
        this.setLanguage(settings.languageCode);
        ItemNode root = new ItemNode();
        root.setTag(second[count++]);
        root.setCard(this);
        String[] sectionCounts = second[count].split(",");
        for (int index = 0; index < sectionCounts.length; index++) {
            ItemNode chapter = new ItemNode();
            chapter.setParent(root);
            chapter.setCard(this);
            // Chapter priority continues from the book id's chapter number, which getSection later
            // matches.
            chapter.setPriority(Book.getChapterIndex(this.getId()) + index);
            chapter.setCountValue(index);
            root.addChild(chapter);
            for (int sub = 0; sub < Integer.parseInt(sectionCounts[index]); sub++) {
                ItemNode section = new ItemNode();
                section.setParent(chapter);
                section.setCard(this);
                section.setCountValue(sub);
                // Slots run on across chapters: counts 3,2 give the first chapter slots 0 to 2 and
                // the second slots 3 and 4, leaving sectionTotal at 5.
                section.setHeightValue(sectionTotal++);
                chapter.addChild(section);
            }
        }
        this.setRoot(root);
    }
    /**
     * A game's place in the book: the progress slot of its section.
     */
    @Override
    public int getRating(int id) {
        return this.getNodeHeight(id);
    }
    /**
     * One progress slot for each section of the tree; a book without one keeps the base's count.
     */
    @Override
    public int getSize() {
        return rootSection == null ? super.getSize() : sectionTotal;
    }
    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);
        // Mode 1 also records the loaded state on the current language's entry.
        if (mode == 1) {
            this.getCurrentItem().flagged = loaded;
        }
    }
    public int countBookmarks(int id) {
        LocaleProfile entry = this.getEntry(id);
        int size = this.getSize();
        int count = 0;
        // Counts complete slots over every section of the book for the id's language.
        for (int slot = 0; slot < size; slot++) {
            if (entry.isSlotComplete(slot)) {
                ++count;
            }
        }
        return count;
    }
    public int getItemCount(int id) {
        return this.getEntry(id).total;
    }
    @Override
    public boolean isHidden(int id) {
        ItemNode section = this.getSection(id);
        LocaleProfile entry = this.getEntry(id);
        // A section is hidden while any earlier slot in book order is incomplete; slot 3 needs
        // slots 0, 1 and 2 complete, and the section at slot 0 is never hidden.
        for (int slot = section.getHeight() - 1; slot >= 0; slot--) {
            if (!entry.isSlotComplete(slot)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int mapIndex(int id) {
        int localId = id % 100;
        // Keeps the pack id's upper digits and swaps in the id's last two: with pack id 23405, id
        // 17 maps to 23417, and any id ending in 05 returns 23405 itself.
        if (localId == this.getPackId() % 100) {
            return this.getPackId();
        }
        return this.getPackId() / 100 * 100 + localId;
    }
    @Override
    public int compareTo(Object other) {
        return this.compareWith(((Bonus) other));
    }
    @Override
    public int compareWith(Bonus other) {
        // Every book compares equal to any bonus.
        return 0;
    }
    @Override
    public String getRootName() {
        return rootSection.getCode();
    }
    public void setVariant(int value) {
        variant = value;
    }
    @Override
    public void resetAll() {
        super.resetAll();
        // Mode 1 also clears the flag on every language entry.
        if (mode == 1) {
            for (LocaleProfile profile : entries) {
                profile.flagged = false;
            }
        }
    }
    public void setLangCode(String code) {
        langCode = code;
    }
    public void setTitle(String value) {
        title = value;
    }
    @Override
    public void resetItem(int id) {
        // Outside mode 1 any single reset clears everything.
        if (mode != 1) {
            super.resetAll();
            return;
        }
        // In mode 1 only the id's language loses its flag, and the base state is reset only when
        // that language is the current one.
        int languageId = this.resolveLanguage(id);
        this.findItem(languageId).flagged = false;
        if (this.getCurrentItem().languageId != languageId) {
            return;
        }
        super.resetAll();
    }
    public boolean isSectionComplete(ItemNode chapter, ItemNode ignored, int id) {
        ArrayList sections = chapter.getChildren();
        LocaleProfile entry = this.getEntry(id);
        // The ignored section is skipped, so passing the section being played asks whether
        // finishing it completes the chapter.
        for (int index = 0; index < sections.size(); index++) {
            ItemNode section = (ItemNode) sections.get(index);
            if (section != ignored && !entry.isSlotComplete(section.getHeight())) {
                return false;
            }
        }
        return true;
    }
    // Stores a new rank for the slot and keeps the entry's total in step.
    public void setStat(int id, int slot, int rank) {
        LocaleProfile entry = this.getEntry(id);
        PageStats stats = entry.getSlot(slot);
        int previous = stats.rank;
        stats.rank = rank;
        // Adjusts by the difference so the total stays the sum of ranks: total 10, old rank 3 and
        // new rank 5 give 12. The slot must already hold stats.
        entry.total += rank - previous;
    }
    public void updateProgress() {
        if (entries == null) {
            this.setProgress(0.0);
            return;
        }
        LocaleProfile current = this.getCurrentItem();
        // Progress is the current entry's total divided by its resolved level.
        this.setProgress(((double) current.total) / ((double) current.resolveLevel()));
    }
    @Override
    public String getLocale() {
        String region = this.getRegion();
        // Only US English gets a region suffix, en-US; everything else is the bare language.
        if (region != null && region.equals("US") && this.getLanguage().equals("en")) {
            return this.getLanguage() + "-" + region;
        }
        return this.getLanguage();
    }
    // Splits the width left after fixed-width chapters evenly over the sections of the other chapters.
    public void distributeWidth(int width, boolean force) {
        pageWidth = width;
        int fixedWidth = 0;
        int flexibleCount = 0;
        for (int index = 0; index < rootSection.getChildren().size(); index++) {
            ItemNode chapter = (ItemNode) rootSection.getChildren().get(index);
            if (chapter.getIndex() > 0) {
                // Chapters with a positive index take a fixed width of index times their section
                // count; the rest share what is left per section. Example: width 100, one chapter
                // with index 10 and 3 sections fixed at 30, two others with 2 and 5 sections split
                // 70 over 7 for a share of 10.
                fixedWidth += chapter.getIndex() * chapter.getChildren().size();
            }
            else {
                flexibleCount += chapter.getChildren().size();
            }
        }
        int share = (width - fixedWidth) / flexibleCount;
        for (int index = 0; index < rootSection.getChildren().size(); index++) {
            ItemNode chapter = (ItemNode) rootSection.getChildren().get(index);
            // With force and a variant other than 1, fixed chapters also get the share.
            if (chapter.getIndex() == 0 || force && variant != 1) {
                chapter.setOrderValue(share);
            }
        }
    }
    @Override
    public LocaleProfile getEntry(int id) {
        // Decodes the id's language, then finds or loads its entry.
        return this.findItem(this.resolveLanguage(id));
    }
}
