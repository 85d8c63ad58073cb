package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.LEFT_SOFT;
import static unnamed.GameHarness.RIGHT_SOFT;
import static unnamed.MatchTest.CHEATS;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Progress and the local high-score table in record 1, Continue, and the name entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // only so that a name entry is shared where it can be
public class SavedGameTest {
    static final int WIN = Canvas.KEY_NUM1, LOSE = Canvas.KEY_NUM3; // cheat keys: knock out one side

    /**
     * Runs once after all tests, since nameEntry() shares the running game between them. The
     * static frame hook is cleared so later classes do not inherit it.
     */
    @AfterClass
    public static void end() throws Exception {
        GameHarness.onFrame = null;
        GameHarness.shutdown();
    }

    /** Plays rounds, each ended by a cheat key. */
    static void play(GameHarness h, int... rounds) {
        // Between rounds LEFT_SOFT moves past the score board. The first round gets no press, so
        // callers must already be in a round.
        for (int i = 0; i < rounds.length; i++) {
            if (i > 0) {
                h.press(LEFT_SOFT); // the score board's Next, or the next stage's card
            }
            h.press(rounds[i]);
            // 4 is the in-round action, so any other value means the cheat key ended the round.
            h.waitFor("the end of the round", () -> GameState.pendingAction != 4);
            h.frames(2); // the score board's first frame saves the progress
        }
    }

    /** The running game with cheats at an empty name entry, or a new game lost to get there. */
    static GameHarness nameEntry() throws Exception {
        GameHarness h = GameHarness.running(CHEATS);
        // The running game is reused only when it already waits at an empty name entry. Otherwise
        // one round won and three lost lose the match.
        boolean there = h != null && h.screen() == 2 && GameState.pendingAction == 6;
        return there && GameState.highScores.name.isEmpty() ? h : nameEntryAfter(WIN, LOSE, LOSE, LOSE);
    }

    /** A new game with cheats played to the name entry by these rounds, which must lose the match. */
    static GameHarness nameEntryAfter(int... rounds) throws Exception {
        GameHarness h = MatchTest.inRound(CHEATS);
        play(h, rounds);
        // 18 is offered only after a lost match, so rounds that win the match fail here.
        assertEquals("match lost: Save score or Retry", 18, GameState.pendingAction);
        h.press(LEFT_SOFT);
        assertEquals("the name entry", 6, GameState.pendingAction);
        return h;
    }

