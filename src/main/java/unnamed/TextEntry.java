/*
 * Runs a name-entry session over a T9Input predictor and the key state of a GameCanvas. begin
 * opens a session; handleKey feeds each key to the predictor and closes the session once the text
 * reaches HighScores.nameThreshold characters and the predictor times out or reports a change. On
 * a confirm key it checks the text against a word list shared in GameState.words; a match clears
 * the text, sets GameState.nameRefused and sets GameState.pendingAction to 26. typeKey runs each
 * tick to commit, delete or append characters.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import main.GameMIDlet;

/** Text-entry widget driven by a T9Input predictor. */
public class TextEntry {

    /**
     * handleKey passes keys to the predictor only while this is set and cancelled is clear, and
     * typeKey returns false at once while it is clear.
     */
    private boolean active;

    public GameCanvas input;

    /**
     * Set from editingText only when typeKey commits or deletes from empty text; editingText is
     * the working copy.
     */
    private String committedText;
    private String editingText;

    public boolean finished;
    public T9Input predictor;

    /** Reset state and start editing from {@code start}. */
    public void begin(String start) {
        active = true;
        committedText = start;
        editingText = start;
        predictor.setActive(true);
    }

    /** Stop the active session and mark it finished. */
    public void setActive(boolean b) {
        // active becomes false whatever b is; b goes only to the predictor.
        active = false;
        predictor.setActive(b);
        finished = true;
    }

    public boolean isActive() { return active; }
    public String getCommittedText() { return committedText; }
    public String getEditingText() { return editingText; }

    /** When set, the next update submits the text. */
    public boolean confirmRequested = false;

    /** When set, the next update restarts the entry or removes a character. */
    public boolean cancelled = false;

    public TextEntry(GameCanvas canvas) {
        this.input = canvas;
        predictor = new T9Input();
    }

    public int handleKey(int key) {
        if (active && !cancelled) {
            key = predictor.handleKey(key);
            // At or past the length limit, the session closes when the predictor's timeout has run
            // out, or when it reports a change, which is cleared first.
            if (editingText.length() >= HighScores.nameThreshold) {
                if (predictor.timeout <= 0) {
                    setActive(false);
                } else if (predictor.changed) {
                    predictor.changed = false;
                    setActive(false);
                }
            }
        } else if (input.isKeyPressed((byte) 4) || cancelled) {
            begin(editingText);
        }

        // Confirm is key 8 or 27 normally, key 29 when GameMIDlet.rightSoftkeys is set, or a set
        // confirmRequested.
        if ((!GameMIDlet.rightSoftkeys && (input.isKeyPressed((byte) 8) || input.isKeyPressed((byte) 27))) ||
            (GameMIDlet.rightSoftkeys && input.isKeyPressed((byte) 29)) ||
            confirmRequested) {
            // The list is read from resource 1024 on the first confirm and kept in GameState.words
            // for later ones.
            if (GameState.words == null) {
                GameState.words = new String[Config.maxWords];
                loadWords(1024, GameState.words);
            }
            GameState.nameRefused = false;
            // Case is ignored, and slots loadWords left null never match because equalsIgnoreCase
            // returns false for null.
            for (int i = 0; i < GameState.words.length; i++) {
                if (editingText.equalsIgnoreCase(GameState.words[i])) {
                    GameState.nameRefused = true;
                    break;
                }
            }
            if (GameState.nameRefused) {
                editingText = "";
                begin(editingText);
                GameState.pendingAction = 26;
                return key;
            } else {
                begin(editingText);
                return key;
            }
        }
        return key;
    }

    /**
     * Reads one word per line until a '$' byte, turning '~' into a newline inside a word. One
     * extra '\n' or '\r' after a line end is skipped, so "cat\r\ndog\n$" yields "cat" and "dog".
     * words must have room for every line before the '$'.
     */
    public void loadWords(int resId, String[] words) {
        int ch = 0;
        int i = 0;
        byte[] rawBytes = ResourceLoader.getBytes(resId);
        ByteArrayInputStream stream = new ByteArrayInputStream(rawBytes);
        ch = stream.read();
        while ((char) ch != '$') {
            words[i] = "";
            while (((char) ch != '\n') && ((char) ch != '\r')) {
                if ((char) ch == '~') {
                    words[i] = words[i] + '\n';
                } else {
                    words[i] = words[i] + (char) ch;
                }
                ch = stream.read();
            }
            ch = stream.read();
            if ((char) ch == '\n' || (char) ch == '\r') {
                ch = stream.read();
            }
            i++;
        }
        stream = null;
    }

    /** Pull one key cycle and update committedText/editingText. */
    public boolean typeKey() {
        // typeKey should only run when in text entry mode
        if (!active) return false;

        // The predictor advances by the frame delta before the last character is read, so shownKey
        // reflects this tick.
        predictor.tick(GameState.timer.getFrameDelta());
        char shownKey = predictor.getLastChar();

        // Confirm is checked before deletion, so a confirm in the same tick commits without
        // removing a character.
        if ((!GameMIDlet.rightSoftkeys && (input.isKeyPressed((byte) 8) || input.isKeyPressed((byte) 27))) ||
            (GameMIDlet.rightSoftkeys && input.isKeyPressed((byte) 29)) ||
            confirmRequested) {
            confirmRequested = false;
            committedText = editingText;
            active = false;
            predictor.setActive(false);
            return true;
        }

        // Backspace, delete or cancel: drop the last character, or leave when empty.
        if (shownKey == '\b' || shownKey == 127 ||
            input.isKeyPressed((byte) 4) || cancelled) {
            cancelled = false;
            if (editingText.length() > 0) {
                editingText = editingText.substring(0, editingText.length() - 1);
            } else {
                committedText = editingText;
                active = false;
                predictor.setActive(false);
            }
            return true;
        }

        // Append printable character.
        if (shownKey != ' ' && shownKey > 32) {
            if (predictor.isLastRepeated() && editingText.length() > 0) {
                editingText = editingText.substring(0, editingText.length() - 1);
            }
            editingText = editingText + shownKey;
        }
        return true;
    }

    public static final String[] caseModes = { "abc", "Abc", "ABC" };

}
