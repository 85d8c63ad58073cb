package unnamed;

public class ChoiceSlot {
    public String text;
    public byte type;
    public byte flags;
    public byte groupId;
    public int valueIndex;
    public int targetIndex;
    public int count;
    public int parentIndex;
    public int amount;
    public int nextIndex;
    public int prevIndex;
    final OptionMenu owner;

    public ChoiceSlot(OptionMenu owner2) {
        this.owner = owner2;
        reset();
    }

    public void reset() {
        this.text = null;
        this.type = 0;
        this.flags = 0;
        this.groupId = -1;
        this.valueIndex = -1;
        this.targetIndex = -1;
        this.count = 0;
        this.parentIndex = -1;
        this.amount = 0;
        this.nextIndex = -1;
        this.prevIndex = -1;
    }
}
