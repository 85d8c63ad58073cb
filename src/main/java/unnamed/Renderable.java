/*
 * Contract for loading animation data by resource id and drawing one cell of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {

	void loadData(int resId);

	void drawFrame(Graphics graphics, ImageClipper imageClipper, boolean flip, int anim, int cell, int x, int y, int anchor);
}
