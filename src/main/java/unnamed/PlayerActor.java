/*
 * Animates an actor through numbered sprite states. When an animation cycle ends while consumed is
 * set, the actor moves on to a next state chosen by itemType and itemSubtype. State 12 is final:
 * updateState does nothing once it is reached. setState keeps the bottom centre in place across
 * frame sizes, and resetFrame rebuilds the collision box from the current state's first cell.
 */
package unnamed;

public class PlayerActor extends Actor {
    /**
     * Subtypes 0..2 are handled; any other value leaves the state unchanged at the end of a cycle.
     */
    byte itemSubtype;
    /**
     * Sequence family 0..3; type 0 can turn itself into type 2 or 3.
     */
    byte itemType;
    boolean consumed;
    short idleTicks;

    /**
     * The box is inset 3 px on each side and covers a quarter of the height near the bottom:
     * y=100, height 40 and width 30 give box height 10, y = 100 + 30 - 2 = 128, and width 24.
     */
    public void resetFrame() {
        this.frame = 0;
        this.position.width = this.sprites.frames[this.state].cells[this.frame].width;
        this.position.height = this.sprites.frames[this.state].cells[this.frame].height;
        this.box.x = this.position.x + 3;
        this.box.height = this.position.height / 4;
        this.box.y = this.position.y + (this.position.height - this.box.height) + (-this.box.height / 4);
        this.box.width = this.position.width - 6;
    }

    void tick() {
        updateState();
    }

    public void updateState() {
        // Inactive actors and state 12 are frozen, so neither the frame nor the idle count
        // advances.
        if (this.active && this.state != 12) {
            this.frame++;
            // Transitions happen only at a cycle's end while consumed is set; the frame then
            // restarts at 0 in every case.
            if (this.frame >= this.sprites.frames[this.state].cellCount) {
                if (this.consumed) {
                    switch (this.itemType) {
                        case 0:
                            // Type 0 first plays state 1. At the end of that cycle, subtype 0 ends
                            // in state 12. Subtypes 1 and 2 become types 2 and 3 in states 2 and
                            // 4, with consumed cleared, a box as wide as the sprite and half its
                            // height, and the idle count restarted.
                            if (this.state != 1) {
                                switch (this.itemSubtype) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        setState((byte) 1);
                                        break;
                                }
                                break;
                            } else {
                                switch (this.itemSubtype) {
                                    case 0:
                                        this.consumed = true;
                                        setState((byte) 12);
                                        break;
                                    case 1:
                                        setState((byte) 2);
                                        this.itemType = 2;
                                        this.consumed = false;
                                        this.position.width = this.sprites.frames[this.state].cells[0].width;
                                        this.position.height = this.sprites.frames[this.state].cells[0].height;
                                        this.box.width = this.position.width;
                                        this.box.height = this.position.height / 2;
                                        setPosition(this.position.x, this.position.y);
                                        break;
                                    case 2:
                                        setState((byte) 4);
                                        this.itemType = 3;
                                        this.consumed = false;
                                        this.position.width = this.sprites.frames[this.state].cells[0].width;
                                        this.position.height = this.sprites.frames[this.state].cells[0].height;
                                        this.box.width = this.position.width;
                                        this.box.height = this.position.height / 2;
                                        setPosition(this.position.x, this.position.y);
                                        break;
                                }
                                this.idleTicks = 0;
                                break;
                            }
                        case 1:
                            // From 7, 9 or 11, subtypes 0, 1 and 2 go to 6, 10 or 8 and
                            // deactivate, which stops all further updates; otherwise they enter 7,
                            // 11 or 9.
                            if (this.state == 7 || this.state == 9 || this.state == 11) {
                                switch (this.itemSubtype) {
                                    case 0:
                                        setState((byte) 6);
                                        break;
                                    case 1:
                                        setState((byte) 10);
                                        break;
                                    case 2:
                                        setState((byte) 8);
                                        break;
                                }
                                this.active = false;
                            } else {
                                switch (this.itemSubtype) {
                                    case 0:
                                        setState((byte) 7);
                                        break;
                                    case 1:
                                        setState((byte) 11);
                                        break;
                                    case 2:
                                        setState((byte) 9);
                                        break;
                                }
                            }
                            break;
                        // Types 2 and 3 move to state 3 or 5, and after that state's cycle to
                        // state 12.
                        case 2:
                            if (this.state != 3) {
                                setState((byte) 3);
                                break;
                            } else {
                                this.consumed = true;
                                setState((byte) 12);
                                break;
                            }
                        case 3:
                            if (this.state != 5) {
                                setState((byte) 5);
                                break;
                            } else {
                                this.consumed = true;
                                setState((byte) 12);
                                break;
                            }
                    }
                }
                this.frame = 0;
            }
            // States 2 and 4 count ticks; at 100 the actor jumps to state 12 with consumed set,
            // even though no cycle-end transition happened.
            if (this.state == 2 || this.state == 4) {
                this.idleTicks = (short) (this.idleTicks + 1);
                if (this.idleTicks >= 100) {
                    this.consumed = true;
                    this.frame = 0;
                    setState((byte) 12);
                }
            }
        }
    }

    /**
     * Because >> binds looser than -, the whole width difference is halved. x shifts by half that
     * difference and y by the full height difference, keeping the bottom centre: going from a
     * 20x30 frame to a 10x40 one moves x by +5 and y by -10.
     */
    public void setState(byte s) {
        this.state = s;
        setPosition(this.position.x + (this.position.width - this.sprites.frames[s].width >> 1), this.position.y + (this.position.height - this.sprites.frames[s].height));
    }
}
