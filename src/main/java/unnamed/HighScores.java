/*
 * Runs the end-of-game name entry and a table of up to MAX_SCORES scores, and saves that table
 * together with game progress. start stores the score and begins an empty entry. update, called
 * each frame, reads text from the TextEntry base and, once a non-blank name is committed, calls
 * addScore, which inserts the score, sorts it and saves. loadScores, run by the constructor, and
 * saveScores read and write record 1 through GameCanvas's shared cursor in the same field order.
 * drawEntry paints the entry form; drawEndScreen paints either this table or game.input's entries,
 * chosen by codename and the active stage index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class HighScores extends TextEntry {

    GameState game;

    /**
     * Slots per stage row; drawEndScreen also sizes the grid height from it, so it has to match
     * the row length allocated in the constructor.
     */
    public static int MAX_SCORES = 10;

    int levelCount = 2;

    /**
     * Indexed [stage][slot]; only one stage row is allocated, so the stage passed to addScore and
     * sortScores, and GameState.stage when drawing, must be 0.
     */
    private PendingScore[][] scores;
    public long score = 0;
    private GameCanvas host;
    public String name = "";
    private long startTime;
    /**
     * Name length from the last update in which the name was longer than nameThreshold; 0 when no
     * such length is remembered.
     */
    int lastNameLength = 0;
    public static int nameThreshold = 5;
    Screen input2;
    /**
     * Chooses which labels drawEndScreen shows for codenames 6 and 7 when the result screen is
     * drawn.
     */
    public static boolean won;
    int scoreIndex = 0;

    public HighScores(GameCanvas canvas, GameState game) {
        super(canvas);
        this.host = canvas;
        // Every slot starts null, so loadScores only creates entries for slots that hold a saved
        // name.
        scores = new PendingScore[1][MAX_SCORES];
        this.game = game;
        // Must come after host is assigned, because loading goes through host.loadRecord.
        loadScores();
    }

    /**
     * Stores the score and starts an empty entry. The cursor starts visible: finished is used here
     * as the cursor flag, and startTime restarts the blink timer.
     */
    public void start(long score) {
        startTime = System.currentTimeMillis();
        finished = true;
        this.score = score;
        super.begin("");
        input2 = new Screen();
    }

    /**
     * Does nothing unless typeKey from TextEntry returns true. Every step below, including the
     * cursor blink, runs only on those frames.
     */
    public void update() {
        if (super.typeKey()) {
            name = getEditingText();
            // Once the name is longer than nameThreshold, its length is remembered. If it later
            // drops to the threshold or below, the entry restarts with the current text and the
            // memory is cleared. Example with threshold 5: typing 6 characters stores 6; deleting
            // one leaves 5, and since 6 > 5, begin is called with those 5 characters.
            if (name.length() > nameThreshold) {
                lastNameLength = name.length();
            } else {
                if (lastNameLength > name.length()) {
                    lastNameLength = 0;
                    super.begin(name);
                }
            }

            // When TextEntry is no longer active, the committed text is treated as the final name.
            if (!super.isActive()) {
                name = getCommittedText();

                // An empty name, or one starting with a space, restarts the entry instead of being
                // saved. The empty check comes first, so charAt(0) is never called on an empty
                // string.
                if (name.equals("") || " ".equals(String.valueOf(name.charAt(0)))) {
                    super.begin("");
                } else {
                    addScore(name.trim(), score, GameState.stage);
                }
            }

            // blink the cursor
            if ((System.currentTimeMillis() - startTime) > 500 && finished) {
                // The cursor is visible for the first 500 ms after startTime and hidden from 500
                // to 1000 ms. Past 1000 ms the timer restarts and the cursor shows again, giving a
                // one-second cycle.
                finished = false;
            } else if ((System.currentTimeMillis() - startTime) > 1000) {
                startTime = System.currentTimeMillis();
                finished = true;
            }

        }
    }

    public void paint(Graphics g) {
        drawEntry(g);
    }

    /**
     * Scans the stage row. The first empty slot takes the new score. If no slot is empty, the scan
     * reaches the last slot, which is overwritten only when the new score is higher; once the row
     * is sorted in descending order, that slot holds the lowest score. In both branches the upload
     * flag may be set and addScorePending becomes true, so the row is then sorted and saved.
     */
    public void addScore(String name, long score, int stage) {

        boolean addScorePending = false;

        for (int i = 0; i < scores[stage].length; i++) {
            if (scores[stage][i] == null) {
                scores[stage][i] = new PendingScore();
                scores[stage][i].playerName = name;
                scores[stage][i].score = score;

                // queue the online upload when it is enabled
                if (GameMIDlet.leaderBoardEnable.equals("true")) {
                    // leaderBoardUrl is checked for null before equals is called, but
                    // leaderBoardEnable is not, so it must be non-null whenever addScore runs.
                    if (GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals("")) {
                        GameState.pendingAction = 12;
                    }
                }
                addScorePending = true;
                // Stops after one insertion, so the same score is not copied into later empty
                // slots.
                break;
            } else {
                // Only the last slot can be replaced; full slots before it are just passed over.
                if (i == scores[stage].length - 1) {
                    if (scores[stage][i].score < score) {
                        scores[stage][i].playerName = name;
                        scores[stage][i].score = score;
                    }

                    if (GameMIDlet.leaderBoardEnable.equals("true")) {
                        if (GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals("")) {
                            GameState.pendingAction = 12;
                        }
                    }
                    addScorePending = true;
                }
            }
        }

        // The row is kept in descending order after every addition, so slot 0 holds the best
        // score.
        sortScores(false, stage);

        if (addScorePending) {
            saveScores();
        }
    }

    /**
     * Draws the result screen. Codenames 6 and 9 show the local table and 7 and 8 show
     * game.input's entries; 6 and 7 need stageManager.activeIndex() to be 1, while 9 and 8 need it
     * to be 2. The layout is a title line, a header row, then MAX_SCORES rows, all in the large
     * font.
     */
    public void drawEndScreen(Graphics g, int codename) {
        int centX = GameState.screenWidth >> 1;
        int centY = GameState.screenHeight >> 1;

        int spaceWidth = 0;
        int miscWidth = 0;

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        // Half of one large-font line, used as the gap under the title.
        int splashHalfHeight = GameCanvas.font.getHeight() >> 1;

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        int rowHeight = GameCanvas.font.getHeight();

        // Column sizes come from sample strings: a gap of fifteen spaces, a five-character name
        // column and a five-digit score column.
        spaceWidth = GameCanvas.font.stringWidth("               ");
        miscWidth = GameCanvas.font.stringWidth("mahes");
        int col1Width = GameCanvas.font.stringWidth("99999");

        int gridWidth = spaceWidth + miscWidth + col1Width;

        // The shift binds after both subtractions, so the whole remainder is halved. With
        // screenHeight 320, largeLineHeight 20 and rows of 20 (half 10): block = 10 + 40 + 200 =
        // 250, then (320 - 20 - 250) >> 1 = 25.
        int gridTopY = GameState.screenHeight - GameState.largeLineHeight -
                (splashHalfHeight + (rowHeight << 1) + rowHeight * MAX_SCORES) >> 1;

        // First data row sits below the title and two rows of space; with the numbers above it is
        // 25 + 10 + 40 = 75.
        int row1Y = gridTopY + splashHalfHeight + (rowHeight << 1);

        int gridLeftX = (GameState.screenWidth - gridWidth) >> 1;

        int winType = 51;

        String winScreenMsg = null;

        // The title is text 51 in the local-table cases and text 54 in the game.input cases. For
        // any other codename and stage pairing it stays null.
        if ((codename == 6 && host.stageManager.activeIndex() == 1) ||
                (codename == 9 && host.stageManager.activeIndex() == 2)) {
            if (codename == 6 && host.stageManager.activeIndex() == 1) {
                winScreenMsg = host.getString(winType);
            } else {
                winScreenMsg = host.getString(winType);
            }
        } else if ((codename == 7 && host.stageManager.activeIndex() == 1) ||
                (codename == 8 && host.stageManager.activeIndex() == 2)) {
            winScreenMsg = host.getString(54);
        }

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        GameCanvas.font.drawString(g, winScreenMsg, GameState.screenWidth >> 1, gridTopY, Graphics.TOP | Graphics.HCENTER);

        String string1, string2;

        int header1Width;

        int column2Width;

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        string1 = host.getString(40);
        header1Width = GameCanvas.font.stringWidth(string1);

        string2 = host.getString(47);
        column2Width = GameCanvas.font.stringWidth(string2);

        // Each header is centred inside its column: the name header over the name column, the
        // score header over the score column after the gap.
        int col1X = gridLeftX + ((miscWidth - header1Width) >> 1);

        int col2X = gridLeftX + miscWidth + spaceWidth + ((col1Width - column2Width) >> 1);

        GameCanvas.font.drawString(g, string1, col1X, gridTopY + splashHalfHeight + rowHeight, Graphics.TOP | Graphics.LEFT);
        GameCanvas.font.drawString(g, string2, col2X, gridTopY + splashHalfHeight + rowHeight, Graphics.TOP | Graphics.LEFT);

        // The table branch runs when the source chosen by codename has data: slot 0 filled for 6
        // and 9, a non-zero entryCount for 7 and 8. Any other codename also passes, but then only
        // the headers are drawn.
        if ((codename != 6 && codename != 9 || scores[GameState.stage][0] != null) &&
                (codename != 7 && codename != 8 || game.input.entryCount != 0)) {

            if ((codename == 6 && host.stageManager.activeIndex() == 1) ||
                    (codename == 9 && host.stageManager.activeIndex() == 2)) {

                // Names are centred under the name header. Scores are right-aligned to the grid's
                // right edge: with gridLeftX 40, gridWidth 200 and a score 30 wide, lb = 210, so
                // the text ends at 240.
                for (int i = 0; i < scores[GameState.stage].length; i++) {
                    if (scores[GameState.stage][i] != null) {

                        GameCanvas.font.setFrames(GameCanvas.largeFrames);

                        GameCanvas.font.drawString(g, scores[GameState.stage][i].playerName, col1X + (header1Width >> 1),
                                row1Y + rowHeight * i, Graphics.TOP | Graphics.HCENTER);

                        int lb = gridLeftX + gridWidth - GameCanvas.font.stringWidth("" + scores[GameState.stage][i].score);
                        GameCanvas.font.drawString(g, "" + scores[GameState.stage][i].score, lb,
                                row1Y + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Codename 9, or codename 6 with won set, uses the (-1, 7) labels; codename 6
                // otherwise uses (-1, 1).
                if (codename == 9) {
                    game.drawLabels(-1, 7, g, false);
                    return;
                }
                if (codename == 6) {
                    if (won) {
                        game.drawLabels(-1, 7, g, false);
                        return;
                    }
                    game.drawLabels(-1, 1, g, false);
                }
                return;
            }

            if ((codename == 7 && host.stageManager.activeIndex() == 1) ||
                    (codename == 8 && host.stageManager.activeIndex() == 2)) {
                // game.input's rows are drawn only when the status is exactly "YES"; any other
                // status is shown as a message screen instead.
                if (InputHandler.status.equals("YES")) {
                    for (int j = 0; j < game.input.entries.length; j++) {
                        // only entries that already hold a downloaded score
                        if (game.input.entries[j] != null && j < game.input.entryCount) {

                            // Unlike local names, these names are left-aligned at the grid's left
                            // edge.
                            GameCanvas.font.setFrames(GameCanvas.largeFrames);

                            GameCanvas.font.drawString(g, game.input.entries[j].playerName, gridLeftX,
                                    row1Y + rowHeight * j, Graphics.TOP | Graphics.LEFT);

                                int lb = gridLeftX + gridWidth - GameCanvas.font.stringWidth("" + game.input.entries[j].score);//draw the score from right to left

                            GameCanvas.font.drawString(g, "" + game.input.entries[j].score, lb,
                                    row1Y + rowHeight * j, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    if (codename == 8) {
                        game.drawLabels(-1, 7, g, false);
                        return;
                    }
                    if (codename == 7) {
                        game.drawLabels(-1, 1, g, false);
                    }
                    return;
                }

                // Clears the screen to black and wraps the status text to the screen width, so
                // long messages span several lines.
                g.setColor(0x000000);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

                GameCanvas.font.setFrames(GameCanvas.largeFrames);
                GameCanvas.textLayout.layoutText(GameCanvas.font, InputHandler.status, GameState.screenWidth);

                // Shifts bind after the subtractions, so both the block's width and its total
                // height (line height times line count) are centred.
                GameCanvas.textLayout.drawText(g, GameState.screenWidth - GameCanvas.textLayout.getWidth() >> 1,
                        GameState.screenHeight - GameCanvas.textLayout.getLineHeight() * GameCanvas.textLayout.getLineCount() >> 1,
                        Graphics.TOP | Graphics.HCENTER);

                if (codename == 8) {
                    game.drawLabels(-1, 7, g, false);
                } else if (codename == 7) {
                    game.drawLabels(-1, 1, g, false);
                }
            }
        } else if (InputHandler.status.equals("YES") && (codename == 7 || codename == 8) ||
                codename == 6 || codename == 9) {
            // Reached when the local table is empty for 6 or 9, or game.input has no entries while
            // the status is "YES". Shows text 45 one line above centre.
            GameCanvas.font.setFrames(GameCanvas.largeFrames);
            int height = GameCanvas.font.getHeight();

            GameCanvas.font.drawString(g, GameCanvas.textTable.getString(45), centX, centY - height, Graphics.TOP | Graphics.HCENTER);

            if (codename != 6 && codename != 7) {
                game.drawLabels(7, -1, g, false);
            } else if (won) {
                game.drawLabels(-1, 7, g, false);
            } else {
                game.drawLabels(-1, 1, g, false);
            }
        } else {
            // Remaining case: codename 7 or 8 with no entries and a status other than "YES". The
            // status is shown on a black screen.
            g.setColor(0x000000);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            GameCanvas.font.setFrames(GameCanvas.largeFrames);

            GameCanvas.font.drawString(g, InputHandler.status, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
                    Graphics.TOP | Graphics.HCENTER);

            if (codename != 6 && codename != 7) {
                game.drawLabels(-1, 7, g, false);
            } else {
                game.drawLabels(-1, 1, g, false);
            }
        }
    }

    /**
     * Paints a vertical stack of lines: text 41, the score, text 42, the name being typed, and
     * text 36 at the bottom.
     */
    public void drawEntry(Graphics g) {

        int width = 0;

        // The box is six large lines plus six insets. With a line of 20 and an inset of 4, that is
        // 120 + 24 = 144; on a 320-high screen the top is at 88.
        int textBoxHeight = (GameState.largeLineHeight << 1) +
                GameState.largeLineHeight + GameState.largeLineHeight + (GameState.largeLineHeight << 1) +
                OptionMenu.textBoxInset * 6;

        int gridTopY = (GameState.screenHeight - textBoxHeight) >> 1;

        int shortWidth;

        String msg1Text = GameCanvas.textTable.getString(41), nameText = "" + score, msg2Text = GameCanvas.textTable.getString(42), msg3Text = name, msg4Text = GameCanvas.textTable.getString(36);

        // Continuing the example: msg1Y 92, scoreY 112, editNameY 140, nameY 168, and msgY 212
        // after a two-line gap.
        int msg1Y = gridTopY + OptionMenu.textBoxInset;
        int scoreY = msg1Y + GameState.largeLineHeight;
        int editNameY = scoreY + GameState.largeLineHeight + (OptionMenu.textBoxInset << 1);
        int nameY = editNameY + GameState.largeLineHeight + (OptionMenu.textBoxInset << 1);
        int msgY = nameY + (GameState.largeLineHeight << 1) + OptionMenu.textBoxInset;

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        // The shift binds after the subtraction, giving the left edge that centres the name. The
        // cursor is placed right after the name's width measured from this edge.
        shortWidth = GameState.screenWidth - GameCanvas.font.stringWidth(msg3Text) >> 1;

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        GameCanvas.font.drawString(g, msg1Text, GameState.screenWidth >> 1, msg1Y, Graphics.TOP | Graphics.HCENTER);

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        GameCanvas.font.drawString(g, nameText, GameState.screenWidth >> 1, scoreY, Graphics.TOP | Graphics.HCENTER);

        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        GameCanvas.font.drawString(g, msg2Text, GameState.screenWidth >> 1, editNameY, Graphics.TOP | Graphics.HCENTER);

        GameCanvas.font.setFrames(GameCanvas.largeFrames);

        GameCanvas.font.drawString(g, msg3Text, shortWidth, nameY, Graphics.TOP | Graphics.LEFT);

        GameCanvas.font.drawString(g, msg4Text, GameState.screenWidth >> 1, msgY, Graphics.TOP | Graphics.HCENTER);

        // blinking cursor after the typed name
        if (finished) {
            // Drawn only during the visible half of update's blink cycle.
            g.setColor(0xffffff);
            GameCanvas.drawCursor(g, shortWidth + GameCanvas.font.stringWidth(name), nameY, 2, GameState.largeLineHeight);
        }
        if (name.length() > 0) {
            game.drawLabels(5, 7, g, false);
        } else {
            game.drawLabels(-1, 7, g, false); //hide clear
        }
    }

    /**
     * Exchange sort over one stage row. For each slot i, any later slot j holding a higher score
     * (descending) or a lower one (ascending) is swapped into i. Pairs with a null slot are
     * skipped, so nulls stay where they are. Descending example [5, 9, 7]: i=0 swaps with 9 to
     * give [9, 5, 7]; i=1 swaps with 7 to give [9, 7, 5].
     */
    public void sortScores(boolean asc, int stage) {
        if (!asc) {
            for (int i = 0; i < scores[stage].length; i++) {
                for (int j = i + 1; j < scores[stage].length; j++) {
                    if ((scores[stage][i] != null) && (scores[stage][j] != null))
                        if (scores[stage][i].score < scores[stage][j].score) {
                            PendingScore temp = scores[stage][i];
                            scores[stage][i] = scores[stage][j];
                            scores[stage][j] = temp;
                        }
                }
            }
        } else {
            for (int i = 0; i < scores[stage].length; i++) {
                for (int j = i + 1; j < scores[stage].length; j++) {
                    if ((scores[stage][i] != null) && (scores[stage][j] != null))
                        if (scores[stage][i].score > scores[stage][j].score) {
                            PendingScore temp = scores[stage][i];
                            scores[stage][i] = scores[stage][j];
                            scores[stage][j] = temp;
                        }
                }
            }
        }
    }

    /**
     * Reads record 1 through GameCanvas.readData and readPos, in the order saveScores writes it:
     * four progress bytes, two longs, four character-type bytes, then a name and a score for each
     * slot.
     */
    public void loadScores() {
        GameCanvas.readPos = 0;
        GameCanvas.readData = host.loadRecord(1);

        // With no record, only entries already in the row are touched (clearPending). Progress
        // fields, canContinue and characterTypes keep their current values.
        if (GameCanvas.readData == null) {
            System.out.println("Unable to load");

            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < scores[GameState.stage].length; j++) {
                    if (scores[i][j] != null) {
                        scores[i][j].clearPending();
                    }
                }
            }
            return;
        }

        GameState.step = GameCanvas.readByte();
        GameState.roundsPlayed = GameCanvas.readByte();
        GameState.roundsWon = GameCanvas.readByte();
        GameState.roundsLost = GameCanvas.readByte();

        GameState.totalScore = GameCanvas.readLong();
        GameState.stageScore = GameCanvas.readLong();

        // Continuing is disallowed once step ≥ 3 and roundsWon ≥ 3, and for a fresh save with step
        // 0 and no rounds played. For example, step 2 with 4 rounds played gives true.
        if ((GameState.step >= 3) && (GameState.roundsWon >= 3)) {
            GameState.canContinue = false;
        } else if ((GameState.step == 0) && (GameState.roundsPlayed == 0)) {
            GameState.canContinue = false;
        } else {
            GameState.canContinue = true;
        }

        // Exactly four bytes are read, so an existing array must have at least four elements.
        if (MatchScreen.characterTypes == null) {
            MatchScreen.characterTypes = new byte[4];
        }
        for (int i = 0; i < 4; i++) {
            MatchScreen.characterTypes[i] = GameCanvas.readByte();
        }

        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < scores[i].length; j++) {

                // Both values are read for every slot, even when the slot is skipped, so the
                // cursor stays aligned with the record.
                String n = GameCanvas.readString();
                long s = GameCanvas.readLong();

                // An empty name marks an unused slot, so that slot stays null. A slot that already
                // holds an entry is not overwritten.
                if ((!n.equals(""))) {
                    if (scores[i][j] == null) {
                        scores[i][j] = new PendingScore();
                        scores[i][j].playerName = n;
                        scores[i][j].score = s;
                    }
                }
            }
        }

    }

    /**
     * Resets only the stage score and round counters. step, totalScore and the table stay as they
     * are, and nothing is saved.
     */
    public void clearScores() {
        GameState.stageScore = 0;
        GameState.roundsPlayed = 0;
        GameState.roundsWon = 0;
        GameState.roundsLost = 0;
    }

    public void saveScores() {
        GameCanvas.writePos = 0;
        // A fresh 512-byte buffer; the whole record must fit in it.
        GameCanvas.writeData = new byte[512];

        GameCanvas.writeByte(GameState.step);
        GameCanvas.writeByte(GameState.roundsPlayed);
        GameCanvas.writeByte(GameState.roundsWon);
        GameCanvas.writeByte(GameState.roundsLost);

        GameCanvas.writeLong(GameState.totalScore);
        GameCanvas.writeLong(GameState.stageScore);

        // Writes every element, but loadScores reads back exactly four, so the array must hold
        // four bytes for the record to load correctly.
        for (int i = 0; i < MatchScreen.characterTypes.length; i++) {
            GameCanvas.writeByte(MatchScreen.characterTypes[i]);
        }

        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < scores[i].length; j++) {
                if (scores[i][j] != null) {
                    GameCanvas.writeString(scores[i][j].playerName);
                    GameCanvas.writeLong(scores[i][j].score);

                    System.out.println("loadgame.level..." + i + " " + j + " " + scores[i][j].playerName + " " + scores[i][j].score);
                } else {
                    // Empty slots are written as "" and 0, so every slot takes up a name-and-score
                    // pair and loadScores can read a fixed count.
                    GameCanvas.writeString("");
                    GameCanvas.writeLong(0L);
                }
            }
        }

        host.saveRecord(1, GameCanvas.writeData);
    }

}
