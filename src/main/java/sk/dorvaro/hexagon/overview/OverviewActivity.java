/*
 * Runs the level-selection screen. On start it reads the unlocked level, the page start and the
 * theme from the launching intent, decodes the theme's packed level text into tile bytes and hands
 * them to the OverviewView, which draws nine levels per page. The minus and plus buttons page the
 * view by nine levels and refresh the range label and the plus button. The view reads the static
 * unlockedLevel, highScores and currentTheme directly while drawing, and its OK button calls
 * onClick, which returns the chosen level and theme as the activity result.
 */
package sk.dorvaro.hexagon.overview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.DB;

public class OverviewActivity extends Activity implements DialogInterface.OnClickListener {
    protected OverviewView overview; 
    protected static int unlockedLevel;
    protected static HashMap highScores;
    private int levelCount;
    /**
     * -1 means no saved state. Otherwise the page start restored in onCreate takes priority over
     * the intent's currentLevel in onStart, so a recreated activity keeps its page.
     */
    private int savedStartingLevel = -1;
    protected static int currentTheme = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.overview);
        
        
        /// find views
        overview = (OverviewView) findViewById(R.id.overview);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
        ((TextView)findViewById(R.id.t_levels)).setTypeface(font);
        ((TextView)findViewById(R.id.level_pack_name)).setTypeface(font);
        if (savedInstanceState != null) {
            savedStartingLevel = savedInstanceState.getInt("startingLevel");
        }
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("startingLevel", overview.getStartingLevel());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // 999 is used when the caller passes no unlockedLevel, so every level index below 999
        // counts as unlocked.
        unlockedLevel = intent.getIntExtra("unlockedLevel", 999);
        int currentLevel = savedStartingLevel != -1 ? savedStartingLevel : intent.getIntExtra("currentLevel", 0);
        currentTheme = intent.getIntExtra("currentTheme", 0);
        
        
        // Levels must be set before setStartingLevel, because it divides the level data length and
        // ignores starts past the last level.
        overview.setLevels(loadLevels());
        overview.setClickable(true);
        overview.setStartingLevel(currentLevel);
        
        ((TextView)findViewById(R.id.t_levels)).setText(formatLevelRange(overview.getStartingLevel()));
        
        overview.invalidate();
        findViewById(R.id.b_minus).setOnClickListener(levelButtonListener);
        findViewById(R.id.b_plus).setOnClickListener(levelButtonListener);
        updatePlusButton();
        
        highScores = DB.loadScores(OverviewActivity.this, currentTheme);
        ((TextView) findViewById(R.id.level_pack_name)).setText(getString(R.string.level_pack_no, currentTheme + 1, DB.getLevelPackScore(OverviewActivity.this, currentTheme)));
    }
    
    
    private android.view.View.OnClickListener levelButtonListener = new View.OnClickListener() {        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.b_minus:
                // Pages back by nine (one 3x3 page) and jumps to 0 when fewer than ten levels lie
                // before the page. For example, start 9 gives 9 - 10 = -1, so the page becomes 0,
                // while start 18 becomes 9.
                if (overview.getStartingLevel() - 10 > 0) {
                    overview.setStartingLevel(overview.getStartingLevel() - 9);
                } else {
                    overview.setStartingLevel(0);
                }
                break;

            case R.id.b_plus:
                // Pages forward by nine while at least ten more levels remain. Otherwise it aligns
                // the last page to end at levelCount, and setStartingLevel clamps a negative
                // result to 0. With 30 levels, start 18 moves to 27, after which the plus button
                // is disabled.
                if (overview.getStartingLevel() + 10 < levelCount) {
                    overview.setStartingLevel(overview.getStartingLevel() + 9);
                } else {
                    overview.setStartingLevel(levelCount - 9);
                }
                break;
            }
            
            overview.invalidate();
            ((TextView)findViewById(R.id.t_levels)).setText(formatLevelRange(overview.getStartingLevel()));
            ((TextView) findViewById(R.id.level_pack_name)).setText(getString(R.string.level_pack_no, currentTheme + 1, DB.getLevelPackScore(OverviewActivity.this, currentTheme)));
            
            updatePlusButton();
            
        }
    };
    
    /**
     * Turns a 0-based page start into a 1-based, zero-padded range of nine levels, e.g. 9 gives
     * "010-018".
     */
    protected static String formatLevelRange(int startingLevel) {
        NumberFormat format = new DecimalFormat("000");
        return format.format(startingLevel + 1) + "-" + format.format(startingLevel + 9);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON1 comes from the view's OK button, and the selected level is the 1-based number
        // computed in onCellRelease.
        switch(which){
        case DialogInterface.BUTTON1: // yes
            Intent intent = new Intent();
            intent.putExtra("selectedLevel", overview.getLevelClicked());
            intent.putExtra("theme", currentTheme);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case DialogInterface.BUTTON2: // no
        default:
            dialog.dismiss();
            break;
        }   
    }
    
    /**
     * Spaces and newlines are dropped, '-' becomes -1 (an empty slot), and every other character
     * is shifted down by '0', so '3' becomes 3. The output keeps the input's length, so slots
     * after the last decoded character stay 0, and levelCount comes from that full length at 75
     * tiles per level.
     */
    public byte[] loadLevels() {
        byte[] levelBytesTemp = Constants.getPackedBytes(currentTheme);
        byte[] levelBytes = new byte[levelBytesTemp.length];
        int count = 0;
        
        levelCount = levelBytes.length/OverviewView.tilesPerLevel;

        
        try {
            for (int i = 0; i < levelBytesTemp.length; i++) {
                if (levelBytesTemp[i] == 32 || levelBytesTemp[i] == 10) { // space or new line
                        // skip
                } else if (levelBytesTemp[i] == 45) {
                    levelBytes[count] = -1;
                    count++;
                } else {
                    levelBytes[count] = (byte) (levelBytesTemp[i] - 48);
                    count++;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        
        return levelBytes;
    }
    
    /**
     * Enables plus only while another page start lies below levelCount, e.g. start 18 with 30
     * levels gives 27 < 30, so it stays enabled.
     */
    private void updatePlusButton() {
        if (overview.getStartingLevel() + 9 < levelCount) {
            findViewById(R.id.b_plus).setEnabled(true);
        } else {
            findViewById(R.id.b_plus).setEnabled(false);
        }        
    }
}
