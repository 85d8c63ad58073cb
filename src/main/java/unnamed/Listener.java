package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen manager: holds the screens, forwards paint and keys to the
 * current one and switches screens.
 */
public class Listener {

	private Screen[] screens;
	private Screen current;
	private int currentIndex = -1;
	private int pendingIndex = -1;

	public void setGameState(int count, GameState state) {
		screens = new Screen[count];
		Screen.sharedData = state;
		Screen.listener = this;
	}

	public void addScreen(int index, Screen screen, Attributes attributes) {
		if (attributes != null) {
			screen.attributes.copyFrom(attributes);
		}
		screens[index] = screen;
	}

	/** Makes screen index current: the old one drops its state, the new one loads. */
	public void setScreenEnabled(int index, boolean enabled) {
		if (current != null) {
			current.onActivate(false);
		}
		current = screens[index];
		currentIndex = index;
		current.onFocusChanged(false);
	}

	/** From Screen.notifyListener: switch to that screen at the next paint. */
	public void handleEvent(int screen, boolean flag) {
		pendingIndex = screen;
	}

	public void paintScreens(Graphics g) {
		if (pendingIndex != -1) {
			int index = pendingIndex;
			pendingIndex = -1;
			setScreenEnabled(index, true);
		}
		if (current != null) {
			current.paintContent(g);
			current.paintOverlay(g);
		}
	}

	public void onKeyPressed(int keyCode) {
		if (current != null) {
			current.onKeyPressed(keyCode);
		}
	}

	public void onKeyReleased(int keyCode) {
		if (current != null) {
			current.onKeyReleased(keyCode);
		}
	}

	/** Canvas hidden: the current screen keeps its state. */
	public void suspend() {
		if (current != null) {
			current.onActivate(true);
		}
	}

	/** Canvas shown again. */
	public void resume() {
		if (current != null) {
			current.onFocusChanged(true);
		}
	}

	/** The current screen's frame interval in milliseconds (its Attributes.duration). */
	public long frameInterval() {
		return current != null ? current.attributes.duration : 10L;
	}

	public int activeIndex() {
		return currentIndex;
	}
}
