/*
 * Runs a one-on-one fighting match against a sequence of opponents, with a pause menu, a loading
 * bar, round scoring and high-score entry. Each frame `paintContent` either paints the loading bar
 * and loads resources in stages through `onEvent(transition, 4)`, or paints the screen for the
 * current `GameState.pendingAction` and then advances the fight with `updateState`. Keys go to
 * `handleStageKey` while the pause menu is open (action 2) and to `handleGameKey` otherwise, and
 * both mostly work by changing `pendingAction`. A round runs from `startRound`, through per-frame
 * collision and AI code in `updateState`, to `resolveClash`, `checkRoundEnd` and `saveProgress`.
 * That last step moves `GameState.step` on to the next opponent. Most match state lives in static
 * `GameState` fields, so `playerOne` and `opponent` must be built by the loading events before
 * `startRound` runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class MatchScreen extends Screen
{
	/**
	 * Captured from `GameCanvas.instance` in the constructor and used for sound and for the shared
	 * scrolling `textPanel`.
	 */
	GameCanvas owner;
	/**
	 * Static, so every `MatchScreen` shares one pause menu. `onFocusChanged(false)` builds a fresh
	 * one and `onActivate(false)` drops it, and the menu code dereferences it without checks in
	 * between.
	 */
	public static OptionMenu stage;
	
	/**
	 * Holds the page that was open before the last `enterStage` call.
	 */
	int prevMenuIndex;
	
	/**
	 * Field initializers run after `super()` and before the constructor body, so this cast value
	 * is already set when the constructor hands it to `Stage` and `ConnectScreen`. It supplies the
	 * drawing helpers, `overlaps` and the score-submission input.
	 */
	GameState canvas = (GameState)getSharedData();
	
    /**
     * Current pause-menu page. `enterStage` builds page 0 as an option list, page 2 as a scrolling
     * text panel and page 3 as a centred text box. `handleStageKey` also uses it to decide between
     * scrolling text and moving the selection.
     */
    public static int menuIndex;
    public static int levelIndex;
    /**
     * Text-table index of the blinking banner, set through `setMessage`. -1 hides it, 64 gets the
     * step and round appended in `paintMessage`, and 77 makes `tickMessage` replay the banner
     * stored in `messageCode`.
     */
    public int messageId;
    /**
     * Holds the last code passed to `setMessage`. When `messageId` was swapped to 77 for a
     * full-health finish, `tickMessage` calls `setMessage(messageCode)` so the normal banner
     * follows the special one.
     */
    public byte messageCode;
    /**
     * Counts frames since `setMessage`. `paintMessage` draws the text only while `messageTimer %
     * 15` is 5 or more, which gives the blink.
     */
    public int messageTimer;
    /**
     * The four bonus fields are filled by `addRoundScore` when a round is decided, shown row by
     * row by `paintScoreBoard`, and zeroed by `startRound`.
     */
    public int comboBonus;
    public int coinBonus;
    public int distanceBonus;
    public int clearBonus;
    /**
     * Counts only the hidden frames of the blink. `tickMessage` ends the banner when it reaches
     * 15, which is three full blink cycles.
     */
    public byte messageTick;
    /**
     * Its parity decides whether `scrollCamera`'s shake pushes the vertical target below or above
     * the dead zone on a given frame.
     */
    public byte wobbleCounter;
    /**
     * The `pendingAction` to switch to once the opponent's ending animation completes or time runs
     * out. `resolveClash` sets it and `checkRoundEnd` may override it.
     */
    public byte nextState;
    /**
     * Opponent type for each of the four steps, indexed by `GameState.step`. Type selects sprites,
     * health scale and projectile behaviour throughout the class. `resetProgress` allocates the
     * array but never fills it.
     */
    public static byte[] characterTypes;
    /**
     * Set when the loading bar finishes: true only if the load ran under action 23. It gates the
     * result labels and the key 29 path out of action 23.
     */
    public boolean won;
    public boolean timeUp;
    public boolean playerWon;
    public boolean showMessage;
    /**
     * True once `checkRoundEnd` has decided the whole match, not just one round, for either side.
     */
    public boolean roundOver;
    /**
     * Set by `resolveClash` once this round's outcome is known. It stops the clock and player
     * input and keeps `resolveClash` from running again until `startRound` clears it.
     */
    public boolean hitResolved;
    /**
     * Set when the match at step 3 is won, which sends confirmation in action 15 to the final
     * image instead of the next opponent.
     */
    public boolean tournamentWon;
    /**
     * False from the moment a round is resolved until `saveProgress` has run once, which makes
     * saving a once-per-round event. Action 15 waits for it to be true. A restart sets it false so
     * that transition 10 of the next load saves and reloads the scores.
     */
    public boolean roundReady;
    Stage arena;
    Fighter playerOne;
    Player2 opponent;
    ConnectScreen connectScreen;
    /**
     * Counts down one per fight frame from 1036. The HUD shows it divided by 17, so 1036 displays
     * as 60, and `addRoundScore` pays 50 points per displayed unit left.
     */
    public long roundTimer;
    Image finalImage;
    /**
     * Loading percentage, `transition * 100 / 20`, so a full load takes 20 painted frames.
     */
    int loadingProgress;

    /**
     * Does not build the fighters. `playerOne` and `opponent` are only created by `onEvent(3, 4)`
     * during loading, so anything that touches them must wait until a load has passed transition
     * 3.
     */
    public MatchScreen() {
        super();
        attributes.enabled = true;
        GameState.pendingAction = 4;
        owner = GameCanvas.instance;
        arena = new Stage(canvas);
        connectScreen = new ConnectScreen(canvas);
        // `roundReady` is set true afterwards so that `saveProgress` does nothing until a round
        // has actually been resolved.
        resetProgress();
        roundReady = true;
    }
    
    /**
     * Restarts the tournament: counters, both scores and the opponent step go back to zero. The
     * static `characterTypes` array is allocated only once, so its contents survive the reset.
     */
    public static void resetProgress() {
        if (characterTypes == null) {
            characterTypes = new byte[4];
        }
        GameState.roundsWon = 0;
        GameState.roundsLost = 0;
        GameState.totalScore = 0L;
        GameState.stageScore = 0L;
        GameState.roundsPlayed = 0;
        GameState.step = 0;
    }
    
    /**
     * Retries against the same opponent. Round counters and the stage score are cleared, but
     * `totalScore` and `GameState.step` are kept. `startRound` already clears `roundOver` and
     * `hitResolved`, and they are cleared again after it.
     */
    public void resetRound() {
        GameState.roundsWon = 0;
        GameState.roundsLost = 0;
        GameState.roundsPlayed = 0;
        GameState.stageScore = 0L;
        tournamentWon = false;
        startRound();
        roundOver = false;
        hitResolved = false;
    }
    
    /**
     * Sets up one round. The object layout id is offset by the step, so each opponent gets its own
     * arena layout. Both fighters must already exist, which the loading events guarantee.
     */
    public void startRound() {
        int base = 23552 + GameState.step;
        arena.loadObjects(base);
        // Every loaded object draws from the arena's single tile set.
        for (int i = 0; i < arena.objectCount; ++i) {
            arena.objects[i].sprites = arena.tileSet;
        }
        arena.layoutObjects();
        playerOne.enabled = playerOne.flipped;
        playerOne.resetState();
        // Copying the current box into `previousBox` makes the swept rectangle in
        // `resolveItemContacts` start with zero extension, so nothing is picked up along a path
        // from last round's position.
        playerOne.previousBox.x = playerOne.box.x;
        playerOne.previousBox.y = playerOne.box.y;
        playerOne.previousBox.width = playerOne.box.width;
        playerOne.previousBox.height = playerOne.box.height;
        opponent.state = 0;
        opponent.mode = 0;
        // For types other than 1 and 3, facing is carried by `flipped`, set opposite to the
        // player. Types 1 and 3 keep `flipped` false and instead face by adding 9 to `state` and
        // `mode`. `updateState` strips that offset before running logic and adds it back
        // afterwards.
        if (characterTypes[GameState.step] != 1 && characterTypes[GameState.step] != 3) {
            opponent.airborne = true;
            opponent.flipped = !playerOne.flipped;
        }
        else {
            opponent.airborne = false;
            opponent.flipped = false;
            if (!playerOne.flipped) {
                opponent.state += 9;
                opponent.mode += 9;
            }
        }
        opponent.enabled = opponent.flipped;
        opponent.startAction(Config.bodyTiles[characterTypes[GameState.step]]);
        opponent.copyRect(opponent.bounds, arena.viewport);
        opponent.previousBox.x = opponent.box.x;
        opponent.previousBox.y = opponent.box.y;
        opponent.previousBox.width = opponent.box.width;
        opponent.previousBox.height = opponent.box.height;
        // set opponent position
        if (playerOne.flipped) {
            // The opponent starts 32 px out on the side the player faces, bottom-aligned with the
            // player. Example: player x 100 and width 24, not flipped, gives opponent x 156 before
            // the scroll offset on the next line.
            opponent.setPosition(playerOne.position.x - 32 - opponent.position.width, playerOne.position.y + playerOne.spriteHeight - opponent.spriteHeight);
        }
        else {
            opponent.setPosition(playerOne.position.x + 32 + playerOne.position.width, playerOne.position.y + playerOne.spriteHeight - opponent.spriteHeight);
        }
        // Adds `arena.scrollY` to x and re-applies the same bottom-aligned y.
        opponent.setPosition(opponent.position.x + arena.scrollY, playerOne.position.y + playerOne.spriteHeight - opponent.spriteHeight);

        playerOne.copyRect(playerOne.bounds, arena.viewport);
        opponent.copyRect(opponent.bounds, arena.viewport);

        // keep the fighters below the top row of tiles
        playerOne.bounds.y += arena.tiles[0].getHeight();
        // Example: a 16 px top tile on a viewport at y 0 with height 240 leaves bounds y 16 and
        // height 224. The same trim is applied to the opponent.
        playerOne.bounds.height -= arena.tiles[0].getHeight();
        opponent.bounds.y += arena.tiles[0].getHeight();
        opponent.bounds.height -= arena.tiles[0].getHeight();
        
        // Clears the projectile so nothing from the last round is drawn or collides.
        opponent.hitTargets[0].active = false;
        // Gives cooldowns of 50, 42 and 34 for steps 0, 1 and 2. Step 3 computes with `step - 1`,
        // so it also gets 34 instead of 26.
        if (GameState.step == 3) {
            opponent.cooldown = 50 - (GameState.step - 1) * 8;
        } 
        else {
            opponent.cooldown = 50 - GameState.step * 8;
        }
        // Centres the camera on the player horizontally, plus twice its box width, and half a
        // screen above its sprite top vertically. `setScroll` runs before the check below, so a
        // negative vertical result is replaced by 0 with the horizontal value kept.
        arena.setScroll(playerOne.box.x - (GameState.screenWidth >> 1) + (playerOne.box.width << 1), playerOne.box.y - (GameState.screenHeight >> 1) - playerOne.spriteHeight);
        if (arena.scrollOffsetY < 0) {
            arena.setScroll(arena.scrollY, 0);
        }
        // 1036 frames shows as 60 on the HUD, since 1036 / 17 = 60.
        roundTimer = 1036L;
        timeUp = false;
        messageTimer = 0;
        playerWon = false;
        hitResolved = false;
        roundOver = false;
        comboBonus = coinBonus = distanceBonus = clearBonus = 0;
        // Both start true: `roundReady` blocks `saveProgress`, and `showMessage` starts the round
        // banner.
        roundReady = (showMessage = true);
        // The fifth round (four already played) gets banner code 12. Earlier rounds get code 0,
        // which `paintMessage` labels with "step+1.round+1".
        if (GameState.roundsPlayed == 4) {
            setMessage(12);
        }
        else {
            setMessage(0);
        }
        // Action 4 is the live-fight state that `paintByState`, `updateState` and `handleGameKey`
        // all key on.
        GameState.pendingAction = 4;
        playerOne.partners[0].active = false;
    }
    
    /**
     * `what` picks a resource group: 2 loads menu animations, 4 loads fight resources in stages by
     * `param`, and 16 loads the final image. During loading `param` is the current transition, so
     * the arena loads at transition 1, the fighters at transition 3, and other transitions do
     * nothing.
     */
    public void onEvent(final int param, final int what) {
        switch (what) {
            case 2: {
                stage.loadAnimations();
                break;
            }
            case 4: {
                switch (param) {
                    case 1: {
                        arena.ensureLoaded();
                        return;
                    }
                    case 3: {
                        // The player is built only once and reused. Only the `releaseResources(4)`
                        // path nulls it, forcing a reload.
                        if (playerOne == null) {
                            playerOne = new Fighter();
                            final int[] range = { 9218, 9217 };
                            playerOne.loadSpritesWithPalette(9216, range, false);
                        }
                        // One secondary actor sharing the player's sprites. `paintWorld` draws it
                        // and `checkThrowCatch` tests it against the opponent.
                        if (playerOne.partners == null) {
                            playerOne.partners = new Actor[1];
                            playerOne.partners[0] = new Actor();
                            playerOne.partners[0].sprites = playerOne.sprites;
                        }
                        // The opponent object may survive, but its sprites are reloaded on every
                        // visit. After `releaseResources(15)` it is rebuilt for the new step's
                        // type.
                        if (opponent == null) {
                            opponent = new Player2();
                        }
                        this.loadOpponentSprites();
                        // The projectile slot shares the opponent's sprite set, so it must be
                        // created after `loadOpponentSprites` has set `opponent.sprites`.
                        if (opponent.hitTargets == null) {
                            opponent.hitTargets = new Actor[1];
                            for (int j = 0; j < opponent.hitTargets.length; ++j) {
                                opponent.hitTargets[j] = new Actor();
                                opponent.hitTargets[j].sprites = opponent.sprites;
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 16: {
                // Loaded lazily and kept until `releaseResources(16)`.
                if (finalImage == null) {
                    finalImage = ResourceLoader.getImage(25600);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Each of the four opponent types has its own pair of sprite resources. A type outside 0..3
     * loads nothing.
     */
    public void loadOpponentSprites() {
        switch (characterTypes[GameState.step]) {
            case 0: {
                opponent.loadSprites(10240, 10241, false);
                break;
            }
            case 1: {
                opponent.loadSprites(11264, 11265, false);
                break;
            }
            case 2: {
                opponent.loadSprites(12288, 12289, false);
                break;
            }
            case 3: {
                opponent.loadSprites(13312, 13313, false);
                break;
            }
        }
    }
    
    /**
     * Mirrors `onEvent`. Case 15 drops only the arena and opponent, keeping the player between
     * opponents. Case 4 drops the arena and both fighters. Case 2 drops menu animations and case
     * 16 the final image. Sprite sets are unloaded before their owners are nulled.
     */
    public void releaseResources(final int param) {
        switch (param) {
            case 15: {
                arena.unload();
                if (opponent != null) {
                    if (opponent.hitTargets != null) {
                        int i = 0;
                        while (i < opponent.hitTargets.length) {
                            if (opponent.hitTargets[i] != null) {
                                opponent.hitTargets[i] = null;
                            }
                            ++i;
                        }
                        opponent.hitTargets = null;
                    }
                    if (opponent != null) {
                        opponent.sprites.unload();
                        opponent.sprites = null;
                        opponent = null;
                        break;
                    }
                }
                break;
            }
            // Releases only what `onEvent(..., 2)` loaded.
            case 2: {
                stage.releaseAnimations();
                break;
            }
            case 4: {
                if (arena != null && arena.hudImage != null) {
                    arena.hudImage = null;
                }
                arena.unload();
                if (playerOne != null) {
                    if (playerOne.partners != null) {
                        playerOne.partners[0] = null;
                    }
                    playerOne.partners = null;
                    playerOne.sprites.unload();
                    playerOne.sprites = null;
                    playerOne = null;
                }
                if (opponent != null) {
                    if (opponent.hitTargets != null) {
                        for (int j = 0; j < opponent.hitTargets.length; ++j) {
                            if (opponent.hitTargets[j] != null) {
                                opponent.hitTargets[j] = null;
                            }
                        }
                        opponent.hitTargets = null;
                    }
                    if (opponent != null) {
                        opponent.sprites.unload();
                        opponent.sprites = null;
                        opponent = null;
                        break;
                    }
                }
                break;
            }
            case 16: {
                if (finalImage != null) {
                    finalImage = null;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Painting comes before updating, so each frame shows the state from before this frame's
     * logic. In loading mode `paintLoading` increments `transition` first, so `onEvent` sees the
     * new value: the frame painted at 0 loads stage 1.
     */
    public void paintContent(final Graphics g) {
        if (!GameState.loading) {
            GameState.timer.tick();
            if (GameState.pendingAction == 2) {
                stage.updateCursorAnim();
            }
            paintByState(g);
            updateState();
        }
        else {
            paintLoading(g);
            onEvent(GameState.transition, 4);
            // A load started from action 25 leaves `roundReady` false, so scores are saved and
            // reloaded exactly once, at transition 10, and the flag is set back.
            if (GameState.transition == 10 && !roundReady) {
                GameState.highScores.saveScores();
                GameState.highScores.loadScores();
                roundReady = true;
            }
        }
    }
    
    /**
     * Draws a three-layer progress bar and advances the load by one step per frame. After 20
     * frames the load ends and `won` records whether it was the results load (action 23).
     */
    public void paintLoading(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        loadingProgress = GameState.transition * 100 / 20;
        if (loadingProgress >= 100) {
            loadingProgress = 100;
        }
        g.setColor(16777215);
        // Bar width rounds the screen width down to hundreds plus 4: 240 gives 204, and `n4 = (240
        // - 204) / 2 = 18` centres it. The fill is `loadingProgress * 2` wide, so 200 px at 100%.
        // Below 100 px the width is 4, `n / 100` is 0 and the fill never shows.
        int n = GameState.screenWidth / 100 * 100 + 4;
        int n2 = 15;
        // Places the bar 40 px above the bottom: twice the 15 px height plus 10.
        int n3 = GameState.screenHeight - 2 * n2 - 10;
        int n4 = GameState.screenWidth - n >> 1;
        g.setColor(4276545);
        GameCanvas.drawPanel(g, n4, n3, n, n2, n2, n2);
        g.setColor(16777215);
        GameCanvas.drawPanel(g, n4 + 1, n3 + 1, n - 2, n2 - 2, n2 - 2, n2 - 2);
        g.setColor(0);
        GameCanvas.drawPanel(g, n4 + 2, n3 + 2, loadingProgress * (n / 100), n2 - 4, n2 - 4, n2 - 4);
        if (GameState.pendingAction == 23) {
            paintResult(g);
        }
        // Stops advancing at 100%. That frame ends loading, resets `transition` to 0 and sets
        // `won` from the pending action.
        if (loadingProgress < 100) {
            GameState.transition++;
        }
        else {
            GameState.loading = false;
            GameState.transition = 0;
            if (GameState.pendingAction == 23) {
                won = true;
            }
            else {
                won = false;
            }
        }
    }
    
    /**
     * Draws the results text, centred. During loading the black clear happens only at 100%, so the
     * bar stays visible underneath until then. The centring writes the shared `OptionMenu`
     * text-box fields.
     */
    public void paintResult(final Graphics g) {
        if (loadingProgress >= 100) {
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        GameCanvas.textLayout.layoutText(GameCanvas.font, GameCanvas.textTable.getString(61), GameState.screenWidth);
        OptionMenu.textBoxHeight = GameCanvas.textLayout.getHeight();
        // Centres the text block above one large line: `(screenHeight - largeLineHeight -
        // textHeight) / 2`.
        OptionMenu.textBoxY = GameState.screenHeight - GameState.largeLineHeight - OptionMenu.textBoxHeight >> 1;
        GameCanvas.textLayout.drawText(g, GameState.screenWidth - GameCanvas.font.stringWidth(GameCanvas.textTable.getString(61)) >> 1, OptionMenu.textBoxY, 20);
        // The labels appear only after loading has finished under action 23, because that is the
        // only place `won` becomes true.
        if (won) {
            canvas.drawLabels(62, 85, g, false);
        }
    }
    
    /**
     * On false, rebuilds the pause menu on page 0, resets the level and transition counters and
     * stops sound. On true during a live fight, it loads the menu animations and switches to
     * action 2, so the fight resumes paused.
     */
    public void onFocusChanged(final boolean b) {
        if (!b) {
            stage = new OptionMenu(canvas);
            stage.allocate(10, 4);
            enterStage(0, true);
            MatchScreen.levelIndex = 0;
            GameState.transition = 0;
            owner.stopSound();
        }
        else if (GameState.pendingAction == 4) {
            stage.loadAnimations();
            GameState.pendingAction = 2;
        }
    }
    
    public void onActivate(final boolean b) {
        if (!b) {
            if (stage != null) {
                stage = null;
            }
        }
    }
    
    /**
     * Switches the pause menu to page `n` and lays it out. `n == -1` means page 0 with the
     * selection reset. `prevMenuIndex` is then taken from `menuIndex`, which is already 0 in that
     * case. `b` resets the page's selection slot.
     */
    public void enterStage(final int n, final boolean b) {
        int n2 = n;
        boolean b2 = b;
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        if (n2 == -1) {
            this.prevMenuIndex = 0;
            n2 = 0;
            MatchScreen.menuIndex = 0;
            b2 = true;
        }
        this.prevMenuIndex = MatchScreen.menuIndex;
        MatchScreen.menuIndex = n2;
        stage.setVisibleCount(10);
        stage.setMode(0);
        if (b2) {
            // Only a page entered from a different page, or forced with -1, gets its cursor reset.
            // Re-entering the same page keeps the selection.
            stage.choiceSlots[n2].reset();
        }
        stage.layoutPanel(5);
        switch (n2) {
            case 0: {
                // The second label is `soundLabel`, which `handleStageAction` flips between 10 and
                // 11 so the entry reflects the sound setting.
                int[] array = { 21, GameState.soundLabel, 16, 22 };
                // Becomes {-1, 0, 2, 3}, since element 1 keeps Java's default 0. The entries 2 and
                // 3 are page numbers this method builds.
                final int[] array2 = new int[4];
                array2[0] = -1;
                array2[2] = 2;
                array2[3] = 3;
                final int[] array3 = array2;
                final int length2 = array.length;
                stage.setOption(n2, array, array3, -1, -1, length2, -1, -1, 0, -1);
                stage.updateOptions(n2, array, length2);
                break;
            }
            case 2: {
                // Visible rows fit below one large line and a 60 px margin. Example: height 320
                // with 20 px lines gives (320 - 20 - 60) / 20 = 12 rows.
                final int n3 = (GameState.screenHeight - GameState.largeLineHeight - 60) / GameState.largeLineHeight;
                // Joins two text entries and a blank line with a third entry chosen by
                // `rightSoftkeys`. The same text is built when entering action 3 from results.
                final String s3 = String.valueOf(GameCanvas.textTable.getString(29)) + GameCanvas.textTable.getString(26) + "\n" + "\n" + (GameMIDlet.rightSoftkeys ? GameCanvas.textTable.getString(30) : GameCanvas.textTable.getString(27));
                owner.textPanel.setText(s3, n3, false);
                stage.setOption(n2, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                final String string7 = GameCanvas.textTable.getString(50);
                GameCanvas.textLayout.layoutText(GameCanvas.font, string7, GameState.screenWidth - (OptionMenu.textBoxInset << 2));
                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                // Box height is two line heights per laid-out line plus an inset at top and
                // bottom. Example: font 12, 2 lines, inset 4 gives 48 + 8 = 56, centred vertically
                // by the next line.
                OptionMenu.textBoxHeight = (GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() << 1) + (OptionMenu.textBoxInset << 1);
                OptionMenu.textBoxY = GameState.screenHeight - OptionMenu.textBoxHeight >> 1;
                stage.setOption(n2, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
        }
    }
    
    public void onKeyPressed(final int n) {
        // Keys are dropped while loading so no state change can interleave with the staged
        // resource loads.
        if (GameState.loading) {
            return;
        }
        switch (GameState.pendingAction) {
            case 2: {
                handleStageKey(n);
                break;
            }
            default: {
                handleGameKey(n);
                break;
            }
        }
    }
    
    /**
     * Key codes here are the game's own numbers. Action 6 is name entry. Every other action first
     * gets the action-4 fight input, then a shared switch where the same key means different
     * things per action.
     */
    public void handleGameKey(int n) {
        if (GameState.pendingAction == 6) {
            switch (n) {
                case 29: {
                    MainScreen.screenId = 0;
                    GameState.hotspot = 0;
                    releaseResources(4);
                    notifyListener(1, true);
                    break;
                }
                default: {
                    // Keys 16 through 25 become the character codes for '0' through '9' (48 to
                    // 57), so the high-score handler receives digits.
                    if (n == 16) {
                        n = 48;
                    }
                    if (n == 17) {
                        n = 49;
                    }
                    if (n == 18) {
                        n = 50;
                    }
                    if (n == 19) {
                        n = 51;
                    }
                    if (n == 20) {
                        n = 52;
                    }
                    if (n == 21) {
                        n = 53;
                    }
                    if (n == 22) {
                        n = 54;
                    }
                    if (n == 23) {
                        n = 55;
                    }
                    if (n == 24) {
                        n = 56;
                    }
                    if (n == 25) {
                        n = 57;
                    }
                    // Key 3 becomes '#' and flags the entry as cancelled before the handler sees
                    // it.
                    if (n == 3) {
                        n = 35;
                        GameState.highScores.cancelled = true;
                    }
                    GameState.highScores.handleKey(n);
                    break;
                }
            }
        }
        else {
            switch (GameState.pendingAction) {
                case 4: {
                    // Player input only counts while neither the round nor the match is decided.
                    // Once `resolveClash` fires, presses have no effect on the fighter.
                    if (!hitResolved && !roundOver) {
                        playerOne.onAction(n);
                        // When key 21 or 8 is pressed with no combo step held, or with a full
                        // gauge while idle, banner code 1 is shown. `resolveItemContacts` clears
                        // that banner (id 63) when a type-1 item is picked up.
                        if ((n == 21 || n == 8) && (playerOne.comboStep == -1 || (playerOne.comboCount >= 8 && playerOne.state == 0 && playerOne.mode == 0))) {
                            showMessage = true;
                            setMessage(1);
                        }
                        switch (n) {
                            // These cases only act when `GameMIDlet.cheatEnabled` is set: 19
                            // zeroes the player's health, 17 the opponent's, 23 both.
                            // `updateState` then plays the matching knockout.
                            case 19: {
                                if (GameMIDlet.cheatEnabled) {
                                    playerOne.health = 0;
                                    break;
                                }
                                break;
                            }
                            case 17: {
                                if (GameMIDlet.cheatEnabled) {
                                    opponent.health = 0;
                                    break;
                                }
                                break;
                            }
                            case 23: {
                                if (GameMIDlet.cheatEnabled) {
                                    playerOne.health = 0;
                                    opponent.health = 0;
                                    break;
                                }
                                break;
                            }
                            case 25: {
                                if (GameMIDlet.cheatEnabled) {
                                    // Cycles `comboStep` 0, 1, 2, 0 (from -1 it goes to 0) and
                                    // empties the gauge. Items of the new step are hidden and
                                    // items of the old step shown again, as a pickup would.
                                    // Example: 1 to 2 hides subtype 2 and restores subtype 1.
                                    final int comboStep = playerOne.comboStep;
                                    ++playerOne.comboStep;
                                    playerOne.comboCount = 0;
                                    if (playerOne.comboStep > 2) {
                                        playerOne.comboStep = 0;
                                    }
                                    for (int i = 0; i < arena.objects.length; ++i) {
                                        if (arena.objects[i].itemType == 1 && arena.objects[i].itemSubtype == playerOne.comboStep) {
                                            arena.objects[i].active = false;
                                        }
                                        if (arena.objects[i].itemType == 1 && arena.objects[i].itemSubtype == comboStep) {
                                            arena.objects[i].active = true;
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // This switch runs for every action except 6, including action 4 right after the fight
            // input above.
            switch (n) {
                case 1:
                case 18: {
                    if (GameState.pendingAction == 3) {
                    	owner.textPanel.scroll(true);
                    }
                    break;
                }
                case 6:
                case 24: {
                    if (GameState.pendingAction == 3) {
                        owner.textPanel.scroll(false);
                    }
                    break;
                }
                case 8:
                case 21:
                case 27: {
                    switch (GameState.pendingAction) {
                        case 3:
                        case 23: {
                            // Confirming the prompt (3) or results (23) starts the next fight. The
                            // fighters already exist because the results load passed transition 3.
                            GameState.pendingAction = 4;
                            won = false;
                            resetRound();
                            break;
                        }
                        case 4: {
                            // In a live fight only key 27 pauses: it resets the cursor animation,
                            // opens page 0, switches to action 2 and loads menu animations through
                            // `onEvent(0, 2)`.
                            if (n == 27) {
                                stage.cursorLoops = 0;
                                stage.cursorFrame = 0;
                                stage.cursorState = 0;
                                enterStage(0, true);
                                GameState.pendingAction = 2;
                                onEvent(0, GameState.pendingAction);
                            }
                            break;
                        }
                        case 8: {
                            // Submits the name and score unless the status is already "YES". The
                            // submit call needs a non-empty target, but the request is begun and
                            // finished either way.
                            if (!InputHandler.status.equals("YES")) {
                                canvas.input.beginRequest();
                                if (InputHandler.submitTarget != null && InputHandler.submitTarget.length() > 0) {
                                    canvas.input.submitScore(GameState.highScores.name, new StringBuffer().append(GameState.highScores.score).toString());
                                }
                                canvas.input.finishRequest();
                            }
                            break;
                        }
                        case 12: {
                        	GameState.words = null;
                            // Keys 21 and 8 are ignored, so only 27 starts the connect worker and
                            // moves to action 13.
                            if (n == 21 || n == 8) {
                                return;
                            }
                            GameState.pendingAction = 13;
                            ConnectScreen.taskType = 13;
                            connectScreen.startWorker();
                            break;
                        }
                        case 14:
                        case 17:
                        case 20: {
                            // After a single decided round (14, 17 or 20), confirming starts the
                            // next round against the same opponent.
                            startRound();
                            break;
                        }
                        case 15: {
                            // Waits until the match is won and `saveProgress` has run, which has
                            // already moved `step` on. A tournament win frees everything and loads
                            // the final image. Otherwise only the opponent is freed and a results
                            // load (23) rebuilds it for the new step.
                            if (roundOver && playerWon && roundReady) {
                                if (tournamentWon) {
                                	GameState.pendingAction = 16;
                                    releaseResources(15);
                                    releaseResources(4);
                                    onEvent(0, GameState.pendingAction);
                                }
                                else {
                                    releaseResources(15);
                                    GameState.pendingAction = 23;
                                    GameState.loading = true;
                                    GameState.transition = 0;
                                }
                            }
                            break;
                        }
                        case 16: {
                            // Name entry starts only when something was scored. The final image is
                            // released in either case.
                            if (GameState.totalScore > 0L) {
                                GameState.highScores.start(GameState.totalScore);
                                GameState.pendingAction = 6;
                            }
                            releaseResources(16);
                            break;
                        }
                        case 18:
                        case 19: {
                            // After a lost match with a positive score, name entry starts with the
                            // stage score included. `resetRound` needs the fighters, so it must
                            // run before `releaseResources(4)`.
                            if (roundOver && !playerWon && GameState.stageScore + GameState.totalScore > 0L) {
                                GameState.highScores.start(GameState.totalScore + GameState.stageScore);
                                resetRound();
                                GameState.pendingAction = 6;
                                releaseResources(4);
                            }
                            break;
                        }
                        case 25: {
                            // Keys 21 and 8 are ignored here. Key 27 restarts the tournament: it
                            // frees the fight, blocks continuing, resets progress and re-runs the
                            // results load. `roundReady` is set false so that load saves scores at
                            // transition 10, and the opponent order is shuffled unless cheats are
                            // on.
                            if (n == 21 || n == 8) {
                                return;
                            }
                            releaseResources(4);
                            GameState.canContinue = false;
                            resetProgress();
                            roundReady = false;
                            if (!GameMIDlet.cheatEnabled) {
                                canvas.shuffleSlots();
                            }
                            GameState.pendingAction = 23;
                            GameState.loading = true;
                            GameState.transition = 0;
                            break;
                        }
                        case 26: {
                            GameState.nameRefused = false;
                            GameState.pendingAction = 6;
                            break;
                        }
                        case 27: {
                            if (n == 21 || n == 8) {
                                return;
                            }
                            // Key 27 retries after a lost match with nothing scored (27 is set
                            // only when the score is 0): the stage score is cleared and the same
                            // opponent fought again.
                            if (roundOver && !playerWon) {
                                GameState.stageScore = 0L;
                                resetRound();
                            }
                            break;
                        }
                    }
                    break;
                }
                case 29: {
                    switch (GameState.pendingAction) {
                        case 8: {
                            // Back-out from actions 8 and 13 resets the connection worker and
                            // sound flag, then returns to the main screen with fight resources
                            // freed.
                            GameState.accumulator = 0;
                            connectScreen.finished = false;
                            connectScreen.worker = null;
                            GameState.soundOn = true;
                            MainScreen.screenId = 0;
                            GameState.hotspot = 0;
                            releaseResources(4);
                            notifyListener(1, true);
                            break;
                        }
                        case 12: {
                        	GameState.words = null;
                            MainScreen.screenId = 0;
                            GameState.hotspot = 0;
                            releaseResources(4);
                            notifyListener(1, true);
                            break;
                        }
                        case 13: {
                            GameState.accumulator = 0;
                            connectScreen.finished = false;
                            connectScreen.worker = null;
                            GameState.soundOn = true;
                            MainScreen.screenId = 0;
                            GameState.hotspot = 0;
                            releaseResources(4);
                            notifyListener(1, true);
                            break;
                        }
                        case 18:
                        case 19: {
                            // Back-out after a lost match (18 or 19) is a continue: the stage
                            // score is dropped and the same opponent is fought again.
                            if (roundOver && !playerWon) {
                                GameState.stageScore = 0L;
                                resetRound();
                            }
                            break;
                        }
                        case 23: {
                            // Only after the results load has finished: opens the scrolling prompt
                            // (action 3), loading the small font frames once because `paintPrompt`
                            // draws with them.
                            if (won) {
                                GameState.pendingAction = 3;
                                if (GameCanvas.smallFrames == null) {
                                    GameCanvas.smallFrames = ResourceLoader.loadFrames(2048);
                                }
                                final int n3 = (GameState.screenHeight - GameState.largeLineHeight - 60) / GameState.largeLineHeight;
                                final String s3 = String.valueOf(GameCanvas.textTable.getString(29)) + GameCanvas.textTable.getString(26) + "\n" + "\n" + (GameMIDlet.rightSoftkeys ? GameCanvas.textTable.getString(30) : GameCanvas.textTable.getString(27));
                                owner.textPanel.setText(s3, n3, false);
                            }
                            break;
                        }
                        case 25: {
                            // Only notifies the listener. Unlike the other exits, fight resources
                            // are not released here.
                            notifyListener(1, true);
                            break;
                        }
                        case 27: {
                            MainScreen.screenId = 0;
                            GameState.hotspot = 0;
                            resetRound();
                            releaseResources(4);
                            notifyListener(1, true);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Up keys (1, 18) and down keys (6, 24) scroll the text on page 2 and move the selection
     * elsewhere. Either way the cursor animation restarts. Keys 21 and 27 act on the selection and
     * 29 goes to the option's target page.
     */
    public void handleStageKey(final int n) {
        switch (n) {
            case 1:
            case 18: {
                if (MatchScreen.menuIndex == 2) {
                	owner.textPanel.scroll(true);
                }
                else {
                    stage.selectPrev(MatchScreen.menuIndex);
                }
                stage.cursorLoops = 0;
                stage.cursorState = 0;
                break;
            }
            case 6:
            case 24: {
                if (MatchScreen.menuIndex == 2) {
                	owner.textPanel.scroll(false);
                }
                else {
                    stage.selectNext(MatchScreen.menuIndex);
                }
                stage.cursorLoops = 0;
                stage.cursorState = 0;
                break;
            }
            case 21:
            case 27: {
                handleStageAction(n);
                break;
            }
            case 29: {
                confirmStage();
                break;
            }
        }
    }
    
    /**
     * Does nothing when the current option has no target page.
     */
    void confirmStage() {
        if (stage.hasAction(MatchScreen.menuIndex)) {
            enterStage(stage.getAction(MatchScreen.menuIndex), false);
        }
    }
    
    /**
     * Page 0 acts on the selected option's label: 21 resumes the fight, and 10 and 11 toggle sound
     * while swapping the label to the other value. Page 3 leaves to the main screen on key 27
     * only. Unless the fight was resumed, the menu then moves to the option's value page,
     * resetting the selection only when the page changes.
     */
    public void handleStageAction(final int n) {
        boolean b = false;
        switch (MatchScreen.menuIndex) {
            case 0: {
                // Labels -1 and -2 are skipped, so such entries only take the page change below.
                if (stage.labelSlots[stage.choiceSlots[MatchScreen.menuIndex].kind].indexA != -1 && stage.labelSlots[stage.choiceSlots[MatchScreen.menuIndex].kind].indexA != -2) {
                    switch (stage.labelSlots[stage.choiceSlots[MatchScreen.menuIndex].kind].indexA) {
                        case 21: {
                            b = true;
                            // `b` blocks the page change below, so resuming leaves the menu state
                            // untouched for the next pause.
                            GameState.timer.reset();
                            stage.releaseAnimations();
                            GameState.pendingAction = 4;
                            break;
                        }
                        case 10: {
                            GameState.soundLabel = 11;
                            GameCanvas.soundEnabled = false;
                            owner.stopSound();
                            break;
                        }
                        case 11: {
                            GameState.soundLabel = 10;
                            GameCanvas.soundEnabled = true;
                            owner.stopSound();
                            owner.playSound((byte)5);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (n == 8 || n == 21) {
                    return;
                }
                MainScreen.screenId = 0;
                GameState.hotspot = 0;
                notifyListener(1, true);
                // The listener is notified before the fight and menu resources are freed.
                releaseResources(4);
                releaseResources(2);
                break;
            }
        }
        if (!b && stage.hasValue(MatchScreen.menuIndex)) {
            final int value = stage.getValue(MatchScreen.menuIndex);
            boolean b2;
            if (value != MatchScreen.menuIndex) {
                b2 = true;
            }
            else {
                b2 = false;
            }
            enterStage(value, b2);
        }
    }
    //make things done at key release
    public void onKeyReleased(final int n) {
        // Only a live fight forwards releases. In menus and between rounds they are dropped.
        switch (GameState.pendingAction) {
            case 4:
                playerOne.keyReleased(n);
                break;
        }
    }
    
    void paintTitleCard(final Graphics g) {
        final int n = 10;
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameCanvas.font.drawString(g, GameCanvas.textTable.getString(6), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - n * 1, 17);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        canvas.drawLabels(2, 3, g, false);
    }
    
    /**
     * Switches the font to the small frames, so those must be loaded first, as the key-29 path
     * from action 23 does. The panel starts below the heading at 15 + one large line + 8.
     */
    public void paintPrompt(final Graphics g) {
        final int n = 8;
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        final String string = GameCanvas.textTable.getString(16);
        GameCanvas.font.setFrames(GameCanvas.smallFrames);
        GameCanvas.font.drawString(g, string, GameState.screenWidth >> 1, n, 17);
        owner.textPanel.paint(g, 15 + GameState.largeLineHeight + n, true);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        canvas.drawLabels(62, -1, g, false);
    }
    
    /**
     * Chooses what to draw from `pendingAction`. The world view is reused under the pause menu
     * pages 1 and 3, under the score board (14, 15, 17 to 20) and under banner 27.
     */
    void paintByState(final Graphics g) {
        switch (GameState.pendingAction) {
            case 1: {
                paintWorld(g);
                break;
            }
            case 2: {
                if (MatchScreen.menuIndex == 1 || MatchScreen.menuIndex == 3) {
                    paintWorld(g);
                }
                stage.paintOptions(g, MatchScreen.menuIndex);
                break;
            }
            case 3: {
                paintPrompt(g);
                break;
            }
            case 4: {
                // Shows half of the softkey image in a bottom corner, 2 px in from the edges. In
                // both branches the clip width is half the image and the image extends past it
                // toward the screen edge, so the right half of the image is what shows. The left
                // branch anchors bottom-left (36), the right branch bottom-right (40).
                final int n = 2;
                paintWorld(g);
                if (!GameMIDlet.rightSoftkeys) {
                    g.setClip(n, GameState.screenHeight - GameState.softkeyImage.getHeight() - n, GameState.softkeyImage.getWidth() >> 1, GameState.softkeyImage.getHeight());
                    g.drawImage(GameState.softkeyImage, -(GameState.softkeyImage.getWidth() >> 1) + n, GameState.screenHeight - n, 36);
                    break;
                }
                g.setClip(GameState.screenWidth - (GameState.softkeyImage.getWidth() >> 1) - n, GameState.screenHeight - GameState.softkeyImage.getHeight() - n, GameState.softkeyImage.getWidth() >> 1, GameState.softkeyImage.getHeight());
                g.drawImage(GameState.softkeyImage, GameState.screenWidth - n, GameState.screenHeight - n, 40);
                break;
            }
            case 6: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameState.highScores.update();
                GameState.highScores.paint(g);
                break;
            }
            case 8: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameState.highScores.drawEndScreen(g, GameState.pendingAction);
                break;
            }
            case 12: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                paintTitleCard(g);
                break;
            }
            case 13: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                connectScreen.paintConnecting(g);
                break;
            }
            case 14:
            case 15:
            case 17:
            case 20: {
                paintWorld(g);
                paintScoreBoard(g);
                canvas.drawLabels(43, -1, g, false);
                break;
            }
            case 16: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(finalImage, 0, 0, 20);
                canvas.drawLabels(43, -1, g, false);
                break;
            }
            case 18:
            case 19: {
                paintWorld(g);
                paintScoreBoard(g);
                canvas.drawLabels(39, 53, g, false);
                break;
            }
            case 23: {
                paintResult(g);
                break;
            }
            case 25: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                paintBanner(g, GameCanvas.textTable.getString(12));
                break;
            }
            case 26: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                GameCanvas.textLayout.layoutText(GameCanvas.font, GameCanvas.textTable.getString(82), GameState.screenWidth);
                // A band two font heights tall, centred vertically. The text is offset down by
                // half the width of 'R'.
                final int n2 = GameCanvas.font.getHeight() << 1;
                final int n3 = (GameState.screenHeight >> 1) - (n2 >> 1);
                canvas.drawFrame(g, 0, n3, GameState.screenWidth, n2, 3815996);
                GameCanvas.textLayout.drawText(g, GameState.screenWidth - GameCanvas.textLayout.getWidth() >> 1, n3 + (GameCanvas.font.charWidth('R') >> 1), 17);
                canvas.drawLabels(84, -1, g, false);
                break;
            }
            case 27: {
                paintWorld(g);
                paintBanner(g, GameCanvas.textTable.getString(87));
                break;
            }
        }
    }
    
    /**
     * Draws a full-width framed box, centred vertically, sized as `enterStage` page 3 sizes its
     * box. The frame starts one inset above the box's y. The text is pushed down by a quarter of
     * the spare height: 56 px box and 24 px text give 8 px.
     */
    public void paintBanner(final Graphics g, final String s) {
        GameCanvas.textLayout.layoutText(GameCanvas.font, s, GameState.screenWidth - (OptionMenu.textBoxInset << 1));
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        OptionMenu.textBoxHeight = (GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() << 1) + (OptionMenu.textBoxInset << 1);
        OptionMenu.textBoxY = GameState.screenHeight - OptionMenu.textBoxHeight >> 1;
        canvas.drawFrame(g, 0, OptionMenu.textBoxY - OptionMenu.textBoxInset, GameState.screenWidth, OptionMenu.textBoxHeight, 0);
        GameCanvas.textLayout.drawText(g, OptionMenu.textBoxInset, OptionMenu.textBoxY + (OptionMenu.textBoxHeight - GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() >> 2), 17);
        canvas.drawLabels(2, 3, g, false);
    }
    
    /**
     * The board is 11 font heights tall, `(fontH * 5) << 1` plus one, centred vertically, and 30
     * px narrower than the screen. Rows step by 1.25 font heights. Labels are left-aligned at x 20
     * and values right-aligned (anchor 24) at `screenWidth - 20`. Example: font 12 gives a 132 px
     * board.
     */
    public void paintScoreBoard(final Graphics g) {
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        final int n = 5;
        final int n2 = 30;
        int n3 = GameCanvas.font.getHeight() * n << 1;
        n3 += GameCanvas.font.getHeight();
        final int n4 = GameState.screenHeight - n3 >> 1;
        final int n5 = GameCanvas.font.getHeight() + (GameCanvas.font.getHeight() >> 2);
        final int n6 = GameState.screenWidth - n2;
        final int n7 = GameState.screenWidth - n6 >> 1;
        final int n8 = 5;
        final int n9 = 4;
        canvas.drawFrame(g, n7, n4, n6, n3, 3815996);
        final int n10 = n7 + n8;
        int n11 = n4 + n8;
        final int n12 = n6 - (n8 << 1);
        final String string = GameCanvas.textTable.getString(55);
        GameCanvas.font.drawString(g, string, GameState.screenWidth - GameCanvas.font.stringWidth(string) >> 1, n11, 20);
        n11 += n5;
        final String string2 = GameCanvas.textTable.getString(78);
        GameCanvas.font.drawString(g, string2, n10, n11, 20);
        final String s = Integer.toString(clearBonus);
        GameCanvas.font.drawString(g, s, n10 + n12, n11, 24);
        n11 += n5;
        final String string3 = GameCanvas.textTable.getString(75);
        GameCanvas.font.drawString(g, string3, n10, n11, 20);
        final String s2 = Integer.toString(distanceBonus);
        GameCanvas.font.drawString(g, s2, n10 + n12, n11, 24);
        n11 += n5;
        final String string4 = GameCanvas.textTable.getString(76);
        GameCanvas.font.drawString(g, string4, n10, n11, 20);
        final String s3 = Integer.toString(comboBonus);
        GameCanvas.font.drawString(g, s3, n10 + n12, n11, 24);
        n11 += n5;
        final String string5 = GameCanvas.textTable.getString(79);
        GameCanvas.font.drawString(g, string5, n10, n11, 20);
        final String s4 = Integer.toString(coinBonus);
        GameCanvas.font.drawString(g, s4, n10 + n12, n11, 24);
        n11 += GameCanvas.font.getHeight() + GameCanvas.font.getHeight();
        g.setColor(-1);
        // The rule sits half a font height above the total, inside the two-line gap, running from
        // x 19 to `screenWidth - 19`.
        g.drawLine(n10 - n8 + n9, n11 - (GameCanvas.font.getHeight() >> 1), GameState.screenWidth - (n2 >> 1) - n9, n11 - (GameCanvas.font.getHeight() >> 1));
        final String string6 = GameCanvas.textTable.getString(80);
        GameCanvas.font.drawString(g, string6, n10, n11, 20);
        final String s5 = Integer.toString(clearBonus + comboBonus + coinBonus + distanceBonus);
        GameCanvas.font.drawString(g, s5, n10 + n12, n11, 24);
        n11 += GameCanvas.font.getHeight() + GameCanvas.font.getHeight();
        g.setColor(-1);
        g.drawLine(n10 - n8 + n9, n11 - (GameCanvas.font.getHeight() >> 1), GameState.screenWidth - (n2 >> 1) - n9, n11 - (GameCanvas.font.getHeight() >> 1));
        final String string7 = GameCanvas.textTable.getString(83);
        GameCanvas.font.drawString(g, string7, n10, n11, 20);
        // After a won match `updateState` has already folded the stage score into `totalScore`, so
        // adding it again would double count. In every other case the pending stage score is added
        // for display.
        final String s6 = (roundOver && playerWon) ? Long.toString(GameState.totalScore) : Long.toString(GameState.stageScore + GameState.totalScore);
        GameCanvas.font.drawString(g, s6, n10 + n12, n11, 24);
    }
    
    /**
     * In a live fight, advances one frame. It removes the opponent's +9 facing offset, counts down
     * the clock, resolves the round once, then either hands over to `nextState` or runs movement,
     * AI, collisions and knockouts, and finally restores the offset and turns the fighters.
     * Post-round actions only save and tick the banner.
     */
    void updateState() {
        switch (GameState.pendingAction) {
            case 4: {
                // `mirrored` carries facing for the frame's logic. For ground types a state of 9
                // or more means facing the other way, so it is stripped here and added back below.
                opponent.mirrored = opponent.flipped;
                if (!opponent.airborne && opponent.state >= 9) {
                    opponent.mirrored = true;
                    opponent.state -= 9;
                    opponent.mode -= 9;
                }
                // The clock stops once the round is decided or the match is over.
                if (!hitResolved && !roundOver && !timeUp) {
                    roundTimer -= 1L;
                    if (roundTimer <= 0L) {
                        timeUp = true;
                    }
                }
                // Runs once per round. The banner is hidden until the end animation completes, the
                // round is counted, `roundReady` is cleared so the post-round state saves once,
                // the score is added, and a won match folds the stage score into the total.
                if (!hitResolved && resolveClash()) {
                    showMessage = false;
                    GameState.roundsPlayed++;
                    roundReady = false;
                    addRoundScore();
                    if (checkRoundEnd() && playerWon) {
                        GameState.totalScore += GameState.stageScore;
                    }
                }
                // The round hands over when the opponent shows the last frame of state 7, 8, 16 or
                // 17 (7 and 8 with or without the +9 offset), or as soon as time is up. The banner
                // reappears unless the match was won.
                if (opponent.frame == opponent.sprites.frames[opponent.state].cellCount - 1
                        && (opponent.state == 7 || opponent.state == 8 || opponent.state == 17 || opponent.state == 16) || timeUp) {
                    if (!playerWon && roundOver || !roundOver) {
                        showMessage = true;
                    }
                    GameState.pendingAction = nextState;
                }
                else {
                    playerOne.update();
                    playerOne.clampToBounds();
                    // Fills the gauge by one when an attack (states 4 to 6) reaches its middle
                    // frame. Example: an 8-frame attack counts at frame 4.
                    if ((playerOne.state == 4 || playerOne.state == 5 || playerOne.state == 6) && playerOne.frame == playerOne.sprites.frames[playerOne.state].cellCount >> 1) {
                        playerOne.comboCount++;
                    }
                    // Walking away from the side the player faces while the opponent attacks
                    // switches the player to state 2 and stops horizontal motion.
                    if (playerOne.state == 1 && (opponent.state == 4 || opponent.state == 5 || opponent.state == 6)
                            && (!playerOne.flipped && playerOne.dirX < 0 || playerOne.flipped && playerOne.dirX > 0)) {
                        playerOne.setState((byte)2, playerOne.flipped);
                        playerOne.dirX = 0;
                    }
                    updateOpponentHitbox();
                    resolveCollisions();
                    resolveItemContacts();
                    resolvePlayerContacts();
                    // The secondary actor is only tested while the player's attack has not yet
                    // landed, so it can hurt once per attack.
                    if (!playerOne.attackLanded && playerOne.partners[0].active) {
                        checkThrowCatch();
                    }
                    // Knockouts are set once: both fighters must be out of states 7 and 3 first,
                    // so a fighter still in state 3 finishes it before falling. A double knockout
                    // puts both in 7. A single one puts the loser in 7, the winner in 8, and plays
                    // a different sound for each side.
                    if (opponent.health <= 0 && playerOne.health <= 0 && opponent.state != 7 && playerOne.state != 7 && opponent.state != 3 && playerOne.state != 3) {
                        opponent.setState((byte)7, opponent.flipped);
                        playerOne.setState((byte)7, playerOne.flipped);
                        playerOne.mode = 7;
                        opponent.mode = 7;
                    }
                    else if (opponent.health <= 0 && opponent.state != 7 && opponent.state != 3) {
                        opponent.setState((byte)7, opponent.flipped);
                        playerOne.setState((byte)8, playerOne.flipped);
                        playerOne.mode = 8;
                        owner.playSound((byte)6);
                    }
                    else if (playerOne.health <= 0 && playerOne.state != 7 && playerOne.state != 3) {
                        playerOne.setState((byte)7, playerOne.flipped);
                        opponent.setState((byte)8, opponent.flipped);
                        opponent.mode = 8;
                        owner.playSound((byte)1);
                    }
                }
                // Objects keep animating even while the end-of-round animation plays.
                for (int i = 0; i < arena.objectCount; ++i) {
                    arena.objects[i].tick();
                }
                scrollCamera();
                if (!opponent.airborne && opponent.mirrored) {
                    opponent.state += 9;
                    opponent.mode += 9;
                }
                // turn the fighters towards each other once neither is mid-attack
                if ((opponent.frame == 0 || opponent.state != 4 && opponent.state != 5 && opponent.state != 6 && opponent.state != 7 && opponent.state != 8
                        && opponent.state != 13 && opponent.state != 14 && opponent.state != 15 && opponent.state != 16 && opponent.state != 17)
                        && (playerOne.frame == 0 || playerOne.state != 4 && playerOne.state != 6 && playerOne.state != 5)) {
                    // Fighters only turn when neither is mid-attack, with frame 0 counting as not
                    // started. The player faces the opponent by comparing horizontal centres, and
                    // equal centres keep the current facing. Ground opponents then turn by adding
                    // or removing the +9 offset, while other types take the opposite of the
                    // player's facing.
                    if (playerOne.position.x + (playerOne.box.width >> 1) != opponent.position.x + (opponent.box.width >> 1)) {
                        if (playerOne.position.x + (playerOne.box.width >> 1) < opponent.position.x + (opponent.box.width >> 1)) {
                            playerOne.flipped = false;
                        }
                        else {
                            playerOne.flipped = true;
                        }
                    }
                    if (!opponent.airborne) {
                        if (opponent.state >= 9 && playerOne.flipped) {
                            opponent.state -= 9;
                            opponent.mode -= 9;
                        }
                        else if (opponent.state < 9 && !playerOne.flipped) {
                            opponent.state += 9;
                            opponent.mode += 9;
                        }
                    }
                    else {
                        opponent.flipped = !playerOne.flipped;
                    }
                }
                if (showMessage) {
                    tickMessage();
                }
                break;
            }
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 27: {
                // With round saving off, single-round results (14, 17, 20) skip the save and only
                // match-ending actions save. `saveProgress` itself runs at most once per round.
                if (GameMIDlet.roundSavingEnabled) {
                    saveProgress();
                }
                else if (GameState.pendingAction != 14 && GameState.pendingAction != 20 && GameState.pendingAction != 17) {
                    saveProgress();
                }
                if (showMessage) {
                    tickMessage();
                }
                break;
            }
        }
    }
    
    /**
     * Runs once per resolved round (while `roundReady` is false). It advances `step` after a won
     * match below step 3, and clears `canContinue` after the final win or a loss at step 0. It
     * then saves and reloads scores and restores the counters it captured. Example: match won at
     * step 1 leaves step at 2 after the reload.
     */
    public void saveProgress() {
        if (!roundReady) {
            long savedStageScore = GameState.stageScore;
            byte savedStep = GameState.step;
            byte savedRoundsWon = GameState.roundsWon;
            byte savedRoundsLost = GameState.roundsLost;
            GameState.canContinue = true;
            if (roundOver) {
                if (playerWon) {
                    if (GameState.step < 3) {
                        GameState.step++;
                        savedStep = GameState.step;
                    }
                    else {
                        GameState.canContinue = false;
                    }
                    GameState.highScores.saveScores();
                }
                else {
                    GameState.highScores.saveScores();
                    if (GameState.step == 0) {
                        GameState.canContinue = false;
                    }
                }
            }
            else {
                GameState.highScores.saveScores();
            }
            GameState.highScores.loadScores();
            // restore the values the save may have changed
            GameState.step = savedStep;
            GameState.roundsLost = savedRoundsLost;
            GameState.roundsWon = savedRoundsWon;
            // After a win the stage score is not restored, so it keeps whatever value the reload
            // left.
            if (!playerWon) {
                GameState.stageScore = savedStageScore;
            }
            roundReady = true;
            showMessage = true;
        }
    }
    
    /**
     * Draws back to front. Objects in states 2 to 5 draw frame 12 bottom-centred first and
     * state-12 objects render behind everything. Fighters, the projectile, the secondary actor and
     * other objects then draw in horizontal bands a quarter of the first object's height tall, top
     * to bottom, so lower sprites cover higher ones. The banner, HUD and gauge go on top.
     */
    void paintWorld(final Graphics g) {
        arena.paintBackground(g, false);
        final int height = opponent.position.height;
        final int n = arena.objects[0].box.height >> 2;
        // Scanning starts one band above the visible top and runs past the bottom by the
        // opponent's height, so sprites whose top is just off screen are still drawn in order.
        int n2 = -n + arena.scrollOffsetY;
        for (int i = 0; i < arena.objectCount; ++i) {
            if (arena.objects[i].active) {
                if (arena.objects[i].state == 2 || arena.objects[i].state == 3 || arena.objects[i].state == 4 || arena.objects[i].state == 5) {
                    arena.objects[i].sprites.drawFrame(g, GameState.viewport, arena.objects[i].flipped, 12, 0, arena.objects[i].position.x - arena.scrollY + (arena.objects[i].position.width - arena.objects[i].sprites.frames[12].width >> 1), arena.objects[i].position.y - arena.scrollOffsetY + (arena.objects[i].position.height - arena.objects[i].sprites.frames[12].height), arena.objects[i].layer);
                }
                if (arena.objects[i].state == 12) {
                    arena.objects[i].render(g, arena.scrollY, arena.scrollOffsetY);
                }
            }
        }
        boolean b = false;
        // draw row by row so that lower sprites overlap higher ones
        while (n2 <= GameState.screenHeight + height + arena.scrollOffsetY) {
            if (opponent.box.y >= n2 && opponent.box.y < n2 + n) {
                opponent.render(g, arena.scrollY, arena.scrollOffsetY);
                // The projectile is drawn at most once per frame, tracked by `b`. For types other
                // than 3 it follows the opponent when the player is at or above the opponent, and
                // goes just before the player when the player is at or below. Type 3's projectile
                // is placed by its own y instead.
                if (opponent.hitTargets[0].active && characterTypes[GameState.step] != 3 && playerOne.box.y <= opponent.box.y && !b) {
                    opponent.hitTargets[0].render(g, arena.scrollY, arena.scrollOffsetY);
                    b = true;
                }
            }
            if (opponent.hitTargets[0].active && characterTypes[GameState.step] == 3 && opponent.hitTargets[0].position.y >= n2 && opponent.hitTargets[0].position.y < n2 + n) {
                opponent.hitTargets[0].render(g, arena.scrollY, arena.scrollOffsetY);
                b = true;
            }
            if (playerOne.box.y >= n2 && playerOne.box.y < n2 + n) {
                if (opponent.hitTargets[0].active && characterTypes[GameState.step] != 3 && playerOne.box.y >= opponent.box.y && !b) {
                    opponent.hitTargets[0].render(g, arena.scrollY, arena.scrollOffsetY);
                    b = true;
                }
                playerOne.render(g, arena.scrollY, arena.scrollOffsetY);
                if (playerOne.partners[0].active) {
                    playerOne.partners[0].render(g, arena.scrollY, arena.scrollOffsetY);
                }
            }
            for (int j = 0; j < arena.objectCount; ++j) {
                if (arena.objects[j].state != 12 && arena.objects[j].active && arena.objects[j].box.y >= n2 && arena.objects[j].box.y < n2 + n) {
                    arena.objects[j].render(g, arena.scrollY, arena.scrollOffsetY);
                }
            }
            n2 += n;
        }
        if (showMessage) {
            paintMessage(g);
        }
        paintHud(g);
        // The gauge is hidden during the player's states 7 and 8.
        if (playerOne.state != 7 && playerOne.state != 8) {
            paintDust(g);
        }
    }
    
    /**
     * Moves the camera with a dead zone, first horizontally, then vertically. When the player's
     * leading edge, padded by the player width (or by the opponent sprite height vertically),
     * leaves the zone, the view steps by `Config`'s step, clamped to the viewport. Otherwise
     * `tileOffset` decays by one per frame.
     */
    void scrollCamera() {
        int i = 0;
        boolean b3 = false;
        int n10 = 0;
        // pass 0 scrolls horizontally, pass 1 vertically
        while (i < 2) {
            int n12;
            int n13;
            int n14;
            int n15;
            int n7;
            int top;
            int n6;
            if (i == 1) {
                // The vertical pass offsets the target by 51, the same height as the HUD strip,
                // keeping the player clear of it.
                n10 = 51;
                n12 = Config.verticalStep;
                n13 = arena.scrollOffsetY;
                n14 = GameState.screenHeight;
                n15 = opponent.spriteHeight;
                int n9;
                if (playerOne.box.y > opponent.box.y) {
                    n9 = playerOne.box.y + playerOne.box.height - n13 + n15;
                }
                else {
                    n9 = playerOne.box.y - n13 - n15;
                }
                n7 = n9 - n10;
                top = arena.viewport.y + (arena.viewport.height - n14);
                n6 = arena.viewport.y;
            }
            else {
                n12 = Config.horizontalStep;
                n13 = arena.scrollY;
                n14 = GameState.screenWidth;
                n15 = playerOne.box.width;
                // Example: width 240, player width 24 and left of the opponent at x 50 with scroll
                // 0 gives target 50 - 0 - 24 = 26. The zone is 0 to 24 + 120 = 144, so the camera
                // stays. At x 200 the target is 176, so it scrolls forward.
                if (playerOne.box.x > opponent.box.x) {
                    n7 = playerOne.box.x + playerOne.box.width - n13 + n15;
                }
                else {
                    n7 = playerOne.box.x - n13 - n15;
                }
                top = arena.viewport.x + (arena.viewport.width - n14);
                n6 = arena.viewport.x;
            }
            int n5;
            int n4;
            // When the player is right of (or below) the opponent, the zone is the far half,
            // `[screen/2 - size + margin, screen]`. Otherwise it is the near half plus the
            // padding, `[0, size + screen/2]`.
            if ((playerOne.box.x > opponent.box.x && i == 0) || (playerOne.box.y > opponent.box.y && i == 1)) {
                n5 = n14 - n15 - (n14 >> 1) + n10;
                n4 = n14;
            }
            else {
                n5 = 0;
                n4 = n15 + (n14 >> 1);
            }
            // Shakes vertically during the second half of the player's state 5, or after the first
            // quarter of state 6 for opponents other than type 2. Each frame the target lands just
            // outside alternate ends of the zone. The counter is kept at or below
            // `Config.horizontalStep`, yet its parity still alternates every frame.
            if (i == 1 && ((playerOne.state == 5 && playerOne.frame >= playerOne.sprites.frames[playerOne.state].cellCount >> 1) || (opponent.state == 6 && characterTypes[GameState.step] != 2 && opponent.frame >= opponent.sprites.frames[opponent.state].cellCount >> 2))) {
                if (wobbleCounter % 2 == 0) {
                    n7 = n5 - Config.horizontalStep;
                }
                else {
                    n7 = n4 + Config.horizontalStep;
                }
                ++wobbleCounter;
                if (wobbleCounter > Config.horizontalStep) {
                    wobbleCounter -= 2;
                }
            }
            if (n7 > n4) {
                arena.tileOffset = n12;
                b3 = true;
                n13 += arena.tileOffset;
                if (n13 > top) {
                    n13 = top;
                    arena.tileOffset = 0;
                }
            }
            else if (n7 < n5) {
                arena.tileOffset = n12;
                b3 = true;
                n13 -= arena.tileOffset;
                if (n13 < n6) {
                    arena.tileOffset = 0;
                    n13 = n6;
                }
            }
            else if (arena.tileOffset > 0) {
                --arena.tileOffset;
            }
            else if (arena.tileOffset < 0) {
                arena.tileOffset = 0;
            }
            // Once either pass has scrolled, `b3` stays true, so the vertical pass also writes its
            // axis even when that axis did not move.
            if (b3) {
                if (i == 1) {
                    arena.setScroll(arena.scrollY, n13);
                }
                else {
                    arena.setScroll(n13, arena.scrollOffsetY);
                }
            }
            ++i;
        }
    }
    
    /**
     * Runs the opponent AI, then settles contact between the fighters when their sprite rectangles
     * overlap. It pushes the player out of the opponent, lets a pinned player push the opponent
     * instead, triggers the opponent's attacks at close range, and runs the hit checks for either
     * side's attack. `checkOpponentHit` and `isOverlapping` apply damage as a side effect.
     */
    void resolveCollisions() {
        updateOpponentAI();
        final int n = playerOne.box.x + (playerOne.box.width >> 1);
        final int n2 = playerOne.box.y + (playerOne.box.height >> 1);
        final int n3 = opponent.box.x + (opponent.box.width >> 1);
        final int n4 = opponent.box.y + (opponent.box.height >> 1);
        if (canvas.overlaps(playerOne.position, opponent.position)) {
            // Marks the player as pinned when it touches either side bound, or when the opponent
            // is against a bound on the side the player pushes from. Pinned players are not pushed
            // back in the first branch below, and they let the idle branch move the opponent
            // instead.
            if (playerOne.position.x <= playerOne.bounds.x || playerOne.position.x + playerOne.position.width >= playerOne.bounds.x + playerOne.bounds.width || opponent.position.x <= opponent.bounds.x && n <= n3
                    || opponent.position.x + opponent.position.width >= opponent.bounds.x + opponent.bounds.width && n >= n3) {
                playerOne.forceHold = true;
            }
            // Taken while the opponent is ready and the player is attacking, or while a type-3
            // opponent is in state 6. `checkOpponentHit` runs only when the opponent is in 4 to 6,
            // because of short-circuiting.
            if (opponent.actionTimer > opponent.jumpHeight && opponent.frameCounter > opponent.cooldown && (playerOne.state == 4 || playerOne.state == 5 || playerOne.state == 6)
                    || opponent.state == 6 && characterTypes[GameState.step] == 3) {
                if ((opponent.state == 4 || opponent.state == 5 || opponent.state == 6) && checkOpponentHit() && !playerOne.forceHold && playerOne.state == 3 && playerOne.frame > 0
                        && opponent.state != 6) {
                    // With no vertical motion the push is horizontal, 16 px clear of the
                    // opponent's box. Otherwise the player is moved vertically by its last step,
                    // each only while room remains inside the bounds.
                    if (playerOne.lastDeltaY == 0 && playerOne.dirY == 0) {
                        if (n <= n3 && playerOne.box.x - playerOne.box.width > playerOne.bounds.x) {
                            playerOne.setPosition(opponent.box.x - playerOne.box.width - 16, playerOne.position.y);
                        }
                        else if (n >= n3 && playerOne.box.x + playerOne.box.width < playerOne.bounds.x + playerOne.bounds.width) {
                            playerOne.setPosition(opponent.box.x + opponent.box.width + 16, playerOne.position.y);
                        }
                    }
                    else if (n2 <= n4 && playerOne.box.y - playerOne.box.height > playerOne.bounds.y) {
                        playerOne.moveToY(opponent.box.y - playerOne.box.height - playerOne.lastDeltaY);
                    }
                    else if (n2 >= n4 && playerOne.box.y + playerOne.box.height < playerOne.bounds.y + playerOne.bounds.height) {
                        playerOne.moveToY(opponent.box.y + opponent.box.height - playerOne.lastDeltaY);
                    }
                }
            }
            else {
                switch (playerOne.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        switch (opponent.state) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                // Contact is tested against the opponent's box grown by 8 px on
                                // each side and 4 px top and bottom, so the reaction starts just
                                // before the bodies touch.
                                final Rect rect = new Rect(opponent.box);
                                rect.width += 16;
                                rect.height += 8;
                                rect.x -= 8;
                                rect.y -= 4;
                                if (canvas.overlaps(playerOne.box, rect)) {
                                    // If the opponent is in 2 or 3, or the player is in 3, the
                                    // player is only blocked at the opponent's edge. A pinned
                                    // player with `keepHold` set instead moves the opponent, once.
                                    // Otherwise the opponent starts an attack, state 4 plus
                                    // `jumpMode` if ready or plain 4, and the player is held flush
                                    // against it.
                                    if (opponent.state != 0 && opponent.state != 1 || playerOne.state == 3) {
                                        if (playerOne.lastDeltaY == 0 && playerOne.dirY == 0) {
                                            if (n <= n3) {
                                                if (playerOne.position.x - playerOne.box.width > playerOne.bounds.x) {
                                                    playerOne.setPosition(opponent.position.x - playerOne.spriteWidth - playerOne.lastDeltaX, playerOne.position.y);
                                                }
                                            }
                                            else if (n >= n3 && playerOne.box.x + playerOne.box.width < playerOne.bounds.x + playerOne.bounds.width) {
                                                playerOne.setPosition(opponent.position.x + opponent.spriteWidth - playerOne.lastDeltaX, playerOne.position.y);
                                            }
                                        }
                                        else if (n2 <= n4) {
                                            if (playerOne.box.y - playerOne.box.height > playerOne.bounds.y && playerOne.lastDeltaY > 0) {
                                                playerOne.moveToY(opponent.box.y - playerOne.box.height - playerOne.lastDeltaY);
                                            }
                                        }
                                        else if (n2 >= n4 && playerOne.box.y + playerOne.box.height < playerOne.bounds.y + playerOne.bounds.height && playerOne.lastDeltaY < 0) {
                                            playerOne.moveToY(opponent.box.y + opponent.box.height - playerOne.lastDeltaY);
                                        }
                                    }
                                    else if (playerOne.keepHold && playerOne.forceHold) {
                                        playerOne.keepHold = false;
                                        if (opponent.dirY != 0) {
                                            if (n4 <= n2 && opponent.box.y - opponent.box.height > opponent.bounds.y) {
                                                opponent.moveToY(playerOne.box.y - opponent.box.height);
                                            }
                                            else if (n4 >= n2 && opponent.box.y + opponent.box.height < opponent.bounds.y + opponent.bounds.height) {
                                                opponent.moveToY(playerOne.box.y + playerOne.box.height);
                                            }
                                        }
                                        else if (n3 <= n && opponent.box.x - opponent.box.width > opponent.bounds.x) {
                                            opponent.setPosition(playerOne.position.x - opponent.spriteWidth, opponent.position.y);
                                        }
                                        else if (n3 >= n && opponent.box.x + opponent.box.width < opponent.bounds.x + opponent.bounds.width) {
                                            opponent.setPosition(playerOne.box.x + playerOne.spriteWidth, opponent.position.y);
                                        }
                                    }
                                    else {
                                        if (opponent.frameCounter > opponent.cooldown && opponent.jumpMode >= 0) {
                                            opponent.setState((byte)(4 + opponent.jumpMode), opponent.flipped);
                                        }
                                        else {
                                            opponent.setState((byte)4, opponent.flipped);
                                            opponent.jumpMode = 0;
                                        }
                                        // Flags the push so that the opponent's next hit can set
                                        // `keepHold`.
                                        opponent.pushedBack = true;
                                        if (playerOne.lastDeltaY == 0 && playerOne.dirY == 0) {
                                            if (n <= n3 && playerOne.box.x - playerOne.box.width > playerOne.bounds.x) {
                                                playerOne.setPosition(opponent.box.x - playerOne.box.width, playerOne.position.y);
                                            }
                                            else if (n >= n3 && playerOne.box.x + playerOne.box.width < playerOne.bounds.x + playerOne.bounds.width) {
                                                playerOne.setPosition(opponent.box.x + opponent.box.width, playerOne.position.y);
                                            }
                                        }
                                        else if (n2 <= n4 && playerOne.box.y - playerOne.box.height > playerOne.bounds.y) {
                                            playerOne.moveToY(opponent.box.y - playerOne.box.height);
                                        }
                                        else if (n2 >= n4 && playerOne.box.y + playerOne.box.height < playerOne.bounds.y + playerOne.bounds.height) {
                                            playerOne.moveToY(opponent.box.y + opponent.box.height);
                                        }
                                    }
                                }
                                break;
                            }
                            case 4:
                            case 5:
                            case 6: {
                                // Knock-back from an opponent attack needs the hit to connect
                                // while the player is in state 3. The player must also be past
                                // frame 1, or the opponent must have just pushed. The player is
                                // then shoved 16 px clear horizontally, or pinned to the bound
                                // edge when there is no room, or moved 8 px vertically.
                                if (checkOpponentHit() && playerOne.state == 3 && (playerOne.frame > 1 || opponent.pushedBack) && opponent.state != 6) {
                                    if (opponent.pushedBack) {
                                        playerOne.keepHold = true;
                                    }
                                    opponent.pushedBack = false;
                                    if (playerOne.lastDeltaY == 0 && playerOne.dirY == 0) {
                                        if (playerOne.frame > 1) {
                                            if (n <= n3) {
                                                if (playerOne.box.x - playerOne.box.width > playerOne.bounds.x) {
                                                    playerOne.setPosition(opponent.box.x - playerOne.box.width - 16, playerOne.position.y);
                                                }
                                                else {
                                                    playerOne.moveToX(playerOne.bounds.x);
                                                }
                                            }
                                            else if (n >= n3) {
                                                if (playerOne.box.x + playerOne.box.width < playerOne.bounds.x + playerOne.bounds.width) {
                                                    playerOne.setPosition(opponent.box.x + opponent.box.width + 16, playerOne.position.y);
                                                }
                                                else {
                                                    playerOne.moveToX(playerOne.bounds.x + playerOne.bounds.width - playerOne.box.width);
                                                }
                                            }
                                        }
                                    }
                                    else if (n2 <= n4 && playerOne.box.y - playerOne.box.height > playerOne.bounds.y) {
                                        playerOne.moveToY(opponent.box.y - playerOne.box.height - 8);
                                    }
                                    else if (n2 >= n4 && playerOne.box.y + playerOne.box.height < playerOne.bounds.y + playerOne.bounds.height) {
                                        playerOne.moveToY(opponent.box.y + opponent.box.height + 8);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        if (opponent.state != 6) {
                            // The player's attack can only land past its middle frame and while
                            // facing the opponent. Against state 6 the opponent's own hit check
                            // runs instead.
                            if (playerOne.frame > playerOne.sprites.frames[playerOne.state].cellCount >> 1 && (!playerOne.flipped && n <= n3 || playerOne.flipped && n >= n3)) {
                                isOverlapping();
                            }
                            break;
                        }
                        checkOpponentHit();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Builds a 210 px bar centred at the top from the HUD image drawn plain and mirrored
     * (transform 2 is `TRANS_MIRROR`). It adds 11×11 round pips, health bars clipped to width, a
     * portrait per side and the clock. Each clip-and-offset draw selects one region of the same
     * image.
     */
    void paintHud(final Graphics g) {
        final int n = 105;
        final int n2 = 51;
        final int n3 = GameState.screenWidth - (n << 1) >> 1;
        final int n4 = 0;
        final int n5 = 51;
        final int n6 = 32;
        final int n7 = 5;
        final int n8 = 84;
        final int n9 = 6;
        final int n10 = 21;
        final int n11 = 19;
        final int n12 = 57;
        final int n13 = 1;
        final int n14 = 0;
        final int n15 = 18;
        final int n16 = 16;
        final int n17 = 12;
        final int n18 = 2;
        g.setClip(n3, n4, n, n2);
        g.drawImage(arena.hudImage, n3, 0, 20);
        g.setClip(n3 + n, n4, n, n2);
        g.drawRegion(arena.hudImage, 0, 0, n, arena.hudImage.getHeight(), 2, n3 + n, 0, 20);
        // Won-round pips step 12 px from 16 px into the bar. Drawing the image 84 px left and 51
        // px up from the clip shows its area at (84, 51). Lost-round pips do the same on the
        // mirrored side, counting inward from the right.
        for (int i = 0; i < GameState.roundsWon; ++i) {
            g.setClip(n3 + n16 + n17 * i + n14 * i, n15, n17 - n13, n17 - n13);
            g.drawImage(arena.hudImage, n3 + n16 + n17 * i - n8 + n14 * i, -n2 + n15, 20);
        }
        for (int j = 0; j < GameState.roundsLost; ++j) {
            g.setClip(GameState.screenWidth - (n3 + n16 + 3 * n17 - n18) + n17 * j + n14 * j, n15, n17 - n13, n17 - n13);
            g.drawImage(arena.hudImage, GameState.screenWidth - (n3 + n16 + 3 * n17 + n8) + n18 + n17 * j + n14 * j, -n2 + n15, 20);
        }
        // Health scales 1000 down to 84 px: 500 gives 42. A fighter still alive never shows less
        // than 2 px. The clip is right-aligned, so the player's bar keeps its inner end and
        // shrinks from the outside.
        int n19 = playerOne.health * n8 / 1000;
        if (n19 <= 2 && playerOne.health > 0) {
            n19 = 2;
        }
        g.setClip(n3 + n7 + (n8 - n19), n6, n19, n9);
        g.drawImage(arena.hudImage, n3 + n7, -n5 + n6, 20);
        // The opponent's maximum depends on its type. Example: if the type's maximum is 1500, 750
        // health gives 42 px. Negative health shows nothing. The clip starts 17 px right of centre
        // and extends outward.
        int n20 = opponent.health * n8 / Balance.OPPONENT_HEALTH[characterTypes[GameState.step]];
        if (n20 <= 2 && opponent.health > 0) {
            n20 = 2;
        }
        else if (n20 < 0) {
            n20 = 0;
        }
        g.setClip((GameState.screenWidth >> 1) + 17, n6, n20, n9);
        g.drawRegion(arena.hudImage, 0, 0, arena.hudImage.getWidth(), arena.hudImage.getHeight(), 2, (GameState.screenWidth >> 1) - n7, -n5 + n6, 20);
        g.setClip((GameState.screenWidth - 34 >> 1) - n10, 10, n10, n11);
        g.drawImage(arena.hudImage, (GameState.screenWidth - 34 >> 1) - n10, -n12 + 10, 20);
        g.setClip((GameState.screenWidth >> 1) + 17, 10, n10, n11);
        // The opponent portrait picks a 21 px column of the image by `stance`: stance 0 shows the
        // first column and stance 1 the next.
        g.drawImage(arena.hudImage, (GameState.screenWidth + 34 >> 1) - (opponent.stance + 1) * 21, -n12 + 10, 20);
        final String s = Long.toString(roundTimer / 17L);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameCanvas.font.setFrames(arena.hudFont);
        // The clock shows whole units of 17 frames, centred in the 51 px strip.
        GameCanvas.font.drawString(g, s, GameState.screenWidth - GameCanvas.font.stringWidth(s) >> 1, n2 - GameCanvas.font.getHeight() >> 1, 20);
    }
    
    /**
     * While a combo step is held and the gauge is not full, draws the gauge centred above the
     * player with one 2×3 pip per missing count, 3 px apart. Example: `comboCount` 5 draws 3 pips.
     * The clip is always reset to the full screen.
     */
    public void paintDust(final Graphics g) {
        if (playerOne.comboCount < 8 && playerOne.comboStep != -1) {
            final int n = 1;
            final int n2 = 1;
            final int n3 = playerOne.box.x - arena.scrollY + (playerOne.box.width - arena.gaugeImage.getWidth() >> 1);
            final int n4 = playerOne.box.y - playerOne.spriteHeight - arena.scrollOffsetY + playerOne.box.height;
            g.setClip(n3, n4 - arena.gaugeImage.getHeight(), arena.gaugeImage.getWidth() - 2, arena.gaugeImage.getHeight());
            g.drawImage(arena.gaugeImage, n3, n4, 36);
            int n5 = n3 + n;
            for (int i = 0; i < 8 - playerOne.comboCount; ++i) {
                g.setClip(n5, n4 - (3 + n2), 2, 3);
                g.drawImage(arena.gaugeImage, n5 - (arena.gaugeImage.getWidth() - 2), n4 + n2, 36);
                n5 += n + 2;
            }
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    public void paintMessage(final Graphics g) {
        // Visible on 10 of every 15 frames. For id 64 the text gets " step.round", both counted
        // from 1: step 1 with 2 rounds played gives " 2.3".
        if (messageTimer % 15 >= 5) {
            String s;
            if (messageId == 64) {
                s = new StringBuffer(String.valueOf(GameCanvas.textTable.getString(messageId))).append(" ").append(GameState.step + 1).append(".").append(GameState.roundsPlayed + 1).toString();
            }
            else {
                s = GameCanvas.textTable.getString(messageId);
            }
            GameCanvas.font.setFrames(GameCanvas.largeFrames);
            // Drawn at y 51, just below the HUD strip.
            GameCanvas.font.drawString(g, s, GameState.screenWidth - GameCanvas.font.stringWidth(s) >> 1, 51, 20);
        }
    }
    
    /**
     * Advances the blink and ends the banner after three hidden phases. Starting from
     * `setMessage`, hidden frames at timer 1 to 4, 15 to 19 and 30 to 34 bring `messageTick` to
     * 14, and timer 45 makes it 15, so a banner lasts 45 frames. Id 77 then restarts with the
     * saved code instead of hiding.
     */
    public void tickMessage() {
        final int n = 5;
        ++messageTimer;
        if (messageTimer % 15 < n) {
            ++messageTick;
            if (messageTick / n == 3) {
                if (messageId == 77) {
                    setMessage(messageCode);
                }
                else {
                    showMessage = false;
                }
                messageTick = (byte)(messageTimer = 0);
            }
        }
    }
    
    /**
     * A win pays 50 per clock unit left, 1000 for the win, twice the player's remaining health
     * (never negative) and 100 per pickup counted in `hitCount`. A loss pays only the pickups.
     * Example: clock 510 (30 units), health 600 and 2 pickups give 1500 + 1000 + 1200 + 200 = 3900
     * added to the stage score.
     */
    public void addRoundScore() {
        if (playerWon) {
            distanceBonus = (int)(roundTimer / 17L) * 50;
            clearBonus = 1000;
            comboBonus = playerOne.health * 2;
            if (comboBonus < 0) {
                comboBonus = 0;
            }
            coinBonus = 100 * playerOne.hitCount;
        }
        else {
            distanceBonus = (clearBonus = 0);
            comboBonus = 0;
            coinBonus = 100 * playerOne.hitCount;
        }
        GameState.stageScore += (long)(distanceBonus + clearBonus + comboBonus + coinBonus);
    }
    
    /**
     * Decides the match once at least three rounds have been played. It is won at three round wins
     * and lost at three losses. It is also lost after five rounds, after three draws, or after two
     * draws in four or more rounds with wins equal to losses. A loss goes to 27 when nothing has
     * been scored and to 18 otherwise. Fewer rounds leave `nextState` as `resolveClash` set it.
     */
    public boolean checkRoundEnd() {
        roundOver = false;
        if (GameState.roundsPlayed + 1 > 3) {
            if (GameState.roundsWon >= 3) {
                playerWon = true;
                roundOver = true;
                if (GameState.step == 3) {
                    setMessage(11);
                    tournamentWon = true;
                }
                else {
                    setMessage(5);
                }
            }
            else if (GameState.roundsLost >= 3) {
                playerWon = false;
                roundOver = true;
                setMessage(6);
                if (GameState.totalScore + GameState.stageScore <= 0L) {
                    nextState = 27;
                }
                else {
                    nextState = 18;
                }
            }
            else if (GameState.roundsPlayed >= 5 || GameState.roundsPlayed - GameState.roundsLost - GameState.roundsWon >= 3 || (GameState.roundsPlayed - GameState.roundsLost - GameState.roundsWon == 2 && GameState.roundsPlayed >= 4 && GameState.roundsLost == GameState.roundsWon)) {
                playerWon = false;
                roundOver = true;
                setMessage(7);
                if (GameState.totalScore + GameState.stageScore <= 0L) {
                    nextState = 27;
                }
                else {
                    nextState = 18;
                }
            }
            // A won match always moves on to 15, and a flawless final round swaps the banner for
            // id 77.
            if (messageId == 70 || messageId == 73) {
                if (playerOne.health == 1000) {
                    messageId = 77;
                }
                nextState = 15;
            }
        }
        return roundOver;
    }
    
    /**
     * Decides the current round. A double knockout or an equal timeout is a draw (20) with no
     * round counted. A single knockout or a timeout decided on health counts a loss (17) or a win
     * (14). On timeout the player's health is first scaled to the opponent's maximum. Returns
     * `hitResolved`, which stays true until the next `startRound`.
     */
    public boolean resolveClash() {
        final float n = Balance.OPPONENT_HEALTH[characterTypes[GameState.step]] / 1000.0f;
        // Example: opponent maximum 1500 makes the factor 1.5, so 600 player health compares as
        // 900 against the opponent's current health.
        final int n2 = (int)(playerOne.health * n);
        if (playerOne.health <= 0 && opponent.health <= 0) {
            playerWon = false;
            nextState = 20;
            setMessage(4);
            hitResolved = true;
        }
        else if (playerOne.health <= 0) {
            ++GameState.roundsLost;
            playerWon = false;
            setMessage(3);
            nextState = 17;
            hitResolved = true;
        }
        else if (opponent.health <= 0) {
            setMessage(2);
            playerWon = true;
            ++GameState.roundsWon;
            nextState = 14;
            hitResolved = true;
        }
        else if (n2 > opponent.health && timeUp) {
            playerWon = true;
            setMessage(8);
            ++GameState.roundsWon;
            nextState = 14;
            hitResolved = true;
        }
        else if (n2 < opponent.health && timeUp) {
            ++GameState.roundsLost;
            playerWon = false;
            setMessage(9);
            nextState = 17;
            hitResolved = true;
        }
        else if (timeUp) {
            playerWon = false;
            nextState = 20;
            setMessage(10);
            hitResolved = true;
        }
        // Winning a round at full health shows id 77 first. `tickMessage` then replays the normal
        // win banner from `messageCode`.
        if ((messageId == 65 || messageId == 67) && playerOne.health == 1000) {
            messageId = 77;
        }
        return hitResolved;
    }
    
    /**
     * Maps banner codes 0 to 12 onto text-table ids. An unknown code keeps the previous id but is
     * still stored, and it restarts the blink.
     */
    public void setMessage(final int n) {
        switch (n) {
            case 0: {
                messageId = 64;
                break;
            }
            case 1: {
                messageId = 63;
                break;
            }
            case 2: {
                messageId = 65;
                break;
            }
            case 3: {
                messageId = 66;
                break;
            }
            case 4: {
                messageId = 74;
                break;
            }
            case 5: {
                messageId = 70;
                break;
            }
            case 6: {
                messageId = 71;
                break;
            }
            case 7: {
                messageId = 72;
                break;
            }
            case 8: {
                messageId = 67;
                break;
            }
            case 9: {
                messageId = 68;
                break;
            }
            case 10: {
                messageId = 69;
                break;
            }
            case 11: {
                messageId = 73;
                break;
            }
            case 12: {
                messageId = 86;
                break;
            }
        }
        messageCode = (byte)n;
        messageTick = (byte)(messageTimer = 0);
    }
    
    /**
     * Marks a type-0 item of subtype 0, 1 or 2 as consumed. Other types and subtypes are left as
     * they are.
     */
    public void collectItem(final int n) {
        switch (arena.objects[n].itemType) {
            case 0: {
                switch (arena.objects[n].itemSubtype) {
                    case 0: {
                        arena.objects[n].consumed = true;
                        return;
                    }
                    case 1: {
                        arena.objects[n].consumed = true;
                        return;
                    }
                    case 2: {
                        arena.objects[n].consumed = true;
                        return;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Lets the opponent pick up type-0 items it touches. It uses the opponent's box, or its whole
     * sprite rectangle when it is in state 6 with a frame index beyond the last frame and is not
     * type 2.
     */
    void resolvePlayerContacts() {
        Rect rect;
        if (opponent.state == 6 && opponent.frame > opponent.sprites.frames[opponent.state].cellCount - 1 && characterTypes[GameState.step] != 2) {
            rect = new Rect(opponent.position);
        }
        else {
            rect = new Rect(opponent.box);
        }
        for (int i = 0; i < arena.objectCount; ++i) {
            if (arena.objects[i].active && !arena.objects[i].consumed && arena.objects[i].state != 12 && canvas.overlaps(rect, arena.objects[i].box)) {
                switch (arena.objects[i].itemType) {
                    case 0: {
                        collectItem(i);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Tests the player's swept rectangle, the union of last and current box, against every live
     * object, so fast moves cannot skip an item. During state 5 past frame 4 only type-0 items are
     * collected, using the sprite's bottom quarter. Otherwise types 1, 2 and 3 are pickups and any
     * other type is solid.
     */
    void resolveItemContacts() {
        boolean b = false;
        boolean b2 = false;
        Rect rect;
        if (playerOne.state == 5 && playerOne.frame > 4) {
            rect = new Rect(playerOne.position);
            // Bottom quarter, three quarters wide. The `!flipped` shift moves it one quarter to
            // the right.
            rect.y = rect.y + rect.height - rect.height / 4;
            rect.height /= 4;
            if (!playerOne.flipped) {
                rect.x += rect.width / 4;
            }
            rect.width = rect.width / 4 * 3;
        }
        else {
            rect = new Rect(playerOne.box);
            // Example: previous x 100 and current x 108 with width 20 give a rectangle from x 100,
            // 28 px wide.
            if (playerOne.box.x < playerOne.previousBox.x) {
                rect.x = playerOne.box.x;
                rect.width += playerOne.previousBox.x - playerOne.box.x;
            }
            else {
                rect.x = playerOne.previousBox.x;
                rect.width += playerOne.box.x - playerOne.previousBox.x;
            }
            if (playerOne.box.y < playerOne.previousBox.y) {
                rect.y = playerOne.box.y;
                rect.height += playerOne.previousBox.y - playerOne.box.y;
            }
            else {
                rect.y = playerOne.previousBox.y;
                rect.height += playerOne.box.y - playerOne.previousBox.y;
            }
        }
        for (int i = 0; i < arena.objectCount; ++i) {
            if (arena.objects[i].active && !arena.objects[i].consumed && canvas.overlaps(rect, arena.objects[i].box)) {
                if (playerOne.state == 5) {
                    switch (arena.objects[i].itemType) {
                        case 0: {
                            collectItem(i);
                            continue;
                        }
                    }
                }
                else {
                    switch (arena.objects[i].itemType) {
                        case 1: {
                            // Picking up a type-1 item sets the combo step to its subtype and
                            // reactivates every item of the step held before, so the two swap
                            // places. It also empties the gauge and clears banner id 63.
                            int comboStep = -1;
                            switch (arena.objects[i].itemSubtype) {
                                case 0: {
                                    comboStep = playerOne.comboStep;
                                    playerOne.comboStep = 0;
                                    arena.objects[i].consumed = true;
                                    break;
                                }
                                case 1: {
                                    arena.objects[i].consumed = true;
                                    comboStep = playerOne.comboStep;
                                    playerOne.comboStep = 1;
                                    break;
                                }
                                case 2: {
                                    arena.objects[i].consumed = true;
                                    comboStep = playerOne.comboStep;
                                    playerOne.comboStep = 2;
                                    break;
                                }
                            }
                            for (int j = 0; j < arena.objectCount; ++j) {
                                if (arena.objects[j].itemType == 1 && arena.objects[j].itemSubtype == comboStep) {
                                    arena.objects[j].active = true;
                                    arena.objects[j].consumed = false;
                                }
                            }
                            playerOne.comboCount = 0;
                            if (messageId == 63) {
                                messageId = -1;
                                showMessage = false;
                                messageTimer = 0;
                                messageTick = 0;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            arena.objects[i].consumed = true;
                            // Restores 50 health, capped at 1000.
                            playerOne.health += 50;
                            if (playerOne.health > 1000) {
                                playerOne.health = 1000;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            arena.objects[i].consumed = true;
                            ++playerOne.hitCount;
                            break;
                        }
                        default: {
                            // Solid objects push the player out along its direction of motion.
                            // Vertical correction is used only when the player moves purely
                            // vertically. The `b2 || !b` test allows one vertical correction per
                            // frame unless a horizontal correction has also happened. Afterwards
                            // the swept rectangle is shrunk to the corrected box so later objects
                            // test against the new position.
                            if (playerOne.dirX == 0 && playerOne.lastDeltaX == 0 && (playerOne.dirY != 0 || playerOne.lastDeltaY != 0) && (b2 || !b)) {
                                if (playerOne.previousBox.y <= arena.objects[i].box.y) {
                                    playerOne.moveToY(arena.objects[i].box.y - playerOne.box.height);
                                }
                                else if (playerOne.previousBox.y >= arena.objects[i].box.y) {
                                    playerOne.moveToY(arena.objects[i].box.y + arena.objects[i].box.height);
                                }
                                b = true;
                                playerOne.previousBox.y = playerOne.box.y;
                            }
                            else {
                                if (playerOne.previousBox.x <= arena.objects[i].box.x) {
                                    playerOne.moveToX(arena.objects[i].box.x - playerOne.box.width);
                                }
                                else if (playerOne.previousBox.x >= arena.objects[i].box.x) {
                                    playerOne.moveToX(arena.objects[i].box.x + arena.objects[i].box.width);
                                }
                                b2 = true;
                                playerOne.previousBox.x = playerOne.box.x;
                            }
                            playerOne.copyRect(rect, playerOne.box);
                            // A pushed player with `keepHold` set becomes pinned, so the next
                            // contact moves the opponent instead.
                            if (playerOne.keepHold) {
                                playerOne.forceHold = true;
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds the opponent's reach rectangle and sets `queued` when it touches the player, and
     * `hitFlag` as well when the player is not in state 3. `jumpMode` 0 grows the box 16 px and 8
     * px toward the player. `jumpMode` 2 uses frame 6's size, centred and trimmed by 1/16 on each
     * side.
     */
    void updateOpponentHitbox() {
        final Rect rect = new Rect(opponent.box);
        switch (opponent.jumpMode) {
            case 0: {
                if (playerOne.box.x < opponent.box.x) {
                    rect.x -= 16;
                }
                if (playerOne.box.y < opponent.box.y) {
                    rect.y -= 8;
                }
                rect.width += 16;
                rect.height += 8;
                break;
            }
            case 2: {
                if (characterTypes[GameState.step] != 2) {
                    rect.width = opponent.sprites.frames[6].width;
                    rect.height = opponent.sprites.frames[6].height;
                    // Example: a 64 px wide frame on a 32 px box starts 16 px left of the box. It
                    // is then moved 4 px right and narrowed by 8, ending 56 px wide.
                    rect.x -= rect.width - opponent.box.width >> 1;
                    rect.y -= rect.height - opponent.box.height >> 1;
                    rect.y += rect.height >> 4;
                    rect.height -= rect.height >> 3;
                    rect.x += rect.width >> 4;
                    rect.width -= rect.width >> 3;
                    break;
                }
                break;
            }
        }
        opponent.queued = false;
        opponent.hitFlag = false;
        if (canvas.overlaps(rect, playerOne.box)) {
            opponent.queued = true;
            if (playerOne.state != 3) {
                opponent.hitFlag = true;
            }
        }
        // A type-2 opponent in `jumpMode` 2 always counts as in reach.
        if (characterTypes[GameState.step] == 2 && opponent.jumpMode == 2) {
            opponent.queued = true;
        }
    }
    
    /**
     * Moves and arms the opponent. It chases the player when it would leave the visible area or
     * when it is ready and out of reach, and goes idle once back in view. It then steps, updates
     * the projectile, picks attack parameters and chooses an attack mode. Finally it is clamped to
     * its bounds.
     */
    void updateOpponentAI() {
        final Rect rect = new Rect();
        // The visible area is narrowed by the opponent's width on the side of the player. When the
        // opponent is level with or above the player, the area loses its top 25 px plus the
        // opponent's height if the view has scrolled more than 25 px, and otherwise its bottom by
        // the opponent's height.
        final Rect rect2 = new Rect(arena.scrollY, arena.scrollOffsetY, GameState.screenWidth, GameState.screenHeight);
        rect2.width -= opponent.box.width;
        if (opponent.position.x < playerOne.position.x) {
            rect2.x += opponent.box.width;
        }
        if (opponent.box.y <= playerOne.box.y) {
            if (arena.scrollOffsetY > 25) {
                rect2.y += opponent.position.height + 25;
            }
            else {
                rect2.height -= opponent.box.height;
            }
        }
        // Chases when outside that area while idle or walking, or when ready, out of reach, not in
        // `jumpMode` 1 and not in state 2. It walks by switching state from idle, or only the mode
        // when already in another state.
        if (!canvas.overlaps(rect2, opponent.box) && (opponent.state == 0 || opponent.state == 1) || (!opponent.queued && opponent.frameCounter > opponent.cooldown && opponent.jumpMode != 1 && opponent.state != 2)) {
            opponent.computeStep(opponent.box, playerOne.box, Config.horizontalStep);
            if (opponent.dirX != 0 || opponent.dirY != 0) {
                if (opponent.state == 0) {
                    opponent.setState((byte)1, opponent.flipped);
                }
                else {
                    opponent.setMode((byte)1, opponent.flipped);
                }
            }
        }
        else if (opponent.state == 1 && canvas.overlaps(rect2, opponent.box)) {
            opponent.setState((byte)0, opponent.flipped);
        }
        opponent.step();
        updateOpponentSprite();
        // A `jumpMode` of -1 means no attack is chosen yet. Fresh parameters depend on the step
        // and rounds won, and a fighter overlapping the player falls back to `jumpMode` 0 unless
        // it is already in state 5 or 6.
        if (opponent.frameCounter > opponent.cooldown && opponent.jumpMode == -1) {
            opponent.setAttackParams(GameState.step, GameState.roundsWon);
            if (canvas.overlaps(playerOne.position, opponent.position) && opponent.state != 6 && opponent.state != 5) {
                opponent.jumpMode = 0;
            }
        }
        if ((opponent.frameCounter > opponent.cooldown && opponent.state == 0) || opponent.state == 3) {
            // When not yet able to strike and the player is attacking, the opponent answers with
            // mode 1 or 2 from `GameState.randomInt(1, 2)`. Otherwise `jumpMode` picks the strike:
            // 0 gives mode 4 only when in reach, 1 gives 5, and 2 gives 6 if the taller frame-6
            // body still starts below the top bound, or 5 if not.
            if (!opponent.hitFlag && opponent.actionTimer <= opponent.jumpHeight && opponent.state != 3) {
                if (playerOne.state == 4 || playerOne.state == 5 || playerOne.state == 6) {
                    final int randomInt = GameState.randomInt(1, 2);
                    opponent.setMode((byte)randomInt, opponent.flipped);
                }
            }
            else {
                switch (opponent.jumpMode) {
                    case 0: {
                        if (opponent.queued) {
                            opponent.setMode((byte)4, opponent.flipped);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        opponent.setMode((byte)5, opponent.flipped);
                        break;
                    }
                    case 2: {
                        rect.set(opponent.box.x, opponent.box.y, opponent.box.width, opponent.box.height);
                        rect.height = opponent.sprites.frames[6].height;
                        // Example: box y 40 and height 30 with frame 6 height 50 gives y 40 - 10 =
                        // 30. Against a top bound of 16 that is allowed, so mode 6 is used.
                        rect.y -= rect.height - opponent.box.height >> 1;
                        if (rect.y > opponent.bounds.y) {
                            opponent.setMode((byte)6, opponent.flipped);
                            break;
                        }
                        opponent.setMode((byte)5, opponent.flipped);
                        break;
                    }
                }
            }
        }
        opponent.clampToBounds();
    }
    
    /**
     * Runs the opponent's projectile. Once it is active, each call advances its frame, and at the
     * end of each cycle a type-2 projectile in flight moves by its direction and is dropped off
     * screen, while catch state and type-3 projectiles end. Before it exists, the launch frames
     * place and aim it. Its state is 18 on the ground and 9 in the air, so `state + 9 * airborne`
     * is 18 in flight and 19 caught.
     */
    void updateOpponentSprite() {
        if (opponent.hitTargets[0].active && !opponent.attackLanded) {
            checkOpponentCatch();
        }
        if ((opponent.state != 5 && (opponent.state != 6 || characterTypes[GameState.step] != 2)) || opponent.hitTargets[0].active) {
            if (opponent.hitTargets[0].active) {
                final Actor actor = opponent.hitTargets[0];
                ++actor.frame;
                if (opponent.hitTargets[0].frame >= opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].cellCount) {
                    opponent.hitTargets[0].frame = 0;
                    switch (characterTypes[GameState.step]) {
                        case 2: {
                            int b3;
                            if (opponent.airborne) {
                                b3 = 1;
                            }
                            else {
                                b3 = 0;
                            }
                            switch (opponent.hitTargets[0].state + 9 * b3) {
                                case 18: {
                                    final Rect rect11 = opponent.hitTargets[0].position;
                                    rect11.x += opponent.hitTargets[0].dirX;
                                    final Rect rect12 = opponent.hitTargets[0].position;
                                    rect12.y += opponent.hitTargets[0].dirY;
                                    final Rect rect13 = new Rect(arena.scrollY, arena.scrollOffsetY, GameState.screenWidth, GameState.screenHeight);
                                    if (!canvas.overlaps(opponent.hitTargets[0].position, rect13)) {
                                        opponent.hitTargets[0].active = false;
                                    }
                                    break;
                                }
                                case 19: {
                                    opponent.hitTargets[0].active = false;
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            opponent.hitTargets[0].active = false;
                            break;
                        }
                    }
                    // The opponent returns to idle as soon as its projectile is gone.
                    if (!opponent.hitTargets[0].active) {
                        opponent.setState((byte)0, opponent.flipped);
                    }
                }
            }
        }
        else {
            switch (characterTypes[GameState.step]) {
                case 0:
                case 1: {
                    // Types 0 and 1 have no projectile. At frame 4 they lunge toward the player at
                    // double step, with 2 added to `stepX`.
                    if (opponent.frame == 4) {
                        opponent.computeStep(opponent.box, playerOne.box, Config.horizontalStep << 1);
                        opponent.stepX += 2;
                    }
                    break;
                }
                case 2: {
                    if (opponent.frame == 0) {
                        // At frame 0 a type-2 projectile starts at a hit box from the sprite data.
                        // It is moved one width right if the player is flipped and left if not,
                        // centred vertically on its flight frame and given that frame's size.
                        // `combo` keeps its height offset from the opponent box for
                        // `checkOpponentCatch`.
                        opponent.hitTargets[0].position = opponent.sprites.findHitBox(opponent.flipped, opponent.state, 7, 16, opponent.position.x, opponent.position.y);
                        int b;
                        if (opponent.airborne) {
                            b = 1;
                        }
                        else {
                            b = 0;
                        }
                        final byte b2 = (byte)(18 - b * 9);
                        if (playerOne.flipped) {
                            final Rect rect2 = opponent.hitTargets[0].position;
                            rect2.x += opponent.hitTargets[0].position.width;
                        }
                        else {
                            final Rect rect3 = opponent.hitTargets[0].position;
                            rect3.x -= opponent.hitTargets[0].position.width;
                        }
                        final Rect rect4 = opponent.hitTargets[0].position;
                        rect4.y += opponent.hitTargets[0].position.height - opponent.hitTargets[0].sprites.frames[b2].height >> 1;
                        opponent.hitTargets[0].position.width = opponent.hitTargets[0].sprites.frames[b2].width;
                        opponent.hitTargets[0].position.height = opponent.hitTargets[0].sprites.frames[b2].height;
                        opponent.combo = opponent.box.y - opponent.hitTargets[0].position.y;
                        if (opponent.state == 5) {
                            final Rect rect5 = new Rect(opponent.box);
                            rect5.x = opponent.hitTargets[0].position.x;
                            rect5.width = opponent.hitTargets[0].position.width;
                            opponent.hitTargets[0].computeStep(rect5, playerOne.box, Config.horizontalStep << 1);
                            opponent.stepX += 2;
                        }
                        break;
                    }
                    // Frame 7 releases the projectile. In state 6 it is aimed at the player at
                    // double step.
                    if (opponent.frame == 7) {
                        opponent.hitTargets[0].active = true;
                        if (opponent.state == 6) {
                            final Rect rect7 = new Rect(opponent.box);
                            rect7.x = opponent.hitTargets[0].position.x;
                            rect7.width = opponent.hitTargets[0].position.width;
                            opponent.hitTargets[0].computeStep(rect7, playerOne.box, Config.horizontalStep << 1);
                            opponent.stepX += 2;
                        }
                    }
                    break;
                }
                case 3: {
                    if (opponent.frame == 0) {
                        // Type 3 places its projectile over the player, centred horizontally and
                        // bottom-aligned with the player's box, and activates it without motion at
                        // frame 3.
                        opponent.copyRect(opponent.hitTargets[0].position, playerOne.box);
                        opponent.hitTargets[0].position.width = opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].width;
                        opponent.hitTargets[0].position.height = opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].height;
                        final Rect rect9 = opponent.hitTargets[0].position;
                        rect9.x -= opponent.hitTargets[0].position.width - playerOne.box.width >> 1;
                        final Rect rect10 = opponent.hitTargets[0].position;
                        rect10.y -= opponent.hitTargets[0].position.height - playerOne.box.height;
                        break;
                    }
                    if (opponent.frame == 3) {
                        opponent.hitTargets[0].active = true;
                        opponent.hitTargets[0].dirY = 0;
                        opponent.hitTargets[0].dirX = 0;
                    }
                    break;
                }
            }
            if (opponent.hitTargets[0].active) {
                opponent.hitTargets[0].state = 18;
                if (opponent.airborne) {
                    opponent.hitTargets[0].state -= 9;
                }
                opponent.hitTargets[0].frame = 0;
            }
        }
    }
    
    /**
     * Decides whether the active projectile can hurt the player. For type 2 in state 6 a flying
     * projectile that touches the player switches to its catch state, snapped over the player, and
     * hurts once caught. Type 2 in state 5 hurts on contact. Type 3 hurts after half its
     * animation. A hit damages once per attack, and puts the player in state 3 unless it is in 2
     * or 3.
     */
    void checkOpponentCatch() {
        boolean b = false;
        final Rect rect = new Rect(opponent.hitTargets[0].position);
        switch (characterTypes[GameState.step]) {
            case 2: {
                final Rect rect2 = rect;
                // Re-applies the height offset recorded in `combo` so the test rectangle follows
                // the opponent vertically.
                rect2.y += opponent.combo - (rect.height - opponent.box.height);
                if (opponent.state == 6) {
                    int airborne;
                    if (opponent.airborne) {
                        airborne = 1;
                    }
                    else {
                        airborne = 0;
                    }
                    switch (opponent.hitTargets[0].state + 9 * airborne) {
                        case 18: {
                            if (canvas.overlaps(playerOne.box, rect)) {
                                opponent.hitTargets[0].state = 19;
                                opponent.hitTargets[0].frame = 0;
                                opponent.hitTargets[0].copyRect(opponent.hitTargets[0].position, playerOne.box);
                                final Rect rect3 = opponent.hitTargets[0].position;
                                rect3.x -= playerOne.spriteWidth - opponent.hitTargets[0].position.width >> 1;
                                final Rect rect4 = opponent.hitTargets[0].position;
                                rect4.y -= playerOne.spriteHeight - opponent.hitTargets[0].position.height;
                                if (opponent.airborne) {
                                    final Actor actor = opponent.hitTargets[0];
                                    // An airborne catch keeps the 9-lower numbering, so the
                                    // combined value still reads 19.
                                    actor.state -= 9;
                                }
                                final Rect rect5 = opponent.hitTargets[0].position;
                                rect5.x -= opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].width - opponent.hitTargets[0].position.width >> 1;
                                final Rect rect6 = opponent.hitTargets[0].position;
                                rect6.y -= opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].height >> 1;
                                opponent.hitTargets[0].position.width = opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].width;
                                opponent.hitTargets[0].position.height = opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].height;
                                opponent.combo = playerOne.box.y - opponent.hitTargets[0].position.y;
                            }
                            break;
                        }
                        case 19: {
                            b = true;
                            break;
                        }
                    }
                    break;
                }
                if (opponent.state == 5) {
                    b = true;
                }
                break;
            }
            case 3: {
                if (opponent.hitTargets[0].frame >= opponent.hitTargets[0].sprites.frames[opponent.hitTargets[0].state].cellCount >> 1) {
                    b = true;
                }
                break;
            }
        }
        if (b && canvas.overlaps(playerOne.box, rect)) {
            if (playerOne.state != 3) {
                if (playerOne.state != 2) {
                    playerOne.setState((byte)3, playerOne.flipped);
                }
                opponent.attackLanded = true;
                playerOne.applyHit(opponent.state);
            }
            switch (characterTypes[GameState.step]) {
                case 2: {
                    // A type-2 projectile in state 5 is used up on contact, even against a player
                    // already in state 3, and the opponent goes idle.
                    if (opponent.state == 5) {
                        opponent.hitTargets[0].active = false;
                        opponent.setState((byte)0, opponent.flipped);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Tests the player's secondary actor, bottom-aligned with the player's box and shifted by half
     * the opponent's width. Any contact removes it. The opponent is hit (state 3, damage by the
     * current combo step) only when it is not in state 2, 3 or 6.
     */
    void checkThrowCatch() {
        final Rect rect = new Rect(playerOne.partners[0].position);
        rect.y = playerOne.box.y - (rect.height - playerOne.box.height);
        if (playerOne.box.x < opponent.box.x) {
            rect.x -= opponent.box.width >> 1;
        }
        else {
            rect.x += opponent.box.width >> 1;
        }
        if (canvas.overlaps(opponent.box, rect)) {
            playerOne.partners[0].active = false;
            if (opponent.state != 2 && opponent.state != 3 && opponent.state != 6) {
                opponent.setState((byte)3, opponent.flipped);
                playerOne.attackLanded = true;
                opponent.applyHit(playerOne.comboStep);
                playerOne.partners[0].active = false;
            }
        }
    }
    
    /**
     * Tests the opponent's strike zone against the player's foot zone, each the bottom quarter of
     * its sprite and three quarters wide at its front edge. For non-type-2 opponents in state 6
     * the whole sprite is used instead. On contact, damage applies at most once per attack, but
     * the method reports the overlap regardless.
     */
    public boolean checkOpponentHit() {
        final Rect rect = new Rect(opponent.position);
        if (opponent.state != 6 || characterTypes[GameState.step] == 2) {
            // Example: a 40×60 sprite gives a 30×15 zone at y + 45, at x + 10 when not mirrored.
            rect.height /= 4;
            rect.y = opponent.position.y + opponent.position.height - rect.height;
            rect.width = rect.width / 4 * 3;
            if (!opponent.mirrored) {
                rect.x = opponent.position.x + opponent.position.width - rect.width;
            }
        }
        final Rect rect2 = new Rect(playerOne.position);
        rect2.height /= 4;
        rect2.y = playerOne.position.y + playerOne.position.height - rect2.height;
        rect2.width = playerOne.spriteWidth / 4 * 3;
        if (!playerOne.flipped) {
            rect2.x = playerOne.position.x + playerOne.position.width - rect2.width;
        }
        if (canvas.overlaps(rect, rect2)) {
            // No damage while the player is already in state or mode 3. The player enters state 3
            // unless it is in state 2 or already in 3.
            if (!opponent.attackLanded && playerOne.state != 3 && playerOne.mode != 3) {
                playerOne.applyHit(opponent.state);
                if (playerOne.state != 2 && playerOne.state != 3) {
                    playerOne.setState((byte)3, playerOne.flipped);
                }
                opponent.attackLanded = true;
            }
            return true;
        }
        return false;
    }
    
    /**
     * The player's strike check. Its zone is the bottom quarter, three fifths wide, set in from
     * the front edge by a fifth of that width, and it is tested against the opponent's foot zone.
     * It returns false once the attack has landed or while the opponent is in state or mode 3. A
     * hit on an opponent in state 2 reports true without damage.
     */
    boolean isOverlapping() {
        if (!playerOne.attackLanded && opponent.state != 3 && opponent.mode != 3) {
            Rect rect = new Rect(playerOne.position);
            rect.height /= 4;
            rect.y = playerOne.position.y + playerOne.position.height - rect.height;
            rect.width = rect.width / 5 * 3;
            if (!playerOne.flipped) {
                // Example: width 50 gives a 30 px zone inset 6 px, so facing right it starts at x
                // + 14.
                rect.x = playerOne.position.x + playerOne.position.width - rect.width - rect.width / 5;
            }
            else {
                rect.x += rect.width / 5;
            }
            Rect rect2 = new Rect(opponent.position);
            rect2.height /= 4;
            rect2.y = opponent.position.y + opponent.position.height - rect2.height;
            rect2.width = rect2.width / 4 * 3;
            if (!opponent.mirrored) {
                rect2.x = opponent.position.x + opponent.position.width - rect2.width;
            }
            if (canvas.overlaps(rect, rect2)) {
                // The hit puts the opponent in state 3, removes the secondary actor and applies
                // damage by the current combo step.
                if (opponent.state != 2 && opponent.state != 3) {
                    opponent.setState((byte)3, opponent.flipped);
                    playerOne.partners[0].active = false;
                    playerOne.attackLanded = true;
                    opponent.applyHit(playerOne.comboStep);
                }
                return true;
            }
        }
        return false;
    }
}
