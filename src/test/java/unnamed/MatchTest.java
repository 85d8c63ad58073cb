package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.LEFT_SOFT;
import static unnamed.GameHarness.RIGHT_SOFT;
import static unnamed.GameHarness.UP;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 5: a new game, the stage card, a round, the pause menu and the cheat keys (MatchScreen, screen 2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // only so that a round is shared where it can be
public class MatchTest {
    static final String CHEATS = "CHEAT_ENABLE=true";

    @AfterClass
    public static void end() throws Exception {
        GameHarness.onFrame = null;
        GameHarness.shutdown();
    }

    /** The running game with these props in a round, or a new game's first round. */
    static GameHarness inRound(String... props) throws Exception {
        GameHarness h = GameHarness.running(props);
        if (h != null && h.screen() == 2 && GameState.pendingAction == 4 && !GameState.paused) {
            return h;
        }
        h = GameHarness.atMainMenu(props);
        MainMenuTest.choose(h, 13); // Play
        if (GameState.pendingAction == 25) {
            h.press(LEFT_SOFT); // Start a new game? Yes
        }
        h.waitFor("the stage card", () -> GameState.pendingAction == 23 && !GameState.paused);
        h.press(LEFT_SOFT);
        assertEquals("the round", 4, GameState.pendingAction);
        return h;
    }

    @Test
    public void aNewGameLoadsThenShowsTheStageCardThenStartsTheRoundWhereCheatKeysDoNothing() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        List<Integer> loading = new Vector<Integer>();
        GameHarness.onFrame = g -> {
            if (GameState.paused) {
                loading.add(GameState.transition);
            }
        };
        MainMenuTest.choose(h, 13); // Play
        h.waitFor("the stage card", () -> GameState.pendingAction == 23 && !GameState.paused);
        GameHarness.onFrame = null;
        assertEquals("the loading bar fills a twentieth a frame", "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, "
                + "15, 16, 17, 18, 19, 20]", loading.toString());
        assertEquals(2, h.screen());
        h.press(RIGHT_SOFT);
        assertEquals("help", 3, GameState.pendingAction);
        h.press(Canvas.KEY_NUM5);
        assertEquals("the round", 4, GameState.pendingAction);

        MatchScreen match = (MatchScreen) h.current();
        int opponentHealth = match.opponent.health;
        int comboStep = match.playerOne.comboStep;
        h.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9); // no CHEAT_ENABLE
        assertEquals(opponentHealth, match.opponent.health);
        assertTrue(match.playerOne.health > 0);
        assertEquals(comboStep, match.playerOne.comboStep);
        assertEquals(4, GameState.pendingAction);
    }

    @Test
    public void hidingTheGameInARoundOpensThePauseMenu() throws Exception {
        GameHarness h = inRound();
        MIDletBridge.getMIDletAccess().pauseApp(); // a call comes in: GameMIDlet.pauseApp hides the canvas
        MIDletBridge.getMIDletAccess().startApp(); // and shows it again
        h.frames(2);
        assertEquals("the pause menu", 2, GameState.pendingAction);
        OptionMenu pause = MatchScreen.stage;
        assertEquals("Resume", 21, pause.labelSlots[pause.choiceSlots[0].kind].indexA);
        h.press(LEFT_SOFT);
        assertEquals(4, GameState.pendingAction);
    }

    @Test
    public void leftSoftKeyPausesAndMainMenuQuitsAfterAsking() throws Exception {
        GameHarness h = inRound();
        h.press(LEFT_SOFT);
        assertEquals("the pause menu", 2, GameState.pendingAction);
        OptionMenu pause = MatchScreen.stage;
        assertEquals("Resume, Sound, Help, Main menu", 21, pause.labelSlots[0].indexA);
        assertEquals(22, pause.labelSlots[3].indexA);
        h.press(UP); // wraps to the last item
        assertEquals(22, pause.labelSlots[pause.choiceSlots[0].kind].indexA);
        h.press(LEFT_SOFT);
        assertEquals("Quit to the main menu?", 3, MatchScreen.menuIndex);
        h.press(RIGHT_SOFT); // No
        assertEquals(0, MatchScreen.menuIndex);
        h.press(LEFT_SOFT, LEFT_SOFT); // Main menu, Yes
        h.waitFor("the main menu", h::atMenu);
    }

    @Test
    public void withCheatsKeyOneKnocksTheOpponentOutAndThePlayerWinsTheRound() throws Exception {
        GameHarness h = inRound(CHEATS);
        MatchScreen match = (MatchScreen) h.current();
        h.press(Canvas.KEY_NUM1);
        assertEquals(0, match.opponent.health);
        h.waitFor("the end of the round", () -> GameState.pendingAction != 4);
        assertEquals("the score board of a won round", 14, GameState.pendingAction);
        assertTrue(match.playerWon);
        assertEquals("rounds won", 1, GameState.counterB);
        assertEquals("rounds lost", 0, GameState.counterC);
    }
}
