/*
 * Drives the main menu as a set of numbered screens, keeping the current one in the static
 * screenId so that it survives a new instance. setScreen fills the shared OptionMenu for a screen
 * with parallel arrays of label ids and target screen ids, or lays out a text page. Key presses
 * then move the highlight, scroll text, or call selectItem or advance. selectItem either acts on
 * the highlighted label or passes its target back into setScreen. menuManager and connectScreen
 * are built in onFocusChanged(false) and dropped in onActivate(false), so they must exist before
 * setScreen, paintContent or a key handler runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

/**
 * Screen for displaying the main meny of the game
 */
public class MainScreen extends Screen
{
    GameState game = (GameState) getSharedData();
    /**
     * Static, so a new MainScreen reopens on the screen that was shown last.
     */
    public static int screenId;
    int previousScreenId;
    GameCanvas display;
    OptionMenu menuManager;
    /**
     * Set when a PlatformLinkTask is started from screen 10. While it is set, rebuilding menu 0
     * with label 19 does not restart sound, and regaining focus plays sound 0 and clears the flag.
     * Any key press also clears it.
     */
    public boolean busy;
    ConnectScreen connectScreen;

    public MainScreen()
    {
        attributes.duration = 70;
        attributes.enabled = true;

        display = GameCanvas.instance;
        // onFocusChanged copies hotspot into the menu's selection slot, so a fresh screen starts
        // on entry 0.
        GameState.hotspot = 0;
    }

