/*
 * Checked exception thrown by LineWriter methods and the message-writing methods.
 */
package protocol;

public class ProtocolException extends Exception {
    public ProtocolException(String reason) {
        super(reason);
    }
}
