/*
 * Public static layout values and two fixed tables; the ints can be reassigned at run time, while
 * only the array references are final.
 */
package unnamed;

public class Config
{
  public static int leftMargin = 10;
  public static int horizontalStep = 12;
  public static int verticalStep = 6;
  public static int startY = 220;
  public static int startX = 200;
  public static final short[] bodyTiles = {56, 46, 50, 19, 28};
  public static int maxWords = 458;
  public static final byte[] tileCounts = {1, 1, 1, 1};
}
