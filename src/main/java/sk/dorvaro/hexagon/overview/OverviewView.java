/*
 * Draws a 3x3 page of level previews, each level being 75 hex-staggered tiles from the byte array
 * the activity sets, together with grid lines, 1-based level numbers and stored scores. Touches
 * set highlight flags that onDraw turns into a filled cell. On release the cell becomes a level
 * number, and an unlocked level opens a dialog whose OK button calls back into
 * OverviewActivity.onClick. Drawing reads the activity's static unlockedLevel, highScores and
 * currentTheme, and setLevels must come before setStartingLevel or any touch, since both divide
 * the level data length.
 */
package sk.dorvaro.hexagon.overview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import sk.dorvaro.hexagon.Prefs;
import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.game.LevelManager;
import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.DB;
import sk.dorvaro.hexagon.highscores.HighScore;

public class OverviewView extends View {

    protected Context context;
    protected Canvas canvas;
    /**
     * Bitmaps and screen sizes are static, so all instances share them, and each construction
     * reloads them in loadBitmaps.
     */
    protected static Bitmap tile1, tile2, tile3, tile4, tile5, tile6, tile7, tile8,
    		lockedTile;
    protected byte[] levels;

    /**
     * Each level is 10 rows alternating 8 and 7 tiles (5 x 15 = 75). onDraw hard-codes the same
     * count as 74 and a page as 675 = 9 x 75.
     */
    protected static final int tilesPerLevel = 75; 
    
    protected static int screenWidth = 320;
	protected static int screenHeight = 480;
	protected static int cellSize = 10;
	
    protected Paint paint;
    protected Paint bitmapPaint;    
    protected int levelClicked = -1;
    
    protected boolean showLabels;
    private Typeface typeface;
    
    public int getLevelClicked() {
		return levelClicked;
	}

	protected boolean clickable = false;
	protected int startingLevel = 0;
	
	protected float touchedX = 0, touchedY = 0;
	/**
	 * cellHighlighted is set on press. cellReleased is set on release and makes the next onDraw
	 * repaint the cell black and clear cellHighlighted.
	 */
	private boolean cellHighlighted = false, cellReleased = false; 
    
    private int textScale;
    private AlertDialog levelsNotFoundDialog;
    
