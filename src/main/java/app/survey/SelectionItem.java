/*
 * One choice entry of a multi-choice answer: an unsigned kind key, an optional label and a checked
 * byte. All three are written on every visitObject call under tags 1 to 3. The package-private
 * constructor limits creation to app.survey code such as MultiChoiceAnswer.
 */
package app.survey;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class SelectionItem implements TaggedVisitor {
    private byte checked;
    private String label;
    private byte kind;

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            this.kind = taggedBuffer.readByteField();
        } else if (b == 2) {
            this.label = taggedBuffer.readStringField();
        } else if (b == 3) {
            this.checked = taggedBuffer.readByteField();
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        taggedBuffer.writeByteField((byte) 1, this.kind);
        taggedBuffer.writeStringField((byte) 2, this.label);
        taggedBuffer.writeByteField((byte) 3, this.checked);
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isChecked() {
        // Only 1 means checked; setChecked writes only 0 or 1.
        return this.checked == 1;
    }

    // The kind is stored as an unsigned byte.
    public int getKind() {
        // For example, setKind(200) stores -56 and this returns 200.
        return this.kind & 255;
    }

    public void setChecked(boolean checked) {
        this.checked = checked ? (byte) 1 : 0;
    }

    public void setKind(int i) {
        this.kind = (byte) i;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    SelectionItem() {
    }
}
