/*
 * Adapts a BufferedWriter to LineWriter. Each of the four operations prints the IOException's
 * stack trace, then throws a ProtocolException carrying only its message, so the original
 * exception is not chained as a cause.
 */
package protocol2;

import java.io.BufferedWriter;
import java.io.IOException;

import protocol.LineWriter;
import protocol.ProtocolException;

public class WriterAdapter implements LineWriter {

    private BufferedWriter writer;

    public WriterAdapter(BufferedWriter writer) {
        this.writer = writer;
    }

    @Override
    public void write(String line) throws ProtocolException {
        try {
            // Writes the text exactly as given; no line separator is appended, so callers must add
            // their own.
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException(e.getMessage());
        }
    }

    @Override
    public void writeChar(int c) throws ProtocolException {
        try {
            // Writer.write(int) emits the character held in the low 16 bits of c and ignores the
            // higher bits.
            writer.write(c);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException(e.getMessage());
        }
    }

    @Override
    public void close() throws ProtocolException {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException(e.getMessage());

        }
    }

    @Override
    public void flush() throws ProtocolException {
        try {
            // Output can stay buffered until flush or close is called.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException(e.getMessage());
        }
    }
}
