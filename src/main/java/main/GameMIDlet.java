/*
 * MIDlet entry point. The first startApp builds the single GameCanvas, reads application
 * descriptor properties into public statics that other classes can read, and shows the canvas.
 * Later startApp calls, after a pause, only call showNotify on the canvas. pauseApp forwards to
 * the canvas's hideNotify and destroyApp to its shutdown(3). The static instance is set in the
 * constructor, which the platform runs before startApp, so getInstance already works there.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet
        extends MIDlet {
    /**
     * Null until the first startApp; this null check is what tells a first start apart from a
     * resume.
     */
    private GameCanvas gamecanvas = null;
    public static GameMIDlet instance = null;
    public static boolean cheatEnabled = false;
    public static boolean rightSoftkeys = false;
    public static boolean galleryEnabled = false;
    public static boolean roundSavingEnabled = false;
    public static boolean unityCatalogEnabled;
    public static String unityGameCatalog;
    public static String leaderBoardEnable;
    public static String leaderBoardUrl;
    public static String version;
    public static String clientLogoEnable;
    public static String apacChanges;

    public GameMIDlet() {
        instance = this;
    }

    public void startApp() {
        if (this.gamecanvas == null) {
            // The canvas is built before the properties below are read, so these statics still
            // hold their defaults while its constructor runs.
            this.gamecanvas = new GameCanvas(this);
            leaderBoardEnable = getInstance().getAppProperty("LEADER_BOARD_ENABLE");
            leaderBoardUrl = getInstance().getAppProperty("LEADERBOARD_URL");
            // Missing leaderboard properties become empty strings so later code can call equals on
            // them; version and clientLogoEnable get no such default and may be null.
            if (leaderBoardEnable == null) {
                leaderBoardEnable = "";
            }
            if (leaderBoardUrl == null) {
                leaderBoardUrl = "";
            }
            apacChanges = getAppProperty("APAC_CHANGES");
            if (apacChanges == null) {
                apacChanges = "false";
            }
            version = getAppProperty("MIDlet-Version");
            clientLogoEnable = getInstance().getAppProperty("CLIENT_LOGO_ENABLE");
            unityGameCatalog = getAppProperty("UNITYGAMECATALOG");
            // Any non-empty catalog value turns the catalog on.
            if ((unityGameCatalog != null) && (!unityGameCatalog.equals(""))) {
                unityCatalogEnabled = true;
            } else {
                unityCatalogEnabled = false;
            }
            String str = getInstance().getAppProperty("CHEAT_ENABLE");
            // Only the exact lowercase string "true" enables a flag; a missing property or "TRUE"
            // leaves it false.
            if ((str != null) && ((str.equals("true")))) {
                cheatEnabled = true;
            } else {
                cheatEnabled = false;
            }
            rightSoftkeys = false;
            str = getInstance().getAppProperty("GALLERY_ENABLE");
            if ((str != null) && ((str.equals("true")))) {
                galleryEnabled = true;
            } else {
                galleryEnabled = false;
            }
            str = getInstance().getAppProperty("ROUND_SAVING");
            if ((str != null) && ((str.equals("true")))) {
                roundSavingEnabled = true;
            } else {
                roundSavingEnabled = false;
            }

            Display.getDisplay(this).setCurrent(this.gamecanvas);
        } else {
            // Resume after pauseApp: the existing canvas is reused, not rebuilt.
            this.gamecanvas.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        this.gamecanvas.shutdown(3);
    }

    public void pauseApp() {
        this.gamecanvas.hideNotify();
    }

    public static GameMIDlet getInstance() {
        return instance;
    }
}
