/*
 * Word-wraps a string to a pixel width using a Font, then draws the result. layoutText must run
 * first: it stores the text, font and width and builds lineRanges as (start, length) pairs.
 * drawText then walks those pairs and draws only the lines that fall inside the clip. reset
 * returns everything to an empty layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {

	private static final char[] BREAK_CHARS = {' ', '@', '-'};
	private GameCanvas canvas;
	private int extraHeight;
	private String text;
	private short[] lineRanges;
	private char[] breakSet;
	private int maxWidth;
	private Font font;
	private int fontHeight;
	private int alpha = 255;

	public TextLayout(GameCanvas canvas) {
		this.canvas = canvas;
		reset();
	}

	public void drawText(Graphics g, int startX, int startY, int anchor) {
		if (this.text != null) {
			// Alpha is pushed to the font's sprite parts only when it differs from 255.
			if ((this.font.hasSprites()) && (this.alpha != 255)) {
				setAlphaAll(this.font.getSprites(), this.alpha);
			}
			int drawY = startY;
			int lineX;
			// Bits 1 and 8 match Graphics.HCENTER and RIGHT: centred lines are drawn from the
			// middle of maxWidth and right-aligned lines from its right edge.
			if ((anchor & 0x1) == 1) {
				lineX = startX + (this.maxWidth >> 1);
			} else if ((anchor & 0x8) == 8) {
				lineX = startX + this.maxWidth;
			} else {
				lineX = startX;
			}
			int clipY = g.getClipY();
			int clipHeight = g.getClipHeight();
			int lineHeight = getLineHeight();
			int clipBottom = clipY + clipHeight;
			int startLine;
			// Skip the lines above the clip area
			if (startY < clipY) {
				startLine = (clipY - startY) / lineHeight;
				drawY += startLine * lineHeight;
			} else {
				startLine = 0;
			}
			int idx = startLine << 1;
			int length = this.lineRanges.length;
			for (; (idx < length) && (drawY <= clipBottom); idx += 2) {
				short start = this.lineRanges[idx];
				short len = this.lineRanges[(idx + 1)];
				// Empty lines, such as those from consecutive newlines, draw nothing but still
				// take up a line height.
				if (len > 0) {
					this.font.drawSubstring(g, this.text, start, len, lineX, drawY, anchor);
				}
				drawY += lineHeight;
			}
		}
	}

	public int layoutText(Font f,
								 String text,
								 int width) {
		this.text = text;
		this.maxWidth = width;
		int length = text.length();
		this.font = f;
		this.fontHeight = this.font.getHeight();
		short[] ranges = null;
		// The first pass counts the lines, the second fills the ranges
		for (int pass = 0; pass < 2; pass++) {
			int rangeIdx = 0;
			int lineStart = 0;
			while (lineStart < length) {
				int end = lineStart;
				// A line grows one char at a time until the next char would exceed the width, a
				// newline ends it, or the text runs out; a space at the start of a line is
				// skipped.
				int hardBreak = 0;
				int breakLen = 1;
				int lw = 0;
				while ((lw <= width) && (end < length)) {
					char charAt = text.charAt(end);
					if ((lineStart == end) && (charAt == ' ')) {
						lineStart += 1;
						if (++end >= length) {
							break;
						}
						charAt = text.charAt(end);
					}
					if ((charAt == '\n') || (charAt == '\r')) {
						breakLen = 1;
						// \r\n counts as a single break two chars long.
						if ((charAt == '\r') && (end + 1 < length) && (text.charAt(end + 1) == '\n')) {
							breakLen = 2;
						}
						hardBreak = 1;
						break;
					}
					int charWidth = this.font.charWidth(charAt);
					if (lw + charWidth > width) {
						break;
					}
					lw += charWidth;
					end++;
				}
				// For a soft break, the last space, '@' or '-' strictly inside the line wins. A
				// space is dropped from both lines, while '@' or '-' stays at the end of the
				// current line. A '-' followed by a digit is never used, so text like -5 stays
				// whole.
				if ((hardBreak == 0) && (end < length)) {
					int bestBreak = -1;
					for (int bi = 0; bi < this.breakSet.length; bi++) {
						char c = this.breakSet[bi];
						int found = StringUtil.lastIndexOf(text, c, lineStart + 1, end);
						if ((bestBreak < found) && ((c != '-') || (found + 1 >= length) ||
								(!Character.isDigit(text.charAt(found + 1))))) {
							bestBreak = found;
						}
					}
					if ((bestBreak != -1) && (bestBreak > lineStart) && (bestBreak < end)) {
						end = bestBreak;
						if (text.charAt(bestBreak) == ' ') {
							hardBreak = 1;
						} else {
							end++;
							hardBreak = 0;
						}
					}
				}
				if (ranges != null) {
					// Starts and lengths are stored as shorts.
					ranges[rangeIdx] = ((short) lineStart);
					ranges[(rangeIdx + 1)] = ((short) (end - lineStart));
				}
				rangeIdx += 2;
				lineStart = end + (hardBreak != 0 ? breakLen : 0);
			}
			// After the counting pass, rangeIdx is twice the line count, which sizes the array for
			// the filling pass.
			if (ranges == null) {
				ranges = new short[rangeIdx];
			}
		}
		this.lineRanges = ranges;
		return getLineCount();
	}

	public int getHeight() {
		return getLineHeight() * getLineCount();
	}

	public int getLineCount() {
		return this.lineRanges.length >> 1;
	}

	public int getLineHeight() {
		return this.fontHeight + this.extraHeight;
	}

	public int getWidth() {
		return this.maxWidth;
	}

	public void reset() {
		this.text = null;
		this.extraHeight = 0;
		this.fontHeight = 0;
		this.maxWidth = 0;
		this.font = null;
		this.lineRanges = new short[0];
		this.breakSet = BREAK_CHARS;
	}

	private static void setAlphaAll(SpritePart[] spriteFonts, int alphaVal) {
		SpritePart.prepareAll(spriteFonts);
		for (SpritePart spriteFont : spriteFonts) {
			spriteFont.onTick(alphaVal);
		}
	}
}
