/*
 * Runs the bubble-shooting game screen and connects the GameView and its game thread to the
 * Android lifecycle, preferences, tilt sensor and on-screen messages. onCreate reads user settings
 * into static fields, picks either level bytes passed in the intent or the built-in set from
 * formatLevel, and restores a saved game if one exists. onPause saves state and the current level,
 * then finishes the activity. Other threads reach the UI only by posting Messages to the handler,
 * which updates the pause and hurry texts, the layout, or rebuilds the game view. Every rebuild
 * releases the old view and thread first, then inflates the layout and loads levels again.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import sk.dorvaro.hexagon.game.FrozenGame;
import sk.dorvaro.hexagon.game.GameView;
import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.HighscoreManager;

/**
 * Also the listener for orientation sensor events; it is registered in onStart and unregistered in
 * onPause only when tilt control is enabled.
 */
public class FrozenBubble extends Activity implements SensorEventListener {
	private GameView gameView;
	private GameView.GameThread gameThread;

	public static final String PREFS_NAME = "frozenbubble";
	public static final int OPTION_ZERO = 0;
	public static final int OPTION_ONE = Menu.FIRST;
	public static final int OPTION_TWO = Menu.FIRST + 1;
	public static final int OPTION_THREE = Menu.FIRST + 2;
	public static final int OPTION_FOUR = Menu.FIRST + 3;
	public static final int OPTION_FIVE = Menu.FIRST + 4;
	public static final int OPTION_SIX = Menu.FIRST + 5;
	public static final int OPTION_SEVEN = Menu.FIRST + 6;
	public static final int OPTION_EIGHT = Menu.FIRST + 7;
	public static final int OPTION_NINE = Menu.FIRST + 8;
	public static final int OPTION_TEN = Menu.FIRST + 9;
	public static final int OPTION_ELEVEN = Menu.FIRST + 10;
	public static final int OPTION_A = Menu.FIRST + 12;
	public static final int OPTION_B = Menu.FIRST + 13;
	public static final int OPTION_C = Menu.FIRST + 14;
	public static final int OPTION_M = 0;
	public static final int OPTION_N = 1;
	public static final int OPTION_O = 1;
	public static final int OPTION_P = 2;
	public static final int OPTION_Q = 3;
	public static final int OPTION_R = 4;
	public static final int OPTION_S = 5;
	public static final int OPTION_T = 6;
	public static final int OPTION_U = 7;
	public static final int OPTION_V = 8;
	public static final int OPTION_W = 9;
	public static final int OPTION_X = 10;
	public static final int OPTION_Y = 11;
	public static final int OPTION_Z = 12;

	/**
	 * Shared across the app: onSensorChanged ignores tilt input while this is true, and onStop
	 * clears it.
	 */
	public static boolean paused;
	/**
	 * While true, onWindowFocusChanged leaves the game state and the pause text alone.
	 */
	public static boolean locked;

	// Intent id
	public static final int REQUEST_LEVEL_SELECT = Menu.FIRST + 299;

	/**
	 * Copied from Prefs in onCreate and read through the synchronized static getters below.
	 */
	private static int difficulty = 0;
	private static boolean musicOn = true;
	private static boolean hintsDisabled = false;
	public static boolean soundEnabled = true;
	public static boolean fullscreen = true;
	public static int gameSet;
	public static boolean optionG = false;
	public static boolean colorblind = false;
	public static boolean resumeOnPause = true;

	// Handler message ids
	private static final int MSG_PAUSE_TEXT = 500;
	private static final int MSG_HURRY = 700;
	private static final int MSG_HURRY_CLEAR = 701;
	private static final int MSG_OUT_OF_MEMORY = 800;
	private static final int MSG_RESET = 600;
	public static final int MSG_CENTER_LAYOUT = 801;
	public static final int MSG_TOP_LAYOUT = 802;
	// Handler arguments
	private static final int ARG_PAUSED = 501;

	/**
	 * True when the levels came from intent bytes; this picks which preference key, "levelCustom"
	 * or "level", onPause writes.
	 */
	private boolean customLevels = false;

