package unnamed;

public class Animation {

	public short cellCount;
	public short extent;
	public short ticks;
	public Cell[] cells;
}
