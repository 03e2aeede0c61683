/*
 * Adapts a BufferedReader to LineReader; an IOException becomes a ProtocolException that keeps
 * only the original message, not the cause.
 */
package protocol2;

import java.io.BufferedReader;
import java.io.IOException;

import protocol.LineReader;
import protocol.ProtocolException;

public class ReaderAdapter implements LineReader {

    private BufferedReader reader;

    public ReaderAdapter(BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public String readLine() {
        try {
            // At end of stream BufferedReader returns null, and that is passed through unchanged.
            return reader.readLine();
        } catch (IOException e) {
            // readLine declares no exceptions, so the ProtocolException escapes through the
            // generic cast in sneakyThrow; the outer throw is never reached and only satisfies the
            // compiler.
            throw sneakyThrow(new ProtocolException(e.getMessage()));
        }
    }

    @Override
    public void close() throws ProtocolException {
        try {
            reader.close();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
