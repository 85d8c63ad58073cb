/*
 * Looks up values by int key in 16 chained buckets; get returns null when no node matches.
 */
package unnamed;

public class HashTable {
	private HashEntry[] buckets = new HashEntry[16];

	public Object get(int key) {
		HashEntry[] buckets = this.buckets;
		// Masking the sign bit keeps the index non-negative: key -1 becomes 0x7fffffff, which
		// lands in bucket 15.
		int index = (key & 0x7fffffff) % buckets.length;

		HashEntry e = buckets[index];
		while (e != null) {
			if (e.key == key) {
				return e.value;
			}
			e = e.next;
		}

		return null;
	}
}
