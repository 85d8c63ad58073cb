/*
 * Plays matches through GameHarness. It checks loading, the stage card, the pause menu, the cheat
 * keys and item pick-ups by reading the MatchScreen, GameState and Fighter fields. inRound reuses
 * a running session that is mid-round; otherwise it starts a game from the main menu. Tests that
 * do not end the round leave one for the next, and name order keeps that sharing predictable.
 * Positions are changed in the onFrame hook, in the painting thread between frames. end clears the
 * hook before shutting the game down, so no later test inherits it.
 */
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

/** A new game, the stage card, a round, the pause menu and the cheat keys (MatchScreen, screen 2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // only so that a round is shared where it can be
public class MatchTest {
    /**
     * The harness writes this into the JAD copy, so a session with it has different props and is
     * never reused by a test without it.
     */
    static final String CHEATS = "CHEAT_ENABLE=true";

    @AfterClass
    public static void end() throws Exception {
        GameHarness.onFrame = null;
        GameHarness.shutdown();
    }

    /** The running game with these props in a round, or a new game's first round. */
    static GameHarness inRound(String... props) throws Exception {
        GameHarness h = GameHarness.running(props);
        // pendingAction 4 is the round, as asserted below; loading must be off so that a round
        // still being set up is not taken.
        if (h != null && h.screen() == 2 && GameState.pendingAction == 4 && !GameState.loading) {
            return h;
        }
        h = GameHarness.atMainMenu(props);
        MainMenuTest.choose(h, 13); // Play
        // Some sessions ask before starting a new game (pendingAction 25); Yes lets the new game
        // go on.
        if (GameState.pendingAction == 25) {
            h.press(LEFT_SOFT); // Start a new game? Yes
        }
        h.waitFor("the stage card", () -> GameState.pendingAction == 23 && !GameState.loading);
        h.press(LEFT_SOFT);
        assertEquals("the round", 4, GameState.pendingAction);
        return h;
    }

    @Test
    public void aNewGameLoadsThenShowsTheStageCardThenStartsTheRoundWhereCheatKeysDoNothing() throws Exception {
        GameHarness h = GameHarness.atMainMenu();
        List<Integer> loading = new Vector<Integer>();
        // Records the loading counter of every frame painted while loading is on; the painting
        // thread writes the list, hence a Vector.
        GameHarness.onFrame = g -> {
            if (GameState.loading) {
                loading.add(GameState.transition);
            }
        };
        MainMenuTest.choose(h, 13); // Play
        h.waitFor("the stage card", () -> GameState.pendingAction == 23 && !GameState.loading);
        GameHarness.onFrame = null;
        // Twenty loading frames, 1 to 20, none skipped or repeated.
        assertEquals("the loading bar fills a twentieth a frame", "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, "
                + "15, 16, 17, 18, 19, 20]", loading.toString());
        assertEquals(2, h.screen());
        // From the stage card, the right soft key opens help (3), and 5 leaves help for the round.
        h.press(RIGHT_SOFT);
        assertEquals("help", 3, GameState.pendingAction);
        h.press(Canvas.KEY_NUM5);
        assertEquals("the round", 4, GameState.pendingAction);

        MatchScreen match = (MatchScreen) h.current();
        int opponentHealth = match.opponent.health;
        int comboStep = match.playerOne.comboStep;
        // Without CHEAT_ENABLE, keys 1, 3, 7 and 9 must change no health, combo step or state.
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
        // Two frames let the game loop see that it was shown again and switch to the pause menu.
        h.frames(2);
        assertEquals("the pause menu", 2, GameState.pendingAction);
        OptionMenu pause = MatchScreen.stage;
        // The highlighted pause item is Resume (21), so the left soft key resumes the round.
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
        // menuIndex 3 is the quit question; No returns it to 0 while the game stays paused.
        assertEquals("Quit to the main menu?", 3, MatchScreen.menuIndex);
        h.press(RIGHT_SOFT); // No
        assertEquals(0, MatchScreen.menuIndex);
        // Each key gets its own frames, so the Yes reaches the question that the first press
        // opens.
        h.press(LEFT_SOFT, LEFT_SOFT); // Main menu, Yes
        h.waitFor("the main menu", h::atMenu);
    }

    @Test
    public void withCheatsKeyOneKnocksTheOpponentOutAndThePlayerWinsTheRound() throws Exception {
        GameHarness h = inRound(CHEATS);
        MatchScreen match = (MatchScreen) h.current();
        // With cheats on, key 1 sets the opponent's health to 0 at once, and the round ends on a
        // later frame, hence the wait.
        h.press(Canvas.KEY_NUM1);
        assertEquals(0, match.opponent.health);
        h.waitFor("the end of the round", () -> GameState.pendingAction != 4);
        assertEquals("the score board of a won round", 14, GameState.pendingAction);
        assertTrue(match.playerWon);
        assertEquals("rounds won", 1, GameState.roundsWon);
        assertEquals("rounds lost", 0, GameState.roundsLost);
    }

    /** The first active object of this stage with this item type (0 crate, 1 scroll) and subtype. */
    static PlayerActor item(MatchScreen match, int itemType, int itemSubtype) {
        // Only the first objectCount slots are scanned, and inactive or consumed objects are
        // skipped.
        for (int i = 0; i < match.arena.objectCount; i++) {
            PlayerActor o = match.arena.objects[i];
            if (o.active && !o.consumed && o.itemType == itemType && o.itemSubtype == itemSubtype) {
                return o;
            }
        }
        throw new AssertionError("no item " + itemType + "/" + itemSubtype);
    }

    /** Puts the player's feet at (x, y) between two frames, as if it had walked there. */
    static void place(GameHarness h, Fighter p, int x, int y) {
        // The hook removes itself so the move runs once, in the painting thread, after a frame is
        // complete.
        GameHarness.onFrame = g -> {
            GameHarness.onFrame = null;
            p.flipped = false;
            // Shifting the sprite by the distance from the box to the target puts the box's
            // top-left at (x, y) and keeps the sprite's offset over it.
            p.setPosition(p.position.x + x - p.box.x, p.position.y + y - p.box.y);
            // previousBox is set to the new box as well, as if the fighter had already stood there
            // a frame.
            p.previousBox.set(p.box.x, p.box.y, p.box.width, p.box.height);
        };
        // Three frames: enough for the frame that runs the hook and at least one more after it.
        h.frames(3);
    }

    @Test
    public void aScrollTeachesItsAttackWhichBreaksACrateIntoAHealthItemThePlayerTakes() throws Exception {
        GameHarness h = inRound();
        MatchScreen match = (MatchScreen) h.current();
        Fighter player = match.playerOne;
        PlayerActor scroll = item(match, 1, 1);
        // Standing on the scroll takes it, which sets the combo step and consumes it.
        place(h, player, scroll.box.x, scroll.box.y);
        assertEquals("the scroll's combo step", 1, player.comboStep);
        assertTrue(scroll.consumed);

        PlayerActor crate = item(match, 0, 1); // a crate that holds health
        // Puts the box's right edge at the crate's left edge, 4 pixels higher.
        place(h, player, crate.box.x - player.box.width, crate.box.y - 4); // just left of it
        h.press(Canvas.KEY_NUM5); // the step-1 attack, state 5
        // The same object turns into item type 2 and is no longer consumed.
        h.waitFor("the crate to break into health", () -> crate.itemType == 2 && !crate.consumed);

        // A health below the maximum lets the +50 show: 500 becomes 550.
        player.health = 500;
        place(h, player, crate.box.x, crate.box.y);
        assertEquals("a health item gives 50", 550, player.health);
        assertTrue(crate.consumed);
    }
}