    /** The local high-score table as record 1 holds it after the progress: "NAME score", in order. */
    static List<String> table(GameHarness h) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(h.canvas().loadRecord(1)));
        // The table starts after these 24 bytes, so a change to the progress layout moves it.
        in.skipBytes(4 + 8 + 8 + 4); // stage, rounds played, won, lost, two scores, opponents
        List<String> table = new ArrayList<String>();
        for (int i = 0; i < HighScores.MAX_SCORES; i++) {
            // Each slot is a length byte, that many ISO-8859-1 bytes and an 8-byte score. All
            // MAX_SCORES slots are read so the stream stays aligned, and an empty name marks a
            // free slot.
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            long score = in.readLong();
            if (name.length > 0) {
                table.add(new String(name, "ISO-8859-1") + " " + score);
            }
        }
        return table;
    }

    /** Stage, rounds played and rounds won as record 1 holds them. */
    static String saved(GameHarness h) {
        byte[] r = h.canvas().loadRecord(1);
        return r == null ? "no record" : r[0] + " " + r[1] + " " + r[2];
    }

    @Test
    public void emptyNameIsNotSaved() throws Exception {
        GameHarness h = nameEntry();
        List<String> before = table(h);
        h.press(LEFT_SOFT); // Save
        assertEquals("still the name entry", 6, GameState.pendingAction);
        assertEquals(before, table(h));
    }

    @Test
    public void nameOnTheWordListIsRefused() throws Exception {
        GameHarness h = nameEntry();
        List<String> before = table(h);
        h.press('3', '8', '8', '6', '2', '2'); // D, U, M, B by multi-tap
        // "dumb" is in word list 1024 in lower case, and the test expects the upper-case name to
        // be refused all the same.
        assertEquals("DUMB", GameState.highScores.name);
        h.press(LEFT_SOFT);
        assertEquals("That name is not allowed (string 82)", 26, GameState.pendingAction);
        assertEquals(before, table(h));
        h.press(LEFT_SOFT); // OK
        assertEquals(6, GameState.pendingAction);
        // The refusal also clears the typed name.
        assertEquals("", GameState.highScores.name);
    }

    @Test
    public void typedNameIsSavedIntoTheLocalTableBestFirst() throws Exception {
        GameHarness h = nameEntry();
        long first = GameState.highScores.score;
        h.press('2', '2', '3', '3', '6', '6', '#'); // B, E, N by multi-tap, # deletes the N
        assertEquals("BE", GameState.highScores.name);
        h.press(LEFT_SOFT);
        assertEquals("saved; Submit your score online?", 12, GameState.pendingAction);
        // This expects an empty table, which holds because the two tests sorted before this one
        // leave the name entry without saving.
        assertEquals(Arrays.asList("BE " + first), table(h));

        h.press(RIGHT_SOFT); // not online: the main menu
        // Two wins before the three losses must score more (checked next), so the new entry goes
        // first.
        h = nameEntryAfter(WIN, WIN, LOSE, LOSE, LOSE);
        long second = GameState.highScores.score;
        assertTrue(second > first);
        // Pressing a different key commits the pending letter, and Save commits the last one.
        h.press('2', '3', LEFT_SOFT); // A, D, Save
        assertEquals(Arrays.asList("AD " + second, "BE " + first), table(h));
    }

    @Test
    public void withAGameInProgressTheMenuOffersContinueWhichStartsTheSavedStage() throws Exception {
        // This is a new phone with no saved progress.
        GameHarness h = GameHarness.fresh(CHEATS);
        assertEquals("no game in progress: Play first", 13, MainMenuTest.items(h)[0]);
        h.press(Canvas.KEY_NUM3); // cheat: the second stage
        h = MatchTest.inRound(CHEATS);
        play(h, WIN);
        // Progress is saved at the score board's first frame, and the stage is counted from 0.
        assertEquals("record 1: second stage, one round played and won", "1 1 1", saved(h));

        // The record store stays across the restart, so the menu reads the saved progress.
        h = h.restart().toMainMenu(); // the same phone
        assertEquals("Continue first", 23, MainMenuTest.items(h)[0]);
        MainMenuTest.choose(h, 13); // Play
        // Choosing Play over a saved game asks first, and No keeps the record.
        assertEquals("Start a new game? The saved game will be lost.", 25, GameState.pendingAction);
        h.press(RIGHT_SOFT); // No
        h.waitFor("the main menu", h::atMenu);
        MainMenuTest.choose(h, 23); // Continue
        h.waitFor("the stage card", () -> GameState.pendingAction == 23 && !GameState.loading);
        h.press(LEFT_SOFT);
        assertEquals(4, GameState.pendingAction);
        // step counts stages from 0, as record 1 does.
        assertEquals("the saved stage", 1, GameState.step);
    }

    @Test
    public void wonTournamentLeavesNoContinue() throws Exception {
        GameHarness h = GameHarness.fresh(CHEATS);
        h.press(Canvas.KEY_NUM9); // cheat: the fourth and last stage
        h = MatchTest.inRound(CHEATS);
        // Three won rounds beat the last opponent and so win the tournament.
        play(h, WIN, WIN, WIN);
        h.press(LEFT_SOFT);
        assertEquals("the champion's picture", 16, GameState.pendingAction);
        h.press(LEFT_SOFT, RIGHT_SOFT); // Next, then leave the name entry
        h.waitFor("the main menu", h::atMenu);
        // Winning drops Continue from the menu even though the name entry was left without saving.
        assertEquals("the game is over: Play first", 13, MainMenuTest.items(h)[0]);
    }
}
