/*
 * Settings screen built from a preferences XML, plus static accessors that read the default
 * SharedPreferences with fixed keys and defaults. Other screens can query settings through these
 * without this activity running. The aim-tap calibration is kept twice: as the text entry and as a
 * parsed float, and getAimTapCalibration returns the float. The screen-size helpers set this
 * list's padding and, together with the heap limit, choose the low-memory layouts. The selected
 * theme index and a skip count are also read and written here.
 */
package sk.dorvaro.hexagon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Prefs extends PreferenceActivity {

	private static final String soundsPref = "sounds";
	private static final String rushModePref = "rush_mode";
	private static final String fullscreenPref = "fullscreen";
	private static final String colorblindPref = "colorblind";
	private static final String vibrationsPref = "vibrations";
	private static final String tiltPref = "tilt";
	private static final String invertPref = "invert";
	private static final String aimTapPref = "aim_tap";
	private static final String aimTapCalibrationPref = "aim_tap_calibration";
	private static final String aimTapCalibrationFloatPref = "aim_tap_calibration_float";
	private static final String hintsPref = "hints";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		// fully transparent list background and cache colour hint
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// The drawable replaces the transparent colour set just above, and the top padding scales
		// with screen width through getListTopPadding.
		getListView().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.background_option));
		getListView().setPadding(0, Prefs.getListTopPadding(this), 0, 0);

		findPreference(aimTapCalibrationPref)
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The summary shows the raw text first and is put back below if the text
						// fails to parse.
						preference.setSummary(newValue.toString());

						final SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(Prefs.this);
						SharedPreferences.Editor editor = settings.edit();

						float value = 0f;

						try {
							// Commas become dots, so "1,5" parses as 1.5f. That float goes under
							// the separate float key, which is the one getAimTapCalibration reads.
							value = Float.parseFloat(newValue.toString()
									.replace(",", "."));
						} catch (Exception e) {
							preference.setSummary(getAimTapCalibration(Prefs.this) + "");
							// Returning false rejects the change, so the text entry keeps its old
							// value and the summary falls back to the stored float.
							return false;
						}

						editor.putFloat(aimTapCalibrationFloatPref, value);
						editor.commit();

						return true;
					}
				});

		findPreference(aimTapCalibrationPref)
				.setSummary(getAimTapCalibration(this) + "");
	}

	public static float getAimTapCalibration(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getFloat(aimTapCalibrationFloatPref, 0f);
	}

	/**
	 * When a key is unset, sounds, rush mode, fullscreen, vibrations, aim tap and hints default to
	 * on; colorblind, tilt and invert default to off.
	 */
	public static boolean isSoundsEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(soundsPref, true);
	}

	public static boolean isRushModeEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(rushModePref, true);
	}

	public static boolean isFullscreenEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(fullscreenPref, true);
	}

	public static boolean isColorblindEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(colorblindPref, false);
	}

	public static boolean isVibrationsEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(vibrationsPref, true);
	}

	public static boolean isTiltEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(tiltPref, false);
	}

	public static boolean isInvertEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(invertPref, false);
	}

	public static boolean isAimTapEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(aimTapPref, true);
	}

	public static boolean isHintsEnabled(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(hintsPref, true);
	}

	/**
	 * Returns {width, height} in pixels as the default display currently reports them.
	 */
	public static int[] getScreenSize(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = manager.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if (display.getOrientation() == 0) {

			return new int[] { display.getWidth(), display.getHeight() };
		} else {
			return new int[] { display.getWidth(), display.getHeight() };
		}
	}

	/**
	 * Widths below 245 px give 50, widths from 245 to 324 give 70, and anything wider gives a
	 * quarter of the width, so 480 gives 120.
	 */
	public static int getListTopPadding(final Context context) {
		int width = getScreenSize(context)[0];

		if (width < 245)
			return 50;
		else if (width >= 245 && width < 325)
			return 70;
		else
			return width / 4;

	}

	/**
	 * Returns the index last written by NewActivity.startFreshTheme, or 0 when unset.
	 */
	public static int getSelectedTheme(final Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("theme", 0);
	}

	/**
	 * Returns 99 for every context, so every index from 0 to 5 used by NewActivity passes its
	 * level check.
	 */
	public static int getLevelLimit(final Context context) {
		return 99;
	}

	public static int getSkipsCount(final Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("skips.count", 0);
	}

	/**
	 * Adds count, which may be negative, to the stored total and clamps at zero: a total of 2 plus
	 * -5 stores 0.
	 */
	public static void addSkips(final Context context, final int count) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		int total = settings.getInt("skips.count", 0) + count;
		if (total < 0)
			total = 0;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("skips.count", total);
		editor.commit();
	}

	/**
	 * True only when the heap limit is at most 16 MiB (16,777,216 bytes) and the screen is wider
	 * than 450 px. A 480 px screen with a 16 MiB heap qualifies; the same screen with 24 MiB does
	 * not.
	 */
	public static boolean isLowMemoryDevice(final Context context) {
		final long minimum = 16 * 1024 * 1024;
		final long maximum = Runtime.getRuntime().maxMemory();
		return maximum <= minimum && getScreenSize(context)[0] > 450;
	}
}
