/*
 * Unit tests of the game rules, run without the emulator. headless swaps in a proxy device whose
 * UI factory gives do-nothing canvas peers and an emulator whose record store is in memory. It
 * saves every static it replaces in a Runnable, which tearDown runs. Each test builds fighters,
 * matches, score tables or text entries directly and sets the statics their code reads: step,
 * round counters, score and timer. It then calls one method and compares the result with
 * hand-worked numbers, often joined into one string so one assert covers the whole outcome.
 * LeaderboardTest reuses headless.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.*;

import main.GameMIDlet;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.*;
import org.microemu.device.ui.*;
import org.microemu.util.MemoryRecordStoreManager;

/** The rules of the game: damage, round and match outcomes, the score table, multi-tap entry, the save cursor. */
public class RulesTest {

    private Runnable restore;
    private GameCanvas canvas;

    /** Canvas and RecordStore without the emulator: a do-nothing device, an in-memory store. Returns the undo. */
    static Runnable headless() {
        // Each static is captured before it changes, so the returned Runnable can put every one
        // back.
        Device device = DeviceFactory.getDevice();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        GameCanvas instance = GameCanvas.instance;
        HighScores savedHighScores = GameState.highScores;
        FrameTimer timer = GameState.timer;
        byte[] types = MatchScreen.characterTypes;
        String enable = GameMIDlet.leaderBoardEnable;
        // A new in-memory store on each call, so a test never sees another test's saves.
        MIDletBridge.setMicroEmulator(stub(MicroEmulator.class, "getRecordStoreManager", new MemoryRecordStoreManager()));
        // not a proxy: that would initialise Alert and List, which need the device first
        UIFactory ui = new UIFactory() {
            public EventDispatcher createEventDispatcher(Display d) { return null; }
            public AlertUI createAlertUI(Alert a) { return null; }
            // A Canvas needs a non-null peer; the proxy answers each of its calls with false, 0 or
            // null.
            public CanvasUI createCanvasUI(Canvas c) { return stub(CanvasUI.class, "", null); }
            public CommandUI createCommandUI(Command c) { return null; }
            public FormUI createFormUI(Form f) { return null; }
            public ListUI createListUI(javax.microedition.lcdui.List l) { return null; }
            public TextBoxUI createTextBoxUI(TextBox t) { return null; }
        };
        // Only getUIFactory gets a real answer; every other device call gets a type default.
        setDevice(stub(Device.class, "getUIFactory", ui));
        // An identity mapping, so step n selects character type n, as the damage and outcome
        // numbers below assume.
        MatchScreen.characterTypes = new byte[] {0, 1, 2, 3};
        GameMIDlet.leaderBoardEnable = "";
        return () -> {
            setDevice(device);
            MIDletBridge.setMicroEmulator(emulator);
            GameCanvas.instance = instance;
            GameState.highScores = savedHighScores;
            GameState.timer = timer;
            MatchScreen.characterTypes = types;
            GameMIDlet.leaderBoardEnable = enable;
        };
    }

    /** Not DeviceFactory.setDevice: it destroys the old device and initialises the new. */
    private static void setDevice(Device device) {
        try {
            // Writes the private static field directly, so the old device is not destroyed and the
            // proxy is not initialised.
            Field f = DeviceFactory.class.getDeclaredField("device");
            f.setAccessible(true);
            f.set(null, device);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type, String method, Object result) {
        // The named method returns result; any other returns false for boolean, 0 for int and null
        // for every other type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
                m.getName().equals(method) ? result : m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == int.class ? Integer.valueOf(0) : null);
    }

    @Before
    public void setUp() {
        restore = headless();
        canvas = new GameCanvas(null);
        // Step 0 means character type 0 unless a test sets it.
        GameState.step = 0;
    }

    @After
    public void tearDown() {
        restore.run();
    }

    // ---- damage: Fighter.applyDamage, Player2.takeDamage ----

    static int fighterLoss(int health, int state, int guard) {
        // Always 100 damage, so the loss returned reads directly as the percentage taken.
        Fighter f = new Fighter();
        f.health = health;
        f.state = state;
        f.applyDamage(100, guard);
        return health - f.health;
    }

    static int opponentLoss(int health, int state, int guard) {
        Player2 p = new Player2();
        p.health = health;
        p.state = state;
        p.takeDamage(100, guard);
        return health - p.health;
    }

