package sk.dorvaro.hexagon.customlevels.overview;

import android.app.Activity;

public class ChooseDownloadLevelActivity extends Activity {
	public void onLevelSelected(int level) {}
}
