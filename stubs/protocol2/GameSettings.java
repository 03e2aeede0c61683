// Stand-in for the connection to the game server (the message session that ServerBridge opens):
// a plain line session over a socket to the first server of the list that answers. Each message
// goes out as Message.writeTo, then writeEnd and a closing MSGEND line; what comes back is read the
// same way. Only the account messages (USER_IDENTIFICATION) are read back, the only ones the
// stand-in server (AccountServer) answers.
package protocol2;

import app.book.ColorStore;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import messages.UserIdentificationMessage;
import protocol.Message;
import protocol.MessageType;
import protocol.ProtocolException;

/**
 * A session to the first reachable server of a list of app.book.ColorStore addresses; results go
 * to the handler: stop() once connected (the handler then identifies), start() when the server
 * closes the connection, dispatch() for each message read.
 */
public class GameSettings {
    private final ArrayList servers;
    private final Handler handler;
    private Socket socket;
    private WriterAdapter writer;
    private final ArrayList<Message> pending = new ArrayList<>();

    public GameSettings(ArrayList servers, Handler handler) {
        this.servers = servers;
        this.handler = handler;
    }

    /**
     * Connects to the first server that answers, unless already connected, and then has the
     * handler identify; the page is not used.
     */
    public synchronized void open(int page) {
        if (!isConnected() && connect()) {
            handler.stop();
        }
    }

    private boolean connect() {
        if (servers == null) {
            return false;
        }
        for (Object o : servers) {
            ColorStore server = (ColorStore) o;
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(server.host, server.port), 2000);
            } catch (IOException e) {
                System.out.println("No game server at " + server + ": " + e.getMessage());
                continue;
            }
            try {
                socket = s;
                writer = new WriterAdapter(new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)));
                final ReaderAdapter reader = new ReaderAdapter(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)));
                Thread t = new Thread(() -> readMessages(s, reader), "game-server");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                disconnect(false);
                continue;
            }
            return true;
        }
        return false;
    }

    private void readMessages(Socket s, ReaderAdapter reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                MessageType type = MessageType.values()[Integer.parseInt(line.trim())];
                Message message = type == MessageType.USER_IDENTIFICATION ? new UserIdentificationMessage(0) : null;
                if (message != null) {
                    message.parse(reader);
                }
                // The rest of the message, up to its MSGEND line, is skipped.
                while ((line = reader.readLine()) != null && !line.equals("MSGEND")) {
                }
                if (message != null) {
                    handler.dispatch(this, message);
                }
            }
        } catch (Exception e) {
            System.out.println("Game server connection lost: " + e);
        }
        boolean lost;
        synchronized (this) {
            lost = socket == s;
            if (lost) {
                disconnect(false);
            }
        }
        if (lost) {
            handler.start();
        }
    }

    /**
     * Writes at once while connected. Otherwise the message is held back, the session connects
     * and the handler identifies first; sendPending then writes what was held back.
     *
     * @return false when no server could be reached or the write failed
     */
    public synchronized boolean send(Message message) {
        if (!isConnected()) {
            if (!connect()) {
                return false;
            }
            pending.add(message);
            handler.stop();
            return true;
        }
        return write(message);
    }

    private boolean write(Message message) {
        try {
            message.writeTo(writer);
            message.writeEnd(writer);
            writer.write("MSGEND\n");
            writer.flush();
            return true;
        } catch (ProtocolException e) {
            disconnect(false);
            return false;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    public synchronized void sendPending() {
        while (isConnected() && !pending.isEmpty()) {
            write(pending.remove(0));
        }
    }

    public synchronized void disconnect(boolean notify) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
            writer = null;
            pending.clear();
            if (notify) {
                handler.start();
            }
        }
    }

    public void close() {
        disconnect(false);
    }
}
