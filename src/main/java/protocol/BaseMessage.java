/*
 * Encodes a message as text lines of key, tab, value and newline. parse reads lines until the
 * reader returns null or a SECEND or MSGEND line, and hands each key and value to the subclass's
 * parseField. The write helpers emit one such line per field and skip null strings and null or
 * empty lists.
 */
package protocol;

import java.io.Serializable;
import java.util.ArrayList;

abstract public class BaseMessage implements Serializable {
    /**
     * Receives the reader too, so an implementation can read further lines itself.
     */
    abstract public void parseField(LineReader reader, String key, String value);

    public void parse(LineReader reader) {
        String line;
        while (true) {
            line = reader.readLine();
            if (line == null || line.equals("SECEND") || line.equals("MSGEND")) {
                break;
            }

            // Only the first tab splits, so "K\ta\tb" gives key K and value "a\tb"; a line without
            // a tab makes substring throw StringIndexOutOfBoundsException.
            final int separatorIndex = line.indexOf('\t');
            final String key = line.substring(0, separatorIndex);
            final String value = line.substring(separatorIndex + 1);
            parseField(reader, key, value);
        }
    }

    public void writeIntField(LineWriter writer, String name, int value) throws ProtocolException {
        writer.write(name);
        writer.write("\t");
        writer.write(Integer.toString(value));
        writer.writeChar('\n');
    }

    public void writeLongField(LineWriter writer, String name, long value) throws ProtocolException {
        writer.write(name);
        writer.write("\t");
        writer.write(Long.toString(value));
        writer.writeChar('\n');
    }

    public void writeStringField(LineWriter writer, String name, String value) throws ProtocolException {
        // A null string writes no line, so the reading side keeps its field default.
        if (value != null) {
            writer.write(name);
            writer.write("\t");
            writer.write(value);
            writer.writeChar('\n');
        }
    }

    public void writeStringList(LineWriter writer, String name, ArrayList value) throws ProtocolException {
        // Null or empty lists write nothing; items are joined with commas, so a and b give "a,b".
        if (value != null && value.size() > 0) {
            writer.write(name);
            writer.write("\t");
            for (int i = 0; i < value.size(); i++) {
                if (i != 0)
                    writer.writeChar(',');
                writer.write((String) value.get(i));
            }
            writer.writeChar('\n');
        }
    }

    public void writeBooleanField(LineWriter writer, String name, boolean value) throws ProtocolException {
        writer.write(name);
        writer.write("\t");
        // Booleans are written as T or F.
        writer.write(value ? "T" : "F");
        writer.writeChar('\n');



    }

    public void writeIntList(LineWriter writer, String name, ArrayList value) throws ProtocolException {
        if (value != null && value.size() > 0) {
            writer.write(name);
            writer.write("\t");
            for (int i = 0; i < value.size(); i++) {
                if (i != 0)
                    writer.writeChar(',');
                // Each element must be an Integer, or the cast throws ClassCastException.
                writer.write(Integer.toString(((Integer) value.get(i)).intValue()));
            }
            writer.writeChar('\n');
        }
    }

}