    void setScreen(int screenId, boolean initialSetup)
    {
        // -1 resets to screen 0 and forces the selection to be reset.
        if (screenId == -1)
        {
            screenId = previousScreenId = MainScreen.screenId = 0;
            initialSetup = true;
        }

        // The parameter shadows the static field, hence the qualified name.
        previousScreenId = MainScreen.screenId;
        MainScreen.screenId = screenId;

        menuManager.setVisibleCount(10);
        menuManager.setMode(0);

        if (initialSetup)
        {
            // choiceSlots[screenId] keeps the highlighted entry. It is reset only on initial
            // setup, so returning to the same screen keeps the highlight.
            menuManager.choiceSlots[screenId].reset();
        }
        ConnectScreen.taskType = screenId;

        switch (screenId)
        {
            case 0:
                if (GameState.canContinue)
                {
                    if (GameMIDlet.unityCatalogEnabled)
                    {
                        // items holds label ids and targets the screen each label opens, index by
                        // index. A target of -1 means no screen change, which leaves labels 23 and
                        // 13 to selectItem. The sound label's target 0 rebuilds this menu so that
                        // the toggled label shows.
                        int[] items = new int[]{23, 13, 18, GameState.soundLabel, 16, 17, 19, 20};
                        int[] targets = new int[]{-1, -1, 8, 0, 2, 3, 10, 4};
                        // The leaderboard entry opens screen 8 only when the leaderboard is
                        // enabled and its URL is non-empty; otherwise it opens screen 6.
                        if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                        {
                            targets[2] = 8;
                        }
                        else
                        {
                            targets[2] = 6;
                        }

                        int count = items.length;
                        menuManager.layoutPanel(count);
                        menuManager.setOption(screenId, items, targets, -1, -1, count, -1, -1, 0, -1);
                        menuManager.updateOptions(screenId, items, count);

                        // Skipped while busy; onFocusChanged(true) plays the sound instead and
                        // clears busy.
                        if (!busy)
                        {
                            display.playSound((byte)0);
                        }
                    }
                    else
                    {
                        // The same menu without label 19, which opens screen 10.
                        int[] items = new int[]{23, 13, 18, GameState.soundLabel, 16, 17, 20};
                        int[] targets = new int[]{-1, -1, 8, 0, 2, 3, 4};
                        if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                        {
                            targets[2] = 8;
                        }
                        else
                        {
                            targets[2] = 6;
                        }

                        int count = items.length;
                        menuManager.layoutPanel(count);
                        menuManager.setOption(screenId, items, targets, -1, -1, count, -1, -1, 0, -1);
                        menuManager.updateOptions(screenId, items, count);

                        display.playSound((byte)0);
                    }
                }
                else
                {
                    if (GameMIDlet.unityCatalogEnabled)
                    {
                        // Without canContinue, label 23 and its -1 target are left out, so the
                        // leaderboard entry moves to index 1.
                        int[] items = new int[]{13, 18, GameState.soundLabel, 16, 17, 19, 20};
                        int[] targets = new int[]{-1, 8, 0, 2, 3, 10, 4};
                        if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                        {
                            targets[1] = 8;
                        }
                        else
                        {
                            targets[1] = 6;
                        }

                        int count = items.length;
                        menuManager.layoutPanel(count);
                        menuManager.setOption(screenId, items, targets, -1, -1, count, -1, -1, 0, -1);
                        menuManager.updateOptions(screenId, items, count);

                        if (!busy)
                        {
                            display.playSound((byte) 0);
                        }
                    }
                    else
                    {
                        int[] items = new int[]{13, 18, GameState.soundLabel, 16, 17, 20};
                        int[] targets = new int[]{-1, 8, 0, 2, 3, 4};
                        if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                        {
                            targets[1] = 8;
                        }
                        else
                        {
                            targets[1] = 6;
                        }

                        int count = items.length;
                        menuManager.layoutPanel(count);
                        menuManager.setOption(screenId, items, targets, -1, -1, count, -1, -1, 0, -1);
                        menuManager.updateOptions(screenId, items, count);

                        display.playSound((byte)0);
                    }
                }
                break;
            default:
                break;
            case 2:
                display.stopSound();
                // Each line gets a quarter of a line extra as spacing: height 320 and line height
                // 16 give 290 / 20 = 14 visible lines.
                int visibleLines = ((GameState.screenHeight - 30)
                    / (GameState.largeLineHeight + (GameState.largeLineHeight >> 2)));
                // rightSoftkeys chooses between string 30 and string 27.
                String text = GameCanvas.textTable.getString(29) + GameCanvas.textTable.getString(26)
                        + "\n" + "\n"
                        + (GameMIDlet.rightSoftkeys ? GameCanvas.textTable.getString(30) : GameCanvas.textTable.getString(27));
                display.textPanel.setText(text, visibleLines, false);

                menuManager.setOption(screenId, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            case 3:
                display.stopSound();
                String infoText;
                // Either spelling of true selects string 33 instead of 32.
                if (!GameMIDlet.apacChanges.equals("true")
                        && !GameMIDlet.apacChanges.equals("TRUE"))
                {
                    infoText = GameCanvas.textTable.getString(32) + "\n" + GameCanvas.textTable.getString(34)
                            + GameMIDlet.version + "\n" + GameCanvas.textTable.getString(35);
                }
                else
                {
                    infoText = GameCanvas.textTable.getString(33) + "\n" + GameCanvas.textTable.getString(34)
                            + GameMIDlet.version + "\n" + GameCanvas.textTable.getString(35);
                }

                // Height 320 and line height 16 give (304 - 60) / 16 = 15 lines.
                int infoLines = ((GameState.screenHeight - GameState.largeLineHeight) - 60)
                        / GameState.largeLineHeight;
                display.textPanel.setText(infoText, infoLines, false);

                menuManager.setOption(screenId, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            case 4:
                display.stopSound();
                // Wraps string 24 to the screen width less four insets, then sizes a box at twice
                // the line height per line plus two insets and centres it vertically. Font height
                // 10, 3 lines and inset 5 on a 320 screen give height 70 and y 125.
                GameCanvas.textLayout.layoutText(GameCanvas.font,
                        GameCanvas.textTable.getString(24),
                        GameState.screenWidth - (OptionMenu.textBoxInset << 2));
                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                OptionMenu.textBoxHeight = (GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() << 1)
                        + (OptionMenu.textBoxInset << 1);
                OptionMenu.textBoxY = GameState.screenHeight - OptionMenu.textBoxHeight >> 1;

                // No label list here; selecting goes through selectItem, which calls
                // GameCanvas.destroy for screen 4.
                menuManager.setOption(screenId, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            case 6:
                display.stopSound();
                // finished makes paintContent draw the score screen instead of the connecting
                // view.
                connectScreen.finished = true;

                // When the enable flag is missing or is not "true", label 18 is used instead of
                // 51.
                if (GameMIDlet.leaderBoardEnable != null)
                {
                    if (GameMIDlet.leaderBoardEnable.equals("true"))
                    {
                        menuManager.setOption(screenId, null, null, 51, -1, 0, -1, 8, -1, 1);
                    }
                    else
                    {
                        menuManager.setOption(screenId, null, null, 18, -1, 0, -1, 0, -1, 1);
                    }
                }
                else
                {
                    menuManager.setOption(screenId, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                break;
            case 7:
                display.stopSound();
                menuManager.setOption(screenId, null, null, 54, -1, 0, -1, 8, -1, 1);
                // paintContent draws the connecting view while connectScreen.finished is false.
                connectScreen.startWorker();
                break;
            case 8:
            {
                display.stopSound();
                // A two-entry list: label 51 opens screen 6 and label 54 opens screen 7.
                int[] items = new int[]{51, 54};
                int[] targets = new int[]{6, 7};
                int count = items.length;
                menuManager.layoutPanel(count);
                menuManager.setOption(screenId, items, targets, 18, -1, count, -1, 0, 0, 1);
                menuManager.updateOptions(screenId, items, count);
                break;
            }
            case 10:
                display.stopSound();
                // Laid out like screen 4. Selecting here starts a PlatformLinkTask thread, and key
                // 21 is ignored on this screen, so only key 27 selects.
                String text2 = GameCanvas.textTable.getString(46);
                GameCanvas.textLayout.layoutText(GameCanvas.font, text2,
                        GameState.screenWidth - (OptionMenu.textBoxInset << 2));
                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                OptionMenu.textBoxHeight = (GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() << 1)
                        + (OptionMenu.textBoxInset << 1);
                OptionMenu.textBoxY = GameState.screenHeight - OptionMenu.textBoxHeight >> 1;

                menuManager.setOption(screenId, null, null, 19, -1, 0, 0, 0, 2, 3);
                break;
        }
    }

    public void onActivate(boolean keepState)
    {
        System.out.println("In suspend");

        // Dropping both objects makes onFocusChanged(false) build fresh ones.
        if (!keepState)
        {
            menuManager = null;
            connectScreen = null;
        }
    }

    public void onFocusChanged(boolean isFocused)
    {
        // The false branch releases the intro screen, creates any missing objects, and loads the
        // menu image, icon and large font frames. It then allocates the menu before setScreen
        // writes into the menu's slots.
        if (!isFocused)
        {
            if (display.introScreen != null)
            {
                display.introScreen = null;
                System.out.println("Logo null");
            }
            if (menuManager == null)
            {
                menuManager = new OptionMenu(game);
            }
            if (connectScreen == null)
            {
                connectScreen = new ConnectScreen(game);
            }

            menuManager.loadImage();
            menuManager.loadIcon();
            GameCanvas.largeFrames = ResourceLoader.loadFrames(3072);
            menuManager.allocate(10, 12);
            setScreen(screenId, false);
            // Overwrites the restored selection with GameState.hotspot after the screen is built.
            menuManager.choiceSlots[screenId].kind = GameState.hotspot;
        }
        else
        {
            if (busy)
            {
                display.playSound((byte) 0);
                busy = false;
            }
        }
    }

    public void paintContent(Graphics graphics)
    {
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        switch (screenId)
        {
            // Every screen except 6 and 7, including unlisted ids, draws the menu.
            default:
            case 0:
            case 5:
                menuManager.updateIconAnim();
                menuManager.paint(graphics, screenId);
                break;
            case 6:
            case 7:
                if (!connectScreen.finished)
                {
                    connectScreen.paintConnecting(graphics);
                }
                else
                {
                    GameState.highScores.drawEndScreen(graphics, screenId);
                }
                break;
        }
    }

    protected void onKeyPressed(int keyCode)
    {
        busy = false;

        switch (keyCode)
        {
            case 1:
            case 18:
                // Screens 2 and 3 are text pages, so these keys scroll the text instead of moving
                // the highlight.
                if (screenId != 2 && screenId != 3)
                {
                    menuManager.selectPrev(screenId);
                    menuManager.iconFrame = 0;
                    menuManager.iconState = 0;
                    // Nudges the up arrow by -2 until onKeyReleased resets both offsets.
                    menuManager.arrowUpOffset = -2;
                    menuManager.arrowDownOffset = 0;
                }
                else
                {
                    display.textPanel.scroll(true);
                }
                break;
            // Keys 2/20 and 5/22 are accepted but do nothing on any screen.
            case 2:
            case 20:
                switch (screenId)
                {
                }
                break;
            case 5:
            case 22:
                switch (screenId)
                {
                }
                break;
            case 6:
            case 24:
                if (screenId != 2 && screenId != 3)
                {
                    menuManager.selectNext(screenId);
                    menuManager.iconFrame = 0;
                    menuManager.iconState = 0;
                    menuManager.arrowUpOffset = 0;
                    menuManager.arrowDownOffset = 2;
                }
                else
                {
                    display.textPanel.scroll(false);
                }
                break;
            // Keys 17, 19, 23 and 25 pick level 0 to 3, which takes effect only when cheatEnabled
            // is set.
            case 17:
                setLevel(0);
                break;
            case 19:
                setLevel(1);
                break;
            case 21:
                // Key 21 selects except on screens 9, 4 and 10, where only key 27 selects.
                if (screenId != 9 && screenId != 4 && screenId != 10) {
                    selectItem();
                }
                break;
            case 23:
                setLevel(2);
                break;
            case 25:
                setLevel(3);
                break;
            case 27:
                selectItem();
                break;
            case 29:
                advance();
                break;
        }
    }

    public void setLevel(int level) {
        if (GameMIDlet.cheatEnabled) {
            game.shuffleSlots();
            // Fixes the character order to 0 through 3 after the slots are shuffled.
            MatchScreen.characterTypes[0] = 0;
            MatchScreen.characterTypes[1] = 1;
            MatchScreen.characterTypes[2] = 2;
            MatchScreen.characterTypes[3] = 3;
            MatchScreen.resetProgress();
            GameState.step = (byte)level;
        }
    }

    void advance() {
        // On screen 0 with a right label set, advance opens screen 4. Otherwise it follows the
        // menu's action, after first clearing the accumulator, resetting the connect screen's
        // state and turning sound on.
        if (menuManager.choiceSlots[screenId].rightLabel != -1 && screenId == 0) {
            setScreen(4, false);
        } else if (menuManager.hasAction(screenId)) {
            GameState.accumulator = 0;
            connectScreen.finished = false;
            connectScreen.worker = null;
            GameState.soundOn = true;
            setScreen(menuManager.getAction(screenId), false);
        }
    }

    void selectItem()
    {
        int consumed = 0;
        switch (screenId)
        {
            case 0:
                // indexA holds values matching the label ids used above (10, 11, 13 and 23). -1
                // and -2 mark entries with no direct action, which go straight to the target
                // lookup below.
                if (menuManager.labelSlots[menuManager.choiceSlots[screenId].kind].indexA != -1
                        && menuManager.labelSlots[menuManager.choiceSlots[screenId].kind].indexA != -2)
                {
                    switch (menuManager.labelSlots[menuManager.choiceSlots[screenId].kind].indexA)
                    {
                        case 10:
                            // Label 10 turns sound off and becomes 11; label 11 turns sound on,
                            // becomes 10 and plays sound 5. The entry's target 0 then rebuilds the
                            // menu with the new label.
                            GameState.soundLabel = 11;
                            GameCanvas.soundEnabled = false;
                            display.stopSound();
                            break;
                        case 11:
                            GameState.soundLabel = 10;
                            GameCanvas.soundEnabled = true;
                            display.stopSound();
                            display.playSound((byte) 5);
                            break;
                        case 13:
                            GameState.menuSelection = 2;
                            // With canContinue, action 25 is requested without loading. Otherwise
                            // the slots are reshuffled and progress is reset (or, with cheats, the
                            // character order is fixed), and action 23 is requested with loading
                            // set.
                            if (GameState.canContinue)
                            {
                                GameState.pendingAction = 25;
                                GameState.loading = false;
                            }
                            else
                            {
                                if (!GameMIDlet.cheatEnabled)
                                {
                                    game.shuffleSlots();
                                    MatchScreen.resetProgress();
                                }
                                else
                                {
                                    MatchScreen.characterTypes[0] = 0;
                                    MatchScreen.characterTypes[1] = 1;
                                    MatchScreen.characterTypes[2] = 2;
                                    MatchScreen.characterTypes[3] = 3;
                                }

                                GameState.pendingAction = 23;
                                GameState.loading = true;
                            }

                            // The menu image and icon are released and sound is stopped before
                            // notifyListener(2, true) is called.
                            menuManager.releaseImage();
                            menuManager.releaseIcon();
                            display.stopSound();
                            notifyListener(2, true);
                            break;
                        case 23:
                            // Label 23 loads the high scores and requests action 23 with loading
                            // set, then releases resources as above.
                            GameState.highScores.loadScores();
                            GameState.loading = true;
                            GameState.pendingAction = 23;
                            menuManager.releaseImage();
                            menuManager.releaseIcon();
                            display.stopSound();
                            notifyListener(2, true);
                            break;
                    }
                }
                break;
            case 4:
                GameCanvas.destroy();
                break;
            case 10:
                this.busy = true;
                (new Thread(new PlatformLinkTask(this))).start();
                break;
        }

        if (consumed == 0 && menuManager.hasValue(screenId)) {
            int target = menuManager.getValue(screenId);
            boolean changed;
            // Moving to a different target resets that screen's selection. Staying on the same
            // screen, as after the sound toggle, keeps the highlight where it was.
            if (target != screenId) {
                changed = true;
            } else {
                changed = false;
            }

            setScreen(target, changed);
        }

    }

    public void onKeyReleased(int keyCode)
    {
        // Clears the arrow nudges set in onKeyPressed.
        menuManager.arrowUpOffset = 0;
        menuManager.arrowDownOffset = 0;
    }
}
