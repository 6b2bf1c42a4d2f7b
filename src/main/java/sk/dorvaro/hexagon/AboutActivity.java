/*
 * Shows the about screen: the title and message in the bundled comic font, the message carrying
 * the installed version name, and a FlurryAgent analytics session kept open from onStart to
 * onStop.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be turned off before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) findViewById(R.id.t_title)).setTypeface(font);
		((TextView) findViewById(R.id.t_msg)).setTypeface(font);
		// Stays empty if the package manager does not know the package, so the message still
		// shows, only without a version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getAppPackage(this), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.t_msg)).setText(getString(R.string.version, version));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session opened in onStart, so each start of the screen is paired with a stop.
		FlurryAgent.onEndSession(this);
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}
}
