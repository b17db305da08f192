package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.URL;

import net.valsarex.onlinegame.R;
import net.valsarex.onlinegame.util.ValsarexAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game API stand-in, reached at the app's valsarex_url through the app's own ValsarexAPI. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

	private GameServer server;
	private ValsarexAPI api;

	@Before
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = context.getString(R.string.valsarex_url);
		server = new GameServer(new File("stubs/gameserver/data.properties"), new File("target/gameserver/test-received.jsonl"));
		server.start(new URL(url).getPort());
		api = new ValsarexAPI(context);
		// The game project's secret: the one MainActivity gives the app.
		api.setup(url, context.getString(R.string.valsarex_project_id), "POOL_KEY_PLACEHOLDER");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void signedRequestIsAnswered() {
		api.action("user");
		api.set("session", "a1b2c3");
		api.request();
		assertTrue(api.success);
		assertEquals("1001", api.get("uid"));
		assertEquals("Double gems this week", api.get("action_text"));
	}

	@Test
	public void wrongSignatureIsRefused() {
		api.secret = "wrong";
		api.action("user");
		api.set("session", "a1b2c3");
		api.request();
		assertFalse(api.success);
		assertEquals(2, api.error_code);
		assertEquals("", api.get("uid"));
	}
}
