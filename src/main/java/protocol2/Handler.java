/*
 * Contract for message handlers: start and stop for their lifecycle, plus update and dispatch for
 * each session message.
 */
package protocol2;

import protocol.Message;

public interface Handler {

    public void update(GameSettings session, Message message);

    public void stop();

    public void start();

    public void dispatch(GameSettings session, Message message);
}