    @Test
    public void damageScalesByTheVictimsHealthBand() {
        // below 15% / 25% / 50% / 100% of max health: 75% / 90% / 95% / 100% of the damage
        int[][] fighter = {{149, 75}, {150, 90}, {249, 90}, {250, 95}, {499, 95}, {500, 100}, {999, 100}};
        for (int[] c : fighter) {
            assertEquals("fighter at " + c[0], c[1], fighterLoss(c[0], 0, 0));
        }
        GameState.step = 2; // character type 2: max health Balance.OPPONENT_HEALTH[2] = 930
        // The lines here are 930*15/100 = 139, 232 and 465 in integer arithmetic; a health equal
        // to a line falls in the band above.
        int[][] opponent = {{138, 75}, {139, 90}, {231, 90}, {232, 95}, {464, 95}, {465, 100}, {929, 100}};
        for (int[] c : opponent) {
            assertEquals("opponent at " + c[0], c[1], opponentLoss(c[0], 0, 0));
        }
    }

    @Test
    public void guardingScalesTheBandDamageByTheAttacksGuardFactor() {
        // 400 health: 95% band; state 2 (guard) then GUARD_SCALES {0,20,100} / EXTRA_SCALES {0,40,100}
        assertEquals(Arrays.asList(0, 19, 95, 95),
                Arrays.asList(fighterLoss(400, 2, 0), fighterLoss(400, 2, 1), fighterLoss(400, 2, 2), fighterLoss(400, 0, 0)));
        GameState.step = 2;
        // The opponent's table: 95*40/100 = 38.
        assertEquals(Arrays.asList(0, 38, 95, 95),
                Arrays.asList(opponentLoss(400, 2, 0), opponentLoss(400, 2, 1), opponentLoss(400, 2, 2), opponentLoss(400, 0, 0)));
    }

    // ---- placing and choosing: Actor.clampToBounds, GameState.randomInRange, HashTable ----

    @Test
    public void anActorClampedIntoItsBoundsKeepsItsSpriteOverItsBox() {
        Actor a = new Actor();
        a.attachIndex = -1; // no body tile: the box sits at the sprite's bottom centre
        a.bounds.set(0, 0, 100, 100);
        a.position.set(0, 0, 30, 40);
        a.box.set(0, 0, 10, 20);
        // (200, 200) puts the box far outside the 100x100 bounds.
        a.setPosition(200, 200);
        a.clampToBounds();
        // The box is clamped to 100-10, 100-20 = 90, 80. The 30x40 sprite keeps its offset over
        // the 10x20 box: centred in x (-10) and bottom-aligned in y (-20), giving 80, 60.
        assertEquals("box 90,80 sprite 80,60", "box " + a.box.x + "," + a.box.y + " sprite " + a.position.x + "," + a.position.y);
    }

    @Test
    public void randomNumbersStayInTheirRange() {
        // A fixed seed makes the hundred draws repeatable.
        GameState.random.setSeed(12345);
        for (int i = 0; i < 100; i++) {
            int jump = GameState.randomInRange(1, 2); // as the opponent picks its jump
            int n = GameState.randomInRange(-3, 3);
            assertTrue(jump + " " + n, jump >= 1 && jump <= 2 && n >= -3 && n <= 3);
        }
        assertNotEquals("a zero seed", 0L, new XorShiftRandom(0).nextLong());
    }

    @Test
    public void aNewHashTableFindsNothing() {
        assertNull(new HashTable().get(7));
    }

    // ---- round and match outcomes: MatchScreen.resolveClash, checkRoundEnd ----

    static MatchScreen match(int playerHealth, int opponentHealth, boolean timeUp) {
        MatchScreen m = new MatchScreen(); // resets the round and match counters
        m.playerOne = new Fighter();
        m.playerOne.health = playerHealth;
        m.opponent = new Player2();
        m.opponent.health = opponentHealth;
        m.timeUp = timeUp;
        return m;
    }

    /** resolveClash's answer, next state, message, player-opponent round wins, whether the player won. */
    static String clash(int playerHealth, int opponentHealth, boolean timeUp) {
        MatchScreen m = match(playerHealth, opponentHealth, timeUp);
        return m.resolveClash() + " " + m.nextState + " " + m.messageId + " "
                + GameState.roundsWon + "-" + GameState.roundsLost + " " + m.playerWon;
    }

    @Test
    public void aKnockoutEndsTheRound() {
        // No knockout and no time up: the answer is false and every field stays at its reset
        // value.
        assertEquals("false 0 0 0-0 false", clash(500, 600, false));
        assertEquals("true 20 74 0-0 false", clash(0, 0, false)); // double KO: nobody scores
        // Only the player knocked out: next state 17 and a round lost.
        assertEquals("true 17 66 0-1 false", clash(0, 600, false));
        assertEquals("true 14 65 1-0 true", clash(500, 0, false));
        assertEquals("true 14 77 1-0 true", clash(1000, 0, false)); // untouched: perfect
    }

    @Test
    public void atTimeUpTheHealthierFighterWinsOnTheOpponentsScale() {
        // type 0: opponent max 1350, so player 400 of 1000 counts as 540
        assertEquals("true 14 67 1-0 true", clash(400, 539, true));
        assertEquals("true 17 68 0-1 false", clash(400, 541, true));
        assertEquals("true 20 69 0-0 false", clash(400, 540, true));
    }

