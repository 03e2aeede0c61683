/*
 * A multi-choice answer holds SelectionItem entries keyed by their kind value. findOrAddEntry does
 * a linear search shared by the add and query methods. The add methods reuse a matching entry or
 * append a new one, while the queries never create entries. Entries are read one per tag-1 object
 * field and written back only in the pass where z is true.
 */
package app.survey;

import app.settings.TaggedBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiChoiceAnswer extends Answer {
    private ArrayList entries;

    private SelectionItem findOrAddEntry(int i, boolean z) {
        // The list is created lazily, so an answer that is never touched or read keeps entries
        // null.
        if (this.entries == null) {
            this.entries = new ArrayList();
        }
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            SelectionItem selectionItem = (SelectionItem) it.next();
            // getKind reads the stored byte back unsigned, so keys round-trip only within 0 to
            // 255.
            if (selectionItem.getKind() == i) {
                return selectionItem;
            }
        }
        if (!z) {
            return null;
        }
        // The new item has no kind yet; both add methods set it right after.
        SelectionItem selectionItem2 = new SelectionItem();
        this.entries.add(selectionItem2);
        return selectionItem2;
    }

    @Override
    public int getKind() {
        return 5;
    }

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            if (this.entries == null) {
                this.entries = new ArrayList();
            }
            SelectionItem selectionItem = new SelectionItem();
            taggedBuffer.readObjectField(selectionItem, z);
            // Reading appends without checking for a repeated kind, and lookups then return the
            // first match.
            this.entries.add(selectionItem);
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        if (z && this.entries != null) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                taggedBuffer.writeObjectField((byte) 1, (SelectionItem) it.next(), z);
            }
        }
    }

    public void addCheckedOption(int i, boolean z) {
        SelectionItem findOrAddEntry = findOrAddEntry(i, true);
        findOrAddEntry.setKind(i);
        // Marking a checkbox clears any label left by addTextOption on the same key.
        findOrAddEntry.setLabel((String) null);
        findOrAddEntry.setChecked(z);
    }

    public String getOptionLabel(int i) {
        SelectionItem findOrAddEntry = findOrAddEntry(i, false);
        if (findOrAddEntry == null) {
            return null;
        }
        return findOrAddEntry.getLabel();
    }

    public boolean isOptionChecked(int i) {
        SelectionItem findOrAddEntry = findOrAddEntry(i, false);
        if (findOrAddEntry != null) {
            return findOrAddEntry.isChecked();
        }
        return false;
    }

    public void addTextOption(int i, String str) {
        SelectionItem findOrAddEntry = findOrAddEntry(i, true);
        findOrAddEntry.setKind(i);
        findOrAddEntry.setLabel(str);
        findOrAddEntry.setChecked(false);
    }
}
