/*
 * Drives the billing PurchaseActivity under Robolectric, started with the intent from
 * PurchaseFlowTest.billingIntent, and checks its item list, result codes, toasts and result
 * intent. open builds the activity and drains the main looper. row, icon and text read one list
 * row through the adapter. The tests cover the key-cleaning helper, the list with its personal
 * row, inventory retries against a missing catalog, and a purchase whose server notify fails and
 * is completed on the next start.
 */
package net.prisavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import mobi.brasalio.game.R;
import net.sollelor.sku.IabHelper;
import net.valsarex.onlinegamewithbilling.PurchaseFlowTest;
import net.valsarex.onlinegamewithbilling.ValsarexOnlineGamePurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The billing screen's rules, started with the intent the game makes. */
@RunWith(RobolectricTestRunner.class)
public class BillingScreenTest {

	static PurchaseActivity open(Intent intent) {
		PurchaseActivity billing = Robolectric.buildActivity(ValsarexOnlineGamePurchaseActivity.class, intent).setup().get();
		// Idle once so callbacks posted to the main looper during setup have run before the caller
		// looks at the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return billing;
	}

	static View row(PurchaseActivity billing, int position) {
		ListView list = (ListView) billing.findViewById(IdResources.menuPurchaseListView);
		// Passing no convertView makes the adapter build a fresh row view, even for a position the
		// ListView has not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static int icon(View row) {
		// Reads the resource id that the row image's drawable was created from, using
		// Robolectric's drawable shadow.
		return shadowOf(((ImageView) row.findViewById(IdResources.menuPurchaseItem_image)).getDrawable()).getCreatedFromResId();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void cleanKeyDropsWhatEachKeptCharacterSays() {
		// 'A' (65): drops itself and 2 more, keeps 3; '@' (64): drops itself and 1 more, keeps 2.
		assertEquals("xyzabuvw", PurchaseActivity.cleanKey("A??xyz@!abA??uvw"));
	}

	@Test
	public void itemListHasThePersonalRowFirstAndTheItemsWithTheirIcons() throws Exception {
		PurchaseActivity billing = open(PurchaseFlowTest.billingIntent()
				.putExtra("personal_text", "A gift").putExtra("personal_url", "http://m.game.example/gift"));

		List<String> ids = new ArrayList<String>();
		for (PurchaseItem item : billing.items) ids.add(item.itemId);
		// The personal extras add a row with id personal ahead of the six catalog items.
		assertEquals(Arrays.asList("personal", "item1", "item2", "item3", "item4", "item5", "item6"), ids);
		assertEquals(R.drawable.action, icon(row(billing, 0)));
		View item3 = row(billing, 3);
		assertEquals("1200 coins +10%", text(item3, IdResources.menuPurchaseItem_title));
		assertEquals("$4.99", text(item3, IdResources.menuPurchaseItem_price));
		assertEquals(R.drawable.item3, icon(item3));

		// Clicking row 0, the personal row, must finish with result code 10007.
		shadowOf((ListView) billing.findViewById(IdResources.menuPurchaseListView)).performItemClick(0);
		assertEquals(10007, shadowOf(billing).getResultCode());
	}

	@Test
	public void failedInventoryQueryIsRetriedTwiceThenCloses() throws Exception {
		// Points the catalog property at a file that does not exist, so the inventory query fails.
		// It is cleared in finally so later tests in the same JVM are not affected.
		System.setProperty("billing.catalog", "target/no-such-catalog.json");
		try {
			PurchaseActivity billing = open(PurchaseFlowTest.billingIntent().putExtra("log_enabled", true));
			assertEquals(10005, shadowOf(billing).getResultCode());
			assertEquals(billing.getString(R.string.pa_query_inventory_error), ShadowToast.getTextOfLatestToast());
			String log = shadowOf(billing).getResultIntent().getStringExtra("log");
			// With log_enabled the activity returns its log in the result. Markers for retries 2
			// and 1, and none for 0, show the query was retried exactly twice before the activity
			// closed.
			assertTrue(log, log.contains("|Inventory retry: 2|") && log.contains("|Inventory retry: 1|"));
			assertFalse(log, log.contains("Inventory retry: 0"));
		} finally {
			System.clearProperty("billing.catalog");
		}
	}

	@Test
	public void failedNotifyGives10003AndTheOwnedPurchaseIsNotifiedAndConsumedNextTime() throws Exception {
		Intent intent = PurchaseFlowTest.billingIntent();
		// No API server: the notify fails and the purchase stays owned.
		PurchaseActivity billing = open(intent);
		// Called before the click so it applies to the purchase that the click starts.
		IabHelper.payNextPurchase();
		shadowOf((ListView) billing.findViewById(IdResources.menuPurchaseListView)).performItemClick(0);
		// Drain the looper again so the purchase result and the failed notify are handled before
		// the result code is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10003, shadowOf(billing).getResultCode());
		assertEquals(billing.getString(R.string.pa_notify_error), ShadowToast.getTextOfLatestToast());

		// A local game server on port 8090 with stub data. On the second open, the purchase still
		// owned from the first run is notified to it and reported as item1 with its order URL.
		GameServer server = new GameServer(new File("stubs/gameserver/data.properties"), new File("target/gameserver/billing-received.jsonl"));
		server.start(8090);
		try {
			billing = open(intent);
			assertEquals(10000, shadowOf(billing).getResultCode());
			assertEquals("item1", shadowOf(billing).getResultIntent().getStringExtra("item"));
			assertEquals("http://m.game.example/order?id=1",
					shadowOf(billing).getResultIntent().getBundleExtra("extra").getString("order_url"));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop();
		}
	}
}
