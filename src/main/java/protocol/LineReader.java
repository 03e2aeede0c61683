/*
 * Source of text lines for parsing, where a null line means the end.
 */
package protocol;

public interface LineReader {
    public String readLine();

    public void close() throws ProtocolException;
}
