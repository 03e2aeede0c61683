// Stand-in for the connection to the game server (the message session that ServerBridge opens):
// the game's server cannot be had, so this session answers as an unreachable server would. It
// never connects, sends nothing and reports no messages to its handler.
package protocol2;

import java.util.ArrayList;
import protocol.Message;

/**
 * A session to the first reachable server of a list of app.book.ColorStore addresses; results go
 * to the handler. With no server to reach it stays disconnected.
 */
public class GameSettings {
    private final ArrayList servers;
    private final Handler handler;

    public GameSettings(ArrayList servers, Handler handler) {
        this.servers = servers;
        this.handler = handler;
    }

    /**
     * Tries to connect for the given page; no server answers, so the session stays disconnected.
     */
    public void open(int page) {
    }

    /**
     * @return false: with no connection the message is not sent
     */
    public boolean send(Message message) {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Nothing is held back: no message was ever accepted.
     */
    public void sendPending() {
    }

    public void disconnect(boolean notify) {
    }

    public void close() {
    }
}
