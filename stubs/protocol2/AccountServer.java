// Stand-in for the game server, which is not rebuilt: a plain server on this machine that answers
// only the account messages (USER_IDENTIFICATION) that the app's IdentificationManager and account
// screen send, keeping the accounts registered with it for as long as it runs. Every other message
// is read and left unanswered. Messages travel as protocol2.GameSettings writes them.
package protocol2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import protocol.MessageType;

public class AccountServer {
    /** A user: id, name, password and whether it was registered (type 1) or made for a guest (0). */
    private static class Account {
        int id;
        String name;
        String password;
        int type;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private int lastId = 1000;
    private ServerSocket server;

    /**
     * Listens on host:port (the app's Settings.serverHost and the port IdentificationManager lists)
     * on a thread of its own.
     */
    public void start(String host, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "account-server-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "account-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int type = Integer.parseInt(line.trim());
                Map<String, String> fields = new HashMap<>();
                while ((line = in.readLine()) != null && !line.equals("MSGEND")) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) {
                        fields.put(line.substring(0, tab), line.substring(tab + 1));
                    }
                }
                if (type == MessageType.USER_IDENTIFICATION.ordinal()) {
                    out.write(answer(fields));
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Account server: connection closed: " + e);
        }
    }

    /** The reply to one identification request, from what the client sent. */
    synchronized String answer(Map<String, String> request) {
        int requestType = Integer.parseInt(request.getOrDefault("RQT", "0"));
        String name = request.get("UNM");
        String password = request.get("PWD");
        Account known = name != null ? accounts.get(name) : null;
        Account user = null;
        int result;
        switch (requestType) {
            case 2:
                // A new player without an account gets a guest user with its own name and password.
                user = add("guest" + (lastId + 1), UUID.randomUUID().toString().substring(0, 8), 0);
                result = 0;
                break;
            case 1:
            case 3:
                // Identification or log-in with a name and password.
                if (known == null) {
                    result = 2;
                } else if (!known.password.equals(password)) {
                    result = 1;
                } else {
                    user = known;
                    result = 0;
                }
                break;
            case 4:
                // Registration: a name that is taken is refused.
                if (name == null || password == null || known != null) {
                    result = 3;
                } else {
                    user = add(name, password, 1);
                    result = 0;
                }
                break;
            case 5:
                result = 0;
                break;
            default:
                result = 6;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(MessageType.USER_IDENTIFICATION.ordinal()).append('\n');
        field(sb, "MID", request.getOrDefault("MID", "0"));
        field(sb, "UID", Integer.toString(user != null ? user.id : 0));
        field(sb, "RQT", Integer.toString(requestType));
        field(sb, "RES", Integer.toString(result));
        field(sb, "TIR", request.getOrDefault("TIR", "0"));
        if (user != null) {
            field(sb, "ACT", Integer.toString(user.type));
            field(sb, "UNM", user.name);
            field(sb, "PWD", user.password);
        }
        sb.append("SECEND\nMSGEND\n");
        return sb.toString();
    }

    private Account add(String name, String password, int type) {
        Account a = new Account();
        a.id = ++lastId;
        a.name = name;
        a.password = password;
        a.type = type;
        accounts.put(name, a);
        return a;
    }

    private static void field(StringBuilder sb, String key, String value) {
        sb.append(key).append('\t').append(value).append('\n');
    }
}
