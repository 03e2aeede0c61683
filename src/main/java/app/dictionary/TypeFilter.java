/*
 * Accepts every word, and accepts a source when its DataInfo declares no kinds or includes the
 * kind given at construction.
 */
package app.dictionary;

public class TypeFilter implements WordFilter {
    private DataKind wordType;

    public TypeFilter(DataKind kind) {
        this.wordType = kind;
    }

    @Override
    public boolean acceptsWord(String str, DataKind kind, int i) {
        return true;
    }

    @Override
    public boolean accepts(DataInfo info) {
        DataKind[] kinds = info.getKinds();
        // A source that declares no kinds is taken to match any requested kind.
        if (kinds == null || kinds.length == 0) {
            return true;
        }
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == this.wordType) {
                return true;
            }
        }
        return false;
    }

}
