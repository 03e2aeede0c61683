/*
 * An answer with a byte index, byte flags, a title and description, a CellState payload and an
 * extra object that is never serialized. The payload is written only in the pass where z is true,
 * and the other fields only when z is false. Each field is omitted when it is zero or null.
 * Reading tag 1 replaces the payload with a fresh CellState filled from the buffer.
 */
package app.survey;

import app.effect.CellState;

import app.settings.TaggedBuffer;

public class NameItAnswer extends Answer {
    private String description;
    private byte flags;
    private byte index;
    private Object extra;
    private CellState payload;
    private String title;

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            // A new object is made on each read, so a payload from getOrCreatePayload is not
            // reused.
            this.payload = new CellState();
            taggedBuffer.readObjectField(this.payload, z);
        } else if (b == 2) {
            this.index = taggedBuffer.readByteField();
        } else if (b == 3) {
            this.flags = taggedBuffer.readByteField();
        } else if (b == 4) {
            this.title = taggedBuffer.readStringField();
        } else if (b == 5) {
            this.description = taggedBuffer.readStringField();
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        if (!z) {
            byte b = this.index;
            // Zero bytes are skipped, which reads back the same because unread byte fields stay 0.
            if (b != 0) {
                taggedBuffer.writeByteField((byte) 2, b);
            }
            byte b2 = this.flags;
            if (b2 != 0) {
                taggedBuffer.writeByteField((byte) 3, b2);
            }
            String str = this.title;
            if (str != null) {
                taggedBuffer.writeStringField((byte) 4, str);
            }
            String str2 = this.description;
            if (str2 != null) {
                taggedBuffer.writeStringField((byte) 5, str2);
            }
        } else if (this.payload != null) {
            taggedBuffer.writeObjectField((byte) 1, this.payload, z);
        }
    }

    public CellState getOrCreatePayload(int i) {
        // i is used only when creating the payload; later calls return the existing payload and
        // ignore i, until clearPayload resets it.
        if (this.payload == null) {
            this.payload = new CellState(i);
        }
        return this.payload;
    }

    public Object getExtra() {
        return this.extra;
    }

    public byte getFlags() {
        return this.flags;
    }

    public CellState getPayload() {
        return this.payload;
    }

    public String getDescription() {
        return this.description;
    }

    public byte getIndex() {
        return this.index;
    }

    public void clearPayload() {
        this.payload = null;
    }

    public void setExtra(Object obj) {
        this.extra = obj;
    }

    public void setFlags(byte b) {
        this.flags = b;
    }
}
