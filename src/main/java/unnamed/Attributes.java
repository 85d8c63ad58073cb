/*
 * Holds a duration and five boolean flags, by default 10 and running, enabled and visible;
 * copyFrom overwrites all six fields with another instance's values.
 */
package unnamed;

public class Attributes {

	public long duration = 10L;
	public boolean paused = false;
	public boolean enabled = true;
	public boolean visible = true;
	public boolean dirty = false;
	public boolean running = true;

	void copyFrom(Attributes other) {
		this.duration = other.duration;
		this.paused = other.paused;
		this.enabled = other.enabled;
		this.visible = other.visible;
		this.dirty = other.dirty;
		this.running = other.running;
	}
}
