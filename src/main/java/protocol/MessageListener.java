/*
 * Callback for incoming messages, plus start and stop hooks.
 */
package protocol;

public interface MessageListener {
    public void start();

    public void stop();

    public void onMessage(Message message);
}
