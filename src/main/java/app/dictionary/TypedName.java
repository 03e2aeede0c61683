/*
 * Holder pairing a name with its DataKind and an index, filled through setters; getDefaultCode
 * returns 0 whatever the state.
 */
package app.dictionary;

public class TypedName {
    private DataKind kind;
    private int index;
    private String name;

    public final int getDefaultCode() {
        return 0;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setKind(DataKind kind) {
        this.kind = kind;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final String getName() {
        return this.name;
    }

    public final DataKind getKind() {
        return this.kind;
    }
}
