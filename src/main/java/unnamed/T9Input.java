/*
 * Turns keypad digits into characters by multi-tap. Pressing the same digit again before the
 * timeout runs out cycles through its letters; '*' toggles caps and '#' gives a space. handleKey
 * maps a key into pendingChar and returns 0 for keys that produced a character. tick, called with
 * the elapsed time, counts the timeout down and moves pendingChar into lastChar, which getLastChar
 * then reports.
 */
package unnamed;

public class T9Input
{

    // --- Key to character mapping ---
    private static final String[] KEY_LETTERS = {"0", "111", "abc2", "def3",
        "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    private volatile boolean active = false;
    private boolean pending;
    private int lastKey;
    private int cycleIndex;
    private int prevKey;
    public int timeout;
    /**
     * 1 means letters come out uppercase; reset sets it to 1, and each toggle switches between 0
     * and 1.
     */
    private int capsState;
    private char pendingChar;
    private boolean repeated;
    private int capsShadow;
    private char lastChar;
    private boolean lastRepeated;
    public boolean changed = false;

    public void setActive(boolean active)
    {
        this.active = active;
        reset();
    }

    public void reset()
    {
        lastKey = 0;
        cycleIndex = 0;
        pending = false;
        prevKey = 0;
        capsState = 1;
        pendingChar = 0;
        repeated = false;
        capsShadow = 1;
        lastChar = 0;
        lastRepeated = false;
        changed = false;
    }

    public char getLastChar()
    {
        return lastChar;
    }

    public boolean isLastRepeated()
    {
        return lastRepeated;
    }

    /**
     * The character from keys handled since the previous tick becomes lastChar here, so callers
     * must read getLastChar after tick. prevKey takes the current lastKey so the next press can be
     * recognised as a repeat.
     */
    public void tick(int elapsed)
    {
        if (!active) return;
        // decrement timeout
        if (timeout > 0) timeout -= elapsed;
        // detect end of multi-tap sequence
        if (pending && timeout <= 0)
        {
            pending = false;
        }
        // update internal state
        capsShadow = capsState;
        lastChar = pendingChar;
        pendingChar = 0;
        lastRepeated = repeated;
        repeated = false;
        changed = false;
        prevKey = lastKey;
    }

    public int handleKey(int keyCode)
    {
        if (keyCode == 0 || !active) return keyCode;

        int mapped = mapKey(keyCode);
        keyCode = mapped;
        // accept only output keys
        boolean isOut = mapped >= 32 && mapped <= 127 || mapped == 8 || mapped == 10;
        if (isOut)
        {
            keyCode = 0;
            pendingChar = (char)mapped;
            // apply caps if lowercase letter
            if (pendingChar >= 'a' && pendingChar <= 'z' && capsState == 1)
            {
                // Subtracting 32 turns ASCII 'a'–'z' into 'A'–'Z'.
                pendingChar -= 32;
            }
            if (timeout <= 0) pending = false;
        }

        return keyCode;
    }

    private int mapKey(int keyCode)
    {
        if (keyCode == '*')
        {
            toggleCaps();
            keyCode = 0;
            cycleIndex = 0;
            timeout = 0;
        }
        else if (keyCode == '#')
        {
            keyCode = ' ';
            cycleIndex = 0;
            timeout = 0;
        }
        else if (keyCode >= '0' && keyCode <= '9')
        {
            String letters = KEY_LETTERS[keyCode - '0'];
            // A different digit, or the same one after the timeout has run out, starts at the
            // first letter. A quick repeat advances and wraps around. For '2': a, b, c, 2, then a
            // again.
            if (keyCode != lastKey || timeout <= 0)
            {
                lastKey = keyCode;
                cycleIndex = 0;
                changed = true;
            }
            else
            {
                cycleIndex++;
                if (cycleIndex >= letters.length()) cycleIndex = 0;
                // repeated is set only when prevKey, copied at the last tick, is this same key.
                if (prevKey == keyCode) repeated = true;
            }
            keyCode = letters.charAt(cycleIndex);
            // Each digit press restarts the window of 750, counted in the units tick receives.
            timeout = 750;
        }
        else
        {
            cycleIndex = 0;
            timeout = 0;
        }
        return keyCode;
    }

    private void toggleCaps()
    {
        capsState++;
        if (capsState > 1) capsState = 0;
        pending = false;
    }

}
