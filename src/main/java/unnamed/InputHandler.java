/*
 * Fetches or submits leaderboard scores in one HTTP exchange per request. Callers run
 * beginRequest, then optionally submitScore, then finishRequest. beginRequest fills an empty
 * submitTarget from GameMIDlet.leaderBoardUrl and clears any staged score. finishRequest sends a
 * POST when a score is staged and a GET otherwise. A well-formed 200 reply replaces entries and
 * entryCount, and every outcome ends by writing the static volatile status, which other threads
 * can poll.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

/*
 * Online leaderboard client: one HTTP exchange to submitTarget per request, a GET to fetch or a POST of
 * "name=<urlencoded UTF-8>&score=<decimal>" to submit; the reply is 200 with UTF-8 lines "name<TAB>score",
 * best first (see stubs/LeaderboardServer.java).
 */
public class InputHandler {

    public static final int MAX_ENTRIES = 10;
    private static final String OK = "YES";
    private static final String REFUSED = "NO";
    private static final String CONNECTION_ERROR = "Connection Error.";

    public static volatile String status = "";
    public static String submitTarget = "";

    public PendingScore[] entries = new PendingScore[MAX_ENTRIES];
    public int entryCount;
    GameState game;
    private String pendingName;
    private String pendingScore;

    public InputHandler(GameState game) {
        this.game = game;
    }

    public void beginRequest() {
        if (submitTarget == null || submitTarget.length() == 0) {
            submitTarget = GameMIDlet.leaderBoardUrl == null ? "" : GameMIDlet.leaderBoardUrl.trim();
        }
        this.pendingName = null;
        this.pendingScore = null;
    }

    /**
     * Any non-null pendingScore, even an empty one, makes the next finishRequest a POST; the score
     * is trimmed but the name is kept as given.
     */
    public void submitScore(String name, String score) {
        this.pendingName = name == null ? "" : name;
        this.pendingScore = score == null ? "" : score.trim();
    }

    public void finishRequest() {
        String url = submitTarget;
        byte[] body = null;
        // The pending fields are cleared right after the body is built, so a later finishRequest
        // without a new submitScore does a GET.
        if (this.pendingScore != null) {
            body = new StringBuffer().append("name=").append(urlEncode(this.pendingName))
                    .append("&score=").append(urlEncode(this.pendingScore)).toString().getBytes();
        }
        this.pendingName = null;
        this.pendingScore = null;
        // With no target the request fails at once and the network is not touched.
        if (url == null || url.length() == 0) {
            this.entryCount = 0;
            status = CONNECTION_ERROR;
            return;
        }
        HttpConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        String result;
        try {
            // The true flag asks for timeout exceptions, which the catch below turns into a
            // connection error.
            conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            if (body != null) {
                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", Integer.toString(body.length));
                out = conn.openOutputStream();
                out.write(body);
                out.close();
                out = null;
            } else {
                conn.setRequestMethod(HttpConnection.GET);
            }
            // Any status other than 200 counts as refused, and the reply body is not read.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                result = REFUSED;
            } else {
                in = conn.openInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[256];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                result = parse(new String(buf.toByteArray(), "UTF-8")) ? OK : REFUSED;
            }
        } catch (Exception e) {
            result = CONNECTION_ERROR;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        // On failure only the count is zeroed; the entries array keeps its old objects, but they
        // are no longer counted.
        if (!OK.equals(result)) {
            this.entryCount = 0;
        }
        status = result;
    }

    /**
     * Parses into a fresh table and commits only when every line read is well formed, so a bad
     * line leaves entries untouched and returns false. Example: "Ann\t120\r\n\nBo\t95" yields two
     * entries. Blank lines are skipped and do not count toward MAX_ENTRIES, and lines past that
     * cap are ignored.
     */
    boolean parse(String text) {
        PendingScore[] table = new PendingScore[MAX_ENTRIES];
        int count = 0;
        int start = 0;
        while (start < text.length() && count < MAX_ENTRIES) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.length() == 0) {
                continue;
            }
            // The last tab splits the line, so a name may itself contain tabs.
            int tab = line.lastIndexOf('\t');
            if (tab < 0) {
                return false;
            }
            PendingScore entry = new PendingScore();
            entry.playerName = line.substring(0, tab);
            try {
                entry.score = Long.parseLong(line.substring(tab + 1).trim());
            } catch (NumberFormatException e) {
                return false;
            }
            table[count++] = entry;
        }
        this.entries = table;
        this.entryCount = count;
        return true;
    }

    /**
     * Percent-encodes each UTF-8 byte except ASCII letters, digits and -_.*. A space becomes %20
     * rather than +, and "é" becomes %C3%A9.
     */
    static String urlEncode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        String hex = "0123456789ABCDEF";
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps b within 0..255, so b >> 4 indexes hex within 0..15.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else {
                sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0xF));
            }
        }
        return sb.toString();
    }
}
