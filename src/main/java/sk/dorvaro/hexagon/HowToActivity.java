/*
 * Shows the static how-to screen. onCreate inflates the layout without a title bar; onStart opens
 * an analytics session, sets the bundled comic font on every caption and starts the slide-in
 * animations. onStop closes the session. All the styling runs in onStart, so the font and
 * animations are applied again each time the screen becomes visible.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class HowToActivity extends Activity {

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.how_to);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Each start of the session matches the onEndSession call in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) findViewById(R.id.t_how_goal)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_level)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_bubbles)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_current)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_launcher)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_next)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_time)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_swap)).setTypeface(typeface);
		((TextView) findViewById(R.id.t_how_pause)).setTypeface(typeface);

        // One top-to-bottom animation object is shared by all captions, so they slide in together
        // while the background slides in from the left; each view gets setAnimation and is then
        // started at once with startNow.
        Animation slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
        Animation slideTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom);
		((ImageView) findViewById(R.id.background)).setAnimation(slideLeftAnim);
		((TextView) findViewById(R.id.t_how_goal)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_level)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_time)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_bubbles)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_launcher)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_current)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_next)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_swap)).setAnimation(slideTopAnim);
		((TextView) findViewById(R.id.t_how_pause)).setAnimation(slideTopAnim);
		((ImageView) findViewById(R.id.background)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_goal)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_level)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_time)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_bubbles)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_launcher)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_current)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_next)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_swap)).getAnimation().startNow();
		((TextView) findViewById(R.id.t_how_pause)).getAnimation().startNow();
    }
}
