/*
 * Covers the theme flow: the new-game screen, the reset of a saved theme, the resume screen with
 * its per-theme progress, and the level selector passing the chosen level back to resume and on to
 * the game. Tests set state through DB scores and stats and through preference keys made of a
 * theme number and a name, such as 2theme_saved or 1max_level. assertGameAt checks the shared end
 * state of each path: the game screen is the target, the theme and selectedLevel preferences are
 * set, and the theme's saved flag is cleared.
 */
package sk.dorvaro.hexagon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.dorvaro.hexagon.MenuTest.click;
import static sk.dorvaro.hexagon.MenuTest.target;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sk.dorvaro.hexagon.highscores.DB;
import sk.dorvaro.hexagon.highscores.HighScore;
import sk.dorvaro.hexagon.overview.OverviewActivity;
import sk.dorvaro.hexagon.overview.OverviewView;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Touches the selector cell of the page's n-th level (1 to 9). */
	private static void touch(OverviewActivity selector, int n) {
		// The selector is treated as three columns across and four rows down, and the centre of
		// the cell is touched. Level 5 gives column 1 and row 1, so x = 1.5 * width / 3 and y =
		// 1.5 * height / 4.
		int[] size = Prefs.getScreenSize(selector);
		float x = ((n - 1) % 3 + 0.5f) * size[0] / 3, y = ((n - 1) / 3 + 0.5f) * size[1] / 4;
		OverviewView view = selector.findViewById(R.id.overview);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time form one tap, passed straight to
		// onTouchEvent.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void assertGameAt(Intent game, int theme, int level) {
		assertEquals(FrozenBubble.class.getName(), target(game));
		assertEquals(theme, prefs.getInt("theme", -1));
		assertEquals(level, prefs.getInt("selectedLevel", -1));
		// The default true makes a missing flag fail, so the flag must be stored as false.
		assertFalse(prefs.getBoolean(theme + "theme_saved", true));
	}

	@Test
	public void newGameOpensAFreshThemeAtLevelOne() throws Exception {
		NewActivity start = Screens.start(new Intent("sk.dorvaro.hexagon.NEW_GAME"));
		// The crystal choice is theme 5 at level index 0, and its highest unlocked level is set to
		// 1 in the frozenbubble preferences.
		assertGameAt(click(start.findViewById(R.id.i_crystal), start), 5, 0);
		assertEquals(1, app.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE).getInt("5max_level", 0));
		assertTrue(start.isFinishing());
	}

	@Test
	public void savedThemeAsksBeforeItsResetEmptiesItsRows() throws Exception {
		// Theme 2 and theme 1 both get rows, so the reset can be shown to touch theme 2 only.
		DB.saveScore(app, 0, 2, 500);
		DB.saveStats(app, 0, 2, new HighScore(0, 9, 60));
		DB.saveScore(app, 0, 1, 300);
		prefs.edit().putBoolean("2theme_saved", true).commit();
		NewActivity start = Screens.start(new Intent("sk.dorvaro.hexagon.NEW_GAME"));
		// With theme 2 marked as saved, the click asks first and starts nothing.
		assertNull(click(start.findViewById(R.id.i_flowers), start));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.level_pack_reset_msg), text(ask.findViewById(R.id.t_msg)));
		assertGameAt(click(ask.findViewById(R.id.b_ok), start), 2, 0);
		// After OK, theme 2's score and fired bubbles are zero, while theme 1 keeps its 300.
		assertEquals(0, DB.getLevelPackScore(app, 2));
		assertEquals(0, DB.getLevelPackStats(app, 2).getBubblesFired());
		assertEquals(300, DB.getLevelPackScore(app, 1));
	}

	@Test
	public void resumeShowsEachThemeAndResumesItsSavedGame() throws Exception {
		// The saved level index 4 of theme 1 shows as level 5, and a theme with nothing saved
		// shows level 1. The totals 11 and 12 come from the app's packs.
		prefs.edit().putInt("1LevelManager-currentLevel", 4).commit();
		DB.saveScore(app, 3, 1, 250);
		DB.saveStats(app, 3, 1, new HighScore(0, 12, 3725));
		ResumeActivity resume = Screens.start(new Intent("sk.dorvaro.hexagon.RESUME_GAME"));
		assertEquals("Level 5 / 11", text(resume.findViewById(R.id.t_tech_progress)));
		assertEquals("Score: 250", text(resume.findViewById(R.id.t_tech_score)));
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, so the time reads 01:02:05.
		assertEquals("Time: 01:02:05", text(resume.findViewById(R.id.t_tech_time)));
		assertEquals("Bubbles: 12", text(resume.findViewById(R.id.t_tech_bubbles)));
		assertEquals("Level 1 / 12", text(resume.findViewById(R.id.t_crystal_progress)));

		resume.findViewById(R.id.tech).performClick();
		// Tapping a theme opens a dialog, and its OK button resumes that theme's game.
		Intent game = click(ShadowDialog.getLatestDialog().findViewById(R.id.b_ok), resume);
		assertEquals(FrozenBubble.class.getName(), target(game));
		assertEquals(1, prefs.getInt("theme", -1));
	}

	@Test
	public void selectorReturnsTheChosenLevelToTheGame() throws Exception {
		// The highest unlocked level of theme 1 is set to 3, so level 4 shows as locked.
		app.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE).edit().putInt("1max_level", 3).commit();
		DB.saveScore(app, 2, 1, 640);
		ResumeActivity resume = Screens.start(new Intent("sk.dorvaro.hexagon.RESUME_GAME"));
		resume.findViewById(R.id.tech).performClick();
		// Cancel in the resume dialog opens the selector. A copy is started, because the original
		// intent is needed again when the result comes back to the resume screen.
		Intent select = click(ShadowDialog.getLatestDialog().findViewById(R.id.b_cancel), resume);
		OverviewActivity selector = Screens.start(new Intent(select));
		// Theme index 1 shows as theme 2 in the title, with the stored 640 points.
		assertEquals("Theme 2: 640 points", text(selector.findViewById(R.id.level_pack_name)));
		TextView range = selector.findViewById(R.id.t_levels);
		selector.findViewById(R.id.b_plus).performClick();
		// Pages hold nine levels. The second page, 010-018, is the last one, so plus turns off
		// there.
		assertEquals("010-018", text(range));
		assertFalse(selector.findViewById(R.id.b_plus).isEnabled());
		selector.findViewById(R.id.b_minus).performClick();
		assertEquals("001-009", text(range));
		// the first tile of level 3 is a bubble, that of level 4 is locked
		OverviewView view = selector.findViewById(R.id.overview);
		// The view is drawn into a bitmap of its own size, and single pixels are compared with a
		// pixel of the locked-tile image.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int locked = BitmapFactory.decodeResource(app.getResources(), R.drawable.small_locked).getPixel(3, 3);
		assertNotEquals(locked, shot.getPixel(218, 13));
		assertEquals(locked, shot.getPixel(18, 130));

		touch(selector, 4);
		// Touching a locked level opens an alert with the level_locked message instead of a level
		// dialog.
		assertEquals(app.getString(R.string.level_locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		touch(selector, 3);
		Dialog level = ShadowDialog.getLatestDialog();
		assertEquals("Level 3", text(level.findViewById(R.id.starting_level_title)));
		assertEquals("Total score: 640", text(level.findViewById(R.id.t_msg_score_total)));
		level.findViewById(R.id.b_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent result = shadowOf(selector).getResultIntent();
		// The result gives the level as shown, 3, with theme 1.
		assertEquals(3, result.getIntExtra("selectedLevel", 0));
		assertEquals(1, result.getIntExtra("theme", 0));

		shadowOf(resume).receiveResult(select, Activity.RESULT_OK, result);
		// Resume turns the shown level 3 into the stored index 2 before it starts the game.
		assertGameAt(shadowOf(resume).getNextStartedActivity(), 1, 2);

		// without levels the view says so once, however often it is drawn
		int shown = ShadowDialog.getShownDialogs().size();
		view.setLevels(null);
		view.draw(new Canvas(shot));
		view.draw(new Canvas(shot));
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
