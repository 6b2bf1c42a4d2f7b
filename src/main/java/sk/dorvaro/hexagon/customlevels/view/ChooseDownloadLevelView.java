/*
 * Board view for picking a level from a downloaded set. It keeps the parent's 3x3 grid drawing and
 * touch handling, but on release it hands the chosen level to the hosting
 * ChooseDownloadLevelActivity instead of opening the play dialog.
 */
package sk.dorvaro.hexagon.customlevels.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.util.AttributeSet;

import sk.dorvaro.hexagon.customlevels.overview.ChooseDownloadLevelActivity;

public class ChooseDownloadLevelView extends OverviewView {

	public ChooseDownloadLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		showNumbers = true;
	}

	@Override
	protected void selectCell(float x, float y) {
		double xBox = Math.floor(x / (screenWidth / 3));
		double yBox = Math.floor(y / (screenHeight / 4));

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		boardCanvas.drawRect((float) (xBox * (screenWidth / 3)),
				(float) (yBox * (screenHeight / 4)),
				(float) (xBox * (screenWidth / 3)) + screenWidth / 3,
				(float) (yBox * (screenHeight / 4)) + screenHeight / 4, paint);
		paint.setStyle(Style.STROKE);
		
		int level = (int) ((yBox*3) + xBox + 1 + startingLevel);
		
		if(level <= (levels.length / tilesPerLevel)) {
			selectedLevel = level;
			
			// The bottom quarter lies below the grid. A touch there still sets selectedLevel but
			// never notifies the activity, and the cast requires a ChooseDownloadLevelActivity
			// host.
			if(y < screenHeight*3/4) {
				((ChooseDownloadLevelActivity) context).onLevelSelected(level);
			}
		}
	}
}
