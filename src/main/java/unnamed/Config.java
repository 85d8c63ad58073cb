package unnamed;

public class Config
{
  public static int leftMargin = 10;
  public static int lineHeight = 12;
  public static int itemPadding = 6;
  public static int maxWidth = 220;
  public static int maxHeight = 200;
  public static final short[] widths = {56, 46, 50, 19, 28};
  public static int totalHeight = 458;
  public static final byte[] flags = {1, 1, 1, 1};
}
