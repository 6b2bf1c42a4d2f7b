package sk.dorvaro.hexagon.customlevels.overview;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.customlevels.LevelManager;
import sk.dorvaro.hexagon.customlevels.view.ChooseDownloadLevelView;

/**
 * Lists the level packs of the level server, each shown by its first level and its level count;
 * the one tapped is installed as the custom pack.
 */
public class ChooseDownloadLevelActivity extends Activity {
	private ChooseDownloadLevelView chooseView;
	/** the index lines of the packs: file, name, author, date */
	private ArrayList<String[]> packs = new ArrayList<String[]>();
	/** the level text of each pack */
	private ArrayList<byte[]> packLevels = new ArrayList<byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_levels);

		chooseView = (ChooseDownloadLevelView) findViewById(R.id.overview);
		// nothing to show until the packs are in
		chooseView.setLevels(new byte[0]);

		final String server = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("custom.server", getString(R.string.levels_server));
		new Thread() {
			public void run() {
				final boolean loaded = loadPacks(server);
				runOnUiThread(new Runnable() {
					public void run() {
						showPacks(loaded);
					}
				});
			}
		}.start();
	}

	/** Reads the server's index and its packs; false if the server did not answer. */
	private boolean loadPacks(String server) {
		try {
			for (String line : new String(download(server + "index.txt"), "UTF-8").split("\n")) {
				String[] pack = line.trim().split(";");
				// skips blank lines
				if (pack.length == 4) {
					packLevels.add(download(server + pack[0]));
					packs.add(pack);
				}
			}
			return true;
		} catch (IOException e) {
			Log.e("ChooseDownloadLevel", "level server failed", e);
			return false;
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			return LevelManager.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/** Shows each pack's first level with its level count, or says why there is none and closes. */
	private void showPacks(boolean loaded) {
		if (!loaded || packs.isEmpty()) {
			Toast.makeText(this, loaded ? R.string.download_empty : R.string.download_failed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ByteArrayOutputStream firstLevels = new ByteArrayOutputStream();
		int[] levelCounts = new int[packs.size()];
		for (int i = 0; i < packs.size(); i++) {
			byte[] cells = LevelManager.removeLineBreaks(packLevels.get(i));
			firstLevels.write(cells, 0, 75);
			// the view shows each count plus one
			levelCounts[i] = cells.length / 75 - 1;
		}
		chooseView.setLevels(firstLevels.toByteArray());
		chooseView.setLevelCounts(levelCounts);
		chooseView.setClickable(true);
		chooseView.invalidate();
	}

	/** Installs pack n, counted from 1, and goes back to the custom-levels menu. */
	public void onLevelSelected(int level) {
		String[] pack = packs.get(level - 1);
		try {
			LevelManager.installPack(this, packLevels.get(level - 1), pack[1], pack[2], pack[3]);
			Toast.makeText(this, getString(R.string.download_done, pack[1]), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e("ChooseDownloadLevel", "level pack not installed", e);
		}
		finish();
	}
}
