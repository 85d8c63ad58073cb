/*
 * Plain holder of two offsets, an index, a flip flag and a sheet.
 */
package unnamed;

public class Part {

	public short offsetX;
	public short offsetY;
	public short index;
	public boolean flipped;
	public byte sheet;
}
