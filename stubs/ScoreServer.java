/*
 * Stand-in for the game's high-score server, which is not part of this project. It answers the
 * uploads of ScoreUploader on this machine: java stubs/ScoreServer.java [port] (default 8765).
 *
 * A request body is one DataOutputStream.writeUTF string of key=value fields, each ended by a
 * form feed. A known name with another password gets 401; otherwise the name keeps its password,
 * the scores are kept, and the answer is 200 with the rank of the best submitted score among all
 * scores received, the phone's serial and short texts, each value ended by a form feed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final List<Integer> scores = new ArrayList<Integer>();
    private int serials;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        final ScoreServer scoreServer = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> scoreServer.handle(exchange));
        server.start();
        System.out.println("Score server on port " + port);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : new DataInputStream(exchange.getRequestBody()).readUTF().split("\f")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(field.substring(0, equals), field.substring(equals + 1));
            }
        }
        String user = fields.getOrDefault("usr", "");
        String password = fields.getOrDefault("pwd", "");
        String known = passwords.get(user);
        if (known != null && !known.equals(password)) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        passwords.put(user, password);
        int best = Integer.MAX_VALUE;
        int count = Integer.parseInt(fields.getOrDefault("ng", "0"));
        for (int i = 0; i < count; i++) {
            int strokes = Integer.parseInt(fields.get("s" + i));
            scores.add(strokes);
            best = Math.min(best, strokes);
        }
        int position = 1;
        for (int strokes : scores) {
            if (strokes < best) {
                position++;
            }
        }
        String serial = fields.getOrDefault("srl", "");
        if (serial.isEmpty() || serial.charAt(0) == 0) {
            serial = "P" + (++serials);
        }
        String body = "pos=" + position + "\fsrl=" + serial
                + "\finfLogin=" + user + ", enter your password to send your scores again.\f"
                + "infHelp=" + scores.size() + " scores received from " + passwords.size() + " players.\f"
                + "infMore=Best score sent: " + best + "\f";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
