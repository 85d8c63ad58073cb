/*
 * Wraps a string with TextLayout and shows a clipped window of visibleLines lines, scrolled by a
 * pixel offset, with optional up and down arrows. setText must run before paint, because it
 * creates the layout and sets the scroll flags. scroll then moves the offset one line at a time
 * and updates the flags that paint reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPanel {
    public int margin;
    int scrollOffset;
    private boolean scrollable;
    public Rect textBounds;
    private TextLayout layout;
    int lineHeight;
    public boolean canScrollUp;
    public Rect areaBounds;
    public boolean canScrollDown;
    private GameCanvas context;
    private int visibleLines = 8;
    public boolean useFontHeight;

    public TextPanel(GameCanvas context) {
        this.context = context;
        this.scrollable = false;
        this.lineHeight = 0;
        this.scrollOffset = 0;
        this.margin = 0;
        this.textBounds = new Rect();
        this.areaBounds = new Rect();
        // The wrap width is taken from a fixed 240, not from the screen width: 200 px with a 20 px
        // margin and 220 px with 10.
        if (GameState.screenWidth >= 240) {
            this.margin = 20;
        } else {
            this.margin = 10;
        }
        this.textBounds.width = 240 - (this.margin * 2);
        reset();
        this.useFontHeight = false;
    }

    public void reset() {
        this.scrollOffset = 0;
        this.scrollable = false;
        this.useFontHeight = false;
    }

    public void paint(Graphics g, int y, boolean showArrows) {
        int width = this.textBounds.width;
        int height = GameState.largeLineHeight * this.visibleLines;
        int baseX = (GameState.screenWidth - width) >> 1;
        int baseY = y;
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        // The clip cuts off lines outside the window and is still set when paint returns.
        g.setClip(baseX, baseY, width, GameCanvas.font.getHeight() * this.visibleLines);
        // scrollOffset is 0 or negative; it moves the text up as the view scrolls down.
        this.layout.drawText(g, (GameState.screenWidth >> 1) - (width >> 1), baseY + this.scrollOffset, 4);
        int y2 = 0;
        if (showArrows) {
            if (this.canScrollUp) {
                // x centres a cell half the image wide. The up arrow sits two image heights above
                // the text; the down arrow sits visibleLines large lines below its top.
                drawArrow(g, (GameState.screenWidth - (GameState.arrowImage.getWidth() >> 1)) >> 1, (baseY - (GameState.arrowImage.getHeight() << 1)) + y2, true);
            }
            if (this.canScrollDown) {
                drawArrow(g, (GameState.screenWidth - (GameState.arrowImage.getWidth() >> 1)) >> 1, baseY + height, false);
            }
        }
    }

    /**
     * Two-option menus narrow the width to 240 minus five margins, 140 or 190 px. "<br>" becomes a
     * newline, and scrolling is enabled only when there are more lines than visibleLines, starting
     * at the top with only down available.
     */
    public void setText(String str, int showLines, boolean isTwoOptionMenu) {
        if (isTwoOptionMenu) {
            this.textBounds.width = 240 - (this.margin * 5);
        } else {
            this.textBounds.width = 240 - (this.margin * 2);
        }
        this.visibleLines = showLines;
        if (this.layout == null) {
            this.layout = new TextLayout(this.context);
        } else {
            reset();
            this.layout.reset();
        }
        GameCanvas.font.setFrames(GameCanvas.largeFrames);
        this.lineHeight = GameCanvas.font.getHeight();
        StringBuffer sb = new StringBuffer(str);
        StringUtil.replace(sb, "<br>", "\n");
        this.layout.layoutText(GameCanvas.font, sb.toString(), this.textBounds.width);
        if (GameCanvas.font.getHeight() * this.layout.getLineCount() > GameCanvas.font.getHeight() * this.visibleLines) {
            this.scrollable = true;
            this.canScrollUp = false;
            this.canScrollDown = true;
            return;
        }
        this.scrollable = false;
        this.canScrollUp = false;
        this.canScrollDown = false;
    }

    /**
     * Each step moves by lineHeight. Going up clamps at 0. Going down stops at minus the line
     * height times the number of hidden lines: with 12 px lines, 10 lines and 8 visible, two steps
     * reach -24 and disable down.
     */
    public void scroll(boolean up) {
        if (this.scrollable) {
            if (up) {
                if (this.canScrollUp) {
                    this.scrollOffset = this.scrollOffset + this.lineHeight;
                    if (this.scrollOffset >= 0) {
                        this.scrollOffset = 0;
                        this.canScrollDown = true;
                        this.canScrollUp = false;
                        return;
                    }
                    this.canScrollUp = true;
                    this.canScrollDown = true;
                    return;
                }
                return;
            }
            // useFontHeight swaps in the font's current height for the limit only; the step is
            // still lineHeight.
            int scrollLineHeight = this.useFontHeight ? GameCanvas.font.getHeight() : this.lineHeight;
            if (this.canScrollDown) {
                this.scrollOffset = this.scrollOffset - this.lineHeight;
                if (this.scrollOffset <= (-(scrollLineHeight * (this.layout.getLineCount() - this.visibleLines)))) {
                    this.canScrollDown = false;
                    this.canScrollUp = true;
                    return;
                }
                this.canScrollUp = true;
                this.canScrollDown = true;
            }
        }
    }

    /**
     * The image holds two arrow cells side by side, and the clip shows one of them: the left cell
     * when flip is set, and otherwise the right cell, drawn by shifting the image left by half its
     * width.
     */
    public void drawArrow(Graphics g, int x, int y, boolean flip) {
        g.setClip(x, y, GameState.arrowImage.getWidth() >> 1, GameState.arrowImage.getHeight());
        if (flip) {
            g.drawImage(GameState.arrowImage, x, y, 20);
        } else {
            g.drawImage(GameState.arrowImage, x - (GameState.arrowImage.getWidth() >> 1), y, 20);
        }
    }
}
