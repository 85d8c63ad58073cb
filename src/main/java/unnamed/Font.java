/*
 * Draws text using one sprite frame per printable ASCII char, placing glyphs left to right and
 * advancing x by each glyph's width. Measuring and drawing both go through glyph, so line breaks
 * take no space and unsupported chars measure and draw as '?'. Frames must be set before anything
 * is measured or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font: frame i is the glyph of char (32 + i), chars 32..126.
 */
public class Font {

	private SpritePart[] frames;

	/** Selects the glyph frames; null keeps the previous ones. */
	public void setFrames(SpritePart[] frames) {
		if (frames != null) {
			this.frames = frames;
		}
	}

	public boolean hasSprites() {
		return frames != null;
	}

	public SpritePart[] getSprites() {
		return frames;
	}

	public int getHeight() {
		// Every line counts as the height of the 'A' glyph, whatever chars it holds.
		return frames['A' - 32].height;
	}

	public int charWidth(char c) {
		SpritePart glyph = glyph(c);
		return glyph == null ? 0 : glyph.width;
	}

	public int stringWidth(String s) {
		return substringWidth(s, 0, s.length());
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		drawSubstring(g, s, 0, s.length(), x, y, anchor);
	}

	public void drawSubstring(Graphics g, String s, int start, int len, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// Example: a run 25 pixels wide with HCENTER starts 12 pixels left of x.
			x -= substringWidth(s, start, len) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= substringWidth(s, start, len);
		}
		// BASELINE is treated like BOTTOM, so the text is raised by one full glyph height.
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= getHeight();
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() >> 1;
		}
		for (int i = start; i < start + len; i++) {
			SpritePart glyph = glyph(s.charAt(i));
			if (glyph != null) {
				glyph.paint(g, x, y, 0);
				x += glyph.width;
			}
		}
	}

	private int substringWidth(String s, int start, int len) {
		int w = 0;
		for (int i = start; i < start + len; i++) {
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	/** The frame of c: null for line breaks, '?' for chars outside 32..126. */
	private SpritePart glyph(char c) {
		if (c == '\n' || c == '\r') {
			return null;
		}
		if (c < 32 || c > 126) {
			c = '?';
		}
		return frames[c - 32];
	}
}
