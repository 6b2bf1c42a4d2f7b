/*
 * Draws the game scaled into the view, turns touches into aiming, shooting, swapping, skipping and
 * pausing, and runs a thread that steps the game. FrozenGame keeps the board in 640x960 reference
 * coordinates; onSizeChanged sets the scale and offsets that onDraw and onTouchEvent use to map
 * between view pixels and those coordinates. The thread, onDraw and onTouchEvent lock on the game
 * object before reading or changing board, shot and angle. loadLevels builds the level list, loads
 * the images and starts the thread; until the background image is loaded, onDraw draws nothing.
 */
package sk.dorvaro.hexagon.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import sk.dorvaro.hexagon.FrozenBubble;
import sk.dorvaro.hexagon.Prefs;
import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.DB;
import sk.dorvaro.hexagon.highscores.HighScore;
import sk.dorvaro.hexagon.highscores.HighscoreManager;

/**
 * Draws the game, takes its touches and holds the thread that steps it.
 */
public class GameView extends View {

	/**
	 * Steps the game about 25 times a second while running and waits while paused. The game object
	 * is the lock of every change to it.
	 */
	public class GameThread extends Thread {
		/**
		 * The run loop only knows these two modes; in pause it waits on the game lock until
		 * setState changes the mode.
		 */
		public static final int STATE_RUNNING = 1;
		public static final int STATE_PAUSE = 2;
		/**
		 * 40 ms between steps gives 1000 / 40 = 25 steps a second, the unit in which idle and the
		 * hurry times are counted.
		 */
		private static final int FRAME_DELAY = 40;
		private static final int STEPS_PER_SECOND = 1000 / FRAME_DELAY;
		/** seconds without a shot before the countdown, in normal and in rush mode */
		private static final int HURRY_NORMAL = 10;
		private static final int HURRY_RUSH = 5;
		/**
		 * Seconds of visible countdown after the hurry wait; when they run out the thread shoots
		 * by itself.
		 */
		private static final int HURRY_COUNT = 3;
		/**
		 * Radians turned per unit of tilt: a tilt of 5 turns the launcher 0.1 rad, then setAngle
		 * clamps it.
		 */
		private static final double TILT_STEP = 0.02;

		/**
		 * Set to false by release on another thread; volatile lets the loop see the change without
		 * the lock.
		 */
		volatile boolean running = true;
		int mode = STATE_RUNNING;
		/** steps since the last shot */
		int idle;
		/**
		 * Prefix of every preference key this thread writes, and the index of the background
		 * image.
		 */
		int gameSet;
		/**
		 * Set by loadLevels before the thread starts.
		 */
		LevelManager levels;

		@Override
		public void run() {
			while (running) {
				synchronized (game) {
					// Waits in a loop so a wakeup that leaves the mode paused waits again;
					// setState notifies after changing the mode, and release's interrupt ends the
					// wait so running is checked.
					while (running && mode == STATE_PAUSE) {
						try {
							game.wait();
						} catch (InterruptedException e) {
						}
					}
					// Checked again because release may have stopped the thread while it waited.
					if (running)
						step();
				}
				// Redrawing and sleeping happen outside the lock, so onDraw and touches can take
				// it between steps.
				postInvalidate();
				try {
					sleep(FRAME_DELAY);
				} catch (InterruptedException e) {
				}
			}
		}

