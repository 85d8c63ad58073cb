/*
 * Runs the startup sequence, held in the static phase: phase 2 when GameMIDlet.clientLogoEnable is
 * "true", else phase 1, then phase 4 (a sound on/off prompt), then phase 3 (the title with a
 * blinking prompt). Splash phases 2 and 1 advance on summed frame time; phases 4 and 3 advance on
 * key presses. Every phase change calls onActivate(false) to drop the old images and then
 * onFocusChanged(false) to load those of the new phase. That order must be kept, because painting
 * a phase relies on its images having been loaded this way.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class IntroScreen extends Screen {
    int delay = 30;
    GameState game;
    GameCanvas context;
    int elapsed;
    /**
     * Time each splash phase stays up, compared with the frame deltas summed in elapsed.
     */
    int duration = 3600;
    public static byte phase;
    Image introImage;
    Image footerImage;
    /**
     * Cycles on each title frame and drives the blinking prompt.
     */
    public static int tick = 0;
    public static int tickLimit = 20;

    public IntroScreen() {
        this.context = GameCanvas.instance;
        this.attributes.paused = true;
        this.attributes.duration = 70L;
        this.elapsed = 0;
        this.game = (GameState) getSharedData();
        // When clientLogoEnable is absent, phase keeps whatever static value it already holds.
        if (GameMIDlet.clientLogoEnable != null) {
            if (GameMIDlet.clientLogoEnable.equals("true")) {
                phase = 2;
            } else {
                phase = 1;
            }
        }
    }

    /**
     * Only phases 3 and 4 react to keys here.
     */
    protected void onKeyPressed(int keyCode) {
        switch (phase) {
            case 3:
                switch (keyCode) {
                    case 21:
                        notifyListener(1, true);
                        GameState.menuSelection = 1;
                        this.context.stopSound();
                        return;
                    default:
                        return;
                }
            case 4:
                switch (keyCode) {
                    // Code 27 turns sound on and code 29 turns it off. Both record the matching
                    // label id in soundLabel and switch to the title phase; only the sound-on path
                    // starts playback.
                    case 27:
                        GameState.soundLabel = 10;
                        GameCanvas.soundEnabled = true;
                        this.elapsed = 0;
                        phase = 3;
                        onActivate(false);
                        onFocusChanged(false);
                        this.context.playSound((byte) 0);
                        return;
                    case 29:
                        GameCanvas.soundEnabled = false;
                        GameState.soundLabel = 11;
                        this.elapsed = 0;
                        phase = 3;
                        onActivate(false);
                        onFocusChanged(false);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Dropping these references lets the next onFocusChanged see null and fetch the images for the
     * new phase.
     */
    public void onActivate(boolean activate) {
        if (!activate) {
            if (this.introImage != null) {
                this.introImage = null;
            }
            if (this.footerImage != null) {
                this.footerImage = null;
            }
            if (GameCanvas.logoImage != null) {
                GameCanvas.logoImage = null;
            }
        }
    }

    public void onFocusChanged(boolean gainedFocus) {
        GameState.timer.reset();
        // Images load only when gainedFocus is false, which is how phase changes call this. Each
        // branch fetches the current phase's images if they are absent and then releases the
        // resource loader.
        if (!gainedFocus) {
            if (phase == 1) {
                if (this.introImage == null) {
                    this.introImage = ResourceLoader.getImage(5120);
                }
                ResourceLoader.release();
            } else if (phase == 2) {
                if (this.introImage == null) {
                    this.introImage = ResourceLoader.getImage(4096);
                }
                ResourceLoader.release();
            } else if (phase == 4) {
                ResourceLoader.release();
            } else if (phase == 3) {
                if (this.introImage == null) {
                    // Either spelling of apacChanges selects the alternate title image.
                    if (GameMIDlet.apacChanges.equals("true") || GameMIDlet.apacChanges.equals("TRUE")) {
                        this.introImage = ResourceLoader.getImage(30720);
                    } else {
                        this.introImage = ResourceLoader.getImage(29696);
                    }
                }
                if (this.footerImage == null) {
                    this.footerImage = ResourceLoader.getImage(6144);
                }
                ResourceLoader.release();
            }
        }
    }

    public void destroy() {
    }

    public void paintContent(Graphics g) {
        if (GameCanvas.firstFrame) {
            GameCanvas.firstFrame = false;
            GameCanvas.showingTitle = true;
        }
        switch (phase) {
            case 1:
                GameState.timer.tick();
                // A delta above 1000 adds nothing, so one long stall does not cut the splash
                // short: a 5000 delta leaves elapsed unchanged.
                if (GameState.timer.getFrameDelta() > 1000) {
                    this.elapsed += 0;
                } else {
                    this.elapsed += GameState.timer.getFrameDelta();
                }
                // Phase 1 moves on to the sound prompt; phase 2 below moves on to phase 1.
                if (this.elapsed >= this.duration) {
                    this.elapsed = 0;
                    phase = 4;
                    onActivate(false);
                    onFocusChanged(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
                g.drawImage(this.introImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
                return;
            case 2:
                GameState.timer.tick();
                if (GameState.timer.getFrameDelta() > 1000) {
                    this.elapsed += 0;
                } else {
                    this.elapsed += GameState.timer.getFrameDelta();
                }
                if (this.elapsed >= this.duration) {
                    this.elapsed = 0;
                    phase = 1;
                    onActivate(false);
                    onFocusChanged(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(this.introImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
                return;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(this.introImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
                // With tickLimit 20, tick runs 0..20 and then wraps, a 21-frame cycle; the prompt
                // shows while tick is 10 or more, which is 11 of those frames.
                if (tick < tickLimit) {
                    tick++;
                } else {
                    tick = 0;
                }
                g.setColor(0);
                // The footer band is blacked out and the footer drawn with anchor 33
                // (HCENTER|BOTTOM) on the bottom edge; the prompt is centred by hand at the
                // footer's top.
                g.fillRect(0, GameState.screenHeight - this.footerImage.getHeight(), GameState.screenWidth, this.footerImage.getHeight());
                g.drawImage(this.footerImage, GameState.screenWidth >> 1, GameState.screenHeight, 33);
                // Blinking prompt text above the footer
                if (tick >= tickLimit >> 1) {
                    GameCanvas.font.drawString(g, GameCanvas.textTable.getString(8), (GameState.screenWidth - GameCanvas.font.stringWidth(GameCanvas.textTable.getString(8))) >> 1, GameState.screenHeight - this.footerImage.getHeight(), 36);
                    return;
                }
                return;
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                // Prompt string 9 is centred vertically, with softkey labels from text ids 2 and
                // 3.
                GameCanvas.font.drawString(g, GameCanvas.textTable.getString(9), GameState.screenWidth >> 1, (GameState.screenHeight - GameState.largeLineHeight) >> 1, 17);
                this.game.drawLabels(2, 3, g, false);
                return;
            default:
                return;
        }
    }
}
