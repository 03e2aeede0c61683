/*
 * A free-text answer with a text and an optional comment, read from tags 1 and 2 and written only
 * when z is false. getLabel and getText return the same field.
 */
package app.survey;

import app.settings.TaggedBuffer;

public class TextAnswer extends Answer {
    private String comment;
    private String text;

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            this.text = taggedBuffer.readStringField();
        } else if (b == 2) {
            this.comment = taggedBuffer.readStringField();
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        if (!z) {
            // text is written even when null, unlike comment, which is omitted when null.
            taggedBuffer.writeStringField((byte) 1, this.text);
            String str = this.comment;
            if (str != null) {
                taggedBuffer.writeStringField((byte) 2, str);
            }
        }
    }

    public String getLabel() {
        return this.text;
    }

    public String getComment() {
        return this.comment;
    }

    public String getText() {
        return this.text;
    }
}
