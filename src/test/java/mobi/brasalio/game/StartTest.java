/*
 * Checks the launcher screen after AppLauncher.launch: the visible texts must include the five
 * menu buttons, and the title must match the app name.
 */
package mobi.brasalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsMainMenuWithItsButtons() throws Exception {
		Activity activity = AppLauncher.launch();
		List<String> texts = AppLauncher.visibleTexts(activity.getWindow().getDecorView());
		// Brackets come from visibleTexts marking Button views; on failure the message lists every
		// text found.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
				"[Play]", "[More games]", "[Share]", "[Settings]", "[About]")));
		assertEquals("Brasalio", activity.getTitle().toString());
	}
}
