/*
 * Plays numbered sound tracks through the MMAPI, caching at most four realized Players in
 * least-recently-used order. load stores a track's bytes, loop count and priority and warms its
 * Player. play only records a pending index, and only if that index's priority is not below the
 * pending and playing ones; run starts the pending track. Starts and stops are kept 150 ms apart:
 * an early stop sets deferred, which run retries, and an early start stays pending. Whether sound
 * is on comes from the canvas flags, which keep a saved value while audio is suspended.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements Sound, Runnable, PlayerListener {
    private GameCanvas canvas;
    private int trackCount;
    private volatile boolean closed;
    private int pendingIndex;
    private int playingIndex;
    private long lastStartTime;
    private boolean deferred;
    private byte[][] data;
    private int[] loops;
    private int[] priorities;
    private byte[] types;
    private String[] uris;
    private int volume;
    private int queuedIndex;
    private int loadedIndex;
    private Player[] players;
    /**
     * Track i's position in players, or -1 when the track has no cached Player.
     */
    private int[] slotMap;
    private Player current;

    public SoundManager(GameCanvas gc, int trackCount) {
        this.volume = 100;
        this.queuedIndex = -1;
        this.loadedIndex = -1;
        this.canvas = gc;
        this.pendingIndex = -1;
        this.playingIndex = -1;
        // Backdating by 150 ms lets the first request start without waiting.
        this.lastStartTime = System.currentTimeMillis() - 150;
        this.trackCount = trackCount;
        this.loops = new int[trackCount];
        this.priorities = new int[trackCount];
        this.types = new byte[trackCount];
        this.data = new byte[trackCount][];
        this.uris = new String[trackCount];
        this.players = new Player[4];
        this.slotMap = new int[trackCount];
        for (int i = trackCount - 1; i >= 0; i--) {
            this.slotMap[i] = -1;
        }
        gc.soundManager = this;
    }

    /**
     * Only the first call sets closed and unloads every track.
     */
    public synchronized void shutdown() {
        if (!this.closed) {
            this.closed = true;
            unload(-1);
        }
    }

    /**
     * Reports whether sound is enabled, not whether a Player runs. After syncing with the canvas
     * it returns the saved flag while audio is suspended and audioEnabled otherwise, and false
     * once closed.
     */
    public boolean isPlaying() {
        this.canvas.syncAudioSettings(false);
        if (this.closed || !(this.canvas.audioSuspended ? this.canvas.savedAudioEnabled : this.canvas.audioEnabled)) {
            return false;
        }
        return true;
    }

    /**
     * While suspended only the saved flag changes; otherwise the current track is stopped before
     * audioEnabled is written and synced back.
     */
    public void setPlaying(boolean playing) {
        if (isPlaying() != playing) {
            if (this.canvas.audioSuspended) {
                this.canvas.savedAudioEnabled = playing;
                return;
            }
            stopCurrent(-1);
            if (this.canvas.audioSuspended) {
                this.canvas.savedAudioEnabled = playing;
            } else {
                this.canvas.audioEnabled = playing;
            }
            this.canvas.syncAudioSettings(true);
        }
    }

    /**
     * Type byte 8 selects a tone sequence; every other value is treated as MIDI.
     */
    String mimeTypeFor(byte type) {
        return type == 8 ? "audio/x-tone-seq" : "audio/midi";
    }

    private static Player createPlayerFrom(byte[] bytes, int offset, int length, String mime) throws IOException, MediaException {
        return Manager.createPlayer(new ByteArrayInputStream(bytes), mime);
    }

    public synchronized void run() {
        // A stop deferred by the 150 ms rule is retried here first.
        if (this.deferred) {
            stopCurrent(0);
        }
        if (isPlaying() && this.canvas.audioEnabled) {
            int index = this.pendingIndex;
            if (index >= 0) {
                // Too soon after the last start: pendingIndex is kept, so a later run starts the
                // track.
                if (((int) (System.currentTimeMillis() - this.lastStartTime)) < 150) {
                    return;
                }
                if (this.playingIndex >= 0) {
                    // The gap was just checked, so this stop takes effect at once rather than
                    // being deferred.
                    stopCurrent(0);
                }
                // Cleared before loading, so a track that fails to load or start is dropped rather
                // than retried.
                this.pendingIndex = -1;
                Player p = loadPlayer(index);
                if (p == null) {
                    return;
                }
                try {
                    p.prefetch();
                } catch (Throwable th) {
                    return;
                }
                try {
                    p.setMediaTime(0);
                } catch (Throwable th) {
                }
                // Removing the listener first keeps it from being added twice to a cached Player
                // that is replayed.
                p.removePlayerListener(this);
                p.addPlayerListener(this);
                try {
                    p.setLoopCount(this.loops[index]);
                } catch (Throwable th) {
                }
                VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(this.volume);
                }
                try {
                    // Only a start that succeeds updates the start time and becomes current.
                    p.start();
                } catch (Throwable th) {
                    return;
                }
                this.lastStartTime = System.currentTimeMillis();
                this.playingIndex = index;
                this.current = p;
            }
        }
    }

    // Players are kept in most-recently-used order; the newest sits in the last slot.
    private synchronized Player loadPlayer(int index) {
        Player p = null;
        if (this.data[index] == null && this.uris[index] == null) {
            return null;
        }
        // On a miss the oldest Player, in slot 0, is closed to make room; on a hit the cached
        // Player is reused.
        int slot = this.slotMap[index];
        if (slot < 0) {
            slot = 0;
            boolean evicted = this.players[0] != null;
            if (evicted) {
                if (this.players[0].getState() != Player.CLOSED) {
                    this.players[0].removePlayerListener(this);
                }
                this.players[0].close();
                this.players[0] = null;
            }
            try {
                if (this.data[index] == null) {
                    p = Manager.createPlayer(this.uris[index]);
                } else {
                    p = createPlayerFrom(this.data[index], 0, this.data[index].length, mimeTypeFor(this.types[index]));
                }
                p.realize();
                p.prefetch();
            } catch (Throwable th) {
                // The new Player is closed, and the evicted track's slotMap entry of 0 is cleared
                // because its Player is gone.
                if (p != null) {
                    p.close();
                }
                if (evicted) {
                    for (int i = 0; i < this.trackCount; i++) {
                        if (this.slotMap[i] == 0) {
                            this.slotMap[i] = -1;
                            return null;
                        }
                    }
                }
                return null;
            }
        } else {
            p = this.players[slot];
        }
        // Moves every later slot one place left, lowers their slotMap entries and puts p in the
        // last slot. For a hit on slot 1, slots 2 and 3 move to 1 and 2 and the track maps to 3;
        // on a miss the entry that was 0 drops to -1.
        for (int k = slot + 1; k < this.players.length; k++) {
            this.players[k - 1] = this.players[k];
        }
        for (int i = 0; i < this.trackCount; i++) {
            if (this.slotMap[i] >= slot) {
                this.slotMap[i] = this.slotMap[i] - 1;
            }
        }
        this.slotMap[index] = this.players.length - 1;
        this.players[this.players.length - 1] = p;
        return p;
    }

    /**
     * Replaces any track already at index. Loop and priority are stored before the read; if the
     * read fails, the track stays empty and no exception is passed on.
     */
    public synchronized void load(int index, int resId, int loop, int priority) {
        if (!this.closed) {
            if (!(this.data[index] == null && this.uris[index] == null)) {
                unload(index);
            }
            this.loops[index] = loop;
            this.priorities[index] = priority;
            try {
                byte[] bytes = ResourceLoader.getBytes(resId);
                this.types[index] = ResourceLoader.getByte(resId);
                this.data[index] = bytes;
                loadPlayer(index);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Index -1 unloads every track. A cached Player is closed, older Players below its slot shift
     * up one place and their entries rise by one, so slot 0 is emptied: unloading slot 2 moves
     * slots 1 and 0 to 2 and 1.
     */
    public synchronized void unload(int index) {
        if (index == -1) {
            for (int i = 0; i < this.trackCount; i++) {
                unload(i);
            }
            return;
        }
        if (!(this.data[index] == null && this.uris[index] == null)) {
            int slot = this.slotMap[index];
            if (slot >= 0) {
                if (this.playingIndex == index || this.pendingIndex == index) {
                    stopCurrent(0);
                }
                if (this.players[slot].getState() != Player.CLOSED) {
                    this.players[slot].removePlayerListener(this);
                }
                this.players[slot].close();
                this.players[slot] = null;
                for (int n = slot; n > 0; n--) {
                    this.players[n] = this.players[n - 1];
                }
                for (int i = 0; i < this.slotMap.length; i++) {
                    if (this.slotMap[i] >= 0 && this.slotMap[i] < slot) {
                        this.slotMap[i]++;
                    }
                }
                this.slotMap[index] = -1;
                this.players[0] = null;
            }
        }
        this.data[index] = null;
        this.uris[index] = null;
    }

    /**
     * channel is unused. A request wins on equal priority: it is accepted if no pending track has
     * a higher priority and no started Player has a higher one. Accepting clears deferred; run
     * then stops the current track before starting this one.
     */
    public synchronized void play(int channel, int index) {
        if (isPlaying() && this.canvas.audioEnabled && (this.data[index] != null || this.uris[index] != null)) {
            if (this.pendingIndex < 0 || this.priorities[this.pendingIndex] <= this.priorities[index]) {
                Player p = this.current;
                if (p == null || p.getState() != Player.STARTED || this.priorities[this.playingIndex] <= this.priorities[index]) {
                    this.deferred = false;
                    this.pendingIndex = index;
                }
            }
        }
    }

    /**
     * Within 150 ms of the last start only deferred is set, so the pending and playing indices
     * survive until run retries. Otherwise errors from stop are ignored and both indices are
     * cleared, even when no Player is current.
     */
    public synchronized void stopCurrent(int v) {
        if (this.current != null) {
            if (((int) (System.currentTimeMillis() - this.lastStartTime)) < 150) {
                this.deferred = true;
                return;
            }
            this.deferred = false;
            try {
                if (this.current.getState() == Player.STARTED) {
                    this.current.stop();
                }
            } catch (Throwable th) {
            }
            this.current = null;
        }
        this.pendingIndex = -1;
        this.playingIndex = -1;
    }

    public synchronized void setChannelVolume(int channel, int amount) {
    }

    public boolean hasSound(int n) {
        if (this.data[n] == null && this.uris[n] == null) {
            return false;
        }
        return true;
    }

    /**
     * Index -1 asks whether any track is playing; otherwise the answer is true only for a cached
     * Player in the STARTED state, and false after shutdown.
     */
    public synchronized boolean isIndexPlaying(int n) {
        Player p;
        if (n == -1) {
            for (int i = 0; i < this.trackCount; i++) {
                if (isIndexPlaying(i)) {
                    return true;
                }
            }
            return false;
        }
        if (!this.closed) {
            if (this.slotMap[n] < 0) {
                p = null;
            } else {
                p = this.players[this.slotMap[n]];
            }
            if (p != null && p.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only DEVICE_AVAILABLE is handled; it marks the device available on the canvas.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            this.canvas.audioDeviceAvailable = true;
        }
    }
}
