/*
 * Checks the main menu and the options screens through intents resolved by the manifest, the same
 * way the app joins its screens. Each test sets its state by writing the default shared
 * preferences, the high-score DB or crash-report files, then starts the menu and inspects its
 * views, dialogs and started intents. Robolectric gives each test a fresh application, so flags
 * set in one test do not carry into another. ThemesTest reuses the static target and click
 * helpers.
 */
package sk.dorvaro.hexagon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.hexagon.helper.ErrorReporter;
import sk.dorvaro.hexagon.highscores.DB;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The default preferences are the ones the app reads, so writing a flag here changes what the
	 * next started screen shows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** @return the class of the activity that takes the intent */
	static String target(Intent intent) {
		// Comparing class names checks where an intent leads without starting the screen.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static MenuActivity menu() throws Exception {
		return Screens.start(new Intent("sk.dorvaro.hexagon.MENU"));
	}

	/** Clicks the view and returns the intent that the activity started. */
	static Intent click(View view, Activity activity) {
		// Idling the main looper first runs work that the click posted, so a start made there is
		// already recorded.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the last intent the activity started and removes it from the record, or null
		// when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuShowsResumeOnlyWithASavedThemeAndOpensEachScreen() throws Exception {
		MenuActivity menu = menu();
		// Without a saved theme the resume label is empty, the resume hexagon is fully
		// transparent, and a click starts nothing.
		assertEquals("", ((TextView) menu.findViewById(R.id.b_resume)).getText().toString());
		assertEquals(0, ((ImageView) menu.findViewById(R.id.hex_resume)).getImageAlpha());
		assertNull(click(menu.findViewById(R.id.b_resume), menu));
		// ids and screens pair up by index, so a button added to one array needs its screen at the
		// same place in the other.
		int[] ids = { R.id.b_new, R.id.b_options, R.id.b_how, R.id.b_about, R.id.b_exit };
		Class<?>[] screens = { NewActivity.class, Prefs.class, HowToActivity.class, AboutActivity.class,
				sk.dorvaro.hexagon.customlevels.MenuCustomGameActivity.class };
		for (int i = 0; i < ids.length; i++)
			assertEquals(screens[i].getName(), target(click(menu.findViewById(ids[i]), menu)));
		// The link button starts a view intent whose data is the page address from the string
		// resource.
		Intent facebook = click(menu.findViewById(R.id.b_facebook), menu);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals(app.getString(R.string.facebook_page), facebook.getDataString());

		// The key is the theme number followed by theme_saved. commit writes at once, so the menu
		// started next already sees it.
		prefs.edit().putBoolean("5theme_saved", true).commit();
		menu = menu();
		// With the flag set the label reads resume and the hexagon is opaque (alpha 255), and
		// tapping the hexagon leads to ResumeActivity.
		assertEquals(app.getString(R.string.resume), ((TextView) menu.findViewById(R.id.b_resume)).getText().toString());
		assertEquals(255, ((ImageView) menu.findViewById(R.id.hex_resume)).getImageAlpha());
		assertTrue(Screens.start(click(menu.findViewById(R.id.hex_resume), menu)) instanceof ResumeActivity);
	}

	@Test
	public void storedCrashReportIsOfferedThenSentOrDeleted() throws Exception {
		// With no default handler, init stores null as the previous one, so the direct crash call
		// below only writes a report and goes no further.
		Thread.setDefaultUncaughtExceptionHandler(null);
		ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.init(app);
		// Calling the handler directly stands for a crash without ending the test.
		reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("crashed here"));
		MenuActivity menu = menu();
		// Starting the menu while a report is stored opens a dialog, and its positive button
		// sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("crashed here"));
		// Sending removes every stored report.
		assertFalse(reporter.hasStoredReports());

		reporter.uncaughtException(Thread.currentThread(), new IllegalStateException());
		menu();
		// The negative button drops the report without sending it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(reporter.hasStoredReports());
		menu();
		// The third start finds no report, so only the two offers were ever shown.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateRequestComesPastThirtyHighscoresUntilAnswered() throws Exception {
		// Thirty stored scores, for levels 0 to 29 of theme 0, do not bring the rating request.
		// One more score, in theme 1, does.
		for (int level = 0; level < 30; level++)
			DB.saveScore(app, level, 0, 100);
		menu();
		assertNull(ShadowDialog.getLatestDialog());

		DB.saveScore(app, 0, 1, 100);
		MenuActivity menu = menu();
		// OK opens the store page of this package and marks the request as answered under
		// commented.
		Intent market = click(ShadowDialog.getLatestDialog().findViewById(R.id.b_ok), menu);
		assertEquals("market://details?id=sk.dorvaro.hexagon", market.getDataString());
		assertTrue(prefs.getBoolean("commented", false));

		prefs.edit().putBoolean("commented", false).commit();
		// After this call, starting an intent that no installed activity takes fails, so the store
		// link cannot open.
		shadowOf(app).checkActivities(true);
		menu();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
		// When the store cannot open, the menu shows the market_missing toast and still marks the
		// request as answered.
		assertEquals(app.getString(R.string.market_missing), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("commented", false));
		menu();
		// Only the two requests were ever shown, so an answered request does not come back.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void optionsChangeTheGameAndKeepTheCalibrationAsAFloat() throws Exception {
		Prefs options = Screens.start(new Intent("sk.dorvaro.hexagon.PREFS"));
		// Each box is toggled once. The expected array lists each getter's value after that
		// toggle, in the same order as the keys.
		for (String key : new String[] { "sounds", "rush_mode", "fullscreen", "colorblind", "vibrations", "tilt",
				"invert", "aim_tap", "hints" }) {
			CheckBoxPreference box = (CheckBoxPreference) options.findPreference(key);
			box.setChecked(!box.isChecked());
		}
		assertArrayEquals(new boolean[] { false, false, false, true, false, true, true, false, false },
				new boolean[] { Prefs.isSoundsEnabled(app), Prefs.isRushModeEnabled(app), Prefs.isFullscreenEnabled(app),
						Prefs.isColorblindEnabled(app), Prefs.isVibrationsEnabled(app), Prefs.isTiltEnabled(app),
						Prefs.isInvertEnabled(app), Prefs.isAimTapEnabled(app), Prefs.isHintsEnabled(app) });

		Preference calibration = options.findPreference("aim_tap_calibration");
		// Before any change, the calibration summary shows the stored float 0.0.
		assertEquals("0.0", calibration.getSummary());
		// A comma decimal is accepted: the summary keeps the typed text, and the value is stored
		// as the float 1.5.
		calibration.getOnPreferenceChangeListener().onPreferenceChange(calibration, "1,5");
		assertEquals("1,5", calibration.getSummary());
		assertEquals(1.5f, Prefs.getAimTapCalibration(app), 0);
		options = Screens.start(new Intent("sk.dorvaro.hexagon.PREFS"));
		// A new screen builds its summary from the stored float, so it shows 1.5 with a dot.
		assertEquals("1.5", options.findPreference("aim_tap_calibration").getSummary());
		// Text that is no number is refused (the listener returns false), and the summary and the
		// stored value stay unchanged.
		assertFalse(calibration.getOnPreferenceChangeListener().onPreferenceChange(calibration, "left"));
		assertEquals("1.5", calibration.getSummary());
		assertEquals(1.5f, Prefs.getAimTapCalibration(app), 0);
	}

	@Test
	public void howToAndAboutShowTheirTexts() throws Exception {
		HowToActivity how = Screens.start(new Intent("sk.dorvaro.hexagon.HOW_TO"));
		// The how-to goal text and the about message are compared with the strings the screens
		// should show.
		assertEquals(app.getString(R.string.how_goal), ((TextView) how.findViewById(R.id.t_how_goal)).getText().toString());
		AboutActivity about = Screens.start(new Intent("sk.dorvaro.hexagon.ABOUT"));
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.t_msg)).getText().toString());
	}
}
