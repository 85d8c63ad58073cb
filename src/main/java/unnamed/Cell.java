package unnamed;

// One cell of an animation (Level), or one laid-out menu row (OptionMenu)
public class Cell {

	public short partCount;
	public short width;
	public short height;
	public short boxX;
	public short boxY;
	public Part[] parts;
	public int x;
	public int y;

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
