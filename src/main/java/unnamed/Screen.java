/*
 * Base class for game screens. The hooks for keys, focus, showing and painting are empty, for
 * subclasses to override. Every screen shares the static listener and sharedData, and
 * notifyListener does nothing while no listener is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen {

	protected Attributes attributes;
	static Listener listener;
	public static Object sharedData;
	int selectedIndex = 0;
	int mode;
	int pendingIndex = -1;
	boolean active = true;

	public Screen() {
		this.attributes = new Attributes();
		mode = 0;
	}

	public void destroy() {
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected void onKeyReleased(int keyCode) {
	}

	protected void onShow() {
	}

	protected void onActivate(boolean hasFocus) {
	}

	protected void onFocusChanged(boolean hasFocus) {
	}

	protected void paintContent(Graphics g) {
	}

	protected void paintOverlay(Graphics g) {
	}

	public void notifyListener(int msg, boolean flag) {

		if (listener != null) {
			listener.handleEvent(msg, flag);
		}
	}

	protected Object getSharedData() {
		return sharedData;
	}
}
