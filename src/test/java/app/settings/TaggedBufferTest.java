/*
 * Writes a PageStats record inside an object field, with an extra string-array field ahead of the
 * record's own fields and a char field after the object, then reads the bytes back through a loop
 * that hands each field id to a visitor. Both nesting and skipping are checked together: if the
 * reader did not skip field 99 or misjudged where the nested object ends, the record's values or
 * the trailing char would come back wrong.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.book.PageStats;
import java.util.Arrays;
import org.junit.Test;

/** The tagged save format: a record saved as a nested object reads back, and unknown fields are skipped. */
public class TaggedBufferTest {

    /** Saves a PageStats record with a field it does not know ahead of its own, then reads it back. */
    @Test
    public void nestedRecordRoundTripsAndUnknownFieldsAreSkipped() {
        PageStats saved = new PageStats();
        saved.rank = 3;
        saved.firstSeen = 1_700_000_000_000L;
        saved.totalCount = 42;
        ByteStream stream = new ByteStream(1000);
        TaggedBuffer out = new TaggedBuffer(stream, true);
        // Field 99 is written first inside the nested object, so the reader meets an id that
        // PageStats does not handle before any field it does.
        out.writeObjectField((byte) 1, new TaggedVisitor() {
            public void visitField(TaggedBuffer buffer, byte id, boolean saving) {}
            public void visitObject(TaggedBuffer buffer, boolean saving) {
                buffer.writeStringArrayField((byte) 99, new String[] {"unknown", null});
                saved.visitObject(buffer, saving);
            }
        }, true);
        out.writeCharField((byte) 2, '\u017e');
        byte[] bytes = Arrays.copyOf(stream.toByteArray(), stream.getPosition());

        PageStats loaded = new PageStats();
        char[] last = new char[1];
        TaggedBuffer in = new TaggedBuffer(new ByteStream(bytes), false);
        assertTrue(in.matchesMagic(1494512278));
        TaggedVisitor outer = new TaggedVisitor() {
            public void visitField(TaggedBuffer buffer, byte id, boolean saving) {
                if (id == 1) buffer.readObjectField(loaded, false);
                if (id == 2) last[0] = buffer.readCharField();
            }
            public void visitObject(TaggedBuffer buffer, boolean saving) {}
        };
        // A type of 0 ends the loop; the outer visitor acts only on ids 1 and 2 and ignores any
        // other.
        for (byte id = in.readNextType(); id != 0; id = in.readNextType()) {
            outer.visitField(in, id, false);
        }
        assertEquals(3, loaded.rank);
        assertEquals(1_700_000_000_000L, loaded.firstSeen);
        assertEquals(42, loaded.totalCount);
        assertEquals('\u017e', last[0]);
    }
}
