/*
 * Shows custom levels in an OverviewView in pages of nine, with plus and minus buttons moving the
 * first shown level by nine and a label showing the one-based range. The level bytes come from the
 * "levels" intent extra; if they are missing it shows a toast and finishes. The first shown level
 * comes from saved instance state when there is one, otherwise from the "startingLevel" intent
 * extra, and negative values become 0. The view's current first level is saved in
 * onSaveInstanceState and read back in onCreate, before onStart applies it.
 */
package sk.dorvaro.hexagon.customlevels.overview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.customlevels.view.OverviewView;

public class OverviewActivity extends Activity {
	protected OverviewView overviewView;
	/**
	 * -1 means no saved state was restored, so onStart falls back to the intent extra.
	 */
	protected int savedStartingLevel = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_overview);

		overviewView = (OverviewView) findViewById(R.id.overview);
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent.
			savedStartingLevel = savedInstanceState.getInt("startingLevel");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the view's current value keeps the shown page when the activity is recreated.
		outState.putInt("startingLevel", overviewView.getStartingLevel());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getIntent() != null && getIntent().getByteArrayExtra("levels") != null) {
			overviewView.setLevels(getIntent().getByteArrayExtra("levels"));
			overviewView.setClickable(true);
			final int startingLevel;
			if (savedStartingLevel != -1) {
				startingLevel = savedStartingLevel;
			} else {
				startingLevel = getIntent().getIntExtra("startingLevel", 0);
			}
			// Negative values are clamped to 0 only here; the plus and minus handlers pass the
			// start plus or minus nine straight to the view.
			overviewView.setStartingLevel(startingLevel > -1 ? startingLevel : 0);
			((TextView) findViewById(R.id.t_levels)).setText(formatLevelRange(overviewView.getStartingLevel()));
			overviewView.invalidate();
		} else {
			Toast.makeText(OverviewActivity.this, R.string.overview_levels_not_found, Toast.LENGTH_LONG).show();
			finish();
		}
		findViewById(R.id.b_plus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Each press moves one page of nine: a start of 0 becomes 9 and the label reads
				// "010-018".
				overviewView.setStartingLevel(overviewView.getStartingLevel() + 9);
				overviewView.invalidate();
				((TextView) findViewById(R.id.t_levels)).setText(formatLevelRange(overviewView.getStartingLevel()));
			}
		});
		findViewById(R.id.b_minus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				overviewView.setStartingLevel(overviewView.getStartingLevel() - 9);
				overviewView.invalidate();
				((TextView) findViewById(R.id.t_levels)).setText(formatLevelRange(overviewView.getStartingLevel()));
			}
		});
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.level_pack_name)).setText(prefs.getString("custom.packname", ""));
		((TextView) findViewById(R.id.level_pack_name)).setTypeface(font);
		((TextView) findViewById(R.id.t_levels)).setTypeface(font);
	}

	/**
	 * Turns a zero-based first level into an inclusive one-based range of nine, padded to three
	 * digits: 9 gives "010-018", and 0 gives "001-009".
	 */
	protected static String formatLevelRange(int startingLevel) {
		NumberFormat nf = new DecimalFormat("000");
		return nf.format(startingLevel + 1) +"-"+ nf.format(startingLevel + 9);
	}
	
}
