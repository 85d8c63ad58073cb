package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base canvas of the game: runs the frame loop, keeps the per-frame key states
 * and the audio flags, and offers the record store and the static byte cursors.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    private static final String STORE = "game";
    private static final int KEYS = 32;

    public static byte[] readData;
    public static int readPos;
    public static byte[] writeData;
    public static int writePos;

    public SoundManager soundManager;
    public boolean audioEnabled = true;
    public boolean audioSuspended;
    public boolean savedAudioEnabled = true;
    public boolean audioDeviceAvailable;

    private final MIDlet midlet;
    private Thread loop;
    private volatile boolean running;
    private volatile boolean renderPaused;

    // key events since the last frame, and the states of the current frame
    private final boolean[] downEvents = new boolean[KEYS];
    private final boolean[] upEvents = new boolean[KEYS];
    private final boolean[] pressed = new boolean[KEYS];
    private final boolean[] released = new boolean[KEYS];

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void render(Graphics g);

    public abstract void handleKeysPressed();

    public abstract void handleKeysReleased();

    public abstract void onSizeChanged();

    public abstract void initialize();

    public void run() {
        onSizeChanged();
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (audioDeviceAvailable) {
                audioDeviceAvailable = false;
                handleEvent(5);
            }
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
                    - (System.currentTimeMillis() - frameStart);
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
        onSizeChanged();
    }

    public void showNotify() {
        handleEvent(2);
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    public void hideNotify() {
        handleEvent(1);
    }

    /** 1: hidden, 2: shown, 5: the sound device is back. */
    public void handleEvent(int event) {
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
        if (audioSuspended) {
            audioEnabled = false;
        } else {
            savedAudioEnabled = audioEnabled;
        }
    }

    /** 1: wrong orientation, 2: orientation right again, 3: exit. */
    public void setState(int state) {
        if (state == 3) {
            shutdown(3);
        } else {
            handleEvent(state);
        }
    }

    public void shutdown(int reason) {
        running = false;
        if (soundManager != null) {
            soundManager.shutdown();
        }
        midlet.notifyDestroyed();
    }

    public void pauseRendering() {
        renderPaused = true;
    }

    public void resumeRendering() {
        renderPaused = false;
    }

    /** Drops the keys pressed or released before the game was paused. */
    public synchronized void pauseGame() {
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
        for (int k = 0; k < KEYS; k++) {
            pressed[k] = downEvents[k];
            released[k] = upEvents[k] && !downEvents[k];
            upEvents[k] = upEvents[k] && downEvents[k];
            downEvents[k] = false;
        }
    }

    private int mapKey(int keyCode) {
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
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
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
        return GameCanvas2.textTable.getString(id);
    }

    public void loadStrings(int id) {
        if (GameCanvas2.textTable == null) {
            GameCanvas2.textTable = ResourceLoader.openSection(id);
        }
    }

    public byte[] loadRecord(int id) {
        RecordStore rs = null;
        try {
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
            if (rs.getNextRecordID() > id) {
                rs.setRecord(id, data, 0, data.length);
            } else {
                while (rs.getNextRecordID() <= id) {
                    rs.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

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

    public static long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (readByte() & 0xFF);
        }
        return v;
    }

    public static String readString() {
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
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((byte) (v >> shift));
        }
    }

    /** One length byte, then one byte per character. */
    public static void writeString(String s) {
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
}
