package sk.dorvaro.hexagon.game;

public class LevelManager {
	public static String formatTime(long seconds, boolean hours) {
		return "" + seconds;
	}
}
