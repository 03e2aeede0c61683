/*
 * Represents one dictionary and turns integer text ids into strings. The constructor wires a
 * TableManager, KeyMapper and NameMapper together, and the id is resolved by its range. Below
 * 2000000 it goes through the name id table, then either the key mapper or a decoded table record.
 * From 2000000 up to 4999999 it is stored text, and from 5000000 up it is external text. Per-role
 * id tables arrive through setTableData and are read by getters such as getRank or getSynonym.
 * setDataInfo supplies the alphabet that decoding, equals and isLocaleEnglish rely on, so it must
 * run before them.
 */
package app.dictionary;

import app.config.AppSettings;

import app.content.DetailItem;
import app.content.ItemFactory;
import app.content.PreferenceProvider;
import app.content.WordItem;

import app.data.KeyMapper;
import app.data.LinkData;
import app.data.MediaFile;
import app.data.NameMapper;
import app.data.TableManager;
import app.data.WordEntry;
import app.data.WordGroup;

import app.lang.Alphabet;
import app.lang.LanguageManager;

import app.puzzle.words.WordSourceBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a Dictionary.
 */
public class Dictionary implements Comparable {
    /**
     * Built lazily by getDetailsAt and sized to detailIds; slot 0 is never filled and stays null.
     */
    private DetailItem[] detailsCache;
    private int[] titleIds;
    private int[] summaryIds;
    private int[] categoryIds;
    private int recordCount;
    private int[] entryIds;
    private int[] relatedIds;
    private int[] detailIds;
    private WordSourceBase.GlossaryGroup[] glossaryGroups;
    private WordSourceBase.Table[] secondaryTables;
    private DataInfo tagInfo;
    private String titleCache;
    private String title;
    private String localeCode;
    private int version;
    private int rank;
    /**
     * Holds WordEntry objects and is iterated as such by getAllNames and findEntry; groups holds
     * WordGroup objects in the same way.
     */
    private ArrayList entries;
    private StorageKind source;
    private File dictionaryFile;
    private ArrayList groups;
    private String name;
    private int revision;
    private boolean loaded;
    /**
     * Null until setDataInfo runs; decodeText, equals and isLocaleEnglish dereference it.
     */
    private Alphabet wordCharInfo;
    private int[] keyIds;
    private int[] valueIds;
    private int[] rankIds;
    private int[] listIds;
    private WordSourceBase.Table[] primaryTables;
    private int[] wordIds;
    private int[] abbrevIds;
    private int[] keywordIds;
    private int[] synonymIds;
    private int[] exampleIds;
    /**
     * Indexed by the media position that a column's LinkData reports; position 0 means no key
     * file.
     */
    private MediaFile[] mediaFiles = null;
    private AppSettings prefs;
    private TableManager tableManager;
    private KeyMapper keyMapper;
    private NameMapper nameMapper;
    private boolean downloading;
    private int progress;

    /**
     * Order matters here: the key mapper must exist before the name mapper, which takes it in its
     * constructor, and only then can the key mapper be given its back-link to the name mapper.
     */
    public Dictionary(AppSettings prefs) {
        this.prefs = prefs;
        this.tableManager = new TableManager();
        this.keyMapper = new KeyMapper(this.tableManager);
        this.nameMapper = new NameMapper(this.tableManager, this.keyMapper);
        this.keyMapper.setNameMapper(this.nameMapper);
    }

    /**
     * Pads the data version to three digits: version 7 gives "_007.zip" and version 42 gives
     * "_042.zip". From 100 up, the single "0" prefix yields four digits, so version 100 gives
     * "_0100.zip".
     */
    public static String archiveFileName(AppSettings prefs, String str) {
        // data version is zero-padded to three digits
        if (prefs.dataVersion < 10) {
            return str + "_" + prefs.edition + "_00" + prefs.dataVersion + ".zip";
        }
        return str + "_" + prefs.edition + "_0" + prefs.dataVersion + ".zip";
    }

    public String getLabel() {
        return this.title;
    }

    public void setKeyIds(int[] array) {
        this.keyIds = array;
    }

    public final int getRecordCount() {
        return this.recordCount;
    }

    public void setLocaleCode(String str) {
        this.localeCode = str;
    }

