/*
 * Contract for sound playback: clips loaded into numbered slots with loop and priority, played on
 * channels with per-channel volume.
 */
package unnamed;

public interface Sound {

	void stopCurrent(int v);

	void setPlaying(boolean playing);

	boolean hasSound(int n);

	void load(int index, int resId, int loop, int priority);

	boolean isIndexPlaying(int n);

	void setChannelVolume(int channel, int amount);

	void play(int channel, int index);
}
