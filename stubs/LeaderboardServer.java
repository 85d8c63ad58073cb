/*
 * Stand-in for the game's online leaderboard server, for local runs and tests.
 * Run: java stubs/LeaderboardServer.java [port]   (port 8765 by default; binds 127.0.0.1 only)
 * Scores are kept in memory only.
 *
 * Protocol (any path):
 *   GET  -> 200 and the best ten.
 *   POST body "name=<urlencoded>&score=<decimal>" (application/x-www-form-urlencoded)
 *        -> stores the score, then 200 and the best ten; 400 and "ERROR" if name or score is missing/bad.
 *   Reply body, text/plain UTF-8: one line per entry, best first, at most ten: name TAB score LF
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LeaderboardServer {

    record Entry(String name, long score) {
    }

    static final List<Entry> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LeaderboardServer::handle);
        server.start();
        System.out.println("Leaderboard stand-in on http://127.0.0.1:" + port + "/");
    }

    static boolean add(String form) {
        String name = "", score = "";
        for (String pair : form.trim().split("&")) {
            String[] kv = pair.split("=", 2);
            String value;
            try {
                value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return false;
            }
            if (kv[0].equals("name")) {
                name = value.replaceAll("[\t\r\n]", " ");
            } else if (kv[0].equals("score")) {
                score = value.trim();
            }
        }
        if (name.isEmpty() || !score.matches("-?\\d{1,18}")) {
            return false;
        }
        scores.add(new Entry(name, Long.parseLong(score)));
        return true;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        boolean ok = method.equals("GET")
                || method.equals("POST") && add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder(ok ? "" : "ERROR\n");
        if (ok) {
            scores.stream().sorted(Comparator.comparingLong(Entry::score).reversed()).limit(10)
                    .forEach(e -> out.append(e.name()).append('\t').append(e.score()).append('\n'));
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(ok ? 200 : 400, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