    /** checkRoundEnd after `played` rounds (this one counted) with these wins; its answer, winner, message, next state. */
    static String matchEnd(int played, int won, int lost, int step, int health, long score) {
        // The player's health is passed in so that a match won at full health (1000) gets its own
        // message.
        MatchScreen m = match(health, 0, false);
        GameState.roundsPlayed = (byte) played;
        GameState.roundsWon = (byte) won;
        GameState.roundsLost = (byte) lost;
        GameState.step = (byte) step;
        GameState.totalScore = score;
        return m.checkRoundEnd() + " " + m.playerWon + " " + m.messageId + " " + m.nextState + (m.tournamentWon ? " final" : "");
    }

    @Test
    public void threeRoundWinsWinTheMatch() {
        // Three wins out of four played: the match is won and the next state is 15.
        assertEquals("true true 70 15", matchEnd(4, 3, 1, 0, 500, 10));
        assertEquals("true true 77 15", matchEnd(3, 3, 0, 0, 1000, 10)); // won at full health
        // Step 3 is the last of the four character types, so winning there also sets
        // tournamentWon.
        assertEquals("true true 73 15 final", matchEnd(5, 3, 2, 3, 500, 10)); // the last opponent
    }

    @Test
    public void theMatchIsLostWhenTheOpponentWinsThreeOrNoOneCanReachThree() {
        // The opponent reaching three: message 71 and state 18, or state 27 when totalScore is 0.
        assertEquals("true false 71 18", matchEnd(4, 1, 3, 0, 500, 10));
        assertEquals("true false 71 27", matchEnd(3, 0, 3, 0, 500, 0)); // nothing to save: straight to "Try again?"
        // After five rounds no one can reach three any more.
        assertEquals("true false 72 18", matchEnd(5, 2, 1, 0, 500, 10)); // five rounds played
        assertEquals("true false 72 18", matchEnd(3, 0, 0, 0, 500, 10)); // three draws
        assertEquals("true false 72 18", matchEnd(4, 1, 1, 0, 500, 10)); // two draws, level
    }

    @Test
    public void theMatchGoesOnWhileSomeoneCanStillReachThree() {
        // While either side can still reach three within five rounds, checkRoundEnd returns false
        // and leaves the fields untouched.
        assertEquals("false false 0 0", matchEnd(2, 2, 0, 0, 500, 10));
        assertEquals("false false 0 0", matchEnd(4, 2, 0, 0, 500, 10));
        // 1-2 after four: the opponent can still reach three in round five, so the match goes on.
        assertEquals("false false 0 0", matchEnd(4, 1, 2, 0, 500, 10));
    }

    // ---- the local score table: HighScores.addScore, saved through the record store ----

    /** The table as saved in record 1: after step, three counters, two longs and four character types. */
    List<String> savedTable() {
        // loadRecord(1) gives the record's bytes, and readString and readLong then move the static
        // cursor through them.
        GameCanvas.readData = canvas.loadRecord(1);
        assertNotNull("nothing saved", GameCanvas.readData);
        // Step and three counters take 4 bytes, two longs take 16 and four character types take 4.
        GameCanvas.readPos = 4 + 16 + 4;
        List<String> table = new ArrayList<String>();
        for (int i = 0; i < HighScores.MAX_SCORES; i++) {
            String name = GameCanvas.readString();
            long score = GameCanvas.readLong();
            // Empty names are unused slots and are left out of the list.
            if (name.length() > 0) {
                table.add(name + "=" + score);
            }
        }
        return table;
    }

    HighScores fullTable() {
        HighScores h = new HighScores(canvas, new GameState());
        for (int i = 1; i <= 10; i++) {
            // Ten scores, 100 to 1000, fill every MAX_SCORES slot.
            h.addScore("P" + i, i * 100, 0);
        }
        return h;
    }

    @Test
    public void scoresAreKeptBestFirst() {
        HighScores h = new HighScores(canvas, new GameState());
        h.addScore("Bo", 200, 0);
        h.addScore("Al", 500, 0);
        h.addScore("Cy", 50, 0);
        h.addScore("Di", 300, 0);
        assertEquals(Arrays.asList("Al=500", "Di=300", "Bo=200", "Cy=50"), savedTable());
    }

    @Test
    public void aFullTableKeepsTheBestTen() {
        HighScores h = fullTable();
        // 550 goes between 600 and 500, and the lowest, 100, drops off the end.
        h.addScore("Hi", 550, 0);
        List<String> expected = Arrays.asList("P10=1000", "P9=900", "P8=800", "P7=700", "P6=600", "Hi=550",
                "P5=500", "P4=400", "P3=300", "P2=200");
        assertEquals(expected, savedTable());
        h.addScore("Lo", 150, 0); // lower than all ten
        // Neither a lower score nor a tie with the lowest enters a full table.
        h.addScore("Eq", 200, 0); // equal to the lowest
        assertEquals(expected, savedTable());
    }

