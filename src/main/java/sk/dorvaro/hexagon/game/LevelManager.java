package sk.dorvaro.hexagon.game;

import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.hexagon.highscores.HighscoreManager;

/**
 * Holds the levels of a pack and the one being played.
 */
public class LevelManager {

	/** rows a level fills at the top of the board */
	private static final int LEVEL_ROWS = 10;

	private ArrayList<int[][]> levels = new ArrayList<int[][]>();
	private int currentLevel;

	/**
	 * Reads the level text: rows of 8 and 7 cells, '0'-'7' a colour, '-' an empty cell, a blank
	 * line after each level, the end at a 0 byte.
	 */
	public LevelManager(byte[] data, int startingLevel) {
		int[][] level = null;
		int row = 0, col = 0;
		for (int i = 0; i <= data.length; i++) {
			byte b = i < data.length ? data[i] : 0;
			if (b == '\n' || b == 0) {
				if (col > 0) {
					row++;
				} else if (level != null) {
					// a blank line ends the level
					levels.add(level);
					level = null;
					row = 0;
				}
				col = 0;
				if (b == 0)
					break;
			} else if (b == '-' || b >= '0' && b <= '7') {
				if (level == null)
					level = emptyLevel();
				if (row < LEVEL_ROWS && col < FrozenGame.COLS)
					level[row][col] = b == '-' ? -1 : b - '0';
				col++;
			}
		}
		if (level != null)
			levels.add(level);
		currentLevel = startingLevel >= 0 && startingLevel < levels.size() ? startingLevel : 0;
	}

	private static int[][] emptyLevel() {
		int[][] level = new int[LEVEL_ROWS][FrozenGame.COLS];
		for (int[] row : level)
			Arrays.fill(row, -1);
		return level;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	void setCurrentLevel(int level) {
		if (level >= 0 && level < levels.size())
			currentLevel = level;
	}

	/** @return the rows of the current level */
	int[][] getLevel() {
		return levels.get(currentLevel);
	}

	/** @return false after the last level */
	boolean goToNextLevel() {
		if (currentLevel + 1 >= levels.size())
			return false;
		currentLevel++;
		return true;
	}

	/** @return the seconds as "hh:mm:ss", or "mm:ss" without hours */
	public static String formatTime(long seconds, boolean hours) {
		if (!hours)
			return HighscoreManager.formatTwoDigits((int) (seconds / 60)) + ":"
					+ HighscoreManager.formatTwoDigits((int) (seconds % 60));
		return HighscoreManager.formatTwoDigits((int) (seconds / 3600)) + ":"
				+ HighscoreManager.formatTwoDigits((int) (seconds % 3600 / 60)) + ":"
				+ HighscoreManager.formatTwoDigits((int) (seconds % 60));
	}
}