    /**
     * Ids of 5000000 or more skip the name table entirely; all other ids go through
     * resolveNameText with no key-mapper index (-1) and the number flag set.
     */
    public String getText(int i) {
        if (i >= 5000000) {
            return this.nameMapper.getExternalText(i);
        }
        return resolveNameText(i, -1, true);
    }

    /**
     * Requires detailIds to have been set through setTableData with code 0. Each slot from 1 on
     * gets an ItemFactory item of kind 3 built from that slot's detail id.
     */
    public void initDetails() {
        this.detailsCache = new DetailItem[this.detailIds.length];
        for (int i = 1; i < this.detailIds.length; i++) {
            this.detailsCache[i] = (DetailItem) ItemFactory.create(this, 3, this.detailIds[i]);
        }
    }

    /**
     * The column's LinkData maps the read flag to a media position. When that position is
     * non-zero, the field is decoded with that media file's bytes as a key. Otherwise, everything
     * from offset to the end of the blob is decoded without a key.
     */
    public String decodeText(byte[] blob, int offset, int fieldIndex, int readFlag, boolean number) {
        LinkData linkData = this.tableManager.getColumns()[fieldIndex].linkData;
        if (linkData != null) {
            int mediaPos = linkData.getMediaIndex(readFlag);
            if (mediaPos != 0) {
                byte[] key = this.mediaFiles[mediaPos].data;
                return this.wordCharInfo.decodeWithKey(blob, offset, fieldIndex, key, number);
            }
        }
        return this.wordCharInfo.decodeRange(blob, offset, blob.length - offset);
    }

    public final void setGroups(ArrayList arrayList) {
        this.groups = arrayList;
    }

    public MediaFile[] getMediaFiles() {
        return this.mediaFiles;
    }

    public void setValueIds(int[] array) {
        this.valueIds = array;
    }

    public KeyMapper getIndexer() {
        return this.keyMapper;
    }

    public void setEntries(ArrayList arrayList) {
        this.entries = arrayList;
    }

    /**
     * Example: for i = 10 with nameIds[10] = 6000123, the text comes from the key mapper at index
     * 123. If nameIds[10] were 0, the result would be null. Any other value goes through
     * resolveText. The values i2 and z are passed on unchanged.
     */
    public String resolveNameText(int i, int i2, boolean z) {
        if (i < 2000000) {
            int[] ids = this.nameMapper.getNameIds();
            int i3 = ids[i];
            if (i3 == 0) {
                return null;
            }
            // ids from 6000000 on are resolved through the key mapper
            if (i3 >= 6000000) {
                return this.keyMapper.getText(this, i3 - 6000000, i2, z);
            }
            return resolveText(i3, z);
        } else if (i >= 5000000) {
            return this.nameMapper.getExternalText(i);
        } else {
            return this.nameMapper.getStoredText(i);
        }
    }

    public void setGlossaryGroupsList(WordSourceBase.GlossaryGroup[] groups) {
        this.glossaryGroups = groups;
    }

