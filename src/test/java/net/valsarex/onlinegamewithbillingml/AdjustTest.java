package net.valsarex.onlinegamewithbillingml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.brasalio.game.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The real Adjust library, set up by the application with the local adjust_token. */
@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MlGameActivity activity;

	@After
	public void stop() {
		// Stopped first so the event manager's sending thread does not outlive the test. It is
		// null when the launch failed before the assignment.
		if (activity != null) activity.eventManager.stopProcessing();
		// Adjust's own test hook: ends its retries so they do not outlive the test.
		AdjustTestOptions teardown = new AdjustTestOptions();
		// Adjust's own test hook: the teardown flag stops its retries so they do not run into the
		// next test.
		teardown.teardown = true;
		teardown.context = app;
		Adjust.setTestOptions(teardown);
	}

	/** What Adjust keeps to send, from its own queue file: "kind token" each. */
	private List<String> adjustQueue(int count) throws Exception {
		List<String> queued = new ArrayList<String>();
		File file = new File(app.getFilesDir(), "AdjustIoPackageQueue");
		// Polls at most 150 times, 100 ms apart (about 15 s). The whole file is reread each round,
		// so the list starts empty each time.
		for (int i = 0; i < 150 && queued.size() < count; i++) {
			Thread.sleep(100);
			queued.clear();
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				for (Object item : (List<?>) in.readObject()) {
					ActivityPackage sent = (ActivityPackage) item;
					// A session package carries no event_token, so it reads "session null".
					queued.add(sent.getActivityKind() + " " + sent.getParameters().get("event_token"));
				}
			} catch (Exception notYetWritten) {
				// Adjust writes the file from its own thread.
			}
		}
		return queued;
	}

	@Test
	public void adjustGetsTheSessionAndTheLevelAndRegistrationEventsWithTheirTokens() throws Exception {
		// A device grants INTERNET with the install; this host does not, and Adjust refuses to
		// start without it, so the application starts again with it granted.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// Runs the application setup again, now with INTERNET granted, so that Adjust starts.
		app.onCreate();
		activity = (MlGameActivity) AppLauncher.launch();
		Bundle user = new Bundle();
		user.putString("user", "1001");
		user.putString("level", "5");
		activity.processJsAction("user", user);
		activity.processJsAction("register", new Bundle());
		// Adjust's own sending reaches no server here: its packages stay queued, nothing else breaks.
		assertEquals("[session null, event ccc333, event aaa111]", adjustQueue(3).toString());
	}
}
