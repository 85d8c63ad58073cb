package unnamed;

public class ChoiceSlot {
    public String text;
    public byte kind;
    public byte mode;
    public byte selected;
    public int indexA;
    public int indexB;
    public int count;
    public int indexC;
    public int amount;
    public int indexD;
    public int slot;
    final OptionMenu owner;

    public ChoiceSlot(OptionMenu owner) {
        this.owner = owner;
        reset();
    }

    public void reset() {
        this.text = null;
        this.kind = 0;
        this.mode = 0;
        this.selected = -1;
        this.indexA = -1;
        this.indexB = -1;
        this.count = 0;
        this.indexC = -1;
        this.amount = 0;
        this.indexD = -1;
        this.slot = -1;
    }
}
