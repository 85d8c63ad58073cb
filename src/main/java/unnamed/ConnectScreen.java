/*
 * Shows an animated "Connecting" message while a worker thread runs a network request through the
 * game's InputHandler. startWorker launches run on a new thread, which acts on the static
 * taskType: 7 does a bare request, and 13 also submits the pending high score. Each
 * paintConnecting call advances the dots and sets finished once the shared status string reports a
 * result or GameState.accumulator reaches 200. Any exception in run becomes the "Connection
 * Error." status, which also ends the wait.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConnectScreen extends Screen implements Runnable {

	int dotTick;
	String dots = ".";
	public boolean finished;
	public Thread worker;
	public static int taskType;
	GameCanvas engine = GameCanvas.instance;
	GameState game;

	public ConnectScreen(GameState game) {
		this.game = game;
	}

	public void paintConnecting(Graphics g) {
		try {
			int i = 10;
			// The dots cycle through one to five: after five paints dotTick is 5 and the string
			// goes back to a single dot.
			if (this.dotTick > 4) {
				this.dotTick = 0;
				this.dots = ".";
			}
			GameCanvas.font.setFrames(GameCanvas.largeFrames);
			GameCanvas.font.drawString(g, "Connecting", GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - i * 1, 17);

			GameCanvas.font.drawString(g, new StringBuffer().append(this.dots).toString(), (GameState.screenWidth >> 1) + (GameCanvas.font.stringWidth("Connecting") >> 1), (GameState.screenHeight >> 1) - i * 1, 20);

			this.dotTick += 1;
			this.dots = this.dots.concat(".");
			if ((GameState.accumulator == 200) || (InputHandler.status.equals("YES")) || (InputHandler.status.equals("NO")) || (InputHandler.status.equals("Connection Error."))) {

				this.dotTick = 0;
				this.finished = true;
				if (GameState.pendingAction == 13) {
					GameState.pendingAction = 8;
				}
			}
			this.game.drawLabels(-1, 1, g, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {

		try {
			switch (taskType) {
				case 7:

					// Both tasks reset the shared accumulator and turn sound off before starting
					// the request.
					GameState.accumulator = 0;
					GameState.soundOn = false;
					InputHandler.status = "";
					this.game.input.beginRequest();
					this.game.input.finishRequest();
					break;

				case 13:

					GameState.accumulator = 0;
					GameState.soundOn = false;

					this.game.input.beginRequest();
					InputHandler.status = "";
					// The score is sent only when a submit target is set, and it goes as a decimal
					// string.
					if ((InputHandler.submitTarget != null) && (InputHandler.submitTarget.length() > 0)) {
						this.game.input.submitScore(GameState.highScores.name, new StringBuffer().append(GameState.highScores.score).toString());
					}
					this.game.input.finishRequest();

					break;

				default:
					break;
			}
		} catch (Exception e) {
			InputHandler.status = "Connection Error.";
		}
	}

	public void startWorker() {
		try {
			this.worker = new Thread(this);
			this.worker.start();
			this.finished = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
