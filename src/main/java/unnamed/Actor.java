/*
 * Keeps an animated sprite's drawing rectangle (position) and its collision box (box) in step as
 * states, frames, flips and moves change, using the frame sizes and hit boxes of the Level held in
 * sprites. loadSprites or loadSpritesWithPalette must run before refreshOffset, updateBox,
 * setState or render, since each of these reads sprites. setPosition, moveToX and moveToY share
 * one anchoring rule. With attachIndex -1 the box sits horizontally centred and bottom-aligned
 * inside position; otherwise the box moves by the same delta as position. previousBox keeps the
 * box from before the latest move, so setState can hold the box still across a state change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor
{
    int state;
    int mode;
    boolean active;
    Rect position = new Rect();
    Rect bounds = new Rect();
    Rect box;
    int frame;
    /**
     * -1 means the box is derived from position; any other value is passed to findHitBox, which
     * supplies the box from sprite data.
     */
    int attachIndex;
    short stepX;
    short stepY;
    boolean flipped;
    boolean enabled;
    Level sprites;
    Rect offset = new Rect();
    Rect previousBox;
    int dirX;
    int dirY;
    int layer;

    public Actor() {
        this.box = new Rect();
        this.previousBox = new Rect();
        this.frame = 0;
    }

    void refreshOffset() {
        offset = sprites.getBox(state, frame);
        if (flipped) {
            offset.x = -offset.x;
        }
    }

    void updateBox()
    {
        // When flipped, the offset is mirrored against the old position.width, before that width
        // is replaced below: cell width 20, old width 16 and offset.x -2 give position.x - 6.
        int tmp = flipped ?
            position.x - (sprites.frames[state].cells[frame].width - position.width - offset.x)
            :
            position.x + offset.x;

        setPosition(tmp, position.y + offset.y);

        this.position.width = sprites.frames[state].cells[frame].width;
        this.position.height = sprites.frames[state].cells[frame].height;

        if (attachIndex != -1) {
            this.box = sprites.findHitBox(flipped, state, frame, attachIndex, position.x, position.y);
        }
    }

    void render(Graphics graphics, int renderX, int renderY) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        sprites.drawFrame(graphics, GameState.viewport, flipped, state, frame, position.x - renderX, position.y - renderY, layer);
    }

    void setMode(byte b, boolean b1) {
        this.mode = b;
        this.enabled = b1;
    }

    void loadSprites(int level, int image, boolean b) {
        sprites = new Level();
        sprites.loadData(level);
        sprites.loadImage(image);
    }

    void loadSpritesWithPalette(int level, int[] palette, boolean b) {
        sprites = new Level();
        sprites.loadData(level);
        sprites.loadImages(palette);
    }

    void copyRect(Rect from, Rect to) {
        from.x = to.x;
        from.y = to.y;
        from.width = to.width;
        from.height = to.height;
    }

    /**
     * Keeps the box inside bounds through moveToX and moveToY, so position follows the box.
     */
    void clampToBounds() {
        if (box.x < bounds.x) {
            moveToX(bounds.x);
        } else if (box.x > bounds.x + bounds.width - box.width) {
            moveToX(bounds.x + bounds.width - box.width);
        }
        if (box.y < bounds.y) {
            moveToY(bounds.y);
        } else if (box.y > bounds.y + bounds.height - box.height) {
            moveToY(bounds.y + bounds.height - box.height);
        }
    }

    void setState(byte state, boolean isFlipped) {
        this.state = state;
        this.flipped = isFlipped;
        this.frame = 0;
        refreshOffset();
        updateBox();
        // Because frame is 0, setPosition recorded the pre-change box in previousBox. Shifting
        // position by the box's movement and then restoring the box keeps the collision box where
        // it was, while the new state's sprite is placed around it.
        this.position.x -= box.x - previousBox.x;
        this.position.y -= box.y - previousBox.y;
        this.box.set(previousBox.x, previousBox.y, previousBox.width, previousBox.height);
    }

    void setPosition(int x, int y) {
        if (frame == 0) {
            previousBox.set(box.x, box.y, box.width, box.height);
        }

        if (attachIndex != -1) {
            box.x += x - position.x;
            box.y += y - position.y;
        } else {
            // Example: position 32x40 and box 16x10 put box.x at x+8 and box.y at y+30.
            box.x = x + (position.width - box.width >> 1);
            box.y = y + (position.height - box.height);
        }

        position.x = x;
        position.y = y;
    }

    void moveToX(int x) {
        previousBox.x = box.x;
        if (attachIndex != -1) {
            position.x += x - box.x;
        } else {
            position.x = x - (position.width - box.width >> 1);
        }
        box.x = x;
    }

    void moveToY(int y) {
        previousBox.y = box.y;
        if (attachIndex != -1) {
            position.y += y - box.y;
        } else {
            position.y = y - (position.height - box.height);
        }
        box.y = y;
    }

    void computeStep(Rect from, Rect to, int t) {
        double tmpX = to.x - from.x;
        double tmpY = to.y - from.y;
        dirX = 0;
        dirY = 0;
        stepY = 0;
        stepX = 0;
        // Subtracting half the width difference compares horizontal centres rather than left
        // edges.
        tmpX -= from.width - to.width >> 1;
        double d = Math.sqrt(tmpX * tmpX + tmpY * tmpY);
        if (d != 0) {
            // dirX and dirY form a per-step vector of length about t toward the target, and stepX
            // holds the larger step count of the two axes. From (0,0) to (30,40) with equal widths
            // and t 5, this gives d 50, dir (3,4) and stepX 10.
            dirX = (int) (t * tmpX / d);
            dirY = (int) (t * tmpY / d);
            if (dirX != 0) {
                stepX = (short) (tmpX / dirX);
            }
            if (dirY != 0 && stepX < tmpY / dirY) {
                stepX = (short) (tmpY / dirY);
            }
        }
    }
}
