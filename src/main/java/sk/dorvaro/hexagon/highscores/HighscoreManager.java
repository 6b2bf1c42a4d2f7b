/*
 * Times the level in progress and computes its score, keeping all state in static fields shared by
 * every caller. reset starts a new timed run. getLastScore and setPaused fold elapsed wall-clock
 * time into totalTime, and getTimeText formats that total. loadHighScore freezes the final score
 * so counting stops. saveState and restoreState carry the timer across restarts under
 * level-prefixed preference keys.
 */
package sk.dorvaro.hexagon.highscores;

import android.content.SharedPreferences;

import sk.dorvaro.hexagon.FrozenBubble;

public class HighscoreManager {

	private static long startTime;
	private static long totalTime;
	private static String lastTime;
	private static int lastScore;
	/**
	 * When false, getLastScore and getTimeText return cached values; loadHighScore clears it and
	 * resetAll sets it again.
	 */
	private static boolean counting = true;
	private static HighScore currentScore;

	public static void reset(){
		totalTime = 0;
		startTime = System.currentTimeMillis();
		lastScore = 0;
		currentScore = new HighScore(0, 0, 0);
	}

	public static void resetAll(){
		reset();
		counting = true;
		lastTime  = "00:00";
	}

	public static void loadHighScore(int level){
		long[] result = computeScore(level);
		currentScore = new HighScore(result[0], level, result[1]);
		counting = false;
	}

	public static HighScore getHighScore(){
		return currentScore;
	}

	public static int getLastScore(int level) {
		if (!FrozenBubble.paused && counting) {
			// Adds the time since the last check and restarts the interval, so totalTime stays
			// current only if this is called regularly.
			totalTime += System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();
			lastScore = (int) computeScore(level)[0];
		}
		return lastScore;
	}

	public static String getTimeText(){
		if (!FrozenBubble.paused && counting) {
			int minutes = (int) (totalTime/1000/60);
			int seconds = (int) ((totalTime/1000) % 60);
			// Uses totalTime as last updated by getLastScore or setPaused; for example, 125000 ms
			// gives 02:05.
			lastTime = formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
		}
		return lastTime;
	}

	public static String formatTwoDigits(int n) {
		return (n < 10) ? ("0" + n) : ("" + n);
	}

	public static void setPaused(boolean toBePaused){
		if (toBePaused) {
			totalTime += System.currentTimeMillis() - startTime;
		} else {
			startTime = System.currentTimeMillis();
		}
	}
	
	private static long[] computeScore(int level){
		// TODO More complex high scoring algorithm
		long[] result = new long[2];
		result[0] = 0; // score
		result[1] = 0; // seconds
		long maxSeconds = 180;
		// Worked example: level 10 at 45 s gives a base of 650 plus 180 - 45 = 135, for 785.
		// Beyond 180 s the bonus is 0 and only the base remains.
		long minScore = 700 - level * 5;
		long seconds = totalTime / 1000;
		// A run shorter than one second counts as 1 s.
		if (seconds == 0) {
			seconds = 1;
		}
		long timeScore = ((maxSeconds - seconds) >= 0 ? (maxSeconds - seconds) : 0);
		result[0] = minScore + timeScore;
		result[1] = seconds;
		return result;
	}

	public static void saveState(SharedPreferences.Editor state, int level) {
		state.putInt(level + "hs_last_score", lastScore);
		state.putString(level + "hs_last_time", lastTime);
		state.putLong(level + "hs_start_time", startTime);
		state.putLong(level + "hs_total_time", totalTime);
	}

	public static void restoreState(SharedPreferences state, int level) {
		lastScore = state.getInt(level + "hs_last_score", 0);
		lastTime = state.getString(level + "hs_last_time", "00:00");
		// The saved start time isn't read back, so time spent away from the game isn't counted.
		startTime = System.currentTimeMillis();
		totalTime = state.getLong(level + "hs_total_time", 0);
	}

}
