/*
 * Tests the custom-level screens against a local HTTP server that serves files from stubs/levels.
 * serve starts the server on a free port and writes its address to the custom.server preference,
 * which the download screen uses. stopServer ends it after each test. Every test calls serve
 * first, so server is set by the time stopServer runs. download waits until the download screen
 * either shows its packs or closes, and tap selects cells of an overview's top row by screen
 * position.
 */
package sk.dorvaro.hexagon.customlevels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.hexagon.R;
import sk.dorvaro.hexagon.Screens;
import sk.dorvaro.hexagon.customlevels.view.ChooseDownloadLevelView;

@RunWith(RobolectricTestRunner.class)
public class CustomLevelsTest {
	/**
	 * The path is relative, so it is resolved from the working folder of the test run.
	 */
	private static final Path LEVELS = Paths.get("stubs/levels");
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private HttpServer server;

	/** Serves stubs/levels on 127.0.0.1, "empty/" with an empty index, and points the app at it. */
	private String serve() throws Exception {
		// Port 0 lets the system choose a free port, and the address is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The leading slash is cut off, so the rest of the path resolves under LEVELS. Any
			// path under empty/ gets an empty body.
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] body = path.startsWith("empty/") ? new byte[0] : Files.readAllBytes(LEVELS.resolve(path));
			// For this server a length of -1 means a response with no body, while 0 would mean a
			// chunked body, so an empty index needs -1.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// commit stores the address at once, so a screen started right after reads it.
		prefs.edit().putString("custom.server", url).commit();
		return url;
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server without waiting for open exchanges.
		server.stop(0);
	}

	private static Activity menu() throws Exception {
		return Screens.start(new Intent("sk.dorvaro.hexagon.MENU_CUSTOM_GAME"));
	}

	/** Opens the download screen from the menu and waits until it shows the packs or closes. */
	private static Activity download(Activity menu) throws Exception {
		menu.findViewById(R.id.b_download).performClick();
		Activity download = Screens.next(menu);
		View view = download.findViewById(R.id.overview);
		// Polls for at most 200 times 25 ms, about five seconds. Sleeping gives the download time
		// to run away from the main thread, and idling runs its posted results. The overview
		// becomes clickable once packs are shown, and the screen finishes when there are none or
		// the request failed.
		for (int i = 0; i < 200 && !view.isClickable() && !download.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return download;
	}

	/** Taps the n-th cell, from 0, of an overview's top row. */
	private static void tap(View view, int n) {
		// Cell n spans a third of the screen width, and x is its middle: n = 1 gives 3/6 of the
		// width. y = 10 stays in the top row.
		float x = view.getResources().getDisplayMetrics().widthPixels * (2 * n + 1) / 6f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void menuShowsNoPackThenTheDownloadedOne() throws Exception {
		serve();
		// A stored custom level of 5 and a saved flag under 999theme_saved are set up, yet with no
		// pack installed the menu shows the empty text and disables resume and select.
		app.getSharedPreferences("frozenbubble", 0).edit().putInt("levelCustom", 5).commit();
		prefs.edit().putBoolean("999theme_saved", true).commit();
		Activity menu = menu();
		assertEquals(app.getString(R.string.custom_levels_empty), text(menu, R.id.t_packname));
		assertFalse(menu.findViewById(R.id.b_resume).isEnabled());
		assertFalse(menu.findViewById(R.id.b_select).isEnabled());

		Activity download = download(menu);
		ChooseDownloadLevelView view = download.findViewById(R.id.overview);
		// The level counts come from the served index, one per pack. Tapping cell 1 installs the
		// second pack.
		assertArrayEquals(new int[] {3, 5, 11}, view.getLevelCounts());
		tap(view, 1);
		assertEquals("Level pack Garden installed.", ShadowToast.getTextOfLatestToast());
		assertTrue(download.isFinishing());
		// Installing a pack clears the saved flag, so a fresh pack is not taken as a saved game.
		assertFalse(prefs.getBoolean("999theme_saved", true));

		menu = menu();
		// The reopened menu shows the installed pack's name, date and progress.
		assertEquals("Garden by Tomas Hrib", text(menu, R.id.t_packname));
		assertEquals("2024-05-17", text(menu, R.id.t_date));
		assertEquals("1 / 6", text(menu, R.id.t_progress));
		menu.findViewById(R.id.b_resume).performClick();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals("sk.dorvaro.hexagon.GAME_CUSTOM", game.getAction());
		// Resume starts the custom game with the pack's bytes exactly as served.
		assertArrayEquals(Files.readAllBytes(LEVELS.resolve("garden.txt")), game.getByteArrayExtra("levels"));
	}

	@Test
	public void overviewPagesThePackAndPlaysALevel() throws Exception {
		serve();
		Activity menu = menu();
		// Cell 2 installs the third pack, the one with eleven levels.
		tap(download(menu).findViewById(R.id.overview), 2);
		menu = menu();
		menu.findViewById(R.id.b_select).performClick();
		Activity overview = Screens.next(menu);
		assertEquals("Marathon", text(overview, R.id.level_pack_name));
		assertEquals("001-009", text(overview, R.id.t_levels));
		overview.findViewById(R.id.b_plus).performClick();
		overview.findViewById(R.id.b_plus).performClick();
		// Eleven levels fill two pages of nine, so the second plus finds no third page and the
		// range stays at 010-018.
		assertEquals("010-018", text(overview, R.id.t_levels));

		// Cell 2 on the second page is shown as level 12 and passed on as the zero-based
		// startingLevel 11.
		tap(overview.findViewById(R.id.overview), 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level 12", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
		dialog.findViewById(R.id.b_ok).performClick();
		Intent game = shadowOf(overview).getNextStartedActivity();
		assertEquals("sk.dorvaro.hexagon.GAME_CUSTOM", game.getAction());
		assertEquals(11, game.getIntExtra("startingLevel", -1));
		assertArrayEquals(Files.readAllBytes(LEVELS.resolve("marathon.txt")), game.getByteArrayExtra("levels"));
		assertTrue(overview.isFinishing());

		// An overview started without a pack shows the not-found toast and closes at once.
		overview = Screens.start(new Intent("sk.dorvaro.hexagon.CUSTOM_GAME_OVERVIEW"));
		assertEquals(app.getString(R.string.overview_levels_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(overview.isFinishing());
	}

	@Test
	public void downloadWithoutPacksOrAnswerSaysSoAndCloses() throws Exception {
		String url = serve();
		Activity menu = menu();
		// An empty index makes the download screen show download_empty and close.
		prefs.edit().putString("custom.server", url + "empty/").commit();
		assertTrue(download(menu).isFinishing());
		assertEquals(app.getString(R.string.download_empty), ShadowToast.getTextOfLatestToast());

		// With the server stopped the request fails, the screen shows download_failed and closes,
		// and the menu still has no pack.
		server.stop(0);
		prefs.edit().putString("custom.server", url).commit();
		assertTrue(download(menu).isFinishing());
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.custom_levels_empty), text(menu(), R.id.t_packname));
	}
}
