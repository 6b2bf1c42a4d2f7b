package sk.dorvaro.hexagon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrozenGameTest {

	/** A game on the level's text, the loaded bubble of the colour, the launcher at the angle. */
	private static FrozenGame game(String level, int colour, double angle) {
		FrozenGame game = new FrozenGame();
		game.start(new LevelManager((level + "\n\n").getBytes(), 0).getLevel());
		game.loaded = colour;
		game.setAngle(angle);
		return game;
	}

	private static int fly(FrozenGame game) {
		assertTrue(game.shoot());
		int result = FrozenGame.NONE;
		while (game.flying)
			result = game.step();
		return result;
	}

	@Test
	public void groupOfThreeGoesAndPairStays() {
		FrozenGame game = game("2--1----", 1, Math.PI / 2);
		// straight up under the 1: a pair
		assertEquals(FrozenGame.NONE, fly(game));
		assertEquals(1, game.board[1][3]);
		assertEquals(3, game.count());
		// the third one below the pair removes the group, the 2 stays
		game.loaded = 1;
		assertEquals(FrozenGame.NONE, fly(game));
		assertEquals(1, game.count());
		assertEquals(2, game.board[0][0]);
		assertEquals(3, game.falling.size());
		// the last bubble of the board wins
		game.loaded = 2;
		game.aimAt(40, 40, 0);
		game.board[0][1] = 2;
		assertEquals(FrozenGame.WON, fly(game));
	}

	@Test
	public void bubblesHangingFromNothingDrop() {
		FrozenGame game = game("11----44\n3-----4", 1, 0);
		game.aimAt(200, 40, 0);
		assertEquals(FrozenGame.NONE, fly(game));
		// the group of 1 went, the 3 below it fell, the 4s hang on
		assertEquals(-1, game.board[1][0]);
		assertEquals(4, game.board[1][6]);
		assertEquals(3, game.count());
		assertEquals(4, game.falling.size());
		assertFalse(game.isLost());
	}

	@Test
	public void shotBouncesOffTheSideWalls() {
		// 0.8 up for 1 across: the right wall at y 666, the left one at y 218, the top at x 262
		FrozenGame game = game("--------", 0, Math.atan(0.8));
		game.shoot();
		int bounces = 0;
		double dx = game.shotDX;
		while (game.flying) {
			game.step();
			assertTrue(game.shotX >= FrozenGame.SIZE / 2 && game.shotX <= FrozenGame.WIDTH - FrozenGame.SIZE / 2);
			bounces += game.shotDX == dx ? 0 : 1;
			dx = game.shotDX;
		}
		assertEquals(2, bounces);
		assertEquals(0, game.board[0][3]);
	}

	@Test
	public void levelTextIsRead() {
		LevelManager levels = new LevelManager("01234567\n-7-----\n\n\n--------\n\n\0 7777777\n\n".getBytes(), 5);
		assertEquals(0, levels.getCurrentLevel());
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, levels.getLevel()[0]);
		assertArrayEquals(new int[] { -1, 7, -1, -1, -1, -1, -1, -1 }, levels.getLevel()[1]);
		assertEquals(-1, levels.getLevel()[2][0]);
		assertTrue(levels.goToNextLevel());
		assertEquals(-1, levels.getLevel()[0][0]);
		// nothing after the 0 byte
		assertFalse(levels.goToNextLevel());
		assertEquals("01:02:03", LevelManager.formatTime(3723, true));
		assertEquals("62:03", LevelManager.formatTime(3723, false));
	}
}
