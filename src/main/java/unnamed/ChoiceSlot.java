/*
 * Stores one menu choice for its owning OptionMenu (text, type bytes, target indices and
 * counters), set to defaults by reset when it is built.
 */
package unnamed;

public class ChoiceSlot {
    public String text;
    public byte kind;
    public byte mode;
    public byte defaultTarget;
    public int titleId;
    public int cursor;
    public int count;
    public int rightLabel;
    public int amount;
    public int leftLabel;
    public int backTarget;
    final OptionMenu owner;

    public ChoiceSlot(OptionMenu owner) {
        this.owner = owner;
        reset();
    }

    /**
     * Index fields return to -1 and the remaining numbers to 0.
     */
    public void reset() {
        this.text = null;
        this.kind = 0;
        this.mode = 0;
        this.defaultTarget = -1;
        this.titleId = -1;
        this.cursor = -1;
        this.count = 0;
        this.rightLabel = -1;
        this.amount = 0;
        this.leftLabel = -1;
        this.backTarget = -1;
    }
}
