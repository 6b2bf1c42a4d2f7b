/*
 * Builds the main menu screen. It picks a layout by memory class, offers any stored crash reports,
 * then styles and slides in the six menu labels. On every start it rewires the tappable views
 * according to saved state. Each label and its hexagon image share one click listener that maps
 * view ids to action-string intents, plus a link-out button. Shared preferences tie it to other
 * screens: per-index "theme_saved" flags decide whether Resume is live, and a "commented" flag
 * stops the store-review prompt once it has been accepted.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.helper.ErrorReporter;
import sk.dorvaro.hexagon.highscores.DB;

public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Devices that Prefs.isLowMemoryDevice flags get a lighter layout variant, and both
		// layouts must contain every id looked up below.
		if (Prefs.isLowMemoryDevice(this))
			setContentView(R.layout.main_menu_low_graphs);
		else
			setContentView(R.layout.main_menu);

		// report occured crashes
		showCrashReportDialog();

		// set custom Fonts
		Typeface fontDigital = Typeface.createFromAsset(getAssets(),
				"fonts/SF_Wonder_Comic_Bold.ttf");

		((TextView) findViewById(R.id.b_resume)).setTypeface(fontDigital);
		((TextView) findViewById(R.id.b_options)).setTypeface(fontDigital);
		((TextView) findViewById(R.id.b_new)).setTypeface(fontDigital);
		((TextView) findViewById(R.id.b_how)).setTypeface(fontDigital);
		((TextView) findViewById(R.id.b_about)).setTypeface(fontDigital);
		((TextView) findViewById(R.id.b_exit)).setTypeface(fontDigital);

		// One Animation instance per direction is shared by several views, so those views move in
		// step while each label slides in from the left or the right.
		Animation slideLeftToRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_to_right);
		Animation slideRightToLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_to_left);

		findViewById(R.id.b_about).setAnimation(slideRightToLeft);
		findViewById(R.id.b_about).getAnimation().startNow();
		findViewById(R.id.b_resume).setAnimation(slideLeftToRight);
		findViewById(R.id.b_resume).getAnimation().startNow();
		findViewById(R.id.b_new).setAnimation(slideRightToLeft);
		findViewById(R.id.b_new).getAnimation().startNow();
		findViewById(R.id.b_options).setAnimation(slideLeftToRight);
		findViewById(R.id.b_options).getAnimation().startNow();
		findViewById(R.id.b_how).setAnimation(slideLeftToRight);
		findViewById(R.id.b_how).getAnimation().startNow();
		findViewById(R.id.b_exit).setAnimation(slideRightToLeft);
		findViewById(R.id.b_exit).getAnimation().startNow();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed by onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// The review prompt appears only when there are more than 30 highscores (31 or more) and
		// "commented" is still false. Only the accept path sets that flag, so declining brings the
		// prompt back on every later start.
		int highscores = DB.countHighscores(this);
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean commented = settings.getBoolean("commented", false);

		if (highscores > 30 && !commented) {
			showCommentDialog(this);
		}

		// Resume is rewired here rather than in onCreate so that coming back from a game refreshes
		// it. With at least one saved theme it gets its text, full opacity and a listener.
		// Otherwise the text is blanked, alpha goes to 0 and the listeners are removed, so the
		// invisible area ignores taps.
		if (countSavedThemes(this) > 0) {
			((TextView) findViewById(R.id.b_resume))
					.setText(R.string.resume);
			((ImageView) findViewById(R.id.hex_resume)).setAlpha(255);
			findViewById(R.id.b_resume).setOnClickListener(
					buttonClickListener);
			findViewById(R.id.hex_resume)
					.setOnClickListener(buttonClickListener);
		} else {
			((TextView) findViewById(R.id.b_resume)).setText("");
			((ImageView) findViewById(R.id.hex_resume)).setAlpha(0);
			findViewById(R.id.b_resume).setOnClickListener(null);
			findViewById(R.id.hex_resume).setOnClickListener(null);
		}

		findViewById(R.id.b_new).setOnClickListener(
				buttonClickListener);
		findViewById(R.id.b_options).setOnClickListener(
				buttonClickListener);
		findViewById(R.id.b_how).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_about).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_exit).setOnClickListener(buttonClickListener);

		findViewById(R.id.hex_new).setOnClickListener(buttonClickListener);
		findViewById(R.id.hex_options).setOnClickListener(buttonClickListener);
		findViewById(R.id.hex_how).setOnClickListener(buttonClickListener);
		findViewById(R.id.hex_about).setOnClickListener(buttonClickListener);
		findViewById(R.id.hex_exit).setOnClickListener(buttonClickListener);

		findViewById(R.id.b_facebook).setOnClickListener(buttonClickListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Counts theme indices whose "<index>theme_saved" flag is true, checking one key per entry of
	 * Constants.backgroundNames. For example, flags set for 0 and 2 give 2. Callers only test
	 * whether the count is above zero.
	 */
	private static int countSavedThemes(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		int count = 0;

		for (int i = 0; i < Constants.backgroundNames.length; i++) {
			if (settings.getBoolean(i + "theme_saved", false))
				count++;
		}

		return count;
	}

	/**
	 * A label and its hex image fall into the same case, so both start the same intent. Intents
	 * are built from action strings, so they go to whichever activity declares that action.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent actionIntent = null;

			switch (v.getId()) {
			case R.id.hex_resume:
			case R.id.b_resume:
				actionIntent = new Intent("sk.dorvaro.hexagon.RESUME_GAME");
				startActivity(actionIntent);
				break;
			case R.id.hex_new:
			case R.id.b_new:
				actionIntent = new Intent("sk.dorvaro.hexagon.NEW_GAME");
				startActivity(actionIntent);
				break;
			case R.id.hex_options:
			case R.id.b_options:
				actionIntent = new Intent("sk.dorvaro.hexagon.PREFS");
				startActivity(actionIntent);
				break;
			case R.id.hex_how:
			case R.id.b_how:
				actionIntent = new Intent("sk.dorvaro.hexagon.HOW_TO");
				startActivity(actionIntent);
				break;
			case R.id.hex_about:
			case R.id.b_about:
				actionIntent = new Intent("sk.dorvaro.hexagon.ABOUT");
				startActivity(actionIntent);
				break;
			case R.id.hex_exit:
			case R.id.b_exit:
				actionIntent = new Intent("sk.dorvaro.hexagon.MENU_CUSTOM_GAME");
				startActivity(actionIntent);
				break;
			// Opens the URL held in the facebook_page string resource with ACTION_VIEW.
			case R.id.b_facebook:

				actionIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.facebook_page)));
				startActivity(actionIntent);
				break;
			}
		}
	};

	/**
	 * Runs on each onCreate. init is called with this activity before checking for stored reports.
	 */
	private void showCrashReportDialog() {
		final ErrorReporter er = ErrorReporter.getInstance();
		er.init(this);
		if (er.hasStoredReports()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.crashreport_title)
					.setMessage(R.string.crashreport_msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// OK sends the reports; AlertDialog's own buttons dismiss the
									// dialog after their listener runs.
									er.sendReports(MenuActivity.this);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel discards the stored reports without sending them.
									er.deleteReports();
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Uses standard_dialog as a custom view, then relabels and restyles its title, message and two
	 * buttons. These buttons belong to the layout, not to AlertDialog, so each listener has to
	 * dismiss the dialog itself.
	 */
	private void showCommentDialog(final Context context) {
		final View requestView = LayoutInflater.from(context).inflate(
				R.layout.standard_dialog, null);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(requestView).create();

		((TextView) requestView.findViewById(R.id.t_title)).setText(R.string.comment_req);
		((TextView) requestView.findViewById(R.id.t_msg)).setText(R.string.comment_req_msg);
		((Button) requestView.findViewById(R.id.b_ok)).setText(R.string.comment_req_yes);
		((Button) requestView.findViewById(R.id.b_cancel)).setText(R.string.comment_req_no);
		
		// set custom Fonts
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
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ AboutActivity.getAppPackage(context))));

						} catch (Exception e) {
							Toast.makeText(MenuActivity.this,
									R.string.market_missing, Toast.LENGTH_SHORT)
									.show();
						}
						// The flag is set whether or not the store opened, so an accepted prompt
						// is never shown again.
						markCommented(context);
						dialog.dismiss();
					}
				});

		// Declining only dismisses, and "commented" stays false.
		requestView.findViewById(R.id.b_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	private void markCommented(final Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("commented", true);

		// commit writes synchronously, so the flag is stored before onStart next reads it.
		editor.commit();
	}

}
