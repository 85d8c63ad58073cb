/*
 * Holds a source x, y, a width and a height, all set by its constructor.
 */
package unnamed;

public class Tile {

	public short srcX;
	public short srcY;
	public short width;
	public short height;

	public Tile(short srcX, short srcY, short width, short height) {
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
	}
}
