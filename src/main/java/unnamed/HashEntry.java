/*
 * Chained-bucket node: an int key, its value and the next node.
 */
package unnamed;

class HashEntry {
	int key;
	Object value;
	HashEntry next;
}
