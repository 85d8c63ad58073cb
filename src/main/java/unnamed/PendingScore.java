/*
 * A name and score pair; clearPending sets the score to 0 and the name to null.
 */
package unnamed;

public class PendingScore {
	public String playerName = "";
	public long score = 0L;

	public void clearPending() {
		this.playerName = null;
		this.score = 0L;
	}
}