		/** One step of the game, the hurry countdown and the end of a level. */
		void step() {
			int result = game.step();
			if (result == FrozenGame.WON) {
				win();
			} else if (result == FrozenGame.LOST) {
				// A loss only vibrates here; the board stays lost until a touch restarts the
				// level.
				if (Prefs.isVibrationsEnabled(getContext()))
					((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			} else if (!game.flying && !game.isLost()) {
				// Idle time counts only while no shot flies and the level is not lost.
				idle++;
				int wait = hurryWait();
				// Normal mode: wait is 10 * 25 = 250 steps; at idle 250, 275 and 300 the count
				// shows 3, 2 and 1, and at 325 the thread shoots.
				if (idle >= wait + HURRY_COUNT * STEPS_PER_SECOND)
					shoot();
				else if (idle >= wait && (idle - wait) % STEPS_PER_SECOND == 0)
					activity.showHurryCount(true, HURRY_COUNT - (idle - wait) / STEPS_PER_SECOND);
			}
		}

		private int hurryWait() {
			// Difficulty 1 gives 5 * 25 = 125 steps, any other 250.
			return (FrozenBubble.getDifficulty() == 1 ? HURRY_RUSH : HURRY_NORMAL) * STEPS_PER_SECOND;
		}

		boolean isHurrying() {
			// Read by onDraw for the blinking bubble and by shoot to hide the count.
			return idle >= hurryWait();
		}

		void shoot() {
			// If the game refuses the shot (one already flies or the level is lost), idle and the
			// countdown are left as they were.
			if (!game.shoot())
				return;
			// Checked before idle is reset, as afterwards it would always be false.
			if (isHurrying())
				activity.showHurryCount(false, 0);
			idle = 0;
			if (FrozenBubble.isMusicOn())
				sounds.play(launchSound, 1, 1, 0, 0, 1);
		}

		/** Stores the score of the level won, unlocks the next one and starts it. */
		private void win() {
			// Read before nextLevel advances it, so the score is filed under the level just won.
			int level = levels.getCurrentLevel();
			// Passes the level's bubbles fired to HighscoreManager, then stores the score it
			// returns for this level and game set.
			HighscoreManager.loadHighScore(game.bubblesFired);
			HighScore score = HighscoreManager.getHighScore();
			DB.saveScore(getContext(), level, gameSet, score.getScore());
			DB.saveStats(getContext(), level, gameSet, score);
			// Only ever raised: winning level index 4, shown as level 5, stores 6 and so unlocks
			// the level shown as 6.
			SharedPreferences prefs = getContext().getSharedPreferences(FrozenBubble.PREFS_NAME, 0);
			// the level selector counts unlocked levels from 1
			if (prefs.getInt(gameSet + "max_level", 1) < level + 2)
				prefs.edit().putInt(gameSet + "max_level", level + 2).commit();
			nextLevel();
		}

		void nextLevel() {
			// After the last level it marks the pack finished and leaves the reset to the activity
			// instead of starting a level.
			if (levels.goToNextLevel()) {
				startLevel();
			} else {
				FrozenGame.finished = true;
				activity.requestReset();
			}
		}

		void startLevel() {
			// Used for a new level and to replay a lost one; it fills the board and reloads both
			// bubbles.
			game.start(levels.getLevel());
			idle = 0;
			activity.showHurryCount(false, 0);
			HighscoreManager.resetAll();
		}

		public void setState(int state) {
			synchronized (game) {
				// Changing the mode and notifying under the same lock lets the waiting thread wake
				// and see the new mode.
				mode = state;
				game.notify();
			}
		}

		public void pauseGame() {
			setState(STATE_PAUSE);
		}

		public void resumeGame() {
			setState(STATE_RUNNING);
		}

		public int getCurrentLevel() {
			return levels.getCurrentLevel();
		}

		public void tiltLeft(double step) {
			synchronized (game) {
				// A positive step turns the launcher left, as angles above PI / 2 point left.
				game.setAngle(game.angle + step * TILT_STEP);
			}
		}

		public void tiltRight(double step) {
			tiltLeft(-step);
		}

		/** Writes the game into the default preferences, keys prefixed by the game set. */
		public void saveState() {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			// Board, colours and count are read under one lock so a step cannot change them in
			// between; restoreSavedGame reads back the level, board, colours and bubbles fired.
			synchronized (game) {
				editor.putBoolean(gameSet + "theme_saved", true);
				editor.putInt(gameSet + "LevelManager-currentLevel", levels.getCurrentLevel());
				editor.putInt(gameSet + "BubbleManager-bubblesLeft", game.count());
				editor.putString(gameSet + "FrozenGame-board", game.save());
				editor.putInt(gameSet + "FrozenGame-loaded", game.loaded);
				editor.putInt(gameSet + "FrozenGame-next", game.next);
				editor.putInt(gameSet + "FrozenGame-bubblesFired", game.bubblesFired);
			}
			HighscoreManager.saveState(editor, gameSet);
			editor.commit();
		}

		public void restoreSavedGame() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			synchronized (game) {
				// An index outside the pack is ignored, leaving the starting level.
				levels.setCurrentLevel(prefs.getInt(gameSet + "LevelManager-currentLevel", 0));
				game.restore(prefs.getString(gameSet + "FrozenGame-board", ""));
				game.loaded = prefs.getInt(gameSet + "FrozenGame-loaded", 0);
				game.next = prefs.getInt(gameSet + "FrozenGame-next", 0);
				game.bubblesFired = prefs.getInt(gameSet + "FrozenGame-bubblesFired", 0);
				// The hurry countdown starts anew after a restore.
				idle = 0;
			}
			HighscoreManager.restoreState(prefs, gameSet);
		}
	}

