/*
 * Holds the description of one dictionary source: its data kinds, id, flags, language code, label,
 * extra text, script and file size. Values are filled through setters and read back by Dictionary
 * and by filters such as TypeFilter.
 */
package app.dictionary;

public class DataInfo {
    /**
     * A null or empty array makes TypeFilter accept the source whatever kind it asks for.
     */
    private DataKind[] kinds;
    private int id;
    private String extra;
    private String label;
    /**
     * Backs getLanguageCode and setLanguageCode; Dictionary looks up its alphabet by this value
     * and compares it in isPrimary, isSameSource and matchesFilter.
     */
    private String name;
    /**
     * Dictionary.isNotCurrentSource compares this value with a given code.
     */
    private int flags;
    private int script;
    private long size;

    public final DataKind[] getKinds() {
        return this.kinds;
    }

    public int getId() {
        return this.id;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final String getLanguageCode() {
        return this.name;
    }

    public final void setKinds(DataKind[] kindArr) {
        this.kinds = kindArr;
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public final void setFlags(int i) {
        this.flags = i;
    }

    public final void setLanguageCode(String str) {
        this.name = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    /**
     * The writing system of the source's language, as Alphabet.getScriptWeight gives it.
     */
    public final void setScript(int script) {
        this.script = script;
    }

    /**
     * The size of the source's file in bytes.
     */
    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
