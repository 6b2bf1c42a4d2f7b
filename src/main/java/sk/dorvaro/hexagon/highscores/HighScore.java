package sk.dorvaro.hexagon.highscores;

/**
 * Score, bubbles fired and seconds played of one level or of a whole level pack.
 */
public class HighScore {

	private long score;
	private int bubbles;
	private long time;

	public HighScore(long score, int bubbles, long time) {
		this.score = score;
		this.bubbles = bubbles;
		this.time = time;
	}

	public long getScore() {
		return score;
	}

	public int getBubblesFired() {
		return bubbles;
	}

	public long getTimePlayed() {
		return time;
	}
}