    /**
     * Collects the entries whose type byte is 79, keeping only those that have a word and are
     * active; getTaggedEntries does the same for type byte 84.
     */
    public WordItem[] getMarkedEntries() {
        byte[] types = this.nameMapper.getEntryTypes();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 79) {
                WordItem item = (WordItem) this.nameMapper.getEntry(this, i);
                if (!(item.getWord() == null || !item.isActive())) {
                    arrayList.add(item);
                }
            }
        }
        return (WordItem[]) arrayList.toArray(new WordItem[0]);
    }

    public String getDetailText(int i) {
        return getDetailsAt(i).getText(this);
    }

    /**
     * With z set, i2 is used as a key-mapper index; otherwise it is resolved as a plain text id
     * through resolveText.
     */
    public String resolveWordText(int i, int i2, boolean z) {
        if (z) {
            return this.keyMapper.getText(this, i2, -1, true);
        }
        return resolveText(i2, true);
    }

    /**
     * Gives the last valid index of rankIds, so rankIds must be set first; getMaxListIndex does
     * the same for listIds.
     */
    public final int getMaxRankIndex() {
        return this.rankIds.length - 1;
    }

    /**
     * Counts slot 0 as well, so it is one more than the number of usable detail indexes.
     */
    public int getEntryCount() {
        return this.detailIds.length;
    }

    public final int getMaxListIndex() {
        return this.listIds.length - 1;
    }

    public String getEntryName(int i) {
        return getText(this.entryIds[i]);
    }

    /**
     * Uses the same kind-3 filter over codes 1 to 103 as listTypeIds, so position k in both arrays
     * refers to the same code. A code whose list id is -1 adds a null name.
     */
    public String[] listTypeNames() {
        ArrayList arrayList = new ArrayList();
        for (int i = 1; i <= 103; i++) {
            if (PreferenceProvider.getKind(i) == 3) {
                arrayList.add(getListEntry(i));
            }
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    public int[] listTypeIds() {
        ArrayList arrayList = new ArrayList();
        for (int i = 1; i <= 103; i++) {
            if (PreferenceProvider.getKind(i) == 3) {
                arrayList.add(Integer.valueOf(i));
            }
        }
        int[] ids = new int[arrayList.size()];
        for (int i2 = 0; i2 < ids.length; i2++) {
            ids[i2] = ((Integer) arrayList.get(i2)).intValue();
        }
        return ids;
    }

    public final WordSourceBase.Table[] getPrimaryTables() {
        return this.primaryTables;
    }

    public int[] emptyIds() {
        return new int[0];
    }

    public WordItem[] getTaggedEntries() {
        byte[] types = this.nameMapper.getEntryTypes();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 84) {
                WordItem item = (WordItem) this.nameMapper.getEntry(this, i);
                if (!(item.getWord() == null || !item.isActive())) {
                    arrayList.add(item);
                }
            }
        }
        return (WordItem[]) arrayList.toArray(new WordItem[0]);
    }

    public String getRelatedName(int i) {
        return getText(this.relatedIds[i]);
    }

    public final WordSourceBase.Table[] getSecondaryTables() {
        return this.secondaryTables;
    }

    public NameMapper getReader() {
        return this.nameMapper;
    }

    /**
     * Falls back to the literal "Word" when the word table is unset or too short for i.
     */
    public String getWordAt(int i) {
        if (this.wordIds != null && this.wordIds.length > i) {
            return getText(this.wordIds[i]);
        }
        return "Word";
    }

    public String getHeaderTitle() {
        return this.localeCode;
    }

    /**
     * Linear search that returns the first group whose name matches exactly, or null when nothing
     * matches or no groups are set.
     */
    public WordGroup findGroup(String str) {
        if (this.groups != null) {
            for (int i = 0; i < this.groups.size(); i++) {
                WordGroup group = (WordGroup) this.groups.get(i);
                if (group.getName().equals(str)) {
                    return group;
                }
            }
        }
        return null;
    }

    public String getCategory(int i) {
        return getText(this.categoryIds[i]);
    }

    /**
     * Codes 0 to 12 each store the array in one role table; codes 13 to 20 store nothing. Codes
     * above 20 only print each id from index 1 on, resolved through the given dictionary.
     */
    public void setTableData(Dictionary dictionary, int i, int[] iArr) {
        if (i == 0) {
            this.detailIds = iArr;
        } else if (i == 1) {
            this.rankIds = iArr;
        } else if (i == 2) {
            this.listIds = iArr;
        } else if (i == 3) {
            this.wordIds = iArr;
        } else if (i == 4) {
            this.abbrevIds = iArr;
        } else if (i == 5) {
            this.keywordIds = iArr;
        } else if (i == 6) {
            this.synonymIds = iArr;
        } else if (i == 7) {
            this.exampleIds = iArr;
        } else if (i == 8) {
            this.titleIds = iArr;
        } else if (i == 9) {
            this.summaryIds = iArr;
        } else if (i == 10) {
            this.categoryIds = iArr;
        } else if (i == 11) {
            this.entryIds = iArr;
        } else if (i == 12) {
            this.relatedIds = iArr;
        }
        if (i > 20) {
            for (int i2 = 1; i2 < iArr.length; i2++) {
                System.out.println(i2 + ": " + dictionary.getText(iArr[i2]));
            }
        }
    }

    /**
     * keyIds and valueIds are parallel arrays: the first position holding i selects the value id,
     * which is read as stored text. Both arrays must be set, and valueIds must be at least as long
     * as keyIds.
     */
    public String findKeyValue(int i) {
        for (int i2 = 0; i2 < this.keyIds.length; i2++) {
            if (this.keyIds[i2] == i) {
                return this.nameMapper.getStoredText(this.valueIds[i2]);
            }
        }
        return null;
    }

    /**
     * Only the three data components are cleared; the id tables, detailsCache and titleCache kept
     * here stay as they are.
     */
    public void reset() {
        this.tableManager.clear();
        this.keyMapper.clear();
        this.nameMapper.clear();
    }

    /**
     * For ids below 2000000, the table manager gives the id's column and record, and the record is
     * decoded from offset 0 with the id itself as the read flag.
     */
    public String resolveText(int i, boolean z) {
        if (i >= 5000000) {
            return this.nameMapper.getExternalText(i);
        }
        if (i >= 2000000) {
            return this.nameMapper.getStoredText(i);
        }
        int column = this.tableManager.getColumn(i);
        return decodeText(this.tableManager.getRecord(column, i), 0, column, i, z);
    }

    /**
     * Lower rank sorts first, and equal ranks fall back to title order, so both dictionaries need
     * a title from setLabel.
     */
    public int compareOrder(Dictionary dictionary) {
        if (this.rank < dictionary.rank) {
            return -1;
        }
        if (this.rank > dictionary.rank) {
            return 1;
        }
        return this.title.compareTo(dictionary.title);
    }

    /**
     * Group names come first in the list, followed by entry names; a list that is not set adds
     * nothing.
     */
    public ArrayList getAllNames() {
        ArrayList arrayList = new ArrayList();
        if (this.groups != null) {
            Iterator<WordGroup> it = this.groups.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next().getName());
            }
        }
        if (this.entries != null) {
            Iterator<WordEntry> it2 = this.entries.iterator();
            while (it2.hasNext()) {
                arrayList.add(it2.next().getName());
            }
        }
        return arrayList;
    }

    public int compareTo(Object obj) {
        return compareOrder((Dictionary) obj);
    }

    public void load(int i) {
        this.nameMapper.load(this, i);
    }

    public WordSourceBase.GlossaryGroup[] getGlossaryGroups() {
        return this.glossaryGroups;
    }

    /**
     * Unlike findGroup, this does not check for null entries, so setEntries must have run.
     */
    public WordEntry findEntry(String str) {
        Iterator<WordEntry> it = this.entries.iterator();
        while (it.hasNext()) {
            WordEntry entry = it.next();
            if (entry.getName().equals(str)) {
                return entry;
            }
        }
        return null;
    }

    public TableManager getCache() {
        return this.tableManager;
    }

    /**
     * Equality depends only on the alphabets, so setDataInfo must have run on both sides.
     */
    public boolean equals(Object obj) {
        return this.wordCharInfo.equals(((Dictionary) obj).wordCharInfo);
    }

    /**
     * The first result is cached, so if abbrevIds is unset at the first call, the fallback
     * "abbrev" stays as the title.
     */
    public String getTitle() {
        if (this.titleCache == null) {
            this.titleCache = getAbbrev(1);
        }
        return this.titleCache;
    }

    public boolean isLocaleEnglish() {
        AppSettings appSettings = this.prefs;
        // Product ids 1 and 33 and the variant "CB" count as English whatever the alphabet says;
        // the alphabet's language code is checked only when the product id is not 1 and the
        // variant is not "CB".
        return appSettings.productId == 1 || appSettings.variantCode.equals("CB") || this.wordCharInfo.getLangCode().equals("en") || this.prefs.productId == 33;
    }

    /**
     * Compares language codes with the DictionaryManager's current dictionary, and gives false
     * when no dictionary is current.
     */
    public boolean isSameSource() {
        if (DictionaryManager.getInstance().getCurrentDictionary() == null) {
            return false;
        }
        DataInfo source = getDataInfo();
        return source.getLanguageCode().equals(DictionaryManager.getInstance().getCurrentDictionary().getDataInfo().getLanguageCode());
    }

    public boolean matchesSetting(int i) {
        return this.prefs.productId == i;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public String getKeyword(int i) {
        return getText(this.keywordIds[i]);
    }

    public boolean isLinked(int i) {
        // A name id of 6000000 or more is one that resolveNameText sends to the key mapper.
        return this.nameMapper.getNameIds()[i] >= 6000000;
    }

    public String getRank(int i) {
        // A value of -1 marks a rank with no text, which is returned as null; getListEntry treats
        // listIds the same way.
        if (this.rankIds[i] != -1) {
            return getText(this.rankIds[i]);
        }
        return null;
    }

    public boolean isNotCurrentSource(int i) {
        return getDataInfo().getFlags() != i;
    }

    public String getSynonym(int i) {
        return getText(this.synonymIds[i]);
    }

    public Alphabet getLanguageInfo() {
        return this.wordCharInfo;
    }

    public String getExample(int i) {
        return getText(this.exampleIds[i]);
    }

    public void setFile(File file) {
        this.dictionaryFile = file;
    }

    /**
     * Builds every detail item on first use and then serves them from the cache.
     */
    public DetailItem getDetailsAt(int i) {
        if (this.detailsCache == null) {
            initDetails();
        }
        return this.detailsCache[i];
    }

    public final void setDataInfo(DataInfo info) {
        this.tagInfo = info;
        // The alphabet is looked up by the source's language code, which ties decoding and
        // equality to that code.
        this.wordCharInfo = LanguageManager.getInstance().findSpec(info.getLanguageCode());
    }

    public String getDetail(int i) {
        // Unlike most role getters, this one tolerates an unset table and returns null.
        if (this.detailIds == null) {
            return null;
        }
        return getText(this.detailIds[i]);
    }

    public void setStorage(StorageKind kind) {
        this.source = kind;
    }

    public File getFile() {
        return this.dictionaryFile;
    }

    public void setArchiveName(String str) {
        this.name = str;
    }

    public final DataInfo getDataInfo() {
        return this.tagInfo;
    }

    public void setRevision(int i) {
        this.revision = i;
    }

    public StorageKind getStorage() {
        return this.source;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getArchiveName() {
        return this.name;
    }

    public void setVersion(int i) {
        this.version = i;
    }

    public int getRevision() {
        return this.revision;
    }

    /**
     * Capitalizes the first character through the alphabet, so "deutsch" becomes "Deutsch". An
     * empty string throws, because charAt(0) is read first.
     */
    public void setLabel(String str, Alphabet languageInfo) {
        if (Character.isLowerCase(str.charAt(0))) {
            this.title = languageInfo.toUpper(str.charAt(0)) + str.substring(1);
            return;
        }
        this.title = str;
    }

    public String getAbbrev(int i) {
        if (this.abbrevIds != null && this.abbrevIds.length > i) {
            return getText(this.abbrevIds[i]);
        }
        return "abbrev";
    }

    public final void setRecordCount(int i) {
        this.recordCount = i;
    }

    public int getAbbrevId(int i) {
        // Gives 0 when the abbreviation table is unset or too short, matching the "abbrev"
        // fallback in getAbbrev.
        if (this.abbrevIds == null || this.abbrevIds.length <= i) {
            return 0;
        }
        return this.abbrevIds[i];
    }

    public void setMediaFiles(MediaFile[] files) {
        this.mediaFiles = files;
    }

    public String getHeadline(int i) {
        return getText(this.titleIds[i]);
    }

    public final void setPrimaryTables(WordSourceBase.Table[] tables) {
        this.primaryTables = tables;
    }

    public String getSummary(int i) {
        return getText(this.summaryIds[i]);
    }

    public void setRank(int i) {
        this.rank = i;
    }

    public String getListEntry(int i) {
        if (this.listIds[i] != -1) {
            return getText(this.listIds[i]);
        }
        return null;
    }

    public final void setSecondaryTables(WordSourceBase.Table[] tables) {
        this.secondaryTables = tables;
    }

    /**
     * The dictionary of the app's own language is its primary one.
     */
    public boolean isPrimary() {
        // A dictionary with no DataInfo is never primary; the check gives false instead of
        // throwing.
        return this.tagInfo != null && this.tagInfo.getLanguageCode().equals(this.prefs.languageCode);
    }

    /**
     * The word filter is a comma-separated list of language codes whose dictionaries are held
     * back; an empty filter holds back none.
     */
    public boolean matchesFilter(String filter) {
        // Items are compared whole and untrimmed: with the filter "de, en" and the code "en", the
        // second item is " en" and does not match.
        return java.util.Arrays.asList(filter.split(",")).contains(this.tagInfo.getLanguageCode());
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Download progress in percent.
     */
    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int i) {
        this.progress = i;
    }
}
