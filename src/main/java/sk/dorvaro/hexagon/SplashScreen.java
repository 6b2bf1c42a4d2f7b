/*
 * Writes screen-scaled copies of the game's bitmaps to the app's files directory, then opens the
 * menu. A caller passes width, height and status bar height to startImageGeneration, which posts a
 * message to the handler. The handler acts on the first such message by starting a thread that
 * runs generateImages twice: first for the plain set with the status bar added to the height, then
 * for the ".stat" set. IMAGE_NAMES and IMAGE_RES_IDS are parallel arrays, and any image whose file
 * already exists is skipped.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import sk.dorvaro.hexagon.helper.Constants;

public class SplashScreen extends Activity
{
	/**
	 * Bundle keys shared by startImageGeneration and the handler.
	 */
	private final static String KEY_WIDTH = "width";
	private final static String KEY_HEIGHT = "height";
	private final static String KEY_STATUS = "status";
	private static final int MSG_GENERATE_IMAGES = 300;
	
	/**
	 * Base file names, paired by index with IMAGE_RES_IDS; an entry added to one array must be
	 * added at the same index in the other.
	 */
	public static final String[] IMAGE_NAMES = new String[] {
		"mBackground_music", 		// 0
		"mBackground_tech", 		// 1
		"mBubbles0", 				// 2
		"mBubbles1", 				// 3
		"mBubbles2", 				// 4
		"mBubbles3", 				// 5
		"mBubbles4", 				// 6
		"mBubbles5", 				// 7
		"mBubbles6", 				// 8
		"mBubbles7", 				// 9
		"mBubblesBlind0", 			// 10
		"mBubblesBlind1", 			// 11
		"mBubblesBlind2", 			// 12
		"mBubblesBlind3", 			// 13
		"mBubblesBlind4", 			// 14
		"mBubblesBlind5", 			// 15
		"mBubblesBlind6", 			// 16
		"mBubblesBlind7", 			// 17
		"mFrozenBubble",			// 18
		"mTargetedBubbles0", 		// 19
		"mTargetedBubbles1", 		// 20
		"mTargetedBubbles2", 		// 21
		"mTargetedBubbles3", 		// 22
		"mTargetedBubbles4", 		// 23
		"mTargetedBubbles5", 		// 24
		"mBubbleBlink", 			// 25
		"mGameLost", 				// 26
		"mFontImage", 				// 27
		"mBackground_flowers", 		// 28
		"mBackground_frozen", 		// 29
		"mBackground_office", 		// 30
		"mBackground_lava", 		// 31
		"mPause", 					// 32
		"mPlay", 					// 33
		"mSkip" 					// 34
	};

	/**
	 * Drawable resource decoded for the name at the same index.
	 */
	public static final int[] IMAGE_RES_IDS = new int[]
	{ 
			R.drawable.background_music, 		// 0
			R.drawable.background_tech, 		// 1
			R.drawable.bubble_1, 				// 2
			R.drawable.bubble_2, 				// 3
			R.drawable.bubble_3, 				// 4
			R.drawable.bubble_4, 				// 5
			R.drawable.bubble_5, 				// 6
			R.drawable.bubble_6, 				// 7
			R.drawable.bubble_7, 				// 8
			R.drawable.bubble_8, 				// 9
			R.drawable.bubble_colourblind_1, 	// 10
			R.drawable.bubble_colourblind_2, 	// 11
			R.drawable.bubble_colourblind_3, 	// 12
			R.drawable.bubble_colourblind_4, 	// 13
			R.drawable.bubble_colourblind_5, 	// 14
			R.drawable.bubble_colourblind_6, 	// 15
			R.drawable.bubble_colourblind_7, 	// 16
			R.drawable.bubble_colourblind_8, 	// 17
			R.drawable.frozen_1, 				// 18
			R.drawable.fixed_1, 			// 19
			R.drawable.fixed_2, 			// 20
			R.drawable.fixed_3, 			// 21
			R.drawable.fixed_4, 			// 22
			R.drawable.fixed_5, 			// 23
			R.drawable.fixed_6, 			// 24
			R.drawable.bubble_blink, 			// 25
			R.drawable.lose_panel, 			// 26
			R.drawable.bubble_font, 			// 27
			R.drawable.background_flowers, 		// 28
			R.drawable.background_frozen, 		// 29
			R.drawable.background_office, 		// 30
			R.drawable.background_lava, 		// 31
			R.drawable.pause, 					// 32
			R.drawable.play, 					// 33
			R.drawable.skip_level 					// 34
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	/**
	 * With stat false the status bar height is added to the height. The scale fits the 640x960
	 * reference along the limiting side. Example: 720x1280 has a ratio of 0.5625, below 0.667, so
	 * scale=720/640=1.125; 1200x1600 has a ratio of 0.75, so scale=1600/960≈1.667.
	 */
	private void generateImages(final boolean stat, int width, int height, int status) {
		if(!stat) {
			height += status;  
		}
		// scale factor relative to the 640x960 reference images
		double scale;
		if(1.0 * width / height >= 640.0 / 960.0) {
			scale = 1.0 * height / 960.0;
		} else {
			scale = 1.0 * width / 640.0;
		}
		Resources res = getResources(); 
		try {
			// Every file in the external app directory is deleted, and a media-mounted broadcast
			// is sent for the storage root. Any exception, such as list() returning null for a
			// missing directory, is logged and generation goes on.
			File dir = Constants.externalAppDir;
	        String[] children = dir.list();
	        if (children.length > 0) {
	            for (String s : children) {
	                File f = new File(dir, s);
	                f.delete();
	                Log.i("SplashScreen", "deleted: " + s);
	            }
	            sendBroadcast(new Intent
	                    (Intent.ACTION_MEDIA_MOUNTED, 
	                            Uri.parse("file://" + 
	                                    Environment.getExternalStorageDirectory())));
	        }
		} catch (Exception e) {
			Log.e("SplashScreen", "error during delete!", e);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();		
		// Decoding at the native pixel size keeps the density from being applied on top of scale.
		opts.inScaled = false;		
		File path = getFilesDir();
		for(int i=0; i<IMAGE_NAMES.length; i++) {
			boolean isPNG = false;		
			String nameJpg 	= stat ? IMAGE_NAMES[i] + ".stat.jpg" : IMAGE_NAMES[i]+".jpg";
			String namePng 	= stat ? IMAGE_NAMES[i] + ".stat.png" : IMAGE_NAMES[i]+".png";
			File dest_jpg 	= new File(path, nameJpg);
			File dest_png	= new File(path, namePng);
			// A file already present in either format is kept as it is, even if the screen size
			// has changed since it was written.
			if(!dest_jpg.exists() && !dest_png.exists()) {
				Log.i("creating image", "creating image : " + nameJpg);
				Bitmap bmp = BitmapFactory.decodeResource(res, IMAGE_RES_IDS[i], opts);
				// JPEG sources are written as JPEG at quality 85, and all others as PNG. dest_jpg
				// is pointed at the PNG path so the writing code below uses it for both.
				if(opts.outMimeType.contains("jpeg")) {
					 isPNG = false;
				} else {
					dest_jpg = dest_png;
					isPNG = true;
				}
				// Sizes are truncated by the int cast. Example: 100x100 at scale 1.125 becomes
				// 112x112.
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, 
						(int)(bmp.getWidth()  * scale),
						(int)(bmp.getHeight() * scale), true);
				BufferedOutputStream bos = null;
				try {
					dest_jpg.createNewFile();
					FileOutputStream fos = new FileOutputStream(dest_jpg);
			        bos = new BufferedOutputStream(fos);
			        if(!isPNG)
			        	scaled.compress(Bitmap.CompressFormat.JPEG, 85, bos);
			        else 
			        	scaled.compress(Bitmap.CompressFormat.PNG, 100, bos);
			        bos.flush();
				} catch (Exception e) {
					Log.e(SplashScreen.class.getSimpleName(), "bitmap could not be converted", e);
					// a partial file would be taken as written on the next start
					dest_jpg.delete();
				} finally {
					if(bos != null)
						try { bos.close(); } catch (Exception e) {}
				}
				// Both bitmaps are recycled before the next image so that at most one pair is held
				// at a time.
				bmp.recycle();
				scaled.recycle();
				System.gc();
	
			}
		}
	}
	
	private Thread imageThread;
	
	private Handler handler = new Handler()
	{
		// Once set, every later message is ignored, so generation and the menu launch happen once
		// per handler.
		boolean handled = false;
		@Override
		public void handleMessage(final Message msg) {
			if(!handled) {
				switch (msg.what) {
					case MSG_GENERATE_IMAGES:
						
						handled = true;
						final int width = msg.getData().getInt(KEY_WIDTH);
						final int height = msg.getData().getInt(KEY_HEIGHT);
						final int status = msg.getData().getInt(KEY_STATUS);

        				// Runs off the handler's thread; the two passes run in order, and the menu
        				// starts only after both finish.
        				imageThread = new Thread() {
	        				public void run() {
	        					generateImages(false, width, height, status);
	        					System.gc();
	        					generateImages(true, width, height, status);
		           				Intent i = new Intent("sk.dorvaro.hexagon.MENU");
			        			startActivity(i);
			        			finish();
	        				}
	        			};
		        		imageThread.start();
		        		break;
	        		default:
	        			break;
				}
			}
		}
	};
	
	/**
	 * Puts the dimensions in a bundle and posts them to the handler, which starts the work.
	 */
	public void startImageGeneration(int width, int height, int status) {
		Message m = Message.obtain();
    	m.what = MSG_GENERATE_IMAGES;
    	Bundle b = new Bundle();
    	b.putInt(KEY_WIDTH, width);
    	b.putInt(KEY_HEIGHT, height);
    	b.putInt(KEY_STATUS, status);
    	m.setData(b);
    	handler.sendMessage(m);
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

}
