/*
 * Holds an animation's cells with their count, width and height.
 */
package unnamed;

public class Animation {

	public short cellCount;
	public short width;
	public short height;
	public Cell[] cells;
}
