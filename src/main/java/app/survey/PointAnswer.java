/*
 * A grid point of row, column and flag bytes, read and written through TaggedBuffer tags 1 to 3.
 * All three bytes are written on every call, regardless of z.
 */
package app.survey;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class PointAnswer implements TaggedVisitor {
    private byte column;
    private byte flagged;
    private byte row;

    public boolean isFlagged() {
        // Only the value 1 counts as flagged; other nonzero bytes read as false.
        return this.flagged == 1;
    }

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            this.row = taggedBuffer.readByteField();
        } else if (b == 2) {
            this.column = taggedBuffer.readByteField();
        } else if (b == 3) {
            this.flagged = taggedBuffer.readByteField();
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        taggedBuffer.writeByteField((byte) 1, this.row);
        taggedBuffer.writeByteField((byte) 2, this.column);
        taggedBuffer.writeByteField((byte) 3, this.flagged);
    }

    public int getColumn() {
        // The signed byte is widened, so values range from -128 to 127.
        return this.column;
    }

    public int getRow() {
        return this.row;
    }
}