    // ---- multi-tap entry: T9Input, TextEntry ----

    static char tap(T9Input t, char key, int elapsed) {
        // A key press then elapsed milliseconds; the letter is read after the tick.
        t.handleKey(key);
        t.tick(elapsed);
        return t.getLastChar();
    }

    @Test
    public void aKeyCyclesItsLettersOnlyWithinTheTimeout() {
        T9Input t = new T9Input();
        t.setActive(true);
        assertEquals('A', tap(t, '2', 16));
        assertFalse(t.isLastRepeated());
        assertEquals('B', tap(t, '2', 16));
        assertTrue("a repeat replaces the letter", t.isLastRepeated());
        // 16 ms have passed since the last tap, so 733 more leaves 1 ms of the 750.
        t.tick(733); // 1 ms of the 750 left
        assertEquals('C', tap(t, '2', 16));
        assertEquals('2', tap(t, '2', 16));
        // Key 2 cycles A, B, C, 2 and then back to A.
        assertEquals('A', tap(t, '2', 16));
        // 16 + 734 = 750 ms since the last tap ends the cycle, so the next tap starts again at A.
        t.tick(734); // the timeout used up
        assertEquals('A', tap(t, '2', 16));
        assertFalse(t.isLastRepeated());
        assertEquals('D', tap(t, '3', 16)); // another key: a new letter at once
        assertFalse(t.isLastRepeated());
    }

    @Test
    public void starSwitchesBetweenCapitalAndSmallLetters() {
        T9Input t = new T9Input();
        t.setActive(true);
        assertEquals('A', tap(t, '2', 16));
        // '*' flips the case for the letters that follow.
        tap(t, '*', 16);
        assertEquals('d', tap(t, '3', 16));
        tap(t, '*', 16);
        assertEquals('G', tap(t, '4', 16));
    }

    static String type(TextEntry e, char key) {
        // handleKey then typeKey, with no tick between, so repeated keys keep cycling.
        e.handleKey(key);
        e.typeKey();
        return e.getEditingText();
    }

    @Test
    public void hashGivesASpaceToT9AndDeletesALetterInTheNameEntry() {
        T9Input t = new T9Input();
        t.setActive(true);
        tap(t, '2', 16);
        // '#' gives a space and also ends the current cycle.
        assertEquals(' ', tap(t, '#', 16));
        assertEquals("'#' ends the cycle", 'A', tap(t, '2', 16));
        assertFalse(t.isLastRepeated());

        GameState.timer = new FrameTimer();
        TextEntry e = new TextEntry(canvas);
        e.begin("");
        type(e, '2');
        type(e, '2');
        // Two taps of 2 give B, then 3 is a different key and adds D.
        assertEquals("BD", type(e, '3'));
        e.cancelled = true; // what MatchScreen.handleGameKey does for '#' before handing it on
        assertEquals("B", type(e, '#'));
        e.cancelled = true;
        assertEquals("", type(e, '#'));
        assertTrue(e.isActive());
        e.cancelled = true;
        type(e, '#'); // on an empty name: leaves the entry
        assertFalse(e.isActive());
        assertEquals("", e.getCommittedText());
    }

    // ---- the save cursor: GameCanvas.write*/read* ----

    @Test
    public void savedValuesReadBackInOrder() {
        // 64 bytes hold all the values below: a byte, three longs and two short strings.
        GameCanvas.writeData = new byte[64];
        GameCanvas.writePos = 0;
        GameCanvas.writeByte((byte) -7);
        // Bytes with the high bit set and zero bytes check the sign handling of each byte in both
        // directions.
        GameCanvas.writeLong(0x0180FF7F0001C3A5L);
        GameCanvas.writeLong(-2L);
        // A non-ASCII letter and a digit check the string encoding both ways.
        GameCanvas.writeString("Zo\u00eb 9");
        GameCanvas.writeString("");
        GameCanvas.writeLong(Long.MIN_VALUE);
        GameCanvas.readData = GameCanvas.writeData;
        GameCanvas.readPos = 0;
        assertEquals(-7, GameCanvas.readByte());
        assertEquals(0x0180FF7F0001C3A5L, GameCanvas.readLong());
        assertEquals(-2L, GameCanvas.readLong());
        assertEquals("Zo\u00eb 9", GameCanvas.readString());
        assertEquals("", GameCanvas.readString());
        assertEquals(Long.MIN_VALUE, GameCanvas.readLong());
        // The reads stop exactly where the writes did, so every value used the same length both
        // ways.
        assertEquals(GameCanvas.writePos, GameCanvas.readPos);
    }
}
