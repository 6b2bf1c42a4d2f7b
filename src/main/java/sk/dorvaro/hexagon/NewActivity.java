/*
 * Theme-selection screen where six images map to theme indices 0 to 5. An image is swapped for
 * locked artwork when Prefs.getLevelLimit is below its threshold. A tap shows a locked message,
 * asks before resetting a saved theme, or starts the theme fresh. Starting fresh rewrites the keys
 * that MenuActivity and Prefs read, clears that index's progress, launches the game and finishes
 * this screen.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.DB;

public class NewActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the same low-memory layout choice as the main menu.
		if (Prefs.isLowMemoryDevice(this))
			setContentView(R.layout.new_game_low_graphs);
		else
			setContentView(R.layout.new_game);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// explicitly request garbage collection
		System.gc();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		findViewById(R.id.i_office).setOnClickListener(
				levelClickListener);
		findViewById(R.id.i_tech).setOnClickListener(
				levelClickListener);
		findViewById(R.id.i_flowers).setOnClickListener(
				levelClickListener);
		findViewById(R.id.i_frozen).setOnClickListener(
				levelClickListener);
		findViewById(R.id.i_music).setOnClickListener(
				levelClickListener);
		findViewById(R.id.i_crystal).setOnClickListener(
				levelClickListener);

		// A limit below 1 locks tech, below 2 also flowers, and below 3 also frozen and music.
		// Since Prefs.getLevelLimit returns 99, none of these branches runs.
		int limit = Prefs.getLevelLimit(this);

		if (limit < 3)
			((ImageView) findViewById(R.id.i_music))
					.setImageResource(R.drawable.new_game_music_locked);
		if (limit < 3)
			((ImageView) findViewById(R.id.i_frozen))
					.setImageResource(R.drawable.new_game_frozen_locked);
		if (limit < 2)
			((ImageView) findViewById(R.id.i_flowers))
					.setImageResource(R.drawable.new_game_flowers_locked);
		if (limit < 1)
			((ImageView) findViewById(R.id.i_tech))
					.setImageResource(R.drawable.new_game_tech_locked);
	}

	/**
	 * Maps each image id to the index passed to selectLevel. That index becomes the numeric prefix
	 * of the per-theme preference keys.
	 */
	View.OnClickListener levelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.i_office:
				NewActivity.this.selectLevel(0);
				break;
			case R.id.i_tech:
				NewActivity.this.selectLevel(1);
				break;
			case R.id.i_flowers:
				NewActivity.this.selectLevel(2);
				break;
			case R.id.i_frozen:
				NewActivity.this.selectLevel(3);
				break;
			case R.id.i_music:
				NewActivity.this.selectLevel(4);
				break;
			case R.id.i_crystal:
				NewActivity.this.selectLevel(5);
				break;
			}
		}
	};

	private void selectLevel(final int level) {
		// An index above the limit is refused. isFinishing is checked so that no dialog gets
		// attached to a closing activity.
		if (level > Prefs.getLevelLimit(this)) {
			if (!isFinishing())
				Constants.showMessageDialog(NewActivity.this, R.string.app_name,
						R.string.level_pack_locked);
		} else {
			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);

			// For level 3 this reads "3theme_saved". A saved game needs confirmation because
			// starting fresh discards it.
			boolean saved = settings.getBoolean(level + "theme_saved", false);
			if (saved) {
				showResetConfirmDialog(this, level);
			} else {
				startFreshTheme(level);
			}
		}
	}

	/**
	 * Resets one index to its start; for level 2 it writes theme=2, selectedLevel=0 and
	 * 2theme_saved=false to the default preferences. It then writes 2max_level=1 to a separate
	 * private preferences file and calls DB.deleteLevelPack for 2 before launching the game.
	 */
	private void startFreshTheme(int level) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(NewActivity.this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("theme", level);
		editor.putInt("selectedLevel", 0);
		editor.putBoolean(level + "theme_saved", false);
		editor.commit();

		SharedPreferences themeSettings = getSharedPreferences("frozenbubble",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor levelEditor = themeSettings.edit();
		levelEditor.putInt(level + "max_level", 1);
		levelEditor.commit();

		DB.deleteLevelPack(this, level);

		startActivity(new Intent("sk.dorvaro.hexagon.GAME"));
		// finish removes this screen from the back stack, so Back from the game skips theme
		// selection.
		finish();
	}

	/**
	 * Follows the same custom-dialog pattern as the menu's prompt, with the layout's default
	 * button texts. OK resets the theme through startFreshTheme; Cancel leaves the saved game
	 * untouched.
	 */
	private void showResetConfirmDialog(final Context context, final int level) {
		final View requestView = LayoutInflater.from(context).inflate(
				R.layout.standard_dialog, null);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(requestView).create();

		((TextView) requestView.findViewById(R.id.t_title))
				.setText(R.string.warning);
		((TextView) requestView.findViewById(R.id.t_msg))
				.setText(R.string.level_pack_reset_msg);
		
		Typeface fontDigital = Typeface.createFromAsset(context.getAssets(),
				"fonts/SF_Wonder_Comic_Bold.ttf");

		((TextView) requestView.findViewById(R.id.t_title))
				.setTypeface(fontDigital);
		((TextView) requestView.findViewById(R.id.t_msg))
				.setTypeface(fontDigital);
		((Button) requestView.findViewById(R.id.b_ok)).setTypeface(fontDigital);
		((Button) requestView.findViewById(R.id.b_cancel))
				.setTypeface(fontDigital);

		requestView.findViewById(R.id.b_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startFreshTheme(level);
						dialog.dismiss();
					}
				});

		requestView.findViewById(R.id.b_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
