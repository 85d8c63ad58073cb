/*
 * Abstract base for anything painted at x, y with a trans value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable {

	public abstract void paint(Graphics g, int x, int y, int trans);
}
