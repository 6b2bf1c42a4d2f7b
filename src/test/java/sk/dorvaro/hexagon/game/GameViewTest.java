/*
 * Drives the game screen with its drawing thread stopped, so each test advances the game one step
 * at a time. launch runs the splash screen, which writes the images the game needs, then picks the
 * theme and turns rush mode off. start opens the game from an intent and stops its thread. touch
 * turns board coordinates into screen positions through the view's left, top and scale. Tests
 * change the board, the loaded bubble and preferences directly between steps and check the score
 * DB, preferences, sounds, vibration and screen texts.
 */
package sk.dorvaro.hexagon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import sk.dorvaro.hexagon.FrozenBubble;
import sk.dorvaro.hexagon.Prefs;
import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.Screens;
import sk.dorvaro.hexagon.highscores.DB;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	/** Writes the images and picks the theme as the menus do. */
	private static Context launch(int theme) throws Exception {
		// The splash screen writes the images, and its context reaches the same preferences the
		// game reads.
		Context app = Screens.launch();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme", theme)
				.putBoolean("rush_mode", false).commit();
		return app;
	}

	/** Starts the game and ends its loop, so that the test steps it. */
	private static GameView start(Intent intent) throws Exception {
		FrozenBubble game = Screens.start(intent);
		return stop((GameView) game.findViewById(R.id.game));
	}

	private static GameView stop(GameView view) throws Exception {
		// Clearing running ends the loop, interrupt wakes the thread if it is waiting, and join
		// makes sure it has stopped before the test steps it, so the two never step at once.
		view.getThread().running = false;
		view.getThread().interrupt();
		view.getThread().join();
		return view;
	}

	private static void touch(GameView view, int action, int x, int y) {
		// Board x = 320 with scale 1.5 and left 0 gives a screen x of 480.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, view.left + x * view.scale, view.top + y * view.scale, 0));
	}

	private static void tap(GameView view, int x, int y) {
		// A tap sends only a down, and with aim tap on, that is enough to shoot.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
	}

	/** Steps until the shot has stuck. */
	private static void fly(GameView view) {
		// At most 100 steps, so a shot that never sticks cannot hang the test.
		for (int i = 0; i < 100 && view.game.flying; i++)
			view.getThread().step();
	}

	private static void clear(FrozenGame game) {
		// -1 marks an empty cell.
		for (int[] row : game.board)
			Arrays.fill(row, -1);
	}

	private static String text(GameView view, int id) {
		// Game events reach the text views through the main looper, so it is idled before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ((FrozenBubble) view.getContext()).findViewById(id)).getText().toString();
	}

	@Test
	public void themeLevelIsWonSavedRestoredAndLost() throws Exception {
		launch(0);
		GameView view = start(new Intent("sk.dorvaro.hexagon.GAME"));
		Context context = view.getContext();
		assertEquals(5, view.game.board[0][0]);
		// a tap above the launcher shoots the third bubble of a group
		clear(view.game);
		// Two bubbles of colour 1 on the top row, together with a loaded 1, make a group of three.
		view.game.board[0][3] = view.game.board[0][4] = view.game.loaded = 1;
		tap(view, 320, 400);
		assertTrue(shadowOf(view.sounds).wasResourcePlayed(R.raw.launch));
		fly(view);
		// Clearing the board wins the level: a score and one fired bubble are stored, level 2
		// becomes the highest unlocked, and play moves to index 1, whose first cell is 6.
		assertTrue(DB.getLevelScore(context, 0, 0) > 0);
		assertEquals(1, DB.getLevelStats(context, 0, 0).getBubblesFired());
		assertEquals(2, context.getSharedPreferences("frozenbubble", 0).getInt("0max_level", 1));
		assertEquals(1, view.getThread().getCurrentLevel());
		assertEquals(6, view.game.board[0][0]);

		// leaving saves the game, the next start restores it
		tap(view, 320, 400);
		fly(view);
		String board = view.game.save();
		// Pausing the screen saves the game, and a new start restores the same level, board text
		// and bubble count.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause((FrozenBubble) context);
		view = start(new Intent("sk.dorvaro.hexagon.GAME"));
		assertEquals(1, view.getThread().getCurrentLevel());
		assertEquals(board, view.game.save());
		assertEquals(1, view.game.bubblesFired);

		// a bubble stuck below the line loses, a tap starts the level again
		clear(view.game);
		// Alternating colours 0 and 1 fill column 3 down to LOSE_ROW, and the loaded 2 matches
		// neither, so the shot stays and sticks below the line.
		for (int r = 0; r < FrozenGame.LOSE_ROW; r++)
			view.game.board[r][3] = r % 2;
		view.game.loaded = 2;
		tap(view, 320, 400);
		fly(view);
		assertTrue(view.game.isLost());
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A loss vibrates for 300 ms.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// After the lost screen is drawn, a tap restarts the same level, whose first cell is again
		// 6.
		tap(view, 320, 400);
		assertFalse(view.game.isLost());
		assertEquals(6, view.game.board[0][0]);
	}

	@Test
	public void customPackSwapsPausesHurriesAimsTiltsAndSkips() throws Exception {
		Context app = launch(999);
		// Two levels are separated by a blank line, and the zero byte ends the pack. startingLevel
		// 1 opens the second one, whose second row has 6 at index 6.
		byte[] pack = "12345670\n-------\n\n7-------\n6666666\n\n\0".getBytes();
		GameView view = start(new Intent("sk.dorvaro.hexagon.GAME_CUSTOM").putExtra("levels", pack).putExtra("startingLevel", 1));
		FrozenGame game = view.game;
		assertEquals(1, view.getThread().getCurrentLevel());
		assertEquals(7, game.board[0][0]);
		assertEquals(6, game.board[1][6]);
		game.loaded = 6;
		game.next = 7;
		// Tapping the next bubble swaps it with the loaded one.
		tap(view, FrozenGame.NEXT_X + 40, FrozenGame.NEXT_Y + 40);
		assertEquals(7, game.loaded);

		// the pause icon pauses until tapped again, taps on the board wait
		tap(view, 40, GameView.ICON_Y + 32);
		assertTrue(FrozenBubble.paused);
		assertEquals(app.getString(R.string.game_paused), text(view, R.id.text));
		// While paused, a tap on the board fires nothing.
		tap(view, 320, 400);
		assertEquals(0, game.bubblesFired);
		tap(view, 40, GameView.ICON_Y + 32);
		assertFalse(FrozenBubble.paused);

		// ten seconds without a shot count down from 3, then the launcher shoots
		for (int i = 0; i < 250; i++)
			view.getThread().step();
		// By the test's own count, 250 steps are the ten idle seconds. The 75 steps after that run
		// the countdown to the automatic shot, and the hurry text is then empty.
		assertEquals("3", text(view, R.id.hurry));
		for (int i = 0; i < 75; i++)
			view.getThread().step();
		assertEquals(1, game.bubblesFired);
		assertEquals("", text(view, R.id.hurry));

		// a tap aims at its point turned by the calibration
		fly(view);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("aim_tap_calibration_float", 10f).commit();
		tap(view, 320, 400);
		// A tap straight above the launcher aims at 90 degrees, and the stored 10-degree
		// calibration turns it to 100.
		assertEquals(Math.toRadians(100), game.angle, 1e-9);
		fly(view);

		// without aim tap the launcher follows the finger and lifting it shoots
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("aim_tap", false).commit();
		touch(view, MotionEvent.ACTION_DOWN, 0, 890);
		touch(view, MotionEvent.ACTION_MOVE, 320, 0);
		// With aim tap off, a move aims at the finger without shooting, so the count stays at 2.
		// Lifting the finger below the launcher clamps the aim to MIN_ANGLE and shoots.
		assertEquals(Math.PI / 2, game.angle, 1e-9);
		assertEquals(2, game.bubblesFired);
		touch(view, MotionEvent.ACTION_UP, 1000, 1000);
		assertEquals(FrozenGame.MIN_ANGLE, game.angle, 1e-9);
		assertEquals(3, game.bubblesFired);
		// tilt turns the launcher, upward only
		view.getThread().tiltLeft(1000);
		// A large left tilt stops at pi minus MIN_ANGLE, and a right tilt turns back from there.
		assertEquals(Math.PI - FrozenGame.MIN_ANGLE, game.angle, 1e-9);
		view.getThread().tiltRight(1);
		assertTrue(game.angle < Math.PI - FrozenGame.MIN_ANGLE);

		// a second game intent keeps the custom game running
		FrozenBubble activity = (FrozenBubble) view.getContext();
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, new Intent("sk.dorvaro.hexagon.GAME").putExtra("levels", pack));
		activity.onWindowFocusChanged(true);
		// The game intent that arrives later does not replace the running view.
		assertEquals(view, activity.findViewById(R.id.game));

		// a skip spends one and after the last level the pack starts again
		Prefs.addSkips(app, 1);
		// The one added skip is spent. Since level 1 is the last of the pack, the pack is
		// finished.
		tap(view, GameView.SKIP_X + 32, GameView.ICON_Y + 32);
		assertEquals(0, Prefs.getSkipsCount(app));
		assertTrue(FrozenGame.finished);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs the reset, which builds a new view at level 0 with its own thread, and that
		// thread is stopped as well.
		GameView reset = stop((GameView) activity.findViewById(R.id.game));
		assertNotSame(view, reset);
		assertEquals(0, reset.getThread().getCurrentLevel());
		assertFalse(FrozenGame.finished);
		assertFalse(FrozenBubble.paused);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void boardFitsAPortraitScreen() throws Exception {
		launch(0);
		GameView view = start(new Intent("sk.dorvaro.hexagon.GAME"));
		assertEquals(480, view.getWidth());
		// On a 480 dp portrait screen at mdpi, the scaled board fits within the view's width.
		assertTrue(view.left >= 0 && view.left + FrozenGame.WIDTH * view.scale <= view.getWidth());
	}
}
