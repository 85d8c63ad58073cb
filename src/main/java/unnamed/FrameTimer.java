/*
 * Measures frame timing. tick runs once per frame and records the milliseconds since the previous
 * tick. Each time the sampling window is exceeded, it also computes frames per second over that
 * window.
 */
package unnamed;

public class FrameTimer {

	private int intervalMs;
	private int frameCount;
	private long windowStart;
	private long lastTime;
	private int baseInterval = 1000;
	private int frameDelta;
	private int prevDelta;
	private int fps;
	private long elapsedWindow;
	public boolean fpsReady;

	public FrameTimer() {
		setSamplingSeconds(1);
		reset();
	}

	public void reset() {
		this.frameCount = 0;
		this.windowStart = (this.lastTime = System.currentTimeMillis());
		this.fpsReady = false;
		this.elapsedWindow = 0L;
	}

	public void setSamplingSeconds(int seconds) {
		this.intervalMs = (this.baseInterval * seconds);
	}

	public int getFrameDelta() {
		return this.frameDelta;
	}

	public void tick() {
		long currentTimeMillis = System.currentTimeMillis();
		this.frameCount += 1;
		this.elapsedWindow = (currentTimeMillis - this.windowStart);
		if (this.elapsedWindow > this.intervalMs) {
			long elapsed = currentTimeMillis - this.windowStart;
			if (elapsed > 0L) {
				// Example: 45 frames over 1500 ms gives 45*1000/1500 = 30; with a one-second
				// window the rate is recomputed about once a second.
				this.fps = ((int)(this.frameCount * this.baseInterval / elapsed));
			}
			this.frameCount = 0;
			this.windowStart = currentTimeMillis;
		}
		this.frameDelta = ((int)(currentTimeMillis - this.lastTime));
		this.prevDelta = this.frameDelta;
		this.lastTime = currentTimeMillis;
	}
}
