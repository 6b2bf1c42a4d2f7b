package sk.dorvaro.hexagon.customlevels;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.dorvaro.hexagon.FrozenBubble;

/**
 * The installed custom level pack. Its levels are kept in a file in the files folder, in the
 * level text FrozenBubble.formatLevel makes: rows of 8 and 7 cells, a blank line after each level.
 */
public class LevelManager {

	/** name of the file holding the installed pack */
	private static final String fileName = "custom_levels.txt";

	/** The installed pack's level text, as the game takes it; null if no pack is installed. */
	public static byte[] loadGameLevels(Context context) {
		try {
			return read(context.openFileInput(fileName));
		} catch (IOException e) {
			Log.w("LevelManager", "no custom levels: " + e);
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The installed pack's cells without line breaks, 75 a level; null if no pack is installed. */
	public static byte[] loadOverviewLevels(Context context) {
		byte[] levels = loadGameLevels(context);
		return levels == null ? null : removeLineBreaks(levels);
	}

	/** Cells of the level text without its line breaks, 75 a level. */
	public static byte[] removeLineBreaks(byte[] levels) {
		ByteArrayOutputStream cells = new ByteArrayOutputStream(levels.length);
		for (byte b : levels) {
			if (b != '\n' && b != '\r') {
				cells.write(b);
			}
		}
		return cells.toByteArray();
	}

	/**
	 * Installs a pack: writes its level text and its info, and starts it anew at its first level
	 * without the old pack's saved game.
	 */
	public static void installPack(Context context, byte[] levels, String name, String author, String date) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(levels);
		out.close();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("custom.packname", name);
		editor.putString("custom.author", author);
		editor.putString("custom.date", date);
		editor.putInt("custom.levels", removeLineBreaks(levels).length / 75);
		editor.putBoolean(999 + "theme_saved", false);
		editor.commit();

		editor = context.getSharedPreferences(FrozenBubble.PREFS_NAME, 0).edit();
		editor.putInt("levelCustom", 0);
		editor.commit();
	}
}
