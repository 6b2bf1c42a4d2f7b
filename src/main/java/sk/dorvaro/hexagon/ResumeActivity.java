/*
 * Shows one tile for each of six level packs with progress, score, play time and bubbles fired,
 * and lets the player either resume a pack or pick a level in it. onCreate chooses a layout, sets
 * the font and routes every tile to one click listener; onStart hides tiles above the level limit
 * and refreshes the texts each time the screen becomes visible. A tap opens a dialog: "resume"
 * stores the theme in default preferences and starts the game, while "select" opens the level
 * selector, whose result is handled in onActivityResult before the game starts. The theme numbers
 * 0 to 5 (office, tech, flowers, frozen, music, crystal) link the tile ids, the preference keys,
 * the DB pack indices and the packed level strings.
 */
package sk.dorvaro.hexagon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.hexagon.helper.Constants;
import sk.dorvaro.hexagon.highscores.DB;
import sk.dorvaro.hexagon.highscores.HighScore;
import sk.dorvaro.hexagon.highscores.HighscoreManager;

public class ResumeActivity extends Activity {

	/**
	 * Current level per pack, one-based: the stored zero-based index plus one, filled in by
	 * updateProgressTexts.
	 */
	private int officeLevel;
	private int techLevel;
	private int flowersLevel;
	private int frozenLevel;
	private int musicLevel;
	private int crystalLevel;

	/**
	 * Level count per pack, taken from the length of that pack's packed level data.
	 */
	private int officeLevelTotal;
	private int techLevelTotal;
	private int flowersLevelTotal;
	private int frozenLevelTotal;
	private int musicLevelTotal;
	private int crystalLevelTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both layouts must hold the same view ids, because every lookup below runs whichever
		// layout was chosen.
		if(Prefs.isLowMemoryDevice(this))
		{
			setContentView(R.layout.resume_low_graphics);
		}
		else {			
			setContentView(R.layout.resume);
		}
		// One font object is loaded once and applied to all 24 stat texts, four per pack.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
		((TextView)findViewById(R.id.t_office_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_office_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_office_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_office_bubbles)).setTypeface(font);

		((TextView)findViewById(R.id.t_tech_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_tech_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_tech_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_tech_bubbles)).setTypeface(font);

		((TextView)findViewById(R.id.t_flowers_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_flowers_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_flowers_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_flowers_bubbles)).setTypeface(font);

		((TextView)findViewById(R.id.t_frozen_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_frozen_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_frozen_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_frozen_bubbles)).setTypeface(font);

		((TextView)findViewById(R.id.t_music_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_music_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_music_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_music_bubbles)).setTypeface(font);

		((TextView)findViewById(R.id.t_crystal_progress)).setTypeface(font);
		((TextView)findViewById(R.id.t_crystal_score)).setTypeface(font);
		((TextView)findViewById(R.id.t_crystal_time)).setTypeface(font);
		((TextView)findViewById(R.id.t_crystal_bubbles)).setTypeface(font);

		// All six tiles share one listener, which maps the tapped view id to a theme number.
		findViewById(R.id.office).setOnClickListener(themeClickListener);
		findViewById(R.id.tech).setOnClickListener(themeClickListener);
		findViewById(R.id.flowers).setOnClickListener(themeClickListener);
		findViewById(R.id.frozen).setOnClickListener(themeClickListener);
		findViewById(R.id.music).setOnClickListener(themeClickListener);
		findViewById(R.id.crystal).setOnClickListener(themeClickListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // The analytics session is opened here and closed in onStop, so the two calls pair with
        // the visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Hiding is cumulative from the top pack down, and office is never hidden. Example: a
        // limit of 2 hides crystal (2<5), music (2<4) and frozen (2<3), and leaves flowers and
        // tech shown.
        int levels = Prefs.getLevelLimit(this);
        if(levels < 5) findViewById(R.id.crystal).setVisibility(View.GONE);
        if(levels < 4) findViewById(R.id.music).setVisibility(View.GONE);
        if(levels < 3) findViewById(R.id.frozen).setVisibility(View.GONE);
        if(levels < 2) findViewById(R.id.flowers).setVisibility(View.GONE);
        if(levels < 1) findViewById(R.id.tech).setVisibility(View.GONE);
		// Done in onStart rather than onCreate so the figures are current when the player returns
		// to this screen.
		updateProgressTexts();
	}

