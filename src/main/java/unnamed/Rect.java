/*
 * Mutable integer rectangle. Every constructor and reset go through set, and the copy constructor
 * takes the four values from another Rect.
 */
package unnamed;

public class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(Rect other) {
		set(other.x, other.y, other.width, other.height);
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void reset() {
		set(0, 0, 0, 0);
	}
}
