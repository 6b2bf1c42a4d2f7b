/*
 * Runs the launcher screen until it finishes. It then checks that every name in
 * SplashScreen.IMAGE_NAMES was written to the files folder as png or jpg, together with its .stat
 * variant, and that the splash screen went on to the MENU action, which opens MenuActivity.
 */
package sk.dorvaro.hexagon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launcherWritesEveryImageAndOpensTheMenu() throws Exception {
		// launch polls the main looper until the splash screen finishes, so the files exist when
		// they are checked.
		Activity splash = Screens.launch();
		assertTrue(splash instanceof SplashScreen);
		for (String name : SplashScreen.IMAGE_NAMES) {
			File dir = splash.getFilesDir();
			assertTrue(name, new File(dir, name + ".png").exists() || new File(dir, name + ".jpg").exists());
			assertTrue(name, new File(dir, name + ".stat.png").exists() || new File(dir, name + ".stat.jpg").exists());
		}
		// The menu intent is read from the splash screen's record of started activities rather
		// than from a running screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("sk.dorvaro.hexagon.MENU", next.getAction());
		assertTrue(Screens.start(next) instanceof MenuActivity);
	}
}
