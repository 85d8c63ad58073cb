/*
 * Loads the game over successive paints, then runs a loop thread that latches keys, dispatches
 * them to the Listener, repaints and drives the SoundManager each frame. Key events from the
 * system thread land in downEvents and upEvents under the object lock, and latchKeys turns them
 * into per-frame pressed and released states. While loading, render advances GameState.loadStep
 * once per paint and initialize does the work of steps 4 to 10 in order, each step using what
 * earlier steps built. Hide, show and orientation changes pass through handleEvent, which stops or
 * restores sound, suspends or resumes the current screen and keeps the audio flags. Static cursors
 * read and write big-endian values and byte strings over shared arrays.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

/**
 * The game's canvas: loads the game step by step, runs the frame loop, hands keys and paint to the
 * screens, keeps the per-frame key states and the audio flags, and offers the record store and the
 * static byte cursors.
 */
public class GameCanvas extends Canvas implements Runnable {

    private static final String STORE = "game";
    /**
     * Size of every key-state array; mapKey yields indices up to 29, so each mapped code fits.
     */
    private static final int KEYS = 32;

    /**
     * Read cursor shared by the static read methods; ImageCache.getInt points it at a resource's
     * bytes and resets readPos to 0. Reading past the end throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] readData;
    public static int readPos;
    /**
     * Write cursor; writeData must already be large enough for everything written, since writeByte
     * never grows it.
     */
    public static byte[] writeData;
    public static int writePos;

    public SoundManager soundManager;
    /**
     * While audioSuspended is true, audioEnabled is forced to false and the user's setting is held
     * in savedAudioEnabled.
     */
    public boolean audioEnabled = true;
    public boolean audioSuspended;
    public boolean savedAudioEnabled = true;
    /**
     * When true, the loop clears it and handles event 5 at the start of its next frame.
     */
    public boolean audioDeviceAvailable;

    private final MIDlet midlet;
    private Thread loop;
    /**
     * Both flags are written by other threads and read by the loop thread, hence volatile;
     * clearing running ends the loop after its current frame.
     */
    private volatile boolean running;
    private volatile boolean renderPaused;

    // key events since the last frame, and the states of the current frame
    private final boolean[] downEvents = new boolean[KEYS];
    /**
     * A release stays in upEvents for one more frame when a press arrived in the same frame; see
     * latchKeys.
     */
    private final boolean[] upEvents = new boolean[KEYS];
    /**
     * Valid for one frame only: latchKeys rewrites every entry at the start of each frame.
     */
    private final boolean[] pressed = new boolean[KEYS];
    private final boolean[] released = new boolean[KEYS];

