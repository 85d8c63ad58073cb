package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import main.GameMIDlet;

/**
 * Runs the game in-process as MicroEmulator's Headless launcher does (the same emulator context: no-UI
 * display, J2SE device, in-memory record store, properties from a copy of the JAD, the game's classes in
 * the test's class loader) on the game's own frame loop. Tests send MIDP key codes to the canvas and
 * wait for the frames to show the result; the session is kept for the next test when it fits.
 */
final class GameHarness implements EmulatorContext {
    /** The emulated device's key codes; digits and # are their characters (Canvas.KEY_NUM0 is '0'). */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;
    /** Runs after each painted frame, in the thread that paints, where the frame's pixels are final. */
    static volatile Consumer<GameHarness> onFrame;
    /**
     * The last game started, kept so later tests can reuse it.
     */
    private static GameHarness session;

    final List<String> platformRequests = new Vector<String>();
    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final FontManager fontManager = new J2SEFontManager();
    private final List<String> props;
    private Common emulator;
    private volatile int frames;

    private GameHarness(List<String> props) {
        this.props = props;
        // Only this listener writes frames, so the volatile increment has a single writer.
        display.addDisplayRepaintListener(image -> {
            frames++;
            Consumer<GameHarness> hook = onFrame;
            if (hook != null) {
                hook.accept(this);
            }
        });
    }

    /** A new phone running the game; props ("KEY=VALUE") replace those lines of the JAD. */
    static GameHarness boot(String... props) throws Exception {
        return start(Arrays.asList(props), null);
    }

    /** Ends the game and starts it again on the same phone: the record store is kept. */
    GameHarness restart() throws Exception {
        return start(props, emulator.getRecordStoreManager());
    }

    /** A new phone running the game with these props and no client logo (saves 3.6 s), at the main menu. */
    static GameHarness fresh(String... props) throws Exception {
        return start(withoutClientLogo(props), null).toMainMenu();
    }

    /** The running game with these props (and no client logo) if there is one, else null. */
    static GameHarness running(String... props) {
        // Props are compared as lists, so the same props in another order don't match.
        return session != null && session.running() && session.props.equals(withoutClientLogo(props)) ? session : null;
    }

    /** The running game with these props at the main menu, or a fresh one. */
    static GameHarness atMainMenu(String... props) throws Exception {
        GameHarness h = running(props);
        return h != null && h.atMenu() ? h : fresh(props);
    }

    /** Ends the running game, if any, as the emulator closes a MIDlet. */
    static void shutdown() throws Exception {
        if (session != null && session.running()) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            Thread.sleep(200); // its frame loop ends
        }
        session = null;
    }

    /**
     * running() compares against this list, so fresh and running see the same props.
     */
    private static List<String> withoutClientLogo(String... props) {
        List<String> p = new ArrayList<String>(Arrays.asList(props));
        // Appended after the caller's props.
        p.add("CLIENT_LOGO_ENABLE=false");
        return p;
    }

    /** From the intro: sound on, title, main menu. */
    GameHarness toMainMenu() {
        waitFor("the sound question", () -> IntroScreen.phase == 4);
        press(LEFT_SOFT);
        waitFor("the title", () -> IntroScreen.phase == 3);
        press(Canvas.KEY_NUM5);
        waitFor("the main menu", this::atMenu);
        return this;
    }

    private static GameHarness start(List<String> props, RecordStoreManager storage) throws Exception {
        // Ends any earlier game first; shutdown also clears session.
        shutdown();
        // statics as a new process has them: the harness starts the game several times in one JVM
        GameState.highScores = null;
        GameState.loading = false;
        GameState.hotspot = 0;
        GameState.soundLabel = 0;
        MainScreen.screenId = 0;
        IntroScreen.phase = 0;
        GameCanvas.soundEnabled = false;
        GameCanvas.instance = null;
        GameHarness h = session = new GameHarness(props);
        h.emulator = new Common(h);
        h.emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--device", "game/device.xml", "--propertiesjad", h.jad(), "main.GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Set after initParams has chosen the memory store from --rms, so the kept store replaces
        // it.
        if (storage != null) {
            h.emulator.setRecordStoreManager(storage);
        }
        h.emulator.initMIDlet(true);
        h.waitFor("the game canvas", () -> GameCanvas.instance != null);
        return h;
    }

    private String jad() throws Exception {
        List<String> lines = new ArrayList<String>();
        // A JAD line is dropped when some prop's key is followed by ':'. Example: prop A=1 drops
        // "A: 0" and adds "A: 1". Each prop must contain '=', or substring throws.
        for (String line : Files.readAllLines(Paths.get("src/main/jad/game.jad"), StandardCharsets.UTF_8)) {
            boolean replaced = false;
            for (String p : props) {
                replaced |= line.startsWith(p.substring(0, p.indexOf('=')) + ":");
            }
            if (!replaced) {
                lines.add(line);
            }
        }
        for (String p : props) {
            lines.add(p.replaceFirst("=", ": "));
        }
        File f = File.createTempFile("game", ".jad");
        // The temporary JAD file is deleted when the JVM exits.
        f.deleteOnExit();
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        return f.getPath();
    }

    GameCanvas canvas() {
        return GameCanvas.instance;
    }

    /** The Listener's active screen index: 0 intro, 1 main menu, 2 match. */
    int screen() {
        return canvas().stageManager.activeIndex();
    }

    Screen current() throws Exception {
        // current is private in Listener, hence reflection.
        Field f = Listener.class.getDeclaredField("current");
        f.setAccessible(true);
        return (Screen) f.get(canvas().stageManager);
    }

    boolean atMenu() {
        return screen() == 1 && MainScreen.screenId == 0;
    }

    /** The game is still the MIDlet the emulator runs. */
    boolean running() {
        return GameMIDlet.instance != null && MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance;
    }

    /** Press and release a key: the press is seen in one frame, the release in the next. */
    void press(int... keyCodes) {
        for (int k : keyCodes) {
            // Both events reach the canvas before the next latch: latchKeys shows the press in
            // this frame and keeps the release for the next. Three frames cover both.
            canvas().keyPressed(k);
            canvas().keyReleased(k);
            frames(3);
        }
    }

    void frames(int n) {
        int target = frames + n;
        waitFor(n + " frames", () -> frames >= target || !running()); // no more frames once the game ends
    }

    void waitFor(String what, BooleanSupplier condition) {
        // Fails after 20 s, checking every 2 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** RGB of a pixel of the last painted frame. */
    int pixel(int x, int y) {
        // Only the low 24 bits are kept; alpha is dropped.
        return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    public DisplayComponent getDisplayComponent() {
        return display;
    }

    public InputMethod getDeviceInputMethod() {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fontManager;
    }

    public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url) {
        // URLs are recorded for tests and never opened.
        platformRequests.add(url);
        return false;
    }
}
