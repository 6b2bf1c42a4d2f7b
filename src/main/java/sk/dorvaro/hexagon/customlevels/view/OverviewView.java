/*
 * Draws a page of nine custom levels as a 3x3 grid of miniature hexagon boards and turns a tap on
 * a cell into a play dialog. Raw level bytes, 75 per level, arrive through setLevels, and
 * setStartingLevel picks which nine are shown. onDraw rebuilds the whole page from those fields on
 * every frame. Touches are handled only after setClickable(true): a press tints the cell on
 * boardBitmap, and the release paints it black, records selectedLevel and, for cells inside the
 * grid, opens the dialog whose Play button launches the game.
 */
package sk.dorvaro.hexagon.customlevels.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.customlevels.LevelManager;
import sk.dorvaro.hexagon.customlevels.overview.OverviewActivity;

public class OverviewView extends View {
	
	protected Context context;
	
	/**
	 * Flat tile data, 75 consecutive bytes per level. The level count is taken as levels.length /
	 * 75 throughout, so a trailing partial level is not counted.
	 */
	protected byte[] levels;
	/**
	 * Optional per-cell labels: when set, cell n of the page shows levelCounts[startingLevel + n]
	 * + 1 instead of the running level number.
	 */
	protected int[] levelCounts;
	
	protected static final int tilesPerLevel = 75;
	
	protected static Bitmap smallTile1, smallTile2, smallTile3, smallTile4, smallTile5, smallTile6, smallTile7, smallTile8;
	
	/**
	 * These are static, so every instance shares them. initLayout overwrites them with the display
	 * size and sets padding to one thirtieth of the width, e.g. 10 for a 320-pixel width.
	 */
	protected static int screenWidth = 320;
	protected static int screenHeight = 480;
	protected static int padding = 10;
	
	protected int selectedLevel = -1;
	protected boolean clickEnabled = false;
	protected int startingLevel = 0;
	
	protected float touchX = 0, touchY = 0;
	
	protected Paint paint;
	/**
	 * Persistent overlay drawn under the grid on each frame, covering the top three quarters of
	 * the screen. Only highlightCell and selectCell paint on it and nothing clears it, so marks
	 * stay until painted over.
	 */
	protected Bitmap boardBitmap;
	protected Canvas boardCanvas;
	protected Paint bitmapPaint;
	
	protected boolean showNumbers;
	
	private Typeface typeface;
	private Toast levelsNotFoundToast;
	
	public OverviewView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Must run before the bitmap below is created, so the overlay matches the real display
		// rather than the 320x480 defaults.
		initLayout();
		
		paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.MITER);
		paint.setStrokeCap(Cap.SQUARE);
		paint.setColor(Color.WHITE);
		
		boardBitmap = Bitmap.createBitmap(screenWidth, (screenHeight*3)/4, Bitmap.Config.ARGB_8888);
		boardCanvas = new Canvas(boardBitmap);
		
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		showNumbers = true;
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
	}
	
	protected void initLayout() {
		WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	    Display d = w.getDefaultDisplay();
	    
	    screenWidth = d.getWidth();
	    screenHeight = d.getHeight();
	    
	    padding = screenWidth / 30;
	    
	    smallTile1 = BitmapFactory.decodeResource(getResources(), R.drawable.small_1);
	    smallTile2 = BitmapFactory.decodeResource(getResources(), R.drawable.small_2);
	    smallTile3 = BitmapFactory.decodeResource(getResources(), R.drawable.small_3);
	    smallTile4 = BitmapFactory.decodeResource(getResources(), R.drawable.small_4);
	    smallTile5 = BitmapFactory.decodeResource(getResources(), R.drawable.small_5);
	    smallTile6 = BitmapFactory.decodeResource(getResources(), R.drawable.small_6);
	    smallTile7 = BitmapFactory.decodeResource(getResources(), R.drawable.small_7);
	    smallTile8 = BitmapFactory.decodeResource(getResources(), R.drawable.small_8);
	}
	
	public void setLevels(byte[] levels) {
		this.levels = levels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(boardBitmap, 0, 0, bitmapPaint);
		
		paint.setColor(getResources().getColor(R.color.grid));
		paint.setStrokeWidth(1);
		
    	canvas.drawLine(screenWidth / 3, 0, screenWidth / 3, screenHeight*3/4, paint);
    	canvas.drawLine(screenWidth*2 / 3, 0, screenWidth*2 / 3, screenHeight*3/4, paint);
    	
    	canvas.drawLine(0, screenHeight / 4, screenWidth, screenHeight / 4, paint);
    	canvas.drawLine(0, screenHeight*2 / 4, screenWidth, screenHeight*2 / 4, paint);
    	canvas.drawLine(0, screenHeight*3 / 4, screenWidth, screenHeight*3 / 4, paint);
    	
    	paint.setColor(Color.WHITE);
    	// One page buffer holding 9 levels of 75 tiles. It is prefilled with 255, which matches no
    	// case in the switch, so slots past the end of the data draw nothing.
    	byte[] thisLevel = new byte[675];
    	Arrays.fill(thisLevel, (byte) 255);
    	
    	if(levels != null) {
    		// Copies at most 675 bytes, starting at the page's first level. For example, 12 levels
    		// (900 bytes) with startingLevel 9 copies 900 - 675 = 225 bytes, so only the first
    		// three cells get tiles.
    		final int newLength = levels.length - startingLevel * tilesPerLevel < 675 ? levels.length - startingLevel * tilesPerLevel : 675;
	    	System.arraycopy(levels, startingLevel * tilesPerLevel, thisLevel, 0, newLength);
	    	
	    	int blockRow = 0;
	    	
	    	int row = 0;
	    	int column = -1;
	    	int evenRow = 0;
	    	int blockColumn = 0;
	    	int tileInLevel = 0;
	    	// 9 levels of 75 tiles in a 3x3 grid; tile rows alternate between 8 and 7 tiles
	    	for(int i = 0; i < 675; i++) {
	    		// After 75 tiles, drawing moves to the next cell of the page, row-major across
	    		// three columns. row is set to -1 because the row-change step below raises it back
	    		// to 0 on the new cell's first tile.
	    		if(tileInLevel > 74) { tileInLevel = 0; row = -1; blockColumn++; if(blockColumn > 2) { blockColumn = 0; tileInLevel = 0; blockRow++; if(blockRow > 2) { blockRow = 0; } }; }
	    		
	    		// Starting from column -1, even rows take columns 0-7 (8 tiles) and odd rows take
	    		// 0-6 (7 tiles). Five row pairs therefore hold exactly 75 tiles, and each cell
	    		// ends on a 7-tile row.
	    		if(evenRow != 0) {
	    			if(column >= 6) { column = 0; row++; evenRow = evenRow == 0 ? 1 : 0; } else { column++; }
	    		} else {
	    			if(column >= 7) { column = 0; row++; evenRow = evenRow == 0 ? 1 : 0; } else { column++; }
	    		}
	    		
	    		// Both the values 0-7 and their ASCII digit forms '0'-'7' (48-55) select one of
	    		// the eight tile bitmaps.
	    		switch(thisLevel[i]) {
	    		case 0:
	    		case 48:
    				drawTile(blockRow, blockColumn, row, column, smallTile1, canvas);
    				break;
	    		case 1:
	    		case 49:
    				drawTile(blockRow, blockColumn, row, column, smallTile2, canvas);
    				break;
	    		case 2:
	    		case 50:
    				drawTile(blockRow, blockColumn, row, column, smallTile3, canvas);
    				break;
	    		case 3:
	    		case 51:
    				drawTile(blockRow, blockColumn, row, column, smallTile4, canvas);
    				break;
	    		case 4:
	    		case 52:
    				drawTile(blockRow, blockColumn, row, column, smallTile5, canvas);
    				break;
	    		case 5:
	    		case 53:
    				drawTile(blockRow, blockColumn, row, column, smallTile6, canvas);
    				break;
	    		case 6:
	    		case 54:
    				drawTile(blockRow, blockColumn, row, column, smallTile7, canvas);
    				break;
	    		case 7:
	    		case 55:
    				drawTile(blockRow, blockColumn, row, column, smallTile8, canvas);
    				break;
	    		}
	    		
	    		tileInLevel++;
	    	}
	    	
	    	if(showNumbers) {
	    		final float textSize = screenHeight/16;
	    		paint.setTextSize(textSize);
	    		paint.setTypeface(typeface);
	    		
		    	for(int xc = 0; xc < 3; xc++) {
		    		for(int yc = 1; yc <= 3; yc++) {
		    			String s;
		    			
		    			// Without levelCounts, the label is the 1-based level number, blanked once
		    			// it exceeds the number of loaded levels. With levelCounts, a cell past
		    			// its end gets an empty label.
		    			if(levelCounts == null) {
		    				int value = startingLevel + (yc-1)*3 + xc + 1;
		    				s = value + "";
		    				if(value > levels.length / tilesPerLevel) { s = ""; }
		    			} else {
		    				s = levelCounts.length > startingLevel + (yc-1)*3 + xc ? (levelCounts[startingLevel + (yc-1)*3 + xc] + 1) + "" : "";
		    			}
		    			// The baseline sits textSize below the cell's top edge, so the label
		    			// appears in the cell's top-left corner.
		    			canvas.drawText(s, screenWidth*xc/3, (yc-1)*screenHeight/4 + textSize, paint);
		    		}
		    	}
	    	}
    	} else if (levelsNotFoundToast == null) {
    		// Kept in a field so a missing level set is reported once per view rather than on
    		// every redraw.
    		levelsNotFoundToast = Toast.makeText(context, R.string.overview_levels_not_found, Toast.LENGTH_LONG);
    		levelsNotFoundToast.show();
    	}
	}

	/**
	 * Places a tile in padding-sized steps inside its cell, 1.5 padding from the left and one
	 * padding from the top, with odd rows shifted half a padding right. For example, at 320x480
	 * with padding 10, blockColumn 1, row 1 and column 2 give x = 106 + 20 + 15 = 141, shifted to
	 * 146, and y = 0 + 10 + 10 = 20.
	 */
	protected void drawTile(int blockRow, int blockColumn, int row, int column, Bitmap tile, Canvas canvas) {
		final float tileX = ((screenWidth / 3) * blockColumn) + (padding * (column)) + (padding * 3) / 2;
		final float tileY = ((screenHeight / 4) * blockRow) + (padding * (row)) + (padding);
		final float left = row % 2 == 1 ? tileX+(padding/2) : tileX;
		
		canvas.drawBitmap(tile, left, tileY, paint);
	}
	
	/**
	 * A value in range is taken and a negative one clamps to 0. A value at or past the level count
	 * is ignored, so the previous page stays. levels must already be set.
	 */
	public void setStartingLevel(int startingLevel) {
		if(startingLevel >= 0 && startingLevel < levels.length / tilesPerLevel) {
			this.startingLevel = startingLevel;
		} else if(startingLevel < 0) {
			this.startingLevel = 0;
		}
	}
	
	public int getStartingLevel() {
		return startingLevel;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The release reuses the press coordinates, so the cell selected is the one first touched
		// even if the finger moved.
		if(clickEnabled) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				
				highlightCell(touchX, touchY);
				
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				selectCell(touchX, touchY);
				
				invalidate();
				break;
			}
		}
		
		// Returning true even while clicks are disabled keeps the gesture, so ACTION_UP is
		// delivered to this view.
		return true;
	}

	protected void highlightCell(float x, float y) {
		// Cell index uses the integer cell size: e.g. x = 200 on a 320-wide screen gives floor(200
		// / 106) = 1, the middle column.
		double xBox = Math.floor(x / (screenWidth / 3));
		double yBox = Math.floor(y / (screenHeight / 4));
		
		paint.setColor(0xaadeac35);
		paint.setStyle(Style.FILL_AND_STROKE);
		boardCanvas.drawRect((float) (xBox*(screenWidth / 3)), (float) (yBox*(screenHeight / 4)), (float) (xBox*(screenWidth / 3)) + screenWidth/3, (float) (yBox*(screenHeight / 4)) + screenHeight/4, paint);
		paint.setStyle(Style.STROKE);
	}
	
	protected void selectCell(float x, float y) {
		double xBox = Math.floor(x / (screenWidth / 3));
		double yBox = Math.floor(y / (screenHeight / 4));

		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL_AND_STROKE);
		boardCanvas.drawRect((float) (xBox * (screenWidth / 3)),
				(float) (yBox * (screenHeight / 4)),
				(float) (xBox * (screenWidth / 3)) + screenWidth / 3,
				(float) (yBox * (screenHeight / 4)) + screenHeight / 4, paint);
		paint.setStyle(Style.STROKE);
		
		// Cell index plus 1 plus the page offset gives the 1-based level. For example, yBox 1 and
		// xBox 1 on a page starting at 9 give level 14.
		int level = (int) ((yBox*3) + xBox + 1 + startingLevel);
		
		if(level <= (levels.length / tilesPerLevel)) {
			selectedLevel = level;
			
			// The bottom quarter lies below the grid. A touch there is still recorded as
			// selectedLevel but opens no dialog.
			if(y < screenHeight*3/4) {
				showLevelDialog(level);
			}
		}
	}

	protected void showLevelDialog(final int level) {
		final View v = LayoutInflater.from(context).inflate(R.layout.standard_dialog, null);
		final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		
		((TextView) v.findViewById(R.id.t_title)).setTypeface(typeface);
		((TextView) v.findViewById(R.id.t_msg)).setTypeface(typeface);
		((Button) v.findViewById(R.id.b_ok)).setTypeface(typeface);
		((Button) v.findViewById(R.id.b_cancel)).setTypeface(typeface);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
		dialog.setCancelable(true);
		
		((Button) v.findViewById(R.id.b_ok)).setText(R.string.play);
		v.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Stores theme 999 and clears its saved flag before the game starts. The game then
				// receives every level from LevelManager and the 0-based index level - 1.
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt("theme", 999);
				editor.putBoolean(999 + "theme_saved", false);
				editor.commit();
				
				Intent i = new Intent("sk.dorvaro.hexagon.GAME_CUSTOM");
				i.putExtra("levels", LevelManager.loadGameLevels(context));
				i.putExtra("startingLevel", level - 1);
				context.startActivity(i);
				
				((OverviewActivity) context).finish();
				
				dialog.dismiss();
			}
		});
		
		((Button) v.findViewById(R.id.b_cancel)).setText(R.string.cancel);
		v.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Re-enables the touch handling gated by clickEnabled before closing the dialog.
				setClickable(true);
				dialog.dismiss();
			}
		});
		
		((TextView) v.findViewById(R.id.t_title)).setText(context.getString(R.string.over_selected_level, level));
		((TextView) v.findViewById(R.id.t_msg)).setText(R.string.over_selected_level_message);
		
		dialog.show();
	}
	
	public void setLevelCounts(int[] levelCounts) {
		this.levelCounts = levelCounts;
	}
	
	public int[] getLevelCounts() {
		return levelCounts;
	}
	
	@Override
	public boolean isClickable() {
		return clickEnabled;
	}
	
	@Override
	public void setClickable(boolean isClickable) {
		clickEnabled = isClickable;
	}
}
