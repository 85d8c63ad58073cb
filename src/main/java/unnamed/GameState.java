/*
 * Holds the game's shared settings, screen metrics, scores and loaded assets in static fields,
 * plus per-instance links to the canvas, input handler and stream reader. init builds the helpers
 * and loads the shared images, then releases the resource loader. drawFrame, drawLabels and
 * overlaps are drawing and hit-test helpers. shuffleSlots and the two random helpers all draw from
 * the one shared XorShiftRandom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class GameState {
    public static byte smallLineHeight = 0;
    public static byte largeLineHeight = 0;
    public static byte mode = 0;
    public static byte menuSelection = 0;
    public static byte pendingAction = 0;
    public static byte stage = 0;
    public static byte step = 0;
    public static byte roundsPlayed = 0;
    public static byte roundsWon = 0;
    public static byte roundsLost = 0;
    public static short screenWidth = 0;
    public static short screenHeight = 0;
    public static short halfWidth = 0;
    public static int soundLabel = 0;
    public static int loadStep = 0;
    public static int transition = 0;
    public static byte hotspot = 0;
    public static boolean nameRefused;
    public static Image softkeyImage;
    public static int accumulator = 0;
    public static long totalScore;
    public static long stageScore;
    public static boolean soundOn;
    public static boolean canContinue;
    public static boolean inputLocked;
    public static boolean loading;
    public static String message = "";
    public static Image arrowImage;
    public static XorShiftRandom random = new XorShiftRandom();
    public static FrameTimer timer;
    /**
     * Read at construction, so GameCanvas.instance must already be set when a GameState is
     * created.
     */
    public GameCanvas context = GameCanvas.instance;
    public static HighScores highScores;
    public InputHandler input;
    public static String[] words;
    public static boolean loaded = false;
    public static ImageClipper viewport;
    public StreamReader reader;

    public void init() {
        this.canContinue = false;
        this.step = 0;
        this.timer = new FrameTimer();
        GameCanvas.textTable = ResourceLoader.openSection(1025);
        this.context.loadStrings(1025);
        // The static high score table, images and viewport are created only on the first init; the
        // input handler and reader are rebuilt on every call.
        if (highScores == null) {
            highScores = new HighScores(this.context, this);
        }
        this.input = new InputHandler(this);
        if (this.arrowImage == null) {
            this.arrowImage = ResourceLoader.getImage(8193);
        }
        if (softkeyImage == null) {
            softkeyImage = ResourceLoader.getImage(8196);
        }
        this.reader = new StreamReader();
        if (viewport == null) {
            viewport = new ImageClipper(screenWidth, screenHeight);
        }
        ResourceLoader.release();
    }

    /**
     * Paints three filled rectangles, each inset 2 px inside the one before, leaving two 2 px
     * borders around an inner panel; for w=100 the fills are 100, 96 and 92 px wide.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h, int frameStyle) {
        int borderSize = 2;
        g.setColor(10066329);
        g.fillRect(x, y, w, h);
        g.setColor(16185078);
        g.fillRect(x + borderSize, y + borderSize, w - (borderSize * 2), h - (borderSize * 2));
        g.setColor(3815996);
        g.fillRect(x + (borderSize * 2), y + (borderSize * 2), w - (borderSize * 4), h - (borderSize * 4));
    }

    /**
     * Draws two softkey labels from the text table on the bottom edge, the left one at x=2 and the
     * right one at screenWidth-2; when GameMIDlet.rightSoftkeys is set the keys are swapped first,
     * so each label lands on the other side.
     */
    public void drawLabels(int leftKey, int rightKey, Graphics g, boolean skipDraw) {
        if (GameMIDlet.rightSoftkeys) {
            int tmp = leftKey;
            leftKey = rightKey;
            rightKey = tmp;
        }
        String str = null;
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        short y = screenHeight;
        // A key of -1, or a key with no string, skips that side.
        if (!(leftKey == -1 || GameCanvas.textTable.getString(leftKey) == null)) {
            str = GameCanvas.textTable.getString(leftKey);
            GameCanvas.font.drawString(g, str, 2, y, 36);
        }
        if (!(rightKey == -1 || GameCanvas.textTable.getString(rightKey) == null)) {
            str = GameCanvas.textTable.getString(rightKey);
            GameCanvas.font.drawString(g, str, screenWidth - 2, y, 40);
        }
    }

    /**
     * Axis-aligned test whose far edges are exclusive, so rectangles that only touch do not
     * overlap: r1 at x=0 with width 10 and r2 at x=10 give 10 <= 10, which returns false.
     */
    public boolean overlaps(Rect r1, Rect r2) {
        if (r1.x + r1.width <= r2.x || r1.x >= r2.x + r2.width || r1.y + r1.height <= r2.y || r1.y >= r2.y + r2.height) {
            return false;
        }
        return true;
    }

    /**
     * Slot 3 is fixed to 3 and the others start at -1, a value that no draw can match.
     */
    public void shuffleSlots() {
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                MatchScreen.characterTypes[i] = 3;
            } else {
                MatchScreen.characterTypes[i] = -1;
            }
        }
        // Fill the first three slots with a random permutation of 0..2
        byte cur = 0;
        while (cur < 3) {
            byte tent = (byte) randomInt(0, 2);
            if (MatchScreen.characterTypes[cur] == -1) {
                boolean usedAlready = false;
                int k = 0;
                // Scans all four slots; a drawn value already present is thrown away and redrawn,
                // so the loop runs until each of the three slots holds a distinct value.
                while (true) {
                    if (k >= 4) {
                        break;
                    } else if (MatchScreen.characterTypes[k] == tent) {
                        usedAlready = true;
                        break;
                    } else {
                        k++;
                    }
                }
                if (!usedAlready) {
                    MatchScreen.characterTypes[cur] = tent;
                    cur = (byte) (cur + 1);
                }
            }
        }
    }

    /**
     * Result lies in min..max inclusive: for randomInt(0, 2) the remainder falls in -2..2 and abs
     * maps it to 0..2.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(random.nextInt() % ((max + 1) - min)) + min;
    }

    /**
     * Like randomInt, but the bounds may come in either order, and equal bounds return a without
     * drawing from the generator.
     */
    public static int randomInRange(int a, int b) {
        if (b == a) {
            return a;
        }
        if (b < a) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        return Math.abs(random.nextInt() % ((b - a) + 1)) + a;
    }
}
