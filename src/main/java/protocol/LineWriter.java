/*
 * Sink for message text; every method may throw ProtocolException.
 */
package protocol;

public interface LineWriter {
    public void write(String lines) throws ProtocolException;

    public void writeChar(int abyte) throws ProtocolException;

    public void close() throws ProtocolException;

    public void flush() throws ProtocolException;

}