	/**
	 * Icon squares are 64 reference units: pause at x 8, skip at 640 - 8 - 64 = 568, both at y 11
	 * * 70 + 16 = 786, below the losing line.
	 */
	private static final int ICON = 64;
	private static final int PAUSE_X = 8;
	static final int SKIP_X = FrozenGame.WIDTH - 8 - ICON;
	static final int ICON_Y = FrozenGame.cellY(FrozenGame.LOSE_ROW) + 16;

	/**
	 * The lock shared by the thread, drawing and touches; it is final so every party locks the
	 * same object.
	 */
	final FrozenGame game = new FrozenGame();
	private GameThread thread = new GameThread();
	private FrozenBubble activity;
	/** view pixels per reference unit, and the left and top edges of the board */
	float scale = 1;
	float left, top;
	/** true while the finger aims and lifting it shoots */
	private boolean aiming;

	private Bitmap mBackground, mFrozenBubble, mBubbleBlink, mGameLost, mPause, mPlay, mSkip;
	/**
	 * Six targeted overlays serve eight colours; onDraw picks one by colour % 6.
	 */
	private Bitmap[] mBubbles = new Bitmap[8], mBubblesBlind = new Bitmap[8], mTargetedBubbles = new Bitmap[6];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF dest = new RectF();
	SoundPool sounds = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private int launchSound;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must sit in a FrozenBubble activity, or this cast throws ClassCastException.
		activity = (FrozenBubble) context;
		launchSound = sounds.load(context, R.raw.launch, 1);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf"));
		paint.setColor(Color.WHITE);
		setFocusable(true);
	}

	/** Reads the levels, loads the images of the game set and starts the thread at the level. */
	public void loadLevels(byte[] levels, int startingLevel, int gameSet) {
		// Game set and levels are set before startLevel and start, which both need them.
		thread.gameSet = gameSet;
		thread.levels = new LevelManager(levels, startingLevel);
		try {
			// A game set at or past the number of background names falls back to the first
			// background.
			mBackground = loadImage(Constants.backgroundNames[gameSet < Constants.backgroundNames.length ? gameSet : 0]);
			for (int i = 0; i < mBubbles.length; i++) {
				mBubbles[i] = loadImage("mBubbles" + i);
				mBubblesBlind[i] = loadImage("mBubblesBlind" + i);
			}
			for (int i = 0; i < mTargetedBubbles.length; i++)
				mTargetedBubbles[i] = loadImage("mTargetedBubbles" + i);
			mFrozenBubble = loadImage("mFrozenBubble");
			mBubbleBlink = loadImage("mBubbleBlink");
			mGameLost = loadImage("mGameLost");
			mPause = loadImage("mPause");
			mPlay = loadImage("mPlay");
			mSkip = loadImage("mSkip");
		} catch (OutOfMemoryError e) {
			// With the background null, onDraw draws nothing; the thread still starts.
			mBackground = null;
			activity.notifyOutOfMemory();
		}
		thread.startLevel();
		thread.start();
	}

	/** Loads the image SplashScreen wrote, the ".stat" one when not fullscreen. */
	private Bitmap loadImage(String name) {
		String base = name + (FrozenBubble.fullscreen ? "" : ".stat");
		File file = new File(getContext().getFilesDir(), base + ".png");
		if (!file.exists())
			file = new File(getContext().getFilesDir(), base + ".jpg");
		// BitmapFactory returns null when neither file exists or it cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	public GameThread getThread() {
		return thread;
	}