    public OverviewView(Context context, AttributeSet atr) {
        super(context, atr);
        this.context = context;
        
        loadBitmaps();
        
        paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.MITER);
		paint.setStrokeCap(Cap.SQUARE);
		paint.setColor(Color.BLACK);
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		showLabels = true;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		// Base for the label and score text sizes in onDraw.
		textScale = Prefs.getListTopPadding(context);
    }

    public float getTouchedX() {
        return touchedX;
    }

    public float getTouchedY() {
        return touchedY;
    }

    /**
     * Read screen size and load sprites. 
     */
    protected void loadBitmaps() {
    	Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();	    
	    // Divides the width into 30 cells, e.g. a 320-pixel-wide display gives cellSize 10.
	    cellSize = screenWidth/30;
	
		tile1 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_1);
		tile2 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_2);
		tile3 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_3);
		tile4 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_4);
		tile5 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_5);
		tile6 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_6);
		tile7 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_7);
		tile8 = BitmapFactory.decodeResource(this.getResources(),
		        R.drawable.small_8);
		
		lockedTile = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.small_locked);
    }

    public byte[] getLevels() {
        return levels;
    }

    public void setLevels(byte[] levels) {
        this.levels = levels;
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		
		// fill background if its cell is highlighted
		if (cellHighlighted) {
			// Each grid cell is a third of the width by a quarter of the height. With 320x480, a
			// touch at (200, 130) gives column 1, row 1.
			double column = Math.floor(touchedX / (screenWidth / 3));
			double row = Math.floor(touchedY / (screenHeight / 4));
			
			paint.setColor(Color.rgb(171, 205, 239));
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawRect((float) column * (screenWidth / 3), (float) row * (screenHeight / 4), (float) column * (screenWidth / 3) + screenWidth / 3, (float) row * (screenHeight / 4) + screenHeight / 4, paint);
			paint.setStyle(Style.STROKE);
		}
		
		// reset background of highlighted cell on release
		if (cellReleased) {
			double column = Math.floor(touchedX / (screenWidth / 3));
			double row = Math.floor(touchedY / (screenHeight / 4));
			
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawRect((float) column * (screenWidth / 3), (float) row * (screenHeight / 4), (float) column * (screenWidth / 3) + screenWidth / 3, (float) row * (screenHeight / 4) + screenHeight / 4, paint);
			paint.setStyle(Style.STROKE);
			
			cellHighlighted = false;
		}
		
		
		
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		
		// 2 vertical lines
		canvas.drawLine(screenWidth / 3, 0, screenWidth / 3, (screenHeight * 3 / 4), paint);
		canvas.drawLine(screenWidth * 2 / 3, 0, screenWidth * 2 / 3, (screenHeight * 3 / 4), paint);

		// 4 horizontal lines
		canvas.drawLine(0, 0, screenWidth, 0, paint);
		canvas.drawLine(0, screenHeight / 4, screenWidth, screenHeight / 4, paint);
		canvas.drawLine(0, screenHeight * 2 / 4, screenWidth, screenHeight * 2 / 4, paint);
		canvas.drawLine(0, screenHeight * 3 / 4, screenWidth, screenHeight * 3 / 4, paint);
		
		// A page holds 9 levels of 75 tiles. The -1 padding matches no tile case, so slots past
		// the last level stay blank.
		byte[] levelBytes = new byte[675];
		Arrays.fill(levelBytes, (byte)-1);
		
		if (levels != null) {
			// Copies at most one page from the page start, and only the remaining bytes when fewer
			// are left.
			int length = levels.length - startingLevel * tilesPerLevel < 675 ? levels.length - startingLevel * tilesPerLevel : 675;
			System.arraycopy(levels, startingLevel * tilesPerLevel, levelBytes, 0, length);
		
			int block_column = 0;
			int block_row = 0;
			
			// column starts at -1 so that the first increment places tile 0 at column 0.
			int column = -1;
			int row = 0;
			boolean evenRow = false;
			int tileInLevel = 0;
			
			for (int i = 0; i < 675; i++) {
				// next block
				if (tileInLevel  > 74) {
					tileInLevel = 0;
					row = -1;
					
					block_column++;
					if (block_column > 2) {
						block_row++;
						block_column = 0;
						if (block_row > 2) {
							block_row = 0;
							tileInLevel = 0;
						}
					}
				}
				
				// adjust rows and columns
				if (evenRow) {
					if (column >= 6) {
						column = 0;
						row++;
						
						evenRow = !evenRow;
					} else {
						column++;
					}
				} else {
					if (column >= 7) {
						column = 0;
						row++;
						
						evenRow = !evenRow;
					} else {
						column++;
					}
				}
				
				// Tiles whose page-global index lies beyond the first unlockedLevel levels get the
				// locked bitmap, e.g. unlockedLevel 3 locks tile 225 and above.
				if ((startingLevel * tilesPerLevel) + i > (OverviewActivity.unlockedLevel * tilesPerLevel) - 1) {
					drawTile(block_row, block_column, row, column, lockedTile, canvas);
				} else {
					// Decoded values 0..7 and raw ASCII digits '0'..'7' (48..55) both select one
					// of the eight tile bitmaps, and any other value draws nothing.
					switch (levelBytes[i]) {
					case 0:
					case 48:
						drawTile(block_row, block_column, row, column, tile1, canvas);		
						break;
					case 1:
					case 49:
						drawTile(block_row, block_column, row, column, tile2, canvas);
						break;
					case 2:
					case 50:
						drawTile(block_row, block_column, row, column, tile3, canvas);
						break;
		
					case 3:
					case 51:
						drawTile(block_row, block_column, row, column, tile4, canvas);
						break;
		
					case 4:
					case 52:
						drawTile(block_row, block_column, row, column, tile5, canvas);
						break;
					case 5:
					case 53:
						drawTile(block_row, block_column, row, column, tile6, canvas);
						break;
					case 6:
					case 54:
						drawTile(block_row, block_column, row, column, tile7, canvas);
						break;
					case 7:
					case 55:
						drawTile(block_row, block_column, row, column, tile8, canvas);
						break;
					}
				}
				
				tileInLevel++;
			}
			
			// draw labels
			if (showLabels) {
				paint.setColor(Color.WHITE);
				paint.setTypeface(typeface);
				paint.setStyle(Style.FILL);
				
				String label = "";
				
				for (int x = 0; x < 3; x++) {
					for (int y = 1; y <= 3; y++) {
						// level number label
						if (levelCounts == null) {
							int levelNum = startingLevel + ((y - 1) * 3) + x + 1;
							if (levelNum <= levels.length / tilesPerLevel) {
								label = "" + levelNum;
							} else {
								label = "";
							}
						} 
						
						// 0-based index used as the highScores key.
						int levelNum = (startingLevel + ((y - 1) * 3) + x);
						
						float scale = 0.37F * textScale;
		
						paint.setTextSize(scale);
						canvas.drawText(label, x * screenWidth / 3, scale + (y - 1) * screenHeight / 4, paint);
						
						scale = 0.26F * textScale;
						
						paint.setTextSize(scale);
						
						// display high score
						label = "";
						try {
							// A missing key unboxes null and throws, and the catch leaves the
							// score label empty.
							long scoreValue = (Long) OverviewActivity.highScores.get(levelNum);

							// A zero score on a locked level stays blank, while a zero on an
							// unlocked level is shown as 0.
							if ((scoreValue == 0) && (levelNum >= OverviewActivity.unlockedLevel)) {
								label = "";
							} else {
								label = String.valueOf(scoreValue);
							}
						} catch (Exception e) {
							// no score stored for this level
						}
						
						canvas.drawText(label, x * screenWidth / 3 + 5, y * screenHeight / 4 - 5, paint);
					}
				}
			}
		} else if (levelsNotFoundDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.overview_levels_not_found)
					.setCancelable(false)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			levelsNotFoundDialog = builder.create();
			levelsNotFoundDialog.setTitle(R.string.app_name);
			levelsNotFoundDialog.show();
		}
    }

    /**
     * Draw tile to canvas.
     * 
     * @param block_row offset
     * @param block_column offset
     * @param row apply horizontal offset if odd row number
     * @param column column within the block
     * @param bmp tile bitmap
     * @param canvas target canvas
     */
    protected void drawTile(int block_row, int block_column, int row, int column, Bitmap bmp, Canvas canvas) {
        float left, top;
        
        // Adds the block offset, cellSize per column and per row, and a margin of 1.5 cells left
        // and 1 cell top; odd rows shift half a cell right for the hex stagger. With 320x480
        // (cellSize 10), block (0,1), row 1, column 2 gives left 106 + 20 + 15 + 5 = 146 and top
        // 10 + 10 = 20.
        left = (screenWidth/3) * block_column + cellSize * column + (cellSize * 3)/2;
		top = (screenHeight / 4) * block_row + cellSize * row + (cellSize * 1);
		
        if ((row % 2) == 1) {
            left += cellSize / 2; // add x offset
        }

        canvas.drawBitmap(bmp, left, top, paint);
    }

    public void setStartingLevel(int start) {
    	// Accepts 0 up to the last level index, clamps negatives to 0, and leaves the page
    	// unchanged for starts past the last level. levels must be set first.
    	if ((start >= 0) && (start < (levels.length / tilesPerLevel))) {
    		startingLevel = start;
    	} else if (start < 0) {
    		startingLevel = 0;	
    	}
    }

    public int getStartingLevel() {
        return startingLevel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (clickable) {
	    	int action = ev.getAction();
	    	
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	if (clickable) {
		            	touchedX = ev.getX();
		                touchedY = ev.getY();
		                
		                onCellPress(touchedX, touchedY);
		                invalidate();
	            	}
	                break;
	
	            case MotionEvent.ACTION_UP:
	            	if (clickable) {
	                    // The release reuses the press coordinates, so the chosen level is the one
	                    // under the finger when it went down.
	                    onCellRelease(touchedX, touchedY);
		                invalidate();
	            	}
	                break;
	        }
    	}

        // Returning true keeps this view receiving the rest of the gesture even while it is not
        // clickable.
        return true;
    }
    
    protected void onCellPress(float touchedX, float touchedY) {
    	// highlight is drawn in onDraw()
    	cellHighlighted = true;
    	cellReleased = false;
    }
    
    protected void onCellRelease(float touchedX, float touchedY) {
    	// disable highlight in onDraw()
    	cellReleased = true;
    	
		// calculate cell
		double column = Math.floor(touchedX / (screenWidth / 3));
		double row = Math.floor(touchedY / (screenHeight / 4));
		
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStyle(Style.STROKE);

		// The 1-based level is column + row * 3 + 1 + page start, e.g. page start 9, column 1, row
		// 2 gives 1 + 6 + 1 + 9 = 17.
		int levelClicked = (int) (column + (row * 3) + 1 + startingLevel); // position in row + ((rows above) * 3) + 1 + offset
		if (levelClicked <= (levels.length / tilesPerLevel)) {
			this.levelClicked = levelClicked;
			
			// dialog is not shown when player clicks on empty or locked cell
			if (touchedY < (screenHeight * 3 / 4)) {
				// unlockedLevel is compared with the 1-based number, so levels 1..unlockedLevel
				// open the dialog.
				if (levelClicked <= OverviewActivity.unlockedLevel) {
					showLevelDialog(levelClicked);
				} else {
					Constants.showMessageDialog(context, R.string.app_name, R.string.level_locked);
				}
			}
		}
    }
    
    
    protected void showLevelDialog(final int level) {
    	// Touches stay disabled while the dialog is open. Cancel re-enables them, while OK hands
    	// off to the activity, which finishes.
    	setClickable(false);
    	
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.select_level_dialog, null);

		final AlertDialog levelDialog = new AlertDialog.Builder(context).setView(view).create();
		levelDialog.setCancelable(false); // disable back button
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((Button)view.findViewById(R.id.b_ok)).setTypeface(font);
		((Button)view.findViewById(R.id.b_cancel)).setTypeface(font);
		((TextView)view.findViewById(R.id.t_msg_bubbles)).setTypeface(font);
		((TextView)view.findViewById(R.id.t_msg_time)).setTypeface(font);
		((TextView)view.findViewById(R.id.t_msg_score)).setTypeface(font);
		((TextView)view.findViewById(R.id.t_msg_time_bonus)).setTypeface(font);
		((TextView)view.findViewById(R.id.t_msg_score_total)).setTypeface(font);
		((TextView)view.findViewById(R.id.starting_level_title)).setTypeface(font);

		view.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((OverviewActivity)context).onClick(levelDialog, DialogInterface.BUTTON1);
				levelDialog.dismiss();
			}
		});
		view.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    setClickable(true);
				levelDialog.dismiss();
			}
		});
		
		// DB is queried with the 0-based index, while the dialog title shows the 1-based level.
		long score = DB.getLevelScore(context, level - 1, OverviewActivity.currentTheme);
		HighScore stats = DB.getLevelStats(context, level - 1, OverviewActivity.currentTheme);
		
		if (score == 0) { // hide stats for unplayed levels
			((TextView)view.findViewById(R.id.t_msg_bubbles)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.t_msg_time)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.t_msg_score)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.t_msg_time_bonus)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.t_msg_score_total)).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.t_msg_bubbles)).setText(context.getString(R.string.bubbles_fired, stats.getBubblesFired()));
			((TextView)view.findViewById(R.id.t_msg_time)).setText(context.getString(R.string.time_played, LevelManager.formatTime(stats.getTimePlayed(), true)));
			((TextView)view.findViewById(R.id.t_msg_score)).setText(context.getString(R.string.score, (stats.getBubblesFired() == 0) ? 0 : 700 - (stats.getBubblesFired() * 5)));

			// The base score is 700 minus 5 per bubble fired. The time bonus is the stored total
			// minus that base when time played is at most 180, otherwise 0, and it is never
			// negative. For example, 20 bubbles gives a base of 600, and a total of 750 with time
			// 120 gives a bonus of 150.
			long timeBonus = stats.getTimePlayed() <= 180 ? score - (700 - stats.getBubblesFired() * 5) : 0;
			if (timeBonus < 0) {
				timeBonus = 0;
			}
			((TextView)view.findViewById(R.id.t_msg_time_bonus)).setText(context.getString(R.string.time_bonus, timeBonus));
			((TextView)view.findViewById(R.id.t_msg_score_total)).setText(context.getString(R.string.score_total, score));
		}
		
		((TextView)view.findViewById(R.id.starting_level_title)).setText(context.getString(R.string.over_selected_level, level));

		levelDialog.show();
	}
    
    
    /**
     * Only checked for null in onDraw, where null makes each cell's number label come from the
     * page start.
     */
    protected int[] levelCounts;
    
    public void setLevelCounts(int[] levelCounts) {
    	this.levelCounts = levelCounts;
    }
    
    public int[] getLevelCounts() {
    	return levelCounts;
    }

    @Override
	public boolean isClickable() {
		return clickable;
	}

    /**
     * If not clickable, cell can not be selected or highlighted.
     */
	@Override
	public void setClickable(boolean clickable) {
		// Keeps clickability in this class's own field rather than View's flag, and onTouchEvent
		// checks it before any highlight or selection.
		this.clickable = clickable;
	}	
}
