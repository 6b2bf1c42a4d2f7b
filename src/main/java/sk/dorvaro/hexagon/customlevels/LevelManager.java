package sk.dorvaro.hexagon.customlevels;

import android.content.Context;

public class LevelManager {
	public static byte[] loadGameLevels(Context context) { return null; }
	public static byte[] loadOverviewLevels(Context context) { return null; }
}
