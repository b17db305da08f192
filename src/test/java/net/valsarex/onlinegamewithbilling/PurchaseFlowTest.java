/*
 * Runs the billing version's purchase path against a local GameServer on port 8090, which appends
 * each request it receives to RECEIVED as a JSON line; received reads those lines back and filters
 * them by action. openGame launches the game, goes through Play and continue, waits out the
 * referrer, and then makes AsyncTasks run inline. openBilling sets a session cookie, picks the
 * first payment method and builds the billing screen from the intent started for 0x65. Tests click
 * list rows, hand the billing result back with returnResult, and check the WebView's last URL,
 * toasts, dialogs and the recorded requests. The @Before and @After pair gives each test a fresh
 * server and an empty file.
 */
package net.valsarex.onlinegamewithbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import mobi.brasalio.game.AppLauncher;
import mobi.brasalio.game.R;
import net.prisavia.IdResources;
import net.prisavia.PurchaseItem;
import net.sollelor.sku.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The purchase as the user meets it on the game screen, with the API server stand-in on 8090. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

	static final File RECEIVED = new File("target/gameserver/purchase-received.jsonl");
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		// The file is deleted before each start so that received sees only the current test's
		// requests; if the file is missing, received returns an empty list.
		RECEIVED.delete();
		server = new GameServer(new File("stubs/gameserver/data.properties"), RECEIVED);
		server.start(8090);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game in its browser (Play, then play without a social network); tasks then run as started. */
	public static PurchaseActivity openGame() throws Exception {
		PurchaseActivity game = (PurchaseActivity) AppLauncher.launch();
		game.findViewById(R.id.buttonMenuPlay).performClick();
		game.findViewById(R.id.SNSelectButtonContinue).performClick();
		// The first-run referrer wait ends once Play has set the channel.
		for (int i = 0; i < 200 && game.waitingForReferrer; i++) {
			Thread.sleep(50);
			idle();
		}
		// The inline executor is installed only after the wait, so the startup above runs with the
		// usual executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return game;
	}

	/** The billing screen's intent as the game makes it (no user lookup). */
	public static Intent billingIntent() throws Exception {
		PurchaseActivity game = openGame();
		// Calling startPurchaseActivity directly skips the user lookup that tapPayment goes
		// through.
		game.startPurchaseActivity();
		return shadowOf(game).getNextStartedActivity();
	}

	/** Payment button, then the method dialog's item. */
	static void tapPayment(PurchaseActivity game, int method) {
		game.findViewById(R.id.ImageButton3).performClick();
		idle();
		// Item 0 buys through the billing screen; item 1 loads the exchange page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
		idle();
	}

	/** Buys with the session cookie; returns the billing screen the game started for 0x65, its list shown. */
	static Activity openBilling(PurchaseActivity game, String session) {
		// The PHPSESSID cookie on internalUrl is the session the game looks up; the server knows
		// a1b2c3 and does not know zz9.
		CookieManager.getInstance().setCookie(game.internalUrl, "PHPSESSID=" + session);
		tapPayment(game, 0);
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// 0x65 is 101, the same request code the result tests feed back to the game.
		assertEquals(0x65, started.requestCode);
		Activity billing = Robolectric.buildActivity(ValsarexOnlineGamePurchaseActivity.class, started.intent).setup().get();
		idle();
		return billing;
	}

	static void clickItem(Activity billing, String itemId) {
		ListView list = (ListView) billing.findViewById(net.prisavia.IdResources.menuPurchaseListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose itemId matches gets clicked, and an unknown id clicks nothing.
			if (((PurchaseItem) list.getAdapter().getItem(i)).itemId.equals(itemId)) shadowOf(list).performItemClick(i);
		}
		idle();
	}

	static void returnResult(PurchaseActivity game, Activity billing) {
		// The billing screen's result code and result intent go to the game's onActivityResult,
		// and billing.getIntent() tells it which request is answered.
		shadowOf(game).receiveResult(billing.getIntent(), shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		idle();
	}

	static String lastUrl(PurchaseActivity game) {
		return shadowOf(game.webView).getLastLoadedUrl();
	}

	/** Requests of one action the server stand-in received. */
	static List<JSONObject> received(String action) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (!RECEIVED.exists()) return found;
		for (String line : Files.readAllLines(RECEIVED.toPath())) {
			// Each line's "request" object holds the fields sent, including "action".
			JSONObject request = new JSONObject(line).getJSONObject("request");
			if (request.optString("action").equals(action)) found.add(request);
		}
		return found;
	}

	@Test
	public void paidPurchaseIsRecordedConsumedAndOpensOrderPage() throws Exception {
		PurchaseActivity game = openGame();
		Activity billing = openBilling(game, "a1b2c3");
		// payNextPurchase makes the next purchase paid; the unpaid test leaves it out and gets the
		// cancelled error.
		IabHelper.payNextPurchase();
		clickItem(billing, "item1");

		// 10000 comes only once the stand-in has consumed the purchase.
		assertEquals(10000, shadowOf(billing).getResultCode());
		returnResult(game, billing);

		assertEquals("http://m.game.example/order?id=1", lastUrl(game));
		List<JSONObject> purchases = received("purchase");
		assertEquals(1, purchases.size());
		assertEquals("item1", new JSONObject(purchases.get(0).getString("purchase")).getString("productId"));
		assertEquals("100 coins (Brasalio)", purchases.get(0).getString("item_title"));
		// onPurchaseDone's purchase event (sent by the event manager's thread, after the events
		// queued before it) and the billing screen's log (user a1b2c3 has log=1).
		boolean purchaseEvent = false;
		// The track event comes from another thread, so the loop polls up to 100 times, 100 ms
		// apart, and |= keeps the flag true once found.
		for (int wait = 0; wait < 100 && !purchaseEvent; wait++) {
			Thread.sleep(100);
			for (JSONObject event : received("track")) purchaseEvent |= event.optString("purchase_order_id").equals("1");
		}
		assertTrue(purchaseEvent);
		assertTrue(received("log").get(0).getString("log").endsWith("|Success!|Final result: 10000"));
	}

	@Test
	public void unpaidPurchaseShowsErrorAndRecordsNothing() throws Exception {
		PurchaseActivity game = openGame();
		Activity billing = openBilling(game, "a1b2c3");
		clickItem(billing, "item2");

		// An unpaid item leaves the billing screen open with the cancelled toast, and no purchase
		// request reaches the server.
		assertEquals(billing.getString(R.string.pa_purchase_cancelled_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!billing.isFinishing());
		assertEquals(0, received("purchase").size());
	}

	/** Shown and tappable: not squeezed to nothing, its right edge within the window. */
	static boolean fits(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Worked example: a view at x = 250 with width 60 in a 320 wide root ends at 310, which is
		// at most 320, so it fits; a width of 0 fails.
		return view.getWidth() > 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void browserBarBillingScreenAndRatingRowFitThe320dpScreen() throws Exception {
		PurchaseActivity game = openGame();
		Activity billing = openBilling(game, "a1b2c3");
		ListView list = (ListView) billing.findViewById(IdResources.menuPurchaseListView);
		assertTrue(fits(list.getChildAt(1).findViewById(IdResources.menuPurchaseItem_price)));
		assertTrue(fits(billing.findViewById(IdResources.paButtonSupport)));
		assertTrue(fits(game.findViewById(R.id.ImageButton6)));
		// ImageButton6 and then About bring up the about view, where the rate row lives.
		game.findViewById(R.id.ImageButton6).performClick();
		game.findViewById(R.id.buttonMenuAbout).performClick();
		idle();
		assertTrue(fits(game.findViewById(R.id.buttonRate5)));
	}

	@Test
	public void methodDialogAndSessionRules() throws Exception {
		PurchaseActivity game = openGame();
		// The payment URL clicked in the game page opens the same method dialog.
		shadowOf(game.webView).getWebViewClient().shouldOverrideUrlLoading(game.webView, "http://m.game.example/payment");
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The exchange page is loaded with a numeric t parameter.
		assertTrue(lastUrl(game), lastUrl(game).matches("http://m\\.game\\.example/exchange1\\?t=\\d+"));

		// No session cookie: no lookup, the toast and the main page.
		tapPayment(game, 0);
		assertEquals(game.getString(R.string.toast_purchase_no_session), ShadowToast.getTextOfLatestToast());
		// Without a cookie the game shows the toast, returns to mainUrl and sends no user request.
		assertEquals(game.mainUrl, lastUrl(game));
		assertEquals(0, received("user").size());

		// A session the server does not know: the same, after the lookup.
		ShadowToast.reset();
		CookieManager.getInstance().setCookie(game.internalUrl, "PHPSESSID=zz9");
		tapPayment(game, 0);
		assertEquals(game.getString(R.string.toast_purchase_no_session), ShadowToast.getTextOfLatestToast());
		assertEquals(1, received("user").size());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void resultCodesOnGameScreen() throws Exception {
		PurchaseActivity game = openGame();
		game.actionUrl = "http://m.game.example/action";
		// Result 10002 reloads actionUrl.
		shadowOf(game).callOnActivityResult(0x65, 10002, null);
		assertEquals("http://m.game.example/action", lastUrl(game));

		Bundle order = new Bundle();
		order.putString("order_url", "http://m.game.example/order?id=7");
		order.putString("success", "0");
		// Result 10000 with an "extra" bundle loads its order_url, and success "0" gives the
		// delayed-purchase toast.
		shadowOf(game).callOnActivityResult(0x65, 10000, new Intent().putExtra("extra", order));
		assertEquals("http://m.game.example/order?id=7", lastUrl(game));
		assertEquals(game.getString(R.string.toast_purchase_delayed), ShadowToast.getTextOfLatestToast());

		// Other payments only for an old user.
		game.oldUser = true;
		shadowOf(game).callOnActivityResult(0x65, 10001, null);
		assertEquals(game.getString(R.string.purchase_other_payments_url), lastUrl(game));

		// Result 10003 shows the not-consumed dialog, and 10006 shows the support dialog, whose
		// positive button starts a mail chooser.
		shadowOf(game).callOnActivityResult(0x65, 10003, null);
		assertEquals(game.getString(R.string.dialog_not_consumed_purchase_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf(game).callOnActivityResult(0x65, 10006, null);
		AlertDialog support = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dialog_support_title), shadowOf(support).getTitle());
		support.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(game.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject and body carry 0 as the user, since no user lookup ran in this test.
		assertEquals(game.getString(R.string.support_message_subject) + " (0@mobi.brasalio.game)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: 0\n"));
	}

	@Test
	public void purchaseLogIsSentWhenTheNetworkIsBack() throws Exception {
		PurchaseActivity game = openGame();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the game offline, so the 10004 result's log is held
		// back rather than sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(game).callOnActivityResult(0x65, 10004, new Intent().putExtra("log", "Setup finished|No items to select"));
		idle();
		assertEquals(0, received("log").size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// idleFor moves the main looper clock ahead 60 seconds, which runs the delayed send now
		// that the network is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("Setup finished|No items to select", received("log").get(0).getString("log"));
	}
}
