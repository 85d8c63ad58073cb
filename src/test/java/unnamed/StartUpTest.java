/*
 * Boots the game and checks its start-up order through a static per-frame hook that logs load
 * steps, intro phases, when each phase first shows and two sample pixel colours; the test thread
 * waits, then asserts on these logs. Each test installs its own hook, and the @After method clears
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The loading screen, intro logos, the sound question, the title, then the main menu. */
public class StartUpTest {

    @After
    public void end() throws Exception {
        GameHarness.onFrame = null;
        GameHarness.shutdown();
    }

    @Test
    public void startsThroughLoadingLogosSoundQuestionAndTitleToTheMainMenu() throws Exception {
        List<Integer> loadSteps = new Vector<Integer>();
        List<Integer> modes = new Vector<Integer>();
        Map<Integer, Long> shownAt = new ConcurrentHashMap<Integer, Long>();
        Map<Integer, String> pixels = new ConcurrentHashMap<Integer, String>(); // mode: centre, bottom left
        // While loading, every frame logs the load step; afterwards a phase's first frame logs the
        // phase and the time, and its later frames log the colours at the centre and the
        // bottom-left corner.
        GameHarness.onFrame = h -> {
            if (h.canvas().loading) {
                loadSteps.add(GameState.loadStep);
            } else if (modes.isEmpty() || modes.get(modes.size() - 1) != IntroScreen.phase) {
                modes.add((int) IntroScreen.phase);
                shownAt.put((int) IntroScreen.phase, System.currentTimeMillis());
            } else {
                pixels.put((int) IntroScreen.phase, Integer.toHexString(h.pixel(120, 160)) + " "
                        + Integer.toHexString(h.pixel(2, 317)));
            }
        };
        GameHarness h = GameHarness.boot(); // the JAD as it is: CLIENT_LOGO_ENABLE true
        h.waitFor("the sound question", () -> IntroScreen.phase == 4);
        h.frames(2);

        // Every loading frame is logged, so a step shown twice or skipped breaks this list.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), loadSteps);
        assertEquals("client logo, publisher logo, sound question", Arrays.asList(2, 1, 4), modes);
        assertEquals("client logo 4096 on white", "2060a0 ffffff", pixels.get(2));
        assertEquals("publisher logo 5120 on white", "a02020 ffffff", pixels.get(1));
        // Each time runs from one phase's first frame to the next phase's first frame.
        assertTrue("client logo ~3.6 s", shownAt.get(1) - shownAt.get(2) >= 3000);
        assertTrue("publisher logo ~3.6 s", shownAt.get(4) - shownAt.get(1) >= 3000);

        h.press(GameHarness.LEFT_SOFT); // Yes: sound on
        assertEquals(3, IntroScreen.phase);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals("Sound: on", 10, GameState.soundLabel);
        h.frames(2);
        // These colours come from phase 3, the title, in the two frames after the answer.
        assertEquals("title 29696 above the footer 6144", "402828 404040", pixels.get(3));

        h.press(Canvas.KEY_NUM5);
        h.waitFor("the main menu", h::atMenu);
    }

    @Test
    public void aKeyPressedWhileLoadingDoesNotStopTheGame() throws Exception {
        GameHarness.onFrame = h -> {
            // The key reaches the canvas between two loading frames; the test passes only if the
            // intro still reaches phase 1.
            if (h.canvas().loading && GameState.loadStep == 1) { // the key comes between two loading frames
                h.canvas().keyPressed(Canvas.KEY_NUM5);
                h.canvas().keyReleased(Canvas.KEY_NUM5);
            }
        };
        // With the client logo off, the publisher logo comes first.
        GameHarness h = GameHarness.boot("CLIENT_LOGO_ENABLE=false");
        h.waitFor("the publisher logo", () -> IntroScreen.phase == 1);
    }
}
