/*
 * Custom-level menu screen: on each start it binds four buttons to one shared listener and fills
 * the pack labels from default preferences, enabling resume and select only when a pack name is
 * stored. Level progress is read from a separate named preferences file under "levelCustom" as a
 * zero-based index. Resume writes a theme value and launches the custom game action with game
 * level data from LevelManager. Select launches the overview action with overview level data and
 * the stored level, download launches a download action, and create shows a dialog that can open a
 * web page in a browser.
 */
package sk.dorvaro.hexagon.customlevels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sk.dorvaro.hexagon.R;

public class MenuCustomGameActivity extends Activity {
	/**
	 * One listener serves all four menu buttons and dispatches on view id; any other id does
	 * nothing. The stored level is read on every click but used only by the select branch.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			SharedPreferences customGameState = getSharedPreferences("frozenbubble", 0);
			int startingLevel = customGameState.getInt("levelCustom", 0);
			switch (v.getId()) {
				case R.id.b_resume:
					startCustomGame();
					break;
				case R.id.b_select:
					Intent intent = new Intent("sk.dorvaro.hexagon.CUSTOM_GAME_OVERVIEW");
					intent.putExtra("levels", LevelManager.loadOverviewLevels(MenuCustomGameActivity.this));
					// Passed as the zero-based index the overview screen uses for its first shown
					// level.
					intent.putExtra("startingLevel", startingLevel);
					MenuCustomGameActivity.this.startActivity(intent);
					break;
				case R.id.b_download:
					MenuCustomGameActivity.this.startActivity(new Intent("sk.dorvaro.hexagon.DOWNLOAD_LEVELS"));
					break;
				case R.id.b_create:
					showCreateDialog();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_levels);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding happens in onStart rather than onCreate, so coming back from the game or the
		// download screen refreshes the pack text and the button states.
		setClickListeners();
		bindPackInfo();
	}

	private void bindPackInfo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences customGameState = getSharedPreferences("frozenbubble", 0);
		// The stored index is zero-based, so one is added for display: a stored 4 with 20 levels
		// shows "5 / 20".
		int currentLevel = customGameState.getInt("levelCustom", 0) + 1;
		
		// An absent or empty pack name both count as no pack installed, which selects the else
		// branch.
		if (!"".equals(prefs.getString("custom.packname", ""))) {
			((TextView) findViewById(R.id.t_packname)).setText(getString(R.string.packname_from,
					prefs.getString("custom.packname", ""),
					prefs.getString("custom.author", "")));
			((TextView) findViewById(R.id.t_date)).setText(prefs.getString("custom.date", ""));
			((TextView) findViewById(R.id.t_progress)).setText(currentLevel +" / "+ prefs.getInt("custom.levels", 1));
			findViewById(R.id.b_resume).setEnabled(true);
			findViewById(R.id.b_select).setEnabled(true);
		} else {
			((TextView) findViewById(R.id.t_packname)).setText(R.string.custom_levels_empty);
			((TextView) findViewById(R.id.t_date)).setText("");
			((TextView) findViewById(R.id.t_progress)).setText("");
			// With no pack, resume and select are disabled so they cannot launch with no level
			// data.
			findViewById(R.id.b_resume).setEnabled(false);
			findViewById(R.id.b_select).setEnabled(false);
		}
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) findViewById(R.id.t_title)).setTypeface(font);
		((TextView) findViewById(R.id.t_packname)).setTypeface(font);
		((TextView) findViewById(R.id.t_date)).setTypeface(font);
		((TextView) findViewById(R.id.t_progress)).setTypeface(font);
		((Button) findViewById(R.id.b_resume)).setTypeface(font);
		((Button) findViewById(R.id.b_select)).setTypeface(font);
		((Button) findViewById(R.id.b_download)).setTypeface(font);
		((Button) findViewById(R.id.b_create)).setTypeface(font);
	}

	private void setClickListeners() {
		findViewById(R.id.b_resume).setOnClickListener(menuClickListener);
		findViewById(R.id.b_select).setOnClickListener(menuClickListener);
		findViewById(R.id.b_download).setOnClickListener(menuClickListener);
		findViewById(R.id.b_create).setOnClickListener(menuClickListener);
	}

	private void showCreateDialog() {
		final AlertDialog dialog;
		View v = LayoutInflater.from(this).inflate(R.layout.standard_dialog, null);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) v.findViewById(R.id.t_title)).setTypeface(font);
		((TextView) v.findViewById(R.id.t_msg)).setTypeface(font);
		((Button) v.findViewById(R.id.b_ok)).setTypeface(font);
		((Button) v.findViewById(R.id.b_cancel)).setTypeface(font);

		((TextView) v.findViewById(R.id.t_title)).setText(R.string.create);
		((TextView) v.findViewById(R.id.t_msg)).setText(R.string.create_msg);

		// The dialog is built before the button listeners so they can capture it and dismiss it.
		dialog = new AlertDialog.Builder(this).setView(v).create();
		dialog.setCancelable(true);

		v.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the browser intent so it is not left open behind
				// the browser.
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.levels.example/fbedit.html"));
				startActivity(intent);
			}
		});

		((Button) v.findViewById(R.id.b_cancel)).setText(R.string.cancel);
		v.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void startCustomGame() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Writes theme 999 and uses commit, which writes synchronously, so the value is stored
		// before the game activity starts.
		editor.putInt("theme", 999);
		editor.commit();
		Intent intent = new Intent("sk.dorvaro.hexagon.GAME_CUSTOM");
		intent.putExtra("levels", LevelManager.loadGameLevels(this));
		startActivity(intent);
	}


}
