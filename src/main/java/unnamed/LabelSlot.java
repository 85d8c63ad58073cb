package unnamed;

public class LabelSlot {
    public String text;
    public int state;
    public int selected;
    public int parentIndex;
    public int skill;
    public int option;
    public int cost;
    final OptionMenu owner;

    public LabelSlot(OptionMenu owner) {
        this.owner = owner;
        this.text = null;
        reset();
    }

    public void reset() {
        if (this.text != null) {
            this.text = null;
        }
        this.state = 0;
        this.selected = -1;
        this.parentIndex = -1;
        this.skill = -1;
        this.option = 0;
        this.cost = 0;
    }
}
