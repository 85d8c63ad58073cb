package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public class GameCanvas2 extends GameCanvas {

    private Sound soundManager;
    public static Font font;
    public Listener stageManager;
    public GameState gameData;
    private boolean started;
    private boolean paused;
    private boolean menuActive;
    public static boolean showingTitle;
    public static boolean firstFrame;
    public static SpritePart smallFrames[];
    public static SpritePart largeFrames[];
    public static DataSection textTable;
    public static TextLayout renderer;
    boolean loading;
    public static GameCanvas2 instance;
    public static boolean soundEnabled;    
    public TextPanel inputHandler;
    public static boolean wrongOrientation;
    public static boolean orientationChanged;    
    public IntroScreen mainScreen;
    Level loadingScreen;
    Attributes gameTimer;
    public static byte phase;
    public static Image logoImage;    
    public static int INTERVAL = 0;    
    int measuredFps;
    int tick = 0;
    long frameStart = 0, frameEnd = 0;
    int frameSkip = 5;
    int currentSound;
    
    public GameCanvas2(MIDlet midlet) {
        super(midlet);
        instance = this;
        loading = true;
        firstFrame = false;
        GameState.loadStep = 0;
        phase = 1;
    }

    /**
     * Handles an application event.
     *
     * @param event the application event id.
     */
    public void handleEvent(int event) {
        switch (event) {
            case 1:
                if (soundManager != null) {
                    soundManager.stopCurrent(-1);
                    soundManager.setPlaying(false);
                }
                if (!loading) {
                    if (!GameState.paused) {
                        stageManager.suspend();
                    }
                }
                if (menuActive && !loading) {
                    if (GameState.paused) {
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

        super.handleEvent(event);
    }

    public void onSizeChanged() {
        int h = getWidth();
        if (240 != h) {
            if (!wrongOrientation) {
                orientationChanged = true;
                setState(1);
            }
            wrongOrientation = true;
            orientationChanged = true;
        } else {
            if (wrongOrientation) {
                setState(2);
                pauseRendering();
            }
            wrongOrientation = false;
            orientationChanged = false;
        }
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
        GameState.screenWidth = (short) getScreenWidth();
        GameState.screenHeight = (short) getScreenHeight();       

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
        if (GameState.loadStep == 6) {
            font = new Font();
            font.setFrames(largeFrames);            
            GameState.bottomMargin = (byte) font.getHeight();
            font.setFrames(smallFrames);
            GameState.cursorX = (byte) font.getHeight();
        }       
        if (GameState.loadStep == 7) {
            renderer = new TextLayout(this);
            gameData.init();
            inputHandler = new TextPanel(this);
            GameState.menuList.update();
        }
        if (GameState.loadStep == 8) {            
            loadSoundBank();                
            gameTimer = new Attributes();
            gameTimer.paused = true;
            gameTimer.dirty = true;
            gameTimer.duration = 70;
        }      
        if (GameState.loadStep == 9) {                        
            mainScreen = new IntroScreen();
            stageManager.addScreen(0, mainScreen, gameTimer);                                           
            stageManager.addScreen(1, new MainScreen(), null);
            stageManager.addScreen(2, new MatchScreen(),
                    null);
        }                
        if (GameState.loadStep == 10) {
            stageManager.setScreenEnabled(0, true);
            GameState.menuSelection = 0;
            paused = false;
            started = true;
            loading = false;
        }
    }    

    public void releaseLoadingScreen() {
        if (loadingScreen != null) {
            loadingScreen.unload();
            loadingScreen = null;
        }
    }

    /**
     * Paints the screen.
     *
     * @param graphics the graphics abstraction used for painting.
     */
    public void render(Graphics graphics) {
        if (!wrongOrientation && 240 == getWidth()) {
            if (!loading) {
                if (showingTitle) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    font.setFrames(largeFrames);
                    font.drawString(graphics, textTable.getString(8),
                            GameState.screenWidth >> 1,
                            ((GameState.screenHeight - GameState.cursorX) >> 1),                            
                            17);
                } else if (started && !paused) {
                    stageManager.paintScreens(graphics);
                    measuredFps = GameState.timer.getFrameDelta();
                    // keep each frame at no less than 80 ms
                    if (measuredFps > 0 && measuredFps < 80) {
                        INTERVAL = 80 - measuredFps;                    
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (Exception ex) {
                        }
                    }                    
                }                
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                initialize();//steps depending on initializaton step                
                if (loadingScreen == null) {
                    loadingScreen = new Level();
                    loadingScreen.loadImage(15361);
                    loadingScreen.loadData(15360);
                    GameState.loadStep = 0;
                } else {
                    GameState.loadStep++;
                }

                if (GameState.viewport == null) {
                    GameState.viewport = new ImageClipper(getWidth(), getHeight());
                }
                if (GameState.loadStep < loadingScreen.frames[0].cellCount) {
                    loadingScreen.drawFrame(graphics, GameState.viewport, false, 0, GameState.loadStep,
                            (GameState.screenWidth - loadingScreen.getFrameExtent(0)) >> 1,
                            (GameState.screenHeight - loadingScreen.getFrameTicks(0)) >> 1,
                            1);                    
                } else {
                    loadingScreen.drawFrame(graphics, GameState.viewport, false, 0,
                            loadingScreen.frames[0].cellCount - 1,
                            (GameState.screenWidth - loadingScreen.getFrameExtent(0)) >> 1,
                            (GameState.screenHeight - loadingScreen.getFrameTicks(0)) >> 1,
                            1);
                }

                if (!loading) {
                    GameState.loadStep = 0;
                    releaseLoadingScreen();
                }
            }
        } else {
            int w = getWidth();
            int h = getHeight();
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
        if (!(loading || showingTitle)) {
            if (isKeyHeld((byte) 27)) {
                int keyCode = 27;
                // keys 27 and 29 are swapped when the flag is set
                if (GameMIDlet.debugFlag) {
                    keyCode = 29;
                }
                stageManager.onKeyPressed(keyCode);
            }
            if (isKeyHeld((byte) 29)) {
                int kc = 29;
                if (GameMIDlet.debugFlag) {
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
            if (isKeyHeld((byte) 26)) {
                stageManager.onKeyPressed(26);
                setState(3);
            }
        }
        if (showingTitle) {
            if (isKeyHeld((byte) 21) || isKeyHeld((byte) 8)) {
                showingTitle = false;
                stageManager.resume();
            }
        }
    }

    public void handleKeysReleased() {
        if (loading) {
            return;
        }
        if (wasKeyPressed((byte) 27)) {
            int keyCode = 27;
            if (GameMIDlet.debugFlag) {
                keyCode = 29;
            }            
            stageManager.onKeyReleased(keyCode);
        }
        if (wasKeyPressed((byte) 29)) {
            int kc = 29;
            if (GameMIDlet.debugFlag) {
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