    public static Font font;
    public Listener stageManager;
    public GameState gameData;
    private boolean started;
    private boolean paused;
    private boolean menuActive;
    /**
     * While true, render draws text-table string 8 on white, and only key 21 or 8 is handled,
     * which clears it and resumes the current screen.
     */
    public static boolean showingTitle;
    public static boolean firstFrame;
    public static SpritePart smallFrames[];
    public static SpritePart largeFrames[];
    public static DataSection textTable;
    public static TextLayout textLayout;
    boolean loading;
    public static GameCanvas instance;
    public static boolean soundEnabled;    
    public TextPanel textPanel;
    public static boolean wrongOrientation;
    public static boolean orientationChanged;    
    public IntroScreen introScreen;
    /**
     * Drawn during loading; created on the first loading paint and released once loading ends.
     */
    Level loadingAnimation;
    Attributes introAttributes;
    public static byte phase;
    public static Image logoImage;    
    /**
     * Milliseconds render last slept to stretch a frame to 80 ms.
     */
    public static int frameDelay = 0;    
    int frameDelta;
    int tick = 0;
    long frameStart = 0, frameEnd = 0;
    int frameSkip = 5;
    int currentSound;
    
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        instance = this;
        loading = true;
        firstFrame = false;
        // Loading starts at step 0; render advances it one step per paint until initialize clears
        // loading at step 10.
        GameState.loadStep = 0;
        phase = 1;
    }

    public void run() {
        // Sets wrongOrientation from the current width before the first frame is painted.
        onSizeChanged();
        while (running) {
            long loopStart = System.currentTimeMillis();
            // Handled here on the loop thread, once each time the flag is set.
            if (audioDeviceAvailable) {
                audioDeviceAvailable = false;
                handleEvent(5);
            }
            // Keys are latched, then dispatched, then the frame is drawn, so the frame reflects
            // them; serviceRepaints blocks until paint has run.
            if (!renderPaused) {
                latchKeys();
                handleKeysPressed();
                handleKeysReleased();
                repaint();
                serviceRepaints();
            }
            if (soundManager != null) {
                soundManager.run();
            }
            // the current screen's interval, from the start of this frame to the start of the next
            long wait = (Screen.listener != null ? Screen.listener.frameInterval() : 10)
                    - (System.currentTimeMillis() - loopStart);
            // Example: with the intro screen's interval of 70 ms and a frame that took 30 ms, the
            // loop sleeps 40 ms; a frame longer than its interval gives a negative wait, clamped
            // to 0 so the next frame starts at once.
            try {
                Thread.sleep(wait > 0 ? wait : 0);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        render(g);
    }

    protected void sizeChanged(int w, int h) {
        // Called by the platform on a resize; the orientation is checked again.
        onSizeChanged();
    }

    public void showNotify() {
        handleEvent(2);
        // The loop thread starts only on the first show, with running set first so its while test
        // passes; later shows only run event 2.
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    public void hideNotify() {
        // Event 1 stops sound, may suspend the current screen, and saves the audio setting.
        handleEvent(1);
    }

    /** 1: hidden, 2: shown, 5: the sound device is back. */
    private void updateAudioFlags(int event) {
        // The audioSuspended guard keeps a second hide from overwriting the saved setting with the
        // forced false. Example: enabled, hidden twice, then shown: audioEnabled is true again.
        if (event == 1 && !audioSuspended) {
            audioSuspended = true;
            savedAudioEnabled = audioEnabled;
            audioEnabled = false;
        } else if (event == 2 && audioSuspended) {
            audioSuspended = false;
            audioEnabled = savedAudioEnabled;
        }
    }

    // The same for reads and writes: while suspended the setting lives in savedAudioEnabled.
    public void syncAudioSettings(boolean changed) {
        // While suspended audioEnabled is forced back to false; otherwise its value is copied into
        // savedAudioEnabled, so a later hide and show restore it.
        if (audioSuspended) {
            audioEnabled = false;
        } else {
            savedAudioEnabled = audioEnabled;
        }
    }

    /** 1: wrong orientation, 2: orientation right again, 3: exit. */
    public void setState(int state) {
        // Exit goes straight to shutdown; states 1 and 2 are handled as the hide and show events.
        if (state == 3) {
            shutdown(3);
        } else {
            handleEvent(state);
        }
    }

    public void shutdown(int reason) {
        // Stops the loop after its current frame, shuts the sound down, then tells the platform
        // the MIDlet is destroyed.
        running = false;
        if (soundManager != null) {
            soundManager.shutdown();
        }
        midlet.notifyDestroyed();
    }

    public void pauseRendering() {
        // While paused the loop skips key handling and repainting but still runs the sound manager
        // and keeps its frame timing.
        renderPaused = true;
    }

    public void resumeRendering() {
        renderPaused = false;
    }

    /** Drops the keys pressed or released before the game was paused. */
    public synchronized void pauseGame() {
        // Synchronized with keyPressed, keyReleased and latchKeys, so no key event can slip in
        // while the arrays are cleared.
        for (int k = 0; k < KEYS; k++) {
            downEvents[k] = upEvents[k] = pressed[k] = released[k] = false;
        }
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        return midlet.platformRequest(url);
    }

    protected synchronized void keyPressed(int keyCode) {
        // Codes that mapKey does not know give -1 and are dropped; only the event is recorded, and
        // the loop latches it at its next frame.
        int k = mapKey(keyCode);
        if (k >= 0) {
            downEvents[k] = true;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int k = mapKey(keyCode);
        if (k >= 0) {
            upEvents[k] = true;
        }
    }

    // A release that came with a press in the same frame is kept for the next frame.
    private synchronized void latchKeys() {
        // Example: a press and a release between two frames set both events; this frame pressed is
        // true and released false, upEvents stays true, and next frame released becomes true with
        // pressed false. A release alone is seen at once.
        for (int k = 0; k < KEYS; k++) {
            pressed[k] = downEvents[k];
            released[k] = upEvents[k] && !downEvents[k];
            upEvents[k] = upEvents[k] && downEvents[k];
            downEvents[k] = false;
        }
    }

    private int mapKey(int keyCode) {
        // Number keys map to 16 to 25, e.g. KEY_NUM5 to 21; star, pound and the two negative codes
        // are tried next, game actions last.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 4;
            case KEY_POUND:
                return 3;
            case -6:
                return 27;
            case -7:
                return 29;
        }
        int action;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key code;
        // such keys are ignored.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        // Up 1, left 2, right 5, down 6, fire 8; any other action gives -1.
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 6;
            case LEFT:
                return 2;
            case RIGHT:
                return 5;
            case FIRE:
                return 8;
        }
        return -1;
    }

    /** The key was pressed this frame. */
    public boolean isKeyHeld(byte key) {
        return pressed[key];
    }

    public boolean isKeyPressed(byte key) {
        return pressed[key];
    }

    /** The key was released this frame. */
    public boolean wasKeyPressed(byte key) {
        return released[key];
    }

    public String getString(int id) {
        // Needs textTable from loadStrings first; while it is null this throws
        // NullPointerException.
        return textTable.getString(id);
    }

    public void loadStrings(int id) {
        // The table is loaded only once; later calls with any id keep the first table.
        if (textTable == null) {
            textTable = ResourceLoader.openSection(id);
        }
    }

    public byte[] loadRecord(int id) {
        RecordStore rs = null;
        try {
            // Opened without creating, so a missing store or record ends in the catch and gives
            // null; the finally block closes the store in every case.
            rs = RecordStore.openRecordStore(STORE, false);
            return rs.getRecord(id);
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    public void saveRecord(int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            // Record ids start at 1, so an id below the next id is treated as existing and
            // overwritten. Otherwise addRecord repeats with the same data until the id exists:
            // next id 1 and id 3 adds records 1, 2 and 3, all holding data.
            if (rs.getNextRecordID() > id) {
                rs.setRecord(id, data, 0, data.length);
            } else {
                while (rs.getNextRecordID() <= id) {
                    rs.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller is not told.
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /**
     * Close errors are ignored, and a null store is skipped.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static byte readByte() {
        return readData[readPos++];
    }

    /**
     * Big-endian: the first byte read is the highest. Example: bytes 00 00 00 00 00 00 01 2C give
     * 300; the 0xFF mask keeps a negative byte from sign-extending over the higher bits.
     */
    public static long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (readByte() & 0xFF);
        }
        return v;
    }

    public static String readString() {
        // The length is one unsigned byte, 0 to 255, and each byte becomes a char from 0 to 255,
        // matching writeString.
        char[] chars = new char[readByte() & 0xFF];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (readByte() & 0xFF);
        }
        return new String(chars);
    }

    public static byte nextByte() {
        return readByte();
    }

    public static boolean nextBoolean() {
        return readByte() != 0;
    }

    public static void writeByte(byte b) {
        writeData[writePos++] = b;
    }

    public static void writeLong(long v) {
        // Writes the highest byte first, the order readLong reads back.
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((byte) (v >> shift));
        }
    }

    /** One length byte, then one byte per character. */
    public static void writeString(String s) {
        // Only the low 8 bits of the length and of each char are kept: a string longer than 255
        // chars gets a wrapped length, and chars above 255 do not read back unchanged.
        writeByte((byte) s.length());
        for (int i = 0; i < s.length(); i++) {
            writeByte((byte) s.charAt(i));
        }
    }

    // Resources are stored as plain PNG files: nothing to decode.
    public static void decode(byte[] data) {
    }

    public static void drawCursor(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public static void getPixels(Image image, int[] rgb, int off, int scan, int x, int y, int w, int h) {
        image.getRGB(rgb, off, scan, x, y, w, h);
    }

    public static void drawPixels(Graphics g, int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, off, scan, x, y, w, h, alpha);
    }

    /**
     * Handles an application event.
     *
     * @param event the application event id.
     */
    public void handleEvent(int event) {
        switch (event) {
            // Hide: sound stops at once; the current screen is suspended only when neither the
            // canvas nor GameState is loading.
            case 1:
                if (soundManager != null) {
                    soundManager.stopCurrent(-1);
                    soundManager.setPlaying(false);
                }
                if (!loading) {
                    if (!GameState.loading) {
                        stageManager.suspend();
                    }
                }
                // With the menu active and GameState loading, the title is shown on return, unless
                // screen 2 is the current one.
                if (menuActive && !loading) {
                    if (GameState.loading) {
                        showingTitle = true;
                        if (stageManager.activeIndex() == 2) {
                            showingTitle = false;
                        }
                    }
                }
                if (loading) {
                    firstFrame = true;
                }
                break;            
            // Show: keys from before the hide are dropped first, then the screen resumes unless
            // the title shows, loading is on, or GameState.pendingAction is 10.
            case 2:
                pauseGame();                
                if (!showingTitle && !loading && GameState.pendingAction != 10) {
                    stageManager.resume();
                }
                break;
            case 5:
                if (soundManager != null) {
                    soundManager.setPlaying(true);
                }
                break;
        }

        // Runs for every event; only 1 and 2 change the audio flags.
        updateAudioFlags(event);
    }

    public void onSizeChanged() {
        // Only a width of exactly 240 counts as the right orientation; any other width makes
        // render show the rotate message.
        int h = getWidth();
        if (240 != h) {
            // Event 1 is sent once, on the change into the wrong orientation, not on every resize
            // while it lasts.
            if (!wrongOrientation) {
                orientationChanged = true;
                setState(1);
            }
            wrongOrientation = true;
            orientationChanged = true;
        } else {
            // Back at width 240: event 2 resumes the screen, and rendering pauses until the
            // started check below resumes it.
            if (wrongOrientation) {
                setState(2);
                pauseRendering();
            }
            wrongOrientation = false;
            orientationChanged = false;
        }
        // After loading, rendering resumes and the current frame's key states are dispatched,
        // unless GameState.pendingAction is 10.
        if (started && 240 == h) {
            if (GameState.pendingAction != 10) {
                resumeRendering();
                handleKeysPressed();
                handleKeysReleased();                
            } else {
                pauseRendering();
            }
        }
    }

    public void initialize() {
        // Refreshed on every step, so the size used while loading follows the canvas.
        GameState.screenWidth = (short) getScreenWidth();
        GameState.screenHeight = (short) getScreenHeight();       

        // Step 4 must run first: later steps use the gameData and stageManager created here. The
        // Listener gets five slots, of which step 9 fills 0 to 2.
        if (GameState.loadStep == 4) {            
            menuActive = false;            
            showingTitle = false;            
            gameData = new GameState();            
            stageManager = new Listener();
            stageManager.setGameState(5, gameData);
        }
        if (GameState.loadStep == 5) {            
            largeFrames = ResourceLoader.loadFrames(3072);
            smallFrames = ResourceLoader.loadFrames(2048);
        }
        // Line heights are measured with each frame set in turn; the font is left on smallFrames.
        if (GameState.loadStep == 6) {
            font = new Font();
            font.setFrames(largeFrames);            
            GameState.largeLineHeight = (byte) font.getHeight();
            font.setFrames(smallFrames);
            GameState.smallLineHeight = (byte) font.getHeight();
        }       
        // Needs gameData from step 4.
        if (GameState.loadStep == 7) {
            textLayout = new TextLayout(this);
            gameData.init();
            textPanel = new TextPanel(this);
            GameState.highScores.update();
        }
        // The intro's duration of 70 becomes its frame interval in ms, since addScreen copies
        // these attributes and Listener.frameInterval returns duration.
        if (GameState.loadStep == 8) {            
            loadSoundBank();                
            introAttributes = new Attributes();
            introAttributes.paused = true;
            introAttributes.dirty = true;
            introAttributes.duration = 70;
        }      
        if (GameState.loadStep == 9) {                        
            introScreen = new IntroScreen();
            // Slot 2 is the one handleEvent checks through activeIndex.
            stageManager.addScreen(0, introScreen, introAttributes);                                           
            stageManager.addScreen(1, new MainScreen(), null);
            stageManager.addScreen(2, new MatchScreen(),
                    null);
        }                
        if (GameState.loadStep == 10) {
            // Final step: the intro screen becomes current, and clearing loading makes render
            // leave the loading branch after this paint.
            stageManager.setScreenEnabled(0, true);
            GameState.menuSelection = 0;
            paused = false;
            started = true;
            loading = false;
        }
    }    

    public void releaseLoadingScreen() {
        if (loadingAnimation != null) {
            loadingAnimation.unload();
            loadingAnimation = null;
        }
    }

    /**
     * Paints the screen.
     *
     * @param graphics the graphics abstraction used for painting.
     */
    public void render(Graphics graphics) {
        // Both the flag and the live width are checked, so a paint that comes before onSizeChanged
        // still shows the rotate message.
        if (!wrongOrientation && 240 == getWidth()) {
            if (!loading) {
                if (showingTitle) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    font.setFrames(largeFrames);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centring the text on the
                    // screen's midpoint.
                    font.drawString(graphics, textTable.getString(8),
                            GameState.screenWidth >> 1,
                            ((GameState.screenHeight - GameState.smallLineHeight) >> 1),                            
                            17);
                } else if (started && !paused) {
                    stageManager.paintScreens(graphics);
                    frameDelta = GameState.timer.getFrameDelta();
                    // keep each frame at no less than 80 ms
                    if (frameDelta > 0 && frameDelta < 80) {
                        // Example: a delta of 50 ms gives frameDelay 30 and a 30 ms sleep inside
                        // paint; a delta of 0, or of 80 and up, sleeps not at all.
                        frameDelay = 80 - frameDelta;                    
                        try {
                            Thread.sleep(frameDelay);
                        } catch (Exception ex) {
                        }
                    }                    
                }                
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                // initialize does the work for the current loadStep before the count moves on, so
                // each step runs on its own paint: steps 0 to 3 do nothing, 4 to 10 build the
                // game.
                initialize();//steps depending on initializaton step                
                // The first loading paint builds the animation and restarts the count at 0; each
                // later paint advances one step.
                if (loadingAnimation == null) {
                    loadingAnimation = new Level();
                    loadingAnimation.loadImage(15361);
                    loadingAnimation.loadData(15360);
                    GameState.loadStep = 0;
                } else {
                    GameState.loadStep++;
                }

                if (GameState.viewport == null) {
                    GameState.viewport = new ImageClipper(getWidth(), getHeight());
                }
                // Cell loadStep is drawn while it exists, after that the last cell stays. The
                // animation is centred: width 240 and cell width 100 give x 70.
                if (GameState.loadStep < loadingAnimation.frames[0].cellCount) {
                    loadingAnimation.drawFrame(graphics, GameState.viewport, false, 0, GameState.loadStep,
                            (GameState.screenWidth - loadingAnimation.getFrameWidth(0)) >> 1,
                            (GameState.screenHeight - loadingAnimation.getFrameHeight(0)) >> 1,
                            1);                    
                } else {
                    loadingAnimation.drawFrame(graphics, GameState.viewport, false, 0,
                            loadingAnimation.frames[0].cellCount - 1,
                            (GameState.screenWidth - loadingAnimation.getFrameWidth(0)) >> 1,
                            (GameState.screenHeight - loadingAnimation.getFrameHeight(0)) >> 1,
                            1);
                }

                // Step 10 cleared loading: the count goes back to 0 and the animation is unloaded.
                if (!loading) {
                    GameState.loadStep = 0;
                    releaseLoadingScreen();
                }
            }
        } else {
            int w = getWidth();
            int h = getHeight();
            // The clip is reset so the black fill covers the whole canvas before the two centred
            // white lines are drawn.
            graphics.setClip(0, 0, w, h);
            graphics.setColor(0);
            graphics.fillRect(0, 0, w, h);
            graphics.setColor(0xffffff);            
            graphics.setColor(255, 255, 255);
            graphics.drawString("Please rotate the screen",
                    w >> 1, (h >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("to view this application",
                    w >> 1, (h >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Destroys the application.
     */
    public static void destroy() {
        GameMIDlet.getInstance().destroyApp(false);
    }

    public void loadSoundBank() {
        // Each slot 0 to 6 is loaded only when hasSound reports it missing, so repeated calls do
        // not reload it; ResourceLoader.release runs at the end.
        if (soundManager == null) {
            soundManager = new SoundManager(this, 7);
        }
        if (!soundManager.hasSound(0)) {
            soundManager.load(0, 7172, 1, 1);
        }
        if (!soundManager.hasSound(1)) {
            soundManager.load(1, 7170, 1, 1);
        }
        if (!soundManager.hasSound(2)) {
            soundManager.load(2, 7169, 1, 1);            
        }
        if (!soundManager.hasSound(4)) {
            soundManager.load(4, 7173, 1, 1);
        }
        if (!soundManager.hasSound(3)) {
            soundManager.load(3, 7168, 1, 1);
        }
        if (!soundManager.hasSound(5)) {
            soundManager.load(5, 7175, 1, 1);
        }
        if (!soundManager.hasSound(6)) {
            soundManager.load(6, 7171, 1, 1);
        }
        if (!soundManager.hasSound(1)) {
            soundManager.load(1, 7170, 1, 1);
        }        
        ResourceLoader.release();
    }

    public void playSound(byte index) {
        // Ignored unless soundEnabled; the sound bank is loaded on first use. A request is dropped
        // while isIndexPlaying(0) is true; index 2 plays at volume 110, the others at 55.
        if (soundEnabled) {            
            if (soundManager == null) {
                loadSoundBank();
            }
            if (!soundManager.isIndexPlaying(0)) {
                if (index == 2) {
                    soundManager.setChannelVolume(-1, 110);
                } else {
                    soundManager.setChannelVolume(-1, 55);
                }
                soundManager.setPlaying(true);
                soundManager.play(0, index);
                currentSound = index;
            }
        }
    }

    public void stopSound() {
        if (soundManager != null) {
            soundManager.stopCurrent(-1);
            soundManager.setPlaying(false);
        }
    }

    public void handleKeysPressed() {
        // Each key goes to the current screen once per press, on the frame after it arrives, since
        // pressed is true for that frame only; nothing is sent while loading or while the title
        // shows.
        if (!(loading || showingTitle)) {
            if (isKeyHeld((byte) 27)) {
                int keyCode = 27;
                // keys 27 and 29 are swapped when the flag is set
                if (GameMIDlet.rightSoftkeys) {
                    keyCode = 29;
                }
                stageManager.onKeyPressed(keyCode);
            }
            if (isKeyHeld((byte) 29)) {
                int kc = 29;
                if (GameMIDlet.rightSoftkeys) {
                    kc = 27;
                }
                stageManager.onKeyPressed(kc);
            }
            if (isKeyHeld((byte) 1)) {
                stageManager.onKeyPressed(1);
            }
            if (isKeyHeld((byte) 6)) {
                stageManager.onKeyPressed(6);
            }
            if (isKeyHeld((byte) 2)) {
                stageManager.onKeyPressed(2);
            }
            if (isKeyHeld((byte) 5)) {
                stageManager.onKeyPressed(5);
            }
            if (isKeyHeld((byte) 16)) {
                stageManager.onKeyPressed(16);
            }
            if (isKeyHeld((byte) 17)) {
                stageManager.onKeyPressed(17);
            }
            if (isKeyHeld((byte) 18)) {
                stageManager.onKeyPressed(18);
            }
            if (isKeyHeld((byte) 19)) {
                stageManager.onKeyPressed(19);
            }
            if (isKeyHeld((byte) 20)) {
                stageManager.onKeyPressed(20);
            }
            // Number 5 and fire both reach the screen as 21, with a single call even if both were
            // pressed.
            if (isKeyHeld((byte) 21) || isKeyHeld((byte) 8)) {
                stageManager.onKeyPressed(21);
            }
            if (isKeyHeld((byte) 22)) {
                stageManager.onKeyPressed(22);
            }
            if (isKeyHeld((byte) 23)) {
                stageManager.onKeyPressed(23);
            }
            if (isKeyHeld((byte) 24)) {
                stageManager.onKeyPressed(24);
            }
            if (isKeyHeld((byte) 25)) {
                stageManager.onKeyPressed(25);
            }
            if (isKeyHeld((byte) 3)) {
                stageManager.onKeyPressed(3);
            }
            if (isKeyHeld((byte) 10)) {
                stageManager.onKeyPressed(10);
            }
            if (isKeyHeld((byte) 4)) {
                stageManager.onKeyPressed(4);
            }
            // Key 26 is forwarded, then setState(3) shuts the game down.
            if (isKeyHeld((byte) 26)) {
                stageManager.onKeyPressed(26);
                setState(3);
            }
        }
        // While the title shows, only key 21 or fire is handled: it hides the title and resumes
        // the current screen.
        if (showingTitle) {
            if (isKeyHeld((byte) 21) || isKeyHeld((byte) 8)) {
                showingTitle = false;
                stageManager.resume();
            }
        }
    }

    public void handleKeysReleased() {
        // Releases are forwarded while the title shows too; keys 3, 4, 10 and 26 send no release.
        if (loading) {
            return;
        }
        if (wasKeyPressed((byte) 27)) {
            int keyCode = 27;
            if (GameMIDlet.rightSoftkeys) {
                keyCode = 29;
            }            
            stageManager.onKeyReleased(keyCode);
        }
        if (wasKeyPressed((byte) 29)) {
            int kc = 29;
            if (GameMIDlet.rightSoftkeys) {
                kc = 27;
            }
            stageManager.onKeyReleased(kc);
        }
        if (wasKeyPressed((byte) 1)) {
            stageManager.onKeyReleased(1);
        }
        if (wasKeyPressed((byte) 6)) {
            stageManager.onKeyReleased(6);
        }
        if (wasKeyPressed((byte) 2)) {
            stageManager.onKeyReleased(2);
        }
        if (wasKeyPressed((byte) 5)) {
            stageManager.onKeyReleased(5);
        }
        if (wasKeyPressed((byte) 16)) {
            stageManager.onKeyReleased(16);
        }
        if (wasKeyPressed((byte) 17)) {
            stageManager.onKeyReleased(17);
        }
        if (wasKeyPressed((byte) 18)) {
            stageManager.onKeyReleased(18);
        }
        if (wasKeyPressed((byte) 19)) {
            stageManager.onKeyReleased(19);
        }
        if (wasKeyPressed((byte) 20)) {
            stageManager.onKeyReleased(20);
        }
        if (wasKeyPressed((byte) 21) || wasKeyPressed((byte) 8)) {
            stageManager.onKeyReleased(21);
        }
        if (wasKeyPressed((byte) 22)) {
            stageManager.onKeyReleased(22);
        }
        if (wasKeyPressed((byte) 23)) {
            stageManager.onKeyReleased(23);
        }
        if (wasKeyPressed((byte) 24)) {
            stageManager.onKeyReleased(24);
        }
        if (wasKeyPressed((byte) 25)) {
            stageManager.onKeyReleased(25);
        }
    }
}