	/** Ends the thread and frees the images and sounds. */
	public void release() {
		thread.running = false;
		// The interrupt ends a sleep or a pause wait, so the loop sees running is false at once.
		thread.interrupt();
		sounds.release();
		for (Bitmap[] images : new Bitmap[][] { mBubbles, mBubblesBlind, mTargetedBubbles,
				{ mBackground, mFrozenBubble, mBubbleBlink, mGameLost, mPause, mPlay, mSkip } })
			for (Bitmap image : images)
				if (image != null)
					image.recycle();
		// onDraw checks the background, so it stops drawing recycled images.
		mBackground = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 1080x1920 view gives min(1.6875, 2.0) = 1.6875; the board is 1080 by 1620 pixels, with
		// left 0 and top (1920 - 1620) / 2 = 150.
		scale = Math.min(w / (float) FrozenGame.WIDTH, h / (float) FrozenGame.HEIGHT);
		left = (w - FrozenGame.WIDTH * scale) / 2;
		top = (h - FrozenGame.HEIGHT * scale) / 2;
	}

	/** Draws the image at the board's scale, whatever the scale SplashScreen wrote it at. */
	private void drawImage(Canvas canvas, Bitmap image, double x, double y) {
		// The background's pixel height sets the factor for all images: a 1920-pixel background at
		// scale 1 gives 0.5, so a 160-pixel bubble is drawn 80 pixels wide.
		float size = scale * FrozenGame.HEIGHT / mBackground.getHeight();
		float l = left + (float) x * scale, t = top + (float) y * scale;
		dest.set(l, t, l + image.getWidth() * size, t + image.getHeight() * size);
		canvas.drawBitmap(image, null, dest, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// images missing or freed
		if (mBackground == null)
			return;
		drawImage(canvas, mBackground, 0, 0);
		Bitmap[] bubbles = FrozenBubble.colorblind ? mBubblesBlind : mBubbles;
		synchronized (game) {
			// On a loss every bubble is drawn frozen and the hints are turned off.
			boolean lost = game.isLost();
			boolean hints = !FrozenBubble.isHintsDisabled() && !lost;
			for (int r = 0; r < FrozenGame.ROWS; r++)
				for (int c = 0; c < FrozenGame.cells(r); c++) {
					int colour = game.board[r][c];
					if (colour < 0)
						continue;
					drawImage(canvas, lost ? mFrozenBubble : bubbles[colour], FrozenGame.cellX(r, c), FrozenGame.cellY(r));
					// Bubbles of the loaded colour get an overlay showing what the shot can match.
					if (hints && colour == game.loaded)
						drawImage(canvas, mTargetedBubbles[colour % mTargetedBubbles.length], FrozenGame.cellX(r, c), FrozenGame.cellY(r));
				}
			for (int[] f : game.falling)
				drawImage(canvas, bubbles[f[2]], f[0], f[1]);
			// shotX and shotY are the shot's centre, so half a cell is taken off to find its
			// corner.
			if (game.flying)
				drawImage(canvas, bubbles[game.shotColour], game.shotX - FrozenGame.SIZE / 2, game.shotY - FrozenGame.SIZE / 2);
			// the bottom line and the launcher's aim
			float y = top + FrozenGame.cellY(FrozenGame.LOSE_ROW) * scale;
			float cx = left + (FrozenGame.LAUNCH_X + FrozenGame.SIZE / 2) * scale;
			float cy = top + (FrozenGame.LAUNCH_Y + FrozenGame.SIZE / 2) * scale;
			paint.setStrokeWidth(4 * scale);
			canvas.drawLine(left, y, left + FrozenGame.WIDTH * scale, y, paint);
			// The aim line is 120 units long, from the launcher's centre at (320, 890).
			canvas.drawLine(cx, cy, cx + (float) Math.cos(game.angle) * 120 * scale,
					cy - (float) Math.sin(game.angle) * 120 * scale, paint);
			drawImage(canvas, bubbles[game.loaded], FrozenGame.LAUNCH_X, FrozenGame.LAUNCH_Y);
			// idle / 4 % 2 switches every 4 steps, so the blink is 160 ms on and 160 ms off.
			if (thread.isHurrying() && thread.idle / 4 % 2 == 0)
				drawImage(canvas, mBubbleBlink, FrozenGame.LAUNCH_X, FrozenGame.LAUNCH_Y);
			drawImage(canvas, bubbles[game.next], FrozenGame.NEXT_X, FrozenGame.NEXT_Y);
			// The play icon shows while paused, pause while running.
			drawImage(canvas, thread.mode == GameThread.STATE_PAUSE ? mPlay : mPause, PAUSE_X, ICON_Y);
			drawImage(canvas, mSkip, SKIP_X, ICON_Y);
			paint.setTextSize(28 * scale);
			paint.setTextAlign(Paint.Align.LEFT);
			Context context = getContext();
			// The level index is shown counted from 1.
			canvas.drawText(context.getString(R.string.over_selected_level, thread.getCurrentLevel() + 1), left + 8 * scale, top + 900 * scale, paint);
			canvas.drawText(context.getString(R.string.resume_bubbles, game.bubblesFired), left + 8 * scale, top + 940 * scale, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			float right = left + (FrozenGame.WIDTH - 8) * scale;
			// the score first, it brings the time up to date
			String score = context.getString(R.string.resume_score, HighscoreManager.getLastScore(game.bubblesFired));
			canvas.drawText(context.getString(R.string.resume_time, HighscoreManager.getTimeText()), right, top + 900 * scale, paint);
			canvas.drawText(score, right, top + 940 * scale, paint);
			// The lost image is centred on a 480-unit width: (640 - 480) / 2 = 80.
			if (lost)
				drawImage(canvas, mGameLost, (FrozenGame.WIDTH - 480) / 2, 380);
		}
	}

	private static boolean inside(float x, float y, int left, int top, int size) {
		// The left and top edges count as inside, the right and bottom ones do not.
		return x >= left && x < left + size && y >= top && y < top + size;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// into reference coordinates
		float x = (event.getX() - left) / scale;
		float y = (event.getY() - top) / scale;
		synchronized (game) {
			// The pause icon is checked first so it works while paused; other taps are then
			// ignored, a lost level restarts on any tap, and only after that come skip, the swap,
			// and aiming.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				aiming = false;
				if (inside(x, y, PAUSE_X, ICON_Y, ICON))
					togglePause();
				else if (thread.mode == GameThread.STATE_PAUSE)
					return true;
				else if (game.isLost())
					thread.startLevel();
				else if (inside(x, y, SKIP_X, ICON_Y, ICON))
					skip();
				else if (inside(x, y, FrozenGame.NEXT_X, FrozenGame.NEXT_Y, FrozenGame.SIZE))
					game.swap();
				else if (Prefs.isAimTapEnabled(getContext())) {
					// In tap mode the calibration, stored in degrees, is added to the angle and
					// the shot leaves at once.
					game.aimAt(x, y, Math.toRadians(Prefs.getAimTapCalibration(getContext())));
					thread.shoot();
				} else {
					// Otherwise the finger aims while it moves and lifting it shoots.
					aiming = true;
					game.aimAt(x, y, 0);
				}
			} else if (aiming && event.getAction() == MotionEvent.ACTION_MOVE) {
				game.aimAt(x, y, 0);
			} else if (aiming && event.getAction() == MotionEvent.ACTION_UP) {
				aiming = false;
				game.aimAt(x, y, 0);
				thread.shoot();
			}
		}
		// Redrawn at once so the change shows without waiting for the thread's next frame.
		invalidate();
		return true;
	}

	/** Pauses and resumes as a loss and a gain of focus do. */
	private void togglePause() {
		// The activity's paused flag, the score timer and the pause display follow the same new
		// state.
		boolean pause = thread.mode != GameThread.STATE_PAUSE;
		thread.setState(pause ? GameThread.STATE_PAUSE : GameThread.STATE_RUNNING);
		FrozenBubble.paused = pause;
		HighscoreManager.setPaused(pause);
		activity.showPauseState(pause);
	}

	private void skip() {
		// Skips are stored in preferences; at zero nothing happens, and a skip moves on without
		// storing a score.
		if (Prefs.getSkipsCount(getContext()) > 0) {
			Prefs.addSkips(getContext(), -1);
			thread.nextLevel();
		}
	}
}
