package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * String table: UTF-8 text, one string per line; line i is string i.
 */
public class DataSection {

	private String[] lines = new String[0];

	public DataSection(DataInputStream in, int size) {
		try {
			byte[] data = new byte[size];
			in.readFully(data);
			String text = new String(data, "UTF-8");
			int count = 1;
			for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
				count++;
			}
			lines = new String[count];
			int start = 0;
			for (int n = 0; start < text.length(); n++) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				int next = end + 1;
				if (end > start && text.charAt(end - 1) == '\r') {
					end--;
				}
				// an empty line means no string
				lines[n] = end > start ? text.substring(start, end) : null;
				start = next;
			}
		} catch (IOException e) {
		}
	}

	/** String id, or null for an empty line or an id past the table. */
	public String getString(int id) {
		return id >= 0 && id < lines.length ? lines[id] : null;
	}
}
