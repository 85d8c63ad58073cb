package unnamed;

public class LabelSlot {
    public String text;
    public int x;
    public int indexA;
    public int indexB;
    public int skill;
    public int y;
    public int cost;
    final OptionMenu owner;

    public LabelSlot(OptionMenu owner) {
        this.owner = owner;
        this.text = null;
        reset();
    }

    /**
     * -1 marks unset indices and skill. The constructor also calls reset, so new and reused slots
     * match.
     */
    public void reset() {
        if (this.text != null) {
            this.text = null;
        }
        this.x = 0;
        this.indexA = -1;
        this.indexB = -1;
        this.skill = -1;
        this.y = 0;
        this.cost = 0;
    }
}
