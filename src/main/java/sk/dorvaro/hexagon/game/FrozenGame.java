package sk.dorvaro.hexagon.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

/**
 * The board and its rules, in the 640x960 reference coordinates. Rows of 8 and 7 cells alternate,
 * the rows of 7 offset by half a cell.
 */
public class FrozenGame {
	/** set after the last level of a pack */
	public static boolean finished = false;

	static final int COLS = 8;
	static final int ROWS = 12;
	/** a bubble stuck in this row loses the level */
	static final int LOSE_ROW = 11;
	static final int SIZE = 80;
	static final int ROW_HEIGHT = 70;
	static final int WIDTH = 640;
	static final int HEIGHT = 960;
	/** top left of the loaded and the next bubble */
	static final int LAUNCH_X = 280;
	static final int LAUNCH_Y = 850;
	static final int NEXT_X = 370;
	static final int NEXT_Y = 870;
	/** the launcher keeps at least this angle from the horizontal */
	static final double MIN_ANGLE = 0.15;
	/** distance moved per step, in PARTS checks */
	static final int SPEED = 40;
	static final int PARTS = 4;
	/** centres closer than this touch */
	static final int TOUCH = 64;
	static final int FALL_SPEED = 30;

	// step results
	static final int NONE = 0;
	static final int WON = 1;
	static final int LOST = 2;

	/** colour of each cell, -1 for an empty one */
	int[][] board = new int[ROWS][COLS];
	int loaded;
	int next;
	int bubblesFired;
	/** pointing up at PI / 2, to the left above it */
	double angle;
	boolean flying;
	int shotColour;
	double shotX, shotY, shotDX, shotDY;
	/** x, y, colour of the bubbles falling off the board */
	ArrayList<int[]> falling = new ArrayList<int[]>();
	Random random = new Random();

	/** Fills the board with the level and loads two new bubbles. */
	void start(int[][] level) {
		for (int r = 0; r < ROWS; r++) {
			Arrays.fill(board[r], -1);
			if (r < level.length)
				System.arraycopy(level[r], 0, board[r], 0, cells(r));
		}
		bubblesFired = 0;
		flying = false;
		angle = Math.PI / 2;
		loaded = newColour();
		next = newColour();
	}

	static int cells(int row) {
		return row % 2 == 0 ? COLS : COLS - 1;
	}

	static int cellX(int row, int col) {
		return col * SIZE + (row % 2) * SIZE / 2;
	}

	static int cellY(int row) {
		return row * ROW_HEIGHT;
	}

	/** @return a colour at random among those on the board */
	private int newColour() {
		boolean[] present = new boolean[8];
		int count = 0;
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				if (board[r][c] >= 0 && !present[board[r][c]]) {
					present[board[r][c]] = true;
					count++;
				}
		int pick = count == 0 ? 0 : random.nextInt(count);
		for (int i = 0; i < present.length; i++)
			if (present[i] && pick-- == 0)
				return i;
		return 0;
	}

	int count() {
		int count = 0;
		for (int[] row : board)
			for (int cell : row)
				if (cell >= 0)
					count++;
		return count;
	}

	boolean isLost() {
		for (int cell : board[LOSE_ROW])
			if (cell >= 0)
				return true;
		return false;
	}

	void setAngle(double a) {
		angle = Math.max(MIN_ANGLE, Math.min(Math.PI - MIN_ANGLE, a));
	}

	/** Points the launcher at the point (x, y); points below it count as level with it. */
	void aimAt(double x, double y, double correction) {
		setAngle(Math.atan2(Math.max(LAUNCH_Y + SIZE / 2 - y, 0), x - LAUNCH_X - SIZE / 2) + correction);
	}

	void swap() {
		int colour = loaded;
		loaded = next;
		next = colour;
	}

	/** @return false while a shot flies or the level is lost */
	boolean shoot() {
		if (flying || isLost())
			return false;
		shotColour = loaded;
		shotX = LAUNCH_X + SIZE / 2;
		shotY = LAUNCH_Y + SIZE / 2;
		shotDX = Math.cos(angle) * SPEED / PARTS;
		shotDY = -Math.sin(angle) * SPEED / PARTS;
		loaded = next;
		next = newColour();
		bubblesFired++;
		flying = true;
		return true;
	}

