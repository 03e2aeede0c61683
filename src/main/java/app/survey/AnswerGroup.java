/*
 * Holds one group of key choices with a kind byte and a keyword, and moves them to and from a
 * TaggedBuffer under tags 1 (kind), 2 (choices) and 3 (keyword). When reading, visitField passes
 * tag 2 to readArrayField. That call makes visitArray size the array, then getItemVisitor fills it
 * one KeyState at a time.
 */
package app.survey;

import app.input.KeyState;
import app.settings.ArrayVisitor;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class AnswerGroup implements TaggedVisitor, ArrayVisitor {
    private KeyState[] choices;
    private String keyword;
    private byte kind;

    AnswerGroup() {
    }

    @Override
    public void visitArray(byte tag, int length, boolean lazy) {
        if (tag == 2) {
            // The array is sized from the incoming length, and getItemVisitor relies on it
            // existing before any item index arrives.
            this.choices = new KeyState[length];
        }
    }

    public String getKeyword() {
        return this.keyword;
    }

    @Override
    public void visitField(TaggedBuffer buffer, byte tag, boolean lazy) {
        if (tag != 1) {
            if (tag != 2) {
                if (tag == 3) {
                    this.keyword = buffer.readStringField();
                    return;
                }
                return;
            }
            buffer.readArrayField((byte) 2, this, lazy);
            return;
        }
        this.kind = buffer.readByteField();
    }

    public byte getKind() {
        return this.kind;
    }

    @Override
    public void visitObject(TaggedBuffer buffer, boolean lazy) {
        buffer.writeByteField((byte) 1, this.kind);
        buffer.writeObjectArrayField((byte) 2, this.choices, lazy);
        buffer.writeStringField((byte) 3, this.keyword);
    }

    public KeyState[] getChoices() {
        return this.choices;
    }

    @Override
    public TaggedVisitor getItemVisitor(byte tag, int index, boolean lazy) {
        if (tag == 2) {
            // Each slot gets a fresh KeyState, which the buffer then fills as that item's visitor.
            this.choices[index] = new KeyState();
            return this.choices[index];
        }
        return null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setChoices(KeyState[] choices) {
        this.choices = choices;
    }
}