    /**
     * The ok button resumes the pack and the cancel button opens the level selector; theme is
     * final so that both listeners can capture it.
     */
    private void showResumeDialog(Context ctx, final int theme) {
        final View menu = LayoutInflater.from(ctx).inflate(R.layout.standard_dialog, null);
        // The dialog is created before the listeners are set so that each listener can dismiss it.
        final AlertDialog d = new AlertDialog.Builder(ctx).setView(menu).create();
        ((TextView)menu.findViewById(R.id.t_title)).setText(R.string.question);
        ((TextView)menu.findViewById(R.id.t_msg)).setText(R.string.level_pack_resume_msg);
        Typeface bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/SF_Wonder_Comic_Bold.ttf");
        ((TextView)menu.findViewById(R.id.t_title)).setTypeface(bold);
        ((TextView)menu.findViewById(R.id.t_msg)).setTypeface(bold);
        ((Button)menu.findViewById(R.id.b_ok)).setTypeface(bold);
        ((Button)menu.findViewById(R.id.b_cancel)).setTypeface(bold);
        ((Button)menu.findViewById(R.id.b_ok)).setText(R.string.resume);
        ((Button)menu.findViewById(R.id.b_cancel)).setText(R.string.select);
        menu.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startGameWithTheme finishes this activity, and the dialog is dismissed
                // afterwards so it does not outlive its window.
                startGameWithTheme(theme);
                d.dismiss();
            }
        });
        menu.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevelSelector(theme);
                d.dismiss();
            }
        });
        d.show();
    }

	/**
	 * Stores only the theme, so the game starts from whatever progress is already saved for that
	 * pack.
	 */
	private void startGameWithTheme(int theme) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("theme", theme);
        // commit writes synchronously, so the theme is stored before the game activity is started.
        edit.commit();
		startActivity(new Intent("sk.dorvaro.hexagon.GAME"));
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// here.
		finish();
	}

	/**
	 * Combines three sources: per-pack level indices from default preferences, level counts from
	 * the packed data, and score and stats from the highscore DB.
	 */
	private void updateProgressTexts() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Keys are prefixed with the theme number, and a pack never played defaults to index 0,
		// which shows as level 1.
		officeLevel  	= prefs.getInt("0LevelManager-currentLevel", 0)+1;
		techLevel  		= prefs.getInt("1LevelManager-currentLevel", 0)+1;
		flowersLevel  	= prefs.getInt("2LevelManager-currentLevel", 0)+1;
		frozenLevel  	= prefs.getInt("3LevelManager-currentLevel", 0)+1;
		musicLevel  	= prefs.getInt("4LevelManager-currentLevel", 0)+1;
		crystalLevel  	= prefs.getInt("5LevelManager-currentLevel", 0)+1;

		// each level takes 75 characters of packed level data
		officeLevelTotal  	= Constants.defaultPackedData.length() / 75;
		// Integer division drops any trailing partial record. Example: 750 characters give 10
		// levels.
		techLevelTotal  	= Constants.packedDataOne.length() / 75;
		flowersLevelTotal  	= Constants.packedDataTwo.length() / 75;
		frozenLevelTotal  	= Constants.packedDataThree.length() / 75;
		musicLevelTotal  	= Constants.packedDataFour.length() / 75;
		crystalLevelTotal  	= Constants.packedDataFive.length() / 75;

		// Pack score comes from a separate DB call from the HighScore stats below, which supply
		// time played and bubbles fired.
		long officeScore = DB.getLevelPackScore(this, 0);
		long techScore = DB.getLevelPackScore(this, 1);
		long flowersScore = DB.getLevelPackScore(this, 2);
		long frozenScore = DB.getLevelPackScore(this, 3);
		long musicScore = DB.getLevelPackScore(this, 4);
		long crystalScore = DB.getLevelPackScore(this, 5);

		HighScore officeHigh = DB.getLevelPackStats(this, 0);
		HighScore techHigh = DB.getLevelPackStats(this, 1);
		HighScore flowersHigh = DB.getLevelPackStats(this, 2);
		HighScore frozenHigh = DB.getLevelPackStats(this, 3);
		HighScore musicHigh = DB.getLevelPackStats(this, 4);
		HighScore crystalHigh = DB.getLevelPackStats(this, 5);
		
		((TextView)findViewById(R.id.t_office_progress)).setText(getString(R.string.resume_progress, officeLevel, officeLevelTotal));
		((TextView)findViewById(R.id.t_office_score)).setText(getString(R.string.resume_score, officeScore));
		((TextView)findViewById(R.id.t_office_time)).setText(getString(R.string.resume_time, formatTime(officeHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_office_bubbles)).setText(getString(R.string.resume_bubbles, officeHigh.getBubblesFired()));

		((TextView)findViewById(R.id.t_tech_progress)).setText(getString(R.string.resume_progress, techLevel, techLevelTotal));
		((TextView)findViewById(R.id.t_tech_score)).setText(getString(R.string.resume_score, techScore));
		((TextView)findViewById(R.id.t_tech_time)).setText(getString(R.string.resume_time, formatTime(techHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_tech_bubbles)).setText(getString(R.string.resume_bubbles, techHigh.getBubblesFired()));

		((TextView)findViewById(R.id.t_flowers_progress)).setText(getString(R.string.resume_progress, flowersLevel, flowersLevelTotal));
		((TextView)findViewById(R.id.t_flowers_score)).setText(getString(R.string.resume_score, flowersScore));
		((TextView)findViewById(R.id.t_flowers_time)).setText(getString(R.string.resume_time, formatTime(flowersHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_flowers_bubbles)).setText(getString(R.string.resume_bubbles, flowersHigh.getBubblesFired()));

		((TextView)findViewById(R.id.t_frozen_progress)).setText(getString(R.string.resume_progress, frozenLevel, frozenLevelTotal));
		((TextView)findViewById(R.id.t_frozen_score)).setText(getString(R.string.resume_score, frozenScore));
		((TextView)findViewById(R.id.t_frozen_time)).setText(getString(R.string.resume_time, formatTime(frozenHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_frozen_bubbles)).setText(getString(R.string.resume_bubbles, frozenHigh.getBubblesFired()));

		((TextView)findViewById(R.id.t_music_progress)).setText(getString(R.string.resume_progress, musicLevel, musicLevelTotal));
		((TextView)findViewById(R.id.t_music_score)).setText(getString(R.string.resume_score, musicScore));
		((TextView)findViewById(R.id.t_music_time)).setText(getString(R.string.resume_time, formatTime(musicHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_music_bubbles)).setText(getString(R.string.resume_bubbles, musicHigh.getBubblesFired()));

		((TextView)findViewById(R.id.t_crystal_progress)).setText(getString(R.string.resume_progress, crystalLevel, crystalLevelTotal));
		((TextView)findViewById(R.id.t_crystal_score)).setText(getString(R.string.resume_score, crystalScore));
		((TextView)findViewById(R.id.t_crystal_time)).setText(getString(R.string.resume_time, formatTime(crystalHigh.getTimePlayed())));
		((TextView)findViewById(R.id.t_crystal_bubbles)).setText(getString(R.string.resume_bubbles, crystalHigh.getBubblesFired()));
	}

    /**
     * Splits a count of seconds into hours, minutes and seconds. Example: 3725 gives h=1, m=2 and
     * s=5. The cast to int applies to l before the hour division, while minutes and seconds take
     * the remainder as a long first.
     */
    private String formatTime(long l) {
        int h = (int)l / 3600;
        int m = (int)(l % 3600) / 60;
        int s = (int)(l % 3600) % 60;
        return HighscoreManager.formatTwoDigits(h) + ":"
                + HighscoreManager.formatTwoDigits(m) + ":"
                + HighscoreManager.formatTwoDigits(s);
    }

    /**
     * The selector opens at level 0 with levels unlocked up to the stored maximum; its answer
     * comes back to onActivityResult under REQUEST_LEVEL_SELECT.
     */
    private void openLevelSelector(int theme) {
        Intent i = new Intent("sk.dorvaro.hexagon.SELECTOR");
        final int maxLevel = getMaxLevel(theme);
        i.putExtra("currentLevel", 0);
        i.putExtra("unlockedLevel", maxLevel);
        i.putExtra("currentTheme", theme);
        startActivityForResult(i, FrozenBubble.REQUEST_LEVEL_SELECT);
    }

    private int getMaxLevel(int theme) {
        // Reads the separate private "frozenbubble" preferences rather than the default ones. The
        // key is prefixed with the theme (e.g. "3max_level"), and 1 is returned when nothing is
        // stored.
        final SharedPreferences prefs = getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
        return prefs.getInt(theme + "max_level", 1);
    }

    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Ids not listed fall through and do nothing.
            switch (v.getId()) {
                case R.id.office:
                    showResumeDialog(ResumeActivity.this, 0);
                    break;
                case R.id.tech:
                    showResumeDialog(ResumeActivity.this, 1);
                    break;
                case R.id.flowers:
                    showResumeDialog(ResumeActivity.this, 2);
                    break;
                case R.id.frozen:
                    showResumeDialog(ResumeActivity.this, 3);
                    break;
                case R.id.music:
                    showResumeDialog(ResumeActivity.this, 4);
                    break;
                case R.id.crystal:
                    showResumeDialog(ResumeActivity.this, 5);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the selector acts; a cancelled selection leaves this screen open.
        if (requestCode == FrozenBubble.REQUEST_LEVEL_SELECT) {

            if (resultCode == RESULT_OK) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = settings.edit();

                final int lvl = data.getExtras().getInt("selectedLevel");
                // The level is saved one lower than returned. Example: 5 is stored as 4.
                edit.putInt("selectedLevel", lvl-1);

                final int theme =  data.getExtras().getInt("theme");
                edit.putInt("theme", theme);
                // Clears the saved flag for the chosen theme along with storing the theme and
                // level.
                edit.putBoolean(theme + "theme_saved", false);

                edit.commit();

                // Launches the game the same way as startGameWithTheme, after the commit above has
                // stored the choice.
                startActivity(new Intent("sk.dorvaro.hexagon.GAME"));
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

}
