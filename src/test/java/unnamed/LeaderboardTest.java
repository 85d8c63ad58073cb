/*
 * Tests the online leaderboard end to end. Each test sets InputHandler's static target, runs one
 * ConnectScreen task on the test thread, then checks the static status string and the entries held
 * by game.input. The first test starts a second JVM running a server script on a free loopback
 * port. It waits for the script's first output line to name that port before it submits. The
 * second test points at a port nothing listens on. InputHandler's statics outlive its instances,
 * so they are cleared before and after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The online leaderboard: ConnectScreen.run's submit (13) and fetch (7) through InputHandler. */
public class LeaderboardTest {

    private Runnable restore;
    private GameState game;

    @Before
    public void setUp() {
        // Keep the undo so tearDown can put back the device, emulator and statics that headless
        // replaced.
        restore = RulesTest.headless(); // HighScores needs a GameCanvas
        InputHandler.status = "";
        InputHandler.submitTarget = "";
        game = new GameState();
        game.input = new InputHandler(game);
        GameState.highScores = new HighScores(new GameCanvas(null), game); // no saved scores: an empty table
    }

    @After
    public void tearDown() {
        InputHandler.status = "";
        InputHandler.submitTarget = "";
        restore.run();
    }

    private void run(int task) {
        // The task code is a static read by run: 13 submits and 7 fetches.
        ConnectScreen.taskType = task;
        new ConnectScreen(game).run();
    }

    private void submit(String name, long score) {
        // A submit sends the name and score held by the shared HighScores object, so they are set
        // there first.
        GameState.highScores.name = name;
        GameState.highScores.score = score;
        run(13);
    }

    private String entries() {
        StringBuilder s = new StringBuilder();
        // Only the first entryCount slots count; they are joined as "name=score, ..." in the
        // client's order.
        for (int i = 0; i < game.input.entryCount; i++) {
            s.append(i > 0 ? ", " : "").append(game.input.entries[i].playerName).append('=').append(game.input.entries[i].score);
        }
        return s.toString();
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free loopback port, and closing the socket leaves
        // that port for the server or, in the second test, for nobody.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test(timeout = 60000)
    public void submittedScoresComeBackBestFirst() throws Exception {
        int port = freePort();
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LeaderboardServer.java", String.valueOf(port))
                .directory(new File(System.getProperty("basedir", "."))).redirectErrorStream(true).start();
        try {
            // Blocks until the server prints its first line, so no request is sent before the
            // server has bound the port.
            String ready = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue("stand-in did not start: " + ready, ready != null && ready.contains(":" + port + "/"));
            InputHandler.submitTarget = "http://127.0.0.1:" + port + "/";
            submit("Bo", 1200);
            assertEquals("YES", InputHandler.status);
            submit("Zo\u00eb & Al=1", 4500); // UTF-8 and form characters survive the encoding
            assertEquals("YES", InputHandler.status);
            game.input = new InputHandler(game); // fetch into a fresh client: nothing left from the submits
            run(7);
            assertEquals("YES", InputHandler.status);
            // Best first, 4500 before 1200, with the ampersand, the equals sign and the non-ASCII
            // letter back unchanged.
            assertEquals("Zo\u00eb & Al=1=4500, Bo=1200", entries());
        } finally {
            // Waiting after destroy makes sure the child JVM has ended before the next test.
            server.destroy();
            server.waitFor();
        }
    }

    @Test(timeout = 60000)
    public void aServerThatDoesNotAnswerGivesConnectionError() throws Exception {
        InputHandler.submitTarget = "http://127.0.0.1:" + freePort() + "/";
        // A nonzero count shows that a failed fetch, and then a failed submit, both clear the list
        // to 0.
        game.input.entryCount = 3; // left from an earlier fetch
        run(7);
        assertEquals("Connection Error.", InputHandler.status);
        assertEquals(0, game.input.entryCount);
        game.input.entryCount = 3;
        submit("Bo", 1200);
        assertEquals("Connection Error.", InputHandler.status);
        assertEquals(0, game.input.entryCount);
    }
}
