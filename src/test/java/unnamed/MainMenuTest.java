/*
 * Drives the real game through GameHarness from its main menu and checks the items and the screens
 * they open. It reads OptionMenu fields from the current MainScreen by reflection. Each test
 * starts with GameHarness.atMainMenu, which reuses the running session only while it is back at
 * the menu, so a test should end there. The exit test ends the MIDlet, so it is named to run last,
 * and end shuts the session down. MatchTest reuses choose.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.LEFT_SOFT;
import static unnamed.GameHarness.RIGHT_SOFT;
import static unnamed.GameHarness.UP;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu (MainScreen, screen 0) and the screens it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // only so that the test ending the game comes last
public class MainMenuTest {

    @AfterClass
    public static void end() throws Exception {
        GameHarness.shutdown();
    }

    static OptionMenu menu(GameHarness h) throws Exception {
        // The cast holds only while the active screen is the main menu.
        return ((MainScreen) h.current()).menuManager;
    }

    static int[] items(GameHarness h) throws Exception {
        OptionMenu m = menu(h);
        // choiceSlots[0].mode holds the item count, and labelSlots[i].indexA holds the string id
        // of item i.
        int[] items = new int[m.choiceSlots[0].mode];
        for (int i = 0; i < items.length; i++) {
            items[i] = m.labelSlots[i].indexA;
        }
        return items;
    }

    /** The string id of the selected item. */
    static int selected(GameHarness h) throws Exception {
        // choiceSlots[0].kind is the index of the highlighted item.
        return menu(h).labelSlots[menu(h).choiceSlots[0].kind].indexA;
    }

    /** Moves down to the item with this string id and selects it with the left soft key. */
    static void choose(GameHarness h, int item) throws Exception {
        // Ten presses at most: with seven items and wrap-around, any item is reached, and the
        // assert then catches an id that is not on the menu.
        for (int i = 0; i < 10 && selected(h) != item; i++) {
            h.press(DOWN);
        }
        assertEquals(item, selected(h));
        h.press(LEFT_SOFT);
    }

    @Test
    public void movingDownAndUpWrapsAround() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        assertEquals("Play, High scores, Sound, Help, About, More games, Exit",
                Arrays.toString(new int[] {13, 18, GameState.soundLabel, 16, 17, 19, 20}), Arrays.toString(items(h)));
        OptionMenu m = menu(h);
        // UP from any item eventually reaches index 0, so the wrap test below starts from the
        // first item.
        while (m.choiceSlots[0].kind != 0) {
            h.press(UP);
        }
        h.press(UP);
        assertEquals("up from the first item: the last", 6, m.choiceSlots[0].kind);
        h.press(DOWN);
        assertEquals("down from the last item: the first", 0, m.choiceSlots[0].kind);
        h.press(DOWN);
        assertEquals(1, m.choiceSlots[0].kind);
    }

    @Test
    public void soundItemSwitchesSoundOffAndOn() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        // Selecting the item flips both the flag and the label, and the highlighted text follows
        // at once.
        choose(h, 10); // Sound: on
        assertEquals(11, GameState.soundLabel);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals("the item now reads Sound: off", 11, selected(h));
        // Toggling back leaves sound on, as toMainMenu left it, for the tests that reuse this
        // session.
        choose(h, 11);
        assertEquals(10, GameState.soundLabel);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(10, selected(h));
    }

    @Test
    public void helpScrollsAndAboutShowsAndTheRightSoftKeyReturns() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        choose(h, 16);
        assertEquals("Help", 2, MainScreen.screenId);
        h.press(DOWN);
        // Scrolling down moves the text up, so the offset goes negative; one UP brings it back to
        // 0.
        assertTrue("scrolled down", h.canvas().textPanel.scrollOffset < 0);
        h.press(UP);
        assertEquals(0, h.canvas().textPanel.scrollOffset);
        h.press(RIGHT_SOFT);
        assertEquals(0, MainScreen.screenId);
        choose(h, 17);
        assertEquals("About", 3, MainScreen.screenId);
        h.press(RIGHT_SOFT);
        assertEquals(0, MainScreen.screenId);
    }

    @Test
    public void moreGamesOpensTheCatalogAddressOnYes() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        choose(h, 19);
        assertEquals("Visit the web site for more games?", 10, MainScreen.screenId);
        // No, on the right soft key, returns to the menu without a platform request.
        h.press(RIGHT_SOFT);
        assertEquals(0, MainScreen.screenId);
        choose(h, 19);
        h.press(LEFT_SOFT);
        // The test polls for the recorded request instead of counting a fixed number of frames.
        h.waitFor("the platform request", () -> !h.platformRequests.isEmpty());
        // The harness records each request and returns false, so the game stays on the main menu.
        assertEquals(Arrays.asList("http://localhost:8765/games"), h.platformRequests); // UNITYGAMECATALOG
        assertEquals(0, MainScreen.screenId);
    }

    @Test
    public void theExitItemAsksAndYesEndsTheMidlet() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        choose(h, 20);
        assertEquals("Exit the game?", 4, MainScreen.screenId);
        h.press(RIGHT_SOFT); // No
        assertEquals(0, MainScreen.screenId);
        assertTrue(h.running());
        choose(h, 20);
        h.press(LEFT_SOFT); // Yes
        // press stops waiting as soon as the game no longer runs, so running() is already false
        // when it returns.
        assertFalse("the MIDlet has notified the emulator it is destroyed", h.running());
    }
}