	/** Moves the shot and the falling bubbles; @return WON or LOST when the shot decides it */
	int step() {
		for (Iterator<int[]> i = falling.iterator(); i.hasNext();) {
			int[] f = i.next();
			f[1] += FALL_SPEED;
			if (f[1] > HEIGHT)
				i.remove();
		}
		if (!flying)
			return NONE;
		for (int part = 0; part < PARTS; part++) {
			shotX += shotDX;
			shotY += shotDY;
			// bounce off the side walls
			if (shotX < SIZE / 2 || shotX > WIDTH - SIZE / 2) {
				shotX = shotX < SIZE / 2 ? SIZE - shotX : 2 * WIDTH - SIZE - shotX;
				shotDX = -shotDX;
			}
			if (touches())
				return stick();
		}
		return NONE;
	}

	private boolean touches() {
		if (shotY <= SIZE / 2)
			return true;
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < cells(r); c++)
				if (board[r][c] >= 0 && distance(r, c) < TOUCH * TOUCH)
					return true;
		return false;
	}

	private double distance(int r, int c) {
		double dx = cellX(r, c) + SIZE / 2 - shotX;
		double dy = cellY(r) + SIZE / 2 - shotY;
		return dx * dx + dy * dy;
	}

	/** Puts the shot in the nearest free cell, then removes its group and what hangs from nothing. */
	private int stick() {
		int row = 0, col = 0;
		double best = Double.MAX_VALUE;
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < cells(r); c++)
				if (board[r][c] < 0 && distance(r, c) < best) {
					best = distance(r, c);
					row = r;
					col = c;
				}
		flying = false;
		board[row][col] = shotColour;
		boolean[][] group = new boolean[ROWS][COLS];
		if (mark(row, col, shotColour, group) >= 3)
			remove(group, true);
		boolean[][] held = new boolean[ROWS][COLS];
		for (int c = 0; c < COLS; c++)
			mark(0, c, -1, held);
		remove(held, false);
		if (count() == 0)
			return WON;
		return isLost() ? LOST : NONE;
	}

	/** Marks the bubbles joined to the cell, of the colour or of any colour at -1; @return their number */
	private int mark(int r, int c, int colour, boolean[][] marked) {
		if (r < 0 || r >= ROWS || c < 0 || c >= cells(r) || marked[r][c] || board[r][c] < 0
				|| colour >= 0 && board[r][c] != colour)
			return 0;
		marked[r][c] = true;
		// the rows of 8 touch columns c - 1 and c of the rows beside them, the rows of 7 c and c + 1
		int o = r % 2 == 0 ? -1 : 0;
		return 1 + mark(r, c - 1, colour, marked) + mark(r, c + 1, colour, marked)
				+ mark(r - 1, c + o, colour, marked) + mark(r - 1, c + o + 1, colour, marked)
				+ mark(r + 1, c + o, colour, marked) + mark(r + 1, c + o + 1, colour, marked);
	}

	/** Lets the bubbles fall that are marked as given. */
	private void remove(boolean[][] marked, boolean value) {
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < cells(r); c++)
				if (board[r][c] >= 0 && marked[r][c] == value) {
					falling.add(new int[] { cellX(r, c), cellY(r), board[r][c] });
					board[r][c] = -1;
				}
	}

	/** @return the board as one character a cell, '-' for an empty one */
	String save() {
		StringBuilder text = new StringBuilder();
		for (int[] row : board)
			for (int cell : row)
				text.append(cell < 0 ? '-' : (char) ('0' + cell));
		return text.toString();
	}

	void restore(String text) {
		for (int i = 0; i < ROWS * COLS; i++)
			board[i / COLS][i % COLS] = text.charAt(i) == '-' ? -1 : text.charAt(i) - '0';
		flying = false;
	}
}
