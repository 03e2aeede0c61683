/*
 * Stores one question in one of two forms: a single summary text with a kind byte, or parallel
 * option arrays (labels, types, codes, values, selected). Either form also keeps a list of
 * AnswerGroups keyed by option type. visitField and visitObject move this data through a
 * TaggedBuffer; the lazy pass carries only answer state, and the full pass carries the question's
 * structure. getText picks a label from the active game codes or from the option's type.
 * findOrCreateGroup reuses or replaces an option's group after matchAnswers tests it, and
 * setSelected records a choice while dropping that type's group.
 */
package app.survey;

import app.book.LocaleProfile;
import app.core.GameState;
import app.input.KeyState;
import app.input.WordBoard;
import app.settings.TaggedBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionRecord extends Answer implements Answerable {
    private Summary summary;
    private Options options;
    private ArrayList answerGroups;

    /**
     * Walks the active codes in order and returns the value paired with the first one found in
     * options.codes. A result of 0 means no match, and getText treats that as "use the option's
     * own type". e.g. row [7, 3], codes [3, 9], values [2, 4]: 7 misses, 3 hits at index 0, so the
     * result is 2.
     */
    private int lookupValue(ArrayList row) {
        Iterator entry = row.iterator();
        while (entry.hasNext()) {
            int target = (Integer) entry.next();
            int i = 0;
            while (i < this.options.codes.length) {
                if (this.options.codes[i] == target) {
                    return this.options.values[i];
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Linear search by languageId that returns -1 when no profile has the id, which remapCodes
     * uses to skip it.
     */
    private int indexOfId(LocaleProfile[] profiles, int id) {
        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i].languageId == id) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSeparator(char letter) {
        // zero-width non-joiner
        if (letter == 8204) {
            return true;
        }
        for (int i = 0; i < WordBoard.separators.length; i++) {
            if (letter == WordBoard.separators[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each non-separator character of value must pair with its own unshifted, unused choice with
     * the same key, taken in array order; the first character with no such choice makes the result
     * false. A choice that carries a position code also claims that slot of map. A code outside
     * value or already claimed is cleared to -1 with ctrl released, and the match still succeeds.
     * e.g. value "ab" with a(code 0) and b(code 0): a claims slot 0, then b finds it taken and is
     * reset.
     */
    private boolean matchAnswers(AnswerGroup group, String value) {
        for (KeyState k : group.getChoices()) {
            // handled marks a choice as consumed in this pass. Flags left over from an earlier
            // call would block valid matches.
            k.handled = false;
        }
        int len = value.length();
        boolean[] map = new boolean[len];
        for (int i = 0; i < len; i++) {
            char current = value.charAt(i);
            if (!isSeparator(current)) {
                KeyState[] keys = group.getChoices();
                int num_ks = keys.length;
                int j = 0;
                while (true) {
                    if (j >= num_ks) {
                        return false;
                    }
                    KeyState k = keys[j];
                    if (k.getKey() == current && !k.isShiftDown() && !k.handled) {
                        k.handled = true;
                        if (k.getCode() != -1) {
                            if (k.getCode() >= len) {
                                k.setCode(-1);
                                k.setCtrlDown(false);
                                break;
                            } else if (map[k.getCode()]) {
                                k.setCode(-1);
                                k.setCtrlDown(false);
                                break;
                            } else {
                                map[k.getCode()] = true;
                            }
                        }
                        break;
                    } else {
                        j++;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean isAnswered() {
        // With a summary, answered means its kind is 1; otherwise it means at least one option is
        // selected.
        return this.summary != null ? this.summary.kind == 1 : hasAnySelected();
    }

    @Override
    public void visitField(TaggedBuffer buffer, byte tag, boolean lazy) {
        // Tags 2 to 5 write into options, so tag 1 must arrive first to create it; likewise tag 8
        // needs the summary made by tag 7. Each tag 6 appends another group rather than replacing
        // the list.
        switch (tag) {
            case 1:
                this.options = new Options();
                this.options.labels = buffer.readStringArrayField();
                return;
            case 2:
                this.options.types = buffer.readBytesField();
                return;
            case 3:
                this.options.codes = buffer.readIntArrayField();
                return;
            case 4:
                this.options.values = buffer.readBytesField();
                return;
            case 5:
                this.options.selected = buffer.readBytesField();
                return;
            case 6:
                if (this.answerGroups == null) {
                    this.answerGroups = new ArrayList();
                }
                AnswerGroup group = new AnswerGroup();
                buffer.readObjectField(group, lazy);
                this.answerGroups.add(group);
                return;
            case 7:
                this.summary = new Summary();
                this.summary.text = buffer.readStringField();
                return;
            case 8:
                this.summary.kind = buffer.readByteField();
                return;
            default:
                return;
        }
    }

    @Override
    public String getTitle2() {
        return this.summary != null ? this.summary.text : null;
    }

    @Override
    public void visitObject(TaggedBuffer buffer, boolean lazy) {
        // The lazy pass writes only what answering changes: the summary kind or the selection
        // array, then every group under tag 6.
        if (lazy) {
            if (this.summary != null) {
                buffer.writeByteField((byte) 8, this.summary.kind);
            } else {
                buffer.writeByteArrayField((byte) 5, this.options.selected);
            }
            if (this.answerGroups != null) {
                Iterator it = this.answerGroups.iterator();
                while (it.hasNext()) {
                    AnswerGroup group = (AnswerGroup) it.next();
                    buffer.writeObjectField((byte) 6, group, lazy);
                }
                return;
            }
            return;
        }
        // The full pass writes either the summary text alone or the option structure. Codes and
        // values are written together only when codes exist, matching getText, which ignores
        // values without codes.
        if (this.summary != null) {
            buffer.writeStringField((byte) 7, this.summary.text);
            return;
        }
        buffer.writeStringArrayField((byte) 1, this.options.labels);
        buffer.writeByteArrayField((byte) 2, this.options.types);
        if (this.options.codes != null) {
            buffer.writeIntArrayField((byte) 3, this.options.codes);
            buffer.writeByteArrayField((byte) 4, this.options.values);
        }
    }

    @Override
    public void reset() {
        if (this.summary != null) {
            // Setting the summary kind to 1 makes isAnswered report true; option questions are
            // left untouched.
            this.summary.kind = (byte) 1;
        }
    }

    public boolean hasText(int index) {
        byte type = this.options.types[index];
        // A type of -1 marks an option with no label; otherwise the label at that type must be
        // non-empty.
        return type != -1 && this.options.labels[type].length() > 0;
    }

    public String getText(int index, GameState state) {
        int setting;
        if (this.summary != null) {
            return this.summary.text;
        }
        if (this.options.codes == null || state == null) {
            setting = 0;
        } else {
            setting = lookupValue(state.getActiveCodes());
        }
        // A nonzero code lookup overrides the option's type. e.g. with types[index] = 2 and
        // lookupValue returning 4, the label is labels[4]; with no codes or no state it is
        // labels[2]; an option of -1 gives "".
        int option = setting != 0 ? setting : this.options.types[index];
        return option == -1 ? "" : this.options.labels[option];
    }

    public String getDisplayText(int index, GameState state) {
        return getText(index, state);
    }

    public AnswerGroup findOrCreateGroup(int index, String keyword, String value) {
        byte kind;
        // Summary questions always use kind 0, while option questions use the option's type as
        // kind.
        if (this.summary != null) {
            kind = 0;
        } else {
            kind = this.options.types[index];
        }
        if (this.answerGroups == null) {
            this.answerGroups = new ArrayList();
        }
        Iterator done = this.answerGroups.iterator();
        while (true) {
            if (!done.hasNext()) {
                break;
            }
            AnswerGroup current = (AnswerGroup) done.next();
            // Only the first group with this kind is examined. It is returned if its keyword
            // matches and matchAnswers accepts value; otherwise it is removed and a fresh group
            // with the given kind and keyword is appended. The loop breaks right after the
            // removal, so the iterator is never advanced on the changed list.
            if (current.getKind() == kind) {
                if (current.getKeyword().equals(keyword)) {
                    if (matchAnswers(current, value)) {
                        return current;
                    }
                    System.out.println("Corrupt NameKeys cannot make answer!!! Creating a new set");
                }
                this.answerGroups.remove(current);
                break;
            }
        }
        AnswerGroup item = new AnswerGroup();
        item.setKind(kind);
        item.setKeyword(keyword);
        this.answerGroups.add(item);
        return item;
    }

    /**
     * Rebuilds selected so that position i follows current[i] instead of the stored order,
     * matching profiles by languageId and copying each match's rank into current. Languages absent
     * from stored end up as 0. e.g. stored ids [5, 9] with selected [1, 0] and current ids [9, 5,
     * 7] give [0, 1, 0].
     */
    public void remapCodes(LocaleProfile[] current, LocaleProfile[] stored) {
        if (this.options.selected != null) {
            byte[] remapped = new byte[current.length];
            for (int i = 0; i < current.length; i++) {
                int offset = indexOfId(stored, current[i].languageId);
                if (offset >= 0) {
                    remapped[i] = this.options.selected[offset];
                    current[i].rank = stored[offset].rank;
                }
            }
            this.options.selected = remapped;
        }
    }

    public boolean hasGroup(int index) {
        byte kind = this.summary != null ? (byte) 0 : this.options.types[index];
        if (this.answerGroups != null) {
            Iterator it = this.answerGroups.iterator();
            while (it.hasNext()) {
                AnswerGroup group = (AnswerGroup) it.next();
                if (group.getKind() == kind) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean isSelected(int index) {
        return this.options.selected != null && this.options.selected[index] == 1;
    }

    public boolean hasAnySelected() {
        if (this.options.selected != null) {
            for (int i = 0; i < this.options.selected.length; i++) {
                if (this.options.selected[i] == 1) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void select(int index) {
        setSelected(index, true);
    }

    public void setSelected(int index, boolean select) {
        if (this.options.selected == null) {
            // Created on first use, with one entry per option, sized from types.
            this.options.selected = new byte[this.options.types.length];
        }
        this.options.selected[index] = select ? (byte) 1 : (byte) 0;
        byte type = this.options.types[index];
        if (this.answerGroups != null) {
            for (int i = 0; i < this.answerGroups.size(); i++) {
                AnswerGroup entry = (AnswerGroup) this.answerGroups.get(i);
                // Changing a selection discards the first group whose kind equals this option's
                // type. The list goes back to null once empty, so hasGroup and visitObject then
                // see no groups.
                if (entry.getKind() == type) {
                    this.answerGroups.remove(i);
                    if (this.answerGroups.size() == 0) {
                        this.answerGroups = null;
                        return;
                    }
                    return;
                }
            }
        }
    }

    private class Summary {
        private byte kind;
        private String text;
    }

    private class Options {
        private byte[] selected;
        private int[] codes;
        private String[] labels;
        private byte[] types;
        private byte[] values;
    }
}