	private static final String ACTION_GAME = "sk.dorvaro.hexagon.GAME";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final Intent intent = getIntent();

		// Hard difficulty maps to 1 and normal to 0; an inverted tilt flips the sign of every tilt
		// step in onSensorChanged.
		difficulty = Prefs.isRushModeEnabled(FrozenBubble.this) ? 1 : 0;
		hintsDisabled = !Prefs.isHintsEnabled(FrozenBubble.this);
		fullscreen = Prefs.isFullscreenEnabled(FrozenBubble.this);
		musicOn = Prefs.isSoundsEnabled(FrozenBubble.this);
		gameSet = Prefs.getSelectedTheme(FrozenBubble.this);
		tiltDirection = Prefs.isInvertEnabled(FrozenBubble.this) ? -1 : 1;
		colorblind = Prefs.isColorblindEnabled(FrozenBubble.this);

		// A "levels" extra means custom level data; -2 marks a missing "startingLevel" extra, so
		// the last saved "levelCustom" is used in that case.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("levels")) {
			int customlvl = getSharedPreferences(PREFS_NAME, 0).getInt("levelCustom", 0);
			int startingLevel = intent.getIntExtra("startingLevel", -2);
			if (startingLevel != -2)
				customlvl = startingLevel;
			customLevels = true;
			setContentView(R.layout.main);
			gameView = (GameView) findViewById(R.id.game);
			gameView.loadLevels(intent.getExtras().getByteArray("levels"), customlvl, gameSet);
		} else {
			customLevels = false;
			setContentView(R.layout.main);
			// Built-in levels start at "selectedLevel" in the default preferences, or at 0 if it
			// was never set.
			int startingLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("selectedLevel", 0);
			gameView = (GameView) findViewById(R.id.game);
			gameView.loadLevels(formatLevel(gameSet), startingLevel, gameSet);
		}

		// Create an ad.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		((RelativeLayout) findViewById(R.id.activity)).addView(adView);
		adView.loadAd(adRequest);
		adImageView = (ImageView) findViewById(R.id.myad);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) findViewById(R.id.text)).setTypeface(typeface);
		((TextView) findViewById(R.id.hurry)).setTypeface(typeface);

		gameThread = gameView.getThread();
		// continue a saved game if there is one
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Save keys are prefixed with the game set number, so gameSet 3 reads "3theme_saved"; a
		// game is restored only if it was flagged as saved and still had bubbles left.
		boolean savedGame = settings.getBoolean(gameSet + "theme_saved", false);
		int bubblesLeft = settings.getInt(gameSet + "BubbleManager-bubblesLeft", 0);
		if (savedGame && bubblesLeft != 0) {
			gameThread.restoreSavedGame();
		}
		gameView.requestFocus();
		updateFullscreen();
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		pauseAnimation = AnimationUtils.loadAnimation(this, R.anim.pause_anim);
	}

	/**
	 * Pauses the thread unless resumeOnPause was cleared; that flag skips the pause just once and
	 * is then set back to true.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;

		if (resumeOnPause)
			gameThread.pauseGame();
		else
			resumeOnPause = true;
		// State and level are written before finish(), so the next onCreate can pick up where play
		// stopped.
		gameView.getThread().saveState();
		// getIntent() is not null in practice, so the customLevels flag alone picks the key.
		if (getIntent() != null && customLevels) {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("levelCustom", gameThread.getCurrentLevel());
			editor.commit();
		} else {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("level", gameThread.getCurrentLevel());
			editor.commit();
		}
		if (Prefs.isTiltEnabled(FrozenBubble.this))
			sensorManager.unregisterListener(this);

		// Ends the activity every time it pauses, so coming back always runs a fresh onCreate.
		finish();
		if (adView != null)
			adView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gameView != null) {
			gameView.release();
		}
		gameView = null;
		gameThread = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The two flags are set opposite to each other, so exactly one of FULLSCREEN and
	 * FORCE_NOT_FULLSCREEN is active.
	 */
	private void updateFullscreen() {
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		// Force re-layout so the game view is laid out with the
		// fullscreen flags applied.
		gameView.requestLayout();
	}

	/**
	 * Synchronized on the class so game threads read settings under the same lock as each other.
	 */
	public static synchronized int getDifficulty() {
		return difficulty;
	}

	public static synchronized boolean isMusicOn() {
		return musicOn;
	}

	public static synchronized boolean isHintsDisabled() {
		return hintsDisabled;
	}

	/**
	 * Reports true if the files directory is missing, or if any SplashScreen resource has neither
	 * a .png nor a .jpg file; plain=false checks the ".stat" variants instead.
	 */
	private boolean hasMissingResources(boolean plain) {
		boolean missingResources = false;
		final String PNG = ".png";
		final String JPG = ".jpg";
		final String STAT_PNG = ".stat.png";
		final String STAT_JPG = ".stat.jpg";
		String pngExt = plain ? PNG : STAT_PNG;
		String jpgExt = plain ? JPG : STAT_JPG;
		File resourcesDir = getFilesDir();
		if (resourcesDir.exists()) {
			// Stops at the first resource that has neither extension.
			for (int i = 0; i < SplashScreen.IMAGE_NAMES.length; i++) {
				File pngFile = new File(resourcesDir, SplashScreen.IMAGE_NAMES[i] + pngExt);
				File jpgFile = new File(resourcesDir, SplashScreen.IMAGE_NAMES[i] + jpgExt);
				if (!pngFile.exists() && !jpgFile.exists()) {
					missingResources = true;
					break;
				}
			}

		} else {
			missingResources = true;
		}

		return missingResources;
	}

	private void showResourcesMissing() {
		Toast.makeText(this, R.string.resources_missing, Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, SplashScreen.class);
		startActivity(intent);
		finish();
	}

	Animation fadeInAnimation;
	Animation pauseAnimation;

	private AdView adView;

	private ImageView adImageView;

	private SensorManager sensorManager;

	private int tiltDirection = 1;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		findViewById(R.id.myad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.developer.example/"));
				startActivity(myIntent);
			}
		});

		// Both the plain and the ".stat" sets must be complete; otherwise the user is sent back to
		// the SplashScreen and this activity finishes.
		if (hasMissingResources(true) || hasMissingResources(false)) {
			showResourcesMissing();
		}

		// Redraws the pause text to match the static flag, which may have been set before the
		// activity restarted.
		showPauseState(paused);
		// Registers with sensor delay 0; onPause unregisters only under the same preference check.
		if (Prefs.isTiltEnabled(FrozenBubble.this)) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 0);
		}
	}

	/**
	 * After level selection the current view is thrown away and built again from the built-in
	 * levels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LEVEL_SELECT && resultCode == Activity.RESULT_OK) {
			if (gameView != null) {
				gameView.release();
			}
			gameView = null;
			gameThread = null;

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// The picker returns a 1-based level and the game uses 0-based, so a selection of 5
			// loads and saves level 4.
			int lvl = data.getExtras().getInt("selectedLevel") - 1;
			editor.putInt("level", lvl);
			editor.commit();
			// Resets highscore tracking because the run starts on a new level.
			HighscoreManager.reset();
			customLevels = false;

			setContentView(R.layout.main);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
			((TextView) findViewById(R.id.text)).setTypeface(typeface);
			((TextView) findViewById(R.id.hurry)).setTypeface(typeface);
			gameView = (GameView) findViewById(R.id.game);
			gameView.loadLevels(formatLevel(gameSet), lvl, gameSet);
			gameThread = gameView.getThread();
			gameView.requestFocus();
			updateFullscreen();
		}
	}

	/**
	 * When the window loses focus the thread gets STATE_PAUSE and paused is set; when it gains focus
	 * paused is cleared and the thread gets STATE_RUNNING.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!locked) {
			if (!hasFocus) {
				gameThread.setState(GameView.GameThread.STATE_PAUSE);
				paused = true;
			} else {
				paused = false;
				gameThread.setState(GameView.GameThread.STATE_RUNNING);
			}
			showPauseState(paused);
			HighscoreManager.setPaused(paused);
		}
	}

	/**
	 * Only posts a message, so it can be called from any thread; arg1 is ARG_PAUSED to show the
	 * text and -1 to clear it.
	 */
	public void showPauseState(boolean pause) {
		// Let the UI thread show or clear the pause text
		Message m = handler.obtainMessage();
		m.what = MSG_PAUSE_TEXT;
		m.arg1 = pause ? ARG_PAUSED : -1;
		handler.sendMessage(m);
	}

	/**
	 * Switches to custom levels from an ACTION_GAME intent; if custom levels are already running,
	 * the running game is kept.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null && ACTION_GAME.equals(intent.getAction())) {
			if (!customLevels) {
				if (gameView != null) {
					gameView.release();
				}
				gameView = null;
				gameThread = null;
				customLevels = true;
				int customlvl = getSharedPreferences(PREFS_NAME, 0).getInt("levelCustom", 0);
				// -2 is the same "no extra" marker as in onCreate and falls back to the saved
				// "levelCustom" level.
				int startingLevel = intent.getIntExtra("startingLevel", -2);
				if (startingLevel == -2)
					startingLevel = customlvl;
				setContentView(R.layout.main);
				gameView = (GameView) findViewById(R.id.game);
				gameView.loadLevels(intent.getExtras().getByteArray("levels"), startingLevel, gameSet);
				gameThread = gameView.getThread();
				gameThread.resumeGame();
				gameView.requestFocus();
				updateFullscreen();
			}
		}
	}

	// Our Handler is used to allow background threads to communicate with
	// this foreground Activity, which runs on the UI thread. Since only
	// the UI thread can actually affect changes to the user interface
	// we send specially-coded Messages back to handleMessage() below.
	Handler handler = new Handler() {

		// Runs on the thread that built the handler, which is the UI thread, because the field is
		// set while the activity is created.
		@Override
		public void handleMessage(Message m) {

			switch (m.what) {
			case MSG_RESET:
				resetGame();
				break;
			case MSG_HURRY:
				((TextView) findViewById(R.id.hurry)).setText("" + m.arg1);
				((TextView) findViewById(R.id.hurry)).setAnimation(fadeInAnimation);
				((TextView) findViewById(R.id.hurry)).getAnimation().startNow();
				break;
			case MSG_HURRY_CLEAR:
				((TextView) findViewById(R.id.hurry)).setText("");
				break;
			case MSG_OUT_OF_MEMORY:
				showOutOfMemory();
				break;
			case MSG_PAUSE_TEXT:

				if (m.arg1 == ARG_PAUSED) {
					((TextView) findViewById(R.id.text)).setText(R.string.game_paused);
					((TextView) findViewById(R.id.text)).setAnimation(pauseAnimation);
					((TextView) findViewById(R.id.text)).getAnimation().startNow();
				} else {
					((TextView) findViewById(R.id.text)).setText("");
				}
				break;
			
			case MSG_CENTER_LAYOUT:
				try {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity);
					layout.setGravity(Gravity.CENTER);
					DisplayMetrics dm = FrozenBubble.this.getResources().getDisplayMetrics();
					// Converts 100 dp to pixels, rounded to nearest; at density 2.0 this is
					// (int)(200.5) = 200 px of top padding.
					int top = (int) (100 * dm.density + 0.5f);
					layout.setPadding(0, top, 0, 0);
				} catch (Exception e) {}
			break;
			case MSG_TOP_LAYOUT:
				try {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity);
					layout.setGravity(Gravity.TOP);
					layout.setPadding(0, 0, 0, 0);
					
				} catch (Exception e) {}
			break;
			}
		}
	};

	/**
	 * Splits the packed level bytes into text rows that alternate 8 and 7 bytes; 75 bytes fill
	 * five row pairs (5 × 15), and each such block gets one more newline.
	 */
	public byte[] formatLevel(int level) {
		byte[] source = Constants.getPackedBytes(level);
		int len = source.length;
		// Each 75-byte block turns into 75 bytes, 10 row breaks and 1 block break, 86 in all; for
		// 150 input bytes the buffer is 2 × 86 + 1 = 173.
		byte[] res = new byte[len / 75 * 86 + 1];
		int rowCount = 0;
		int linePos = 0;
		boolean firstLine = true;
		int pos = 0;
		// lines alternate between 8 and 7 bytes, every 75 bytes get an extra line break
		for (int i = 0; i < len; i++) {
			linePos++;
			res[pos] = source[i];
			pos++;
			// After an 8-byte row the next row holds 7 bytes, and after that 8 again.
			if (firstLine && linePos == 8 || !firstLine && linePos == 7) {
				res[pos] = '\n';
				pos++;
				linePos = 0;
				firstLine = !firstLine;
			}
			rowCount++;
			// The 75th byte always closes a 7-byte row, so each block ends with two newlines and
			// the next block starts again with an 8-byte row.
			if (rowCount == 75) {
				res[pos] = '\n';
				linePos = 0;
				firstLine = true;
				pos++;
				rowCount = 0;
			}

		}
		return res;
	}

	/**
	 * Reloads the current game set from Prefs and starts the built-in levels at level 0.
	 */
	private void resetGame() {
		if (gameView != null)
			gameView.release();
		gameView = null;
		gameThread = null;
		HighscoreManager.reset();
		customLevels = false;
		setContentView(R.layout.main);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView) findViewById(R.id.text)).setTypeface(typeface);
		((TextView) findViewById(R.id.hurry)).setTypeface(typeface);
		gameSet = Prefs.getSelectedTheme(FrozenBubble.this);
		gameView = (GameView) findViewById(R.id.game);
		gameView.loadLevels(formatLevel(gameSet), 0, gameSet);
		gameThread = gameView.getThread();
		gameView.requestFocus();
		updateFullscreen();
		// Cleared last, once the new view and thread are in place.
		FrozenGame.finished = false;
		paused = false;
	}

	/**
	 * The thread is paused before the reset is posted, so play stops until the UI thread rebuilds
	 * the game in resetGame.
	 */
	public void requestReset() {
		gameThread.setState(GameView.GameThread.STATE_PAUSE);
		paused = true;
		Message m = Message.obtain();
		m.what = MSG_RESET;
		handler.sendMessage(m);
	}

	public void notifyOutOfMemory() {
		Message m = Message.obtain();
		m.what = MSG_OUT_OF_MEMORY;
		handler.sendMessage(m);
	}

	/**
	 * show=false posts a clear and ignores count.
	 */
	public void showHurryCount(boolean show, int count) {
		Message m = handler.obtainMessage();
		if (show) {
			m.what = MSG_HURRY;
			m.arg1 = count;
		} else
			m.what = MSG_HURRY_CLEAR;
		handler.sendMessage(m);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Reads the roll angle, values[2]; from -8 to 8 degrees nothing happens, and larger angles
	 * give steps of 0.5, 1.0 or 2.0.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float roll;
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION || paused)
			return;
		roll = event.values[2];
		// For example, a roll of 20 passes the >15 test and calls tiltLeft(1.0), or tiltLeft(-1.0)
		// when tilt is inverted.
		if (roll > 30) {
			gameView.getThread().tiltLeft(2.0 * tiltDirection);
		} else if (roll > 15) {
			gameView.getThread().tiltLeft(1.0 * tiltDirection);
		} else if (roll > 8) {
			gameView.getThread().tiltLeft(0.5 * tiltDirection);
		} else if (roll < -30) {
			gameView.getThread().tiltRight(2.0 * tiltDirection);
		} else if (roll < -15) {
			gameView.getThread().tiltRight(1.0 * tiltDirection);
		} else if (roll < -8) {
			gameView.getThread().tiltRight(0.5 * tiltDirection);
		}
	}

	public void showOutOfMemory() {

		Toast.makeText(this, R.string.out_of_memory, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Clears the shared paused flag after the analytics session ends.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		paused = false;
	}

	/**
	 * Posts any message id to the handler, for example MSG_CENTER_LAYOUT or MSG_TOP_LAYOUT, which
	 * callers outside this class can use.
	 */
	public void postMessage(int msgType) {
		Message m = Message.obtain();
		m.what = msgType;
		handler.sendMessage(m);
	}
	
	@Override public void onResume() {
	    super.onResume();
	    if (adView != null) {
	      adView.resume();
	    }
	 }
}
