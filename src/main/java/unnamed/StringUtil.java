package unnamed;

public class StringUtil {

	/** Replaces every occurrence of from in sb with to, in place. */
	public static void replace(StringBuffer sb, String from, String to) {
		int i = sb.toString().indexOf(from);
		while (i >= 0) {
			sb.delete(i, i + from.length());
			sb.insert(i, to);
			i = sb.toString().indexOf(from, i + to.length());
		}
	}

	/** The last index of c in s within [from, to), or -1. */
	public static int lastIndexOf(String s, char c, int from, int to) {
		int i = s.lastIndexOf(c, to - 1);
		return i >= from ? i : -1;
	}
}
