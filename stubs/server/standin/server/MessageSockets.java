// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevo.rest.pusher.RecentMessageCommand;
import com.taltevo.rest.rpc.PduFrame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The two message sockets, ws://host:port/client and /pusher, on a port of their own (a minimal
 * RFC 6455 server: unfragmented text frames, ping and close). The logon and system-info answers
 * give this host:port as the access point.
 * <p>
 * /client: "registerConnectionRequest" with the logon token binds the socket to the user and is
 * answered with "registedOkResponse"; a stored message is then announced with
 * "storedMessageIndication" (appId 1), also at once when messages wait unfetched. /pusher: "handShakeMessage" binds the socket to the user
 * the device was registered for (system info); a user without a /client socket is sent "notify",
 * and a "REQUEST" (RecentMessageCommand) is answered with the raw RecentMessagesRestResponse.
 */
public class MessageSockets implements StandInServer.Endpoints {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private StandInServer server;
    private ServerSocket listener;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    private static class Peer {
        final Socket socket;
        final String path;
        volatile Account account;

        Peer(Socket socket, String path) {
            this.socket = socket;
            this.path = path;
        }
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        try {
            listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** host:port of the sockets, the access point the app is given. */
    public String hostPort() {
        return listener.getInetAddress().getHostAddress() + ":" + listener.getLocalPort();
    }

    /** Whether the user has a socket open at the path ("/client" or "/pusher"). */
    public boolean isConnected(Account account, String path) {
        for (Peer peer : peers) {
            if (peer.account == account && peer.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Tells the user a message is stored for them: over /client, else over /pusher. */
    public void announce(Account account) {
        boolean client = isConnected(account, "/client");
        for (Peer peer : peers) {
            if (peer.account != account) {
                continue;
            }
            if (client && peer.path.equals("/client")) {
                send(peer, "{\"name\":\"storedMessageIndication\",\"version\":\"1.0\",\"appId\":1,\"payload\":\"{}\"}");
            } else if (!client && peer.path.equals("/pusher")) {
                send(peer, "{\"name\":\"notify\",\"payload\":\"{}\"}");
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in-sockets");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        Peer peer = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String path = null;
            String key = null;
            // The handshake does not check the Upgrade or version headers, and a request without
            // Sec-WebSocket-Key still gets 101, where RFC 6455 has the server refuse such a
            // request.
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (path == null) {
                    path = line.split(" ")[1];
                } else if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            peer = new Peer(socket, path);
            peers.add(peer);
            server.log("socket open " + path);
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                // Unmasked client frames are accepted as they are; RFC 6455 requires client frames
                // to be masked and the server to close the connection when one is not.
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // The FIN bit is never read, so fragmented messages are not reassembled:
                // continuation (0) and binary (2) frames are dropped without reply, unlike a full
                // RFC 6455 endpoint.
                int opcode = head & 0x0f;
                if (opcode == 1) {
                    onText(peer, new String(payload, StandardCharsets.UTF_8));
                } else if (opcode == 9) {
                    write(peer, 0x8a, payload);
                } else if (opcode == 8) {
                    write(peer, 0x88, new byte[0]);
                    break;
                }
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            if (peer != null) {
                peers.remove(peer);
                server.log("socket closed " + peer.path);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private void onText(Peer peer, String text) {
        PduFrame frame = PduFrame.fromJson(text);
        String name = frame.getName();
        JsonObject payload = frame.getEncodedPayload() == null ? new JsonObject()
                : JsonParser.parseString(frame.getEncodedPayload()).getAsJsonObject();
        server.log("socket " + peer.path + " <- " + name);
        if ("registerConnectionRequest".equals(name)) {
            peer.account = server.accountOf(payload.has("token") ? payload.get("token").getAsString() : null);
            if (peer.account != null) {
                send(peer, "{\"name\":\"registedOkResponse\",\"version\":\"1.0\",\"appId\":0,\"payload\":\"{}\"}");
                if (server.part(MessagingEndpoints.class).hasUnfetched(peer.account)) {
                    announce(peer.account);
                }
            }
        } else if ("handShakeMessage".equals(name)) {
            peer.account = server.part(CoreEndpoints.class).deviceOwner(payload.has("deviceId") ? payload.get("deviceId").getAsString() : null);
        } else if ("REQUEST".equals(name) && peer.account != null) {
            RecentMessageCommand cmd = server.gson().fromJson(frame.getEncodedPayload(), RecentMessageCommand.class);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("errorCode", 200);
            envelope.add("response", server.gson().toJsonTree(server.part(MessagingEndpoints.class).recent(peer.account, cmd)));
            send(peer, server.gson().toJson(envelope));
        }
    }

    private void send(Peer peer, String text) {
        try {
            write(peer, 0x81, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            peers.remove(peer);
        }
    }

    private static void write(Peer peer, int head, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(head);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
        }
        frame.write(payload);
        synchronized (peer) {
            OutputStream out = peer.socket.getOutputStream();
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
