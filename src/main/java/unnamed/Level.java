/*
 * Loads and draws a sprite set from a binary resource: per-sheet tile rectangles, and animations
 * whose cells are built from parts that each place one tile. loadData fills tileRows and frames
 * through reader. loadImage or loadImages fill images so that images[sheet] lines up with
 * tileRows[sheet]. drawFrame walks one cell's parts in order and passes each tile to drawTile and
 * then an ImageClipper, mirroring part positions inside the cell width when flipped. getBox and
 * findHitBox derive rectangles from the same data, and unload drops data and images together.
 * Every sheet a part names needs a loaded image before drawFrame runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Level implements Renderable
{
    StreamReader reader;
    /**
     * Shared rectangle that getBox overwrites and returns on each call, so a caller that keeps it
     * sees it change on the next call.
     */
    Rect hitBox;
    /**
     * Number of tile sheets read by loadData; it sizes the first dimension of tileRows.
     */
    byte sheetCount;
    /**
     * Number of loaded animations; the range checks in getFrameHeight, getFrameWidth, getBox and
     * drawFrame test against it rather than frames.length, and clearFrames sets it to 0.
     */
    int frameCount;
    Rect pushBox;
    /**
     * Animations indexed by animation number; each holds its cells, and each cell holds the parts
     * drawn for it.
     */
    public Animation[] frames;
    /**
     * Tile source rectangles, indexed first by sheet and then by the tile index a part stores.
     */
    Tile[][] tileRows;
    /**
     * Images indexed by sheet number, parallel to tileRows.
     */
    public LoadedImage[] images;

    public Level() {
        this.reader = new StreamReader();
        this.hitBox = new Rect();
        this.pushBox = new Rect();
    }

    /**
     * Replaces images with a single entry, so afterwards only parts on sheet 0 have an image.
     */
    public void loadImage(final int resId) {
        this.images = new LoadedImage[1];
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = new LoadedImage();
        }
        this.images[0].loadImage(resId, null);
    }

    /**
     * The position of each id in resIds becomes the sheet number that parts refer to.
     */
    public void loadImages(final int[] resIds) {
        this.images = new LoadedImage[resIds.length];
        for (int i = 0; i < resIds.length; ++i) {
            (this.images[i] = new LoadedImage()).loadImage(resIds[i], null);
        }
    }

    /**
     * Destroys each image still present and clears its slot, then drops the array itself.
     */
    public void releaseImages() {
        for (byte i = 0; i < this.images.length; ++i) {
            if (this.images[i] != null) {
                this.images[i].destroy();
                this.images[i] = null;
            }
        }
        if (this.images != null) {
            this.images = null;
        }
    }

    /**
     * After this, getBox and the frame size getters see frameCount 0, and drawFrame finds frames
     * null and draws nothing.
     */
    public void unload() {
        this.clearFrames();
        this.releaseImages();
    }

    public void clearFrames() {
        // The loop bound is the stored frameCount rather than frames.length, so frameCount must
        // still describe the array when this runs.
        final int frameCount = this.frameCount;
        byte row = 0;
        if (this.frames != null) {
            for (int i = 0; i < frameCount; ++i) {
                final int cellCount = this.frames[i].cellCount;
                for (int j = 0; j < cellCount; ++j) {
                    if (this.frames[i].cells[j].parts != null) {
                        this.frames[i].cells[j].parts = null;
                    }
                }
                this.frames[i].cellCount = 0;
                if (this.frames[i].cells != null) {
                    this.frames[i].cells = null;
                }
            }
            this.frames = null;
        }
        // Tile rows are dropped separately from frames, so tile data goes even when no animations
        // were loaded.
        if (this.tileRows != null) {
            while (row < this.tileRows.length) {
                if (this.tileRows[row] != null) {
                    this.tileRows[row] = null;
                }
                ++row;
            }
            this.tileRows = null;
        }
        this.frameCount = 0;
    }

    /**
     * An animation number outside 0 to frameCount - 1 yields 0 instead of an exception, which also
     * covers the state after clearFrames.
     */
    public int getFrameHeight(int anim) {
        if (anim >= this.frameCount || anim < 0) {
            return 0;
        }
        return this.frames[anim].height;
    }

    public int getFrameWidth(int anim) {
        // The index is narrowed to a byte before the range check.
        byte index = (byte) anim;
        if (index >= this.frameCount || index < 0) {
            return 0;
        }
        return this.frames[index].width;
    }

    @Override
    public void loadData(final int resId) {
        ResourceLoader.getInt(resId);
        // The resource is read in order: a sheet count byte, then for each sheet a short tile
        // count followed by tile records of four shorts each.
        this.sheetCount = this.reader.readByte();
        this.tileRows = new Tile[this.sheetCount][];
        for (int i = 0; i < this.sheetCount; ++i) {
            final short tileCount = this.reader.readShort();
            // The row is sized by tileCount, and the loop below fills its first tileCount >> 3
            // entries; a tileCount of 16 gives two Tile objects and 14 null slots.
            this.tileRows[i] = new Tile[tileCount];
            // One scratch array serves every tile; its four shorts reach the Tile constructor as
            // separate primitive values.
            final short[] values = new short[4];
            for (int j = 0; j < tileCount >> 3; ++j) {
                for (int k = 0; k < 4; ++k) {
                    values[k] = this.reader.readShort();
                }
                this.tileRows[i][j] = new Tile(values[0], values[1], values[2], values[3]);
            }
        }
        // After the tiles comes a short animation count; each animation has a cell count, width
        // and height, each cell a part count, width, height, boxX and boxY, and each part two
        // offsets, a tile index, a flip flag and a sheet byte.
        final short animationCount = this.reader.readShort();
        this.frameCount = animationCount;
        this.frames = new Animation[animationCount];
        for (int anim = 0; anim < animationCount; ++anim) {
            final short cellCount = this.reader.readShort();
            final short animWidth = this.reader.readShort();
            final short animHeight = this.reader.readShort();
            this.frames[anim] = new Animation();
            this.frames[anim].cellCount = cellCount;
            this.frames[anim].width = animWidth;
            this.frames[anim].height = animHeight;
            final Cell[] cells = new Cell[cellCount];
            this.frames[anim].cells = cells;
            for (int cell = 0; cell < cellCount; ++cell) {
                final short partCount = this.reader.readShort();
                final short width = this.reader.readShort();
                final short height = this.reader.readShort();
                final short boxX = this.reader.readShort();
                final short boxY = this.reader.readShort();
                this.frames[anim].cells[cell] = new Cell();
                this.frames[anim].cells[cell].partCount = partCount;
                this.frames[anim].cells[cell].width = width;
                this.frames[anim].cells[cell].height = height;
                this.frames[anim].cells[cell].boxX = boxX;
                this.frames[anim].cells[cell].boxY = boxY;
                final Part[] parts = new Part[partCount];
                this.frames[anim].cells[cell].parts = parts;
                for (int part = 0; part < partCount; ++part) {
                    this.frames[anim].cells[cell].parts[part] = new Part();
                    this.frames[anim].cells[cell].parts[part].offsetX = this.reader.readShort();
                    this.frames[anim].cells[cell].parts[part].offsetY = this.reader.readShort();
                    this.frames[anim].cells[cell].parts[part].index = this.reader.readShort();
                    this.frames[anim].cells[cell].parts[part].flipped = this.reader.readBoolean();
                    this.frames[anim].cells[cell].parts[part].sheet = this.reader.readByte();
                }
            }
        }
    }

    @Override
    public void drawFrame(final Graphics graphics, final ImageClipper imageClipper, final boolean flip, final int anim, final int cell, final int x, final int y, final int anchor) {
        int destX = 0;
        int srcX = 0;
        int destY = 0;
        int srcY = 0;
        int width = 0;
        int height = 0;
        if (this.frames == null) {
            return;
        }
        // Out-of-range animation numbers and cells past the animation's cellCount draw nothing.
        if (anim >= 0 && anim < this.frameCount && cell < this.frames[anim].cellCount) {
            final int partCount = this.frames[anim].cells[cell].partCount;
            // Parts are drawn in stored order, so a later part is painted over an earlier one
            // where they overlap.
            for (int i = 0; i < partCount; ++i) {
                final int offsetX = this.frames[anim].cells[cell].parts[i].offsetX;
                final int offsetY = this.frames[anim].cells[cell].parts[i].offsetY;
                final int index = this.frames[anim].cells[cell].parts[i].index;
                final byte sheet = this.frames[anim].cells[cell].parts[i].sheet;
                final int cellWidth = this.frames[anim].cells[cell].width;
                width = this.tileRows[sheet][index].width;
                height = this.tileRows[sheet][index].height;
                srcY = this.tileRows[sheet][index].srcY;
                destY = offsetY + y;
                boolean flipPart = flip;
                // Flipping mirrors the part inside the cell width: with x 100, cellWidth 40,
                // offsetX 10 and tile width 12 it lands at 100 + (40 - 10 - 12) = 118 instead of
                // 110, keeping its right edge 10 pixels from the cell's right edge.
                if (flip) {
                    destX = x + (cellWidth - offsetX - width);
                    srcX = this.tileRows[sheet][index].srcX;
                }
                else {
                    destX = offsetX + x;
                    srcX = this.tileRows[sheet][index].srcX;
                }
                // A part stored as flipped inverts the frame's flip, so it is mirrored when the
                // frame is not and drawn plain when the frame is.
                if (this.frames[anim].cells[cell].parts[i].flipped) {
                    flipPart = !flip;
                }
                // The tile and the image come from the same sheet number, so images needs an entry
                // for every sheet that parts reference.
                this.drawTile(graphics, imageClipper, this.images[sheet], flipPart, destX, destY, srcX, srcY, width, height, anchor);
            }
        }
    }

    /**
     * The flip flag becomes the transform argument of drawClipped, 0 when not flipped and 2 when
     * flipped; all other values pass through unchanged.
     */
    public void drawTile(final Graphics graphics, final ImageClipper imageClipper, final LoadedImage image, final boolean flip, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int anchor) {
        if (!flip) {
            imageClipper.drawClipped(graphics, image, x, y, srcX, srcY, width, height, 0, anchor);
        }
        else if (flip) {
            imageClipper.drawClipped(graphics, image, x, y, srcX, srcY, width, height, 2, anchor);
        }
    }

    /**
     * For an out-of-range animation or cell the shared hitBox is returned holding whatever the
     * last successful call left in it.
     */
    public Rect getBox(int anim, int cell) {
        if (anim < 0 || cell < 0 || anim >= this.frameCount || cell >= this.frames[anim].cellCount) {
            return this.hitBox;
        }
        // The position comes from the cell's boxX and boxY, while the size is the cell's own width
        // and height.
        this.hitBox.x = this.frames[anim].cells[cell].boxX;
        this.hitBox.y = this.frames[anim].cells[cell].boxY;
        this.hitBox.width = this.frames[anim].cells[cell].width;
        this.hitBox.height = this.frames[anim].cells[cell].height;
        return this.hitBox;
    }

    /**
     * Builds a fresh Rect for the part of the given cell that shows tileIndex from sheet 0, placed
     * relative to x and y. The search runs from the last part down, so the part drawn last wins;
     * when none matches, the Rect comes back as constructed. anim and cell are not range checked
     * here, so callers must pass valid ones.
     */
    public Rect findHitBox(final boolean flip, final int anim, final int cell, final int tileIndex, final int x, final int y) {
        final Rect rect = new Rect();
        for (int j = this.frames[anim].cells[cell].partCount - 1; j >= 0; --j) {
            if (this.frames[anim].cells[cell].parts[j].index == tileIndex) {
                final byte sheet = this.frames[anim].cells[cell].parts[j].sheet;
                // A matching index on any other sheet is skipped and the search goes on to earlier
                // parts.
                if (sheet == 0) {
                    final int width = this.frames[anim].cells[cell].width;
                    rect.width = this.tileRows[sheet][tileIndex].width;
                    rect.height = this.tileRows[sheet][tileIndex].height;
                    // Same mirroring as drawFrame: the left edge becomes x plus the cell width
                    // minus the part offset minus the tile width.
                    if (flip) {
                        rect.x = x + (width - this.frames[anim].cells[cell].parts[j].offsetX - rect.width);
                    }
                    else {
                        rect.x = x + this.frames[anim].cells[cell].parts[j].offsetX;
                    }
                    rect.y = this.frames[anim].cells[cell].parts[j].offsetY + y;
                    break;
                }
            }
        }
        return rect;
    }
}
