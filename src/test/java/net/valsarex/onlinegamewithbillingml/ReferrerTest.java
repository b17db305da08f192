/*
 * Checks how the game resolves an install referrer from two providers: the Play INSTALL_REFERRER
 * broadcast and Adjust's attribution callback. sendReferrer and attribute feed each provider
 * directly and then drain the main looper. stored() joins the six referrer_* preferences so one
 * assertion covers the stored result. finishFirstStartWait polls, for about 12 s at most, until
 * the activity clears waitingForReferrer. Tests reset referrerChannel and referrerList by hand to
 * replay a first start within one activity.
 */
package net.valsarex.onlinegamewithbillingml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.adjust.sdk.AdjustAttribution;

import java.util.ArrayList;
import java.util.List;

import mobi.brasalio.game.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Referrer attribution: the install-referrer broadcast, Adjust's attribution, the resolved referrer. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
	private MlGameActivity activity;

	/**
	 * Stops the activity's EventManager so its background sending does not run on after the test.
	 */
	@After
	public void stopEvents() {
		if (activity != null) activity.eventManager.stopProcessing();
	}

	/** The broadcast Play sends to the app after an install. */
	private void sendReferrer(String referrer) {
		// setPackage limits the broadcast to this app. The referrer extra is the raw query string,
		// which may be percent-encoded as a whole.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adjust's attribution, handed to the listener the application gives Adjust. */
	private void attribute(String campaign, String adgroup) {
		AdjustAttribution attribution = new AdjustAttribution();
		attribution.campaign = campaign;
		attribution.adgroup = adgroup;
		// A new AttributionListener on the application gets the attribution as Adjust would
		// deliver it.
		new AttributionListener((GlobalApplication) context).onAttributionChanged(attribution);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishFirstStartWait() throws Exception {
		// This runs up to 120 rounds of 100 ms and stops early once waitingForReferrer is false.
		for (int i = 0; i < 120 && activity.waitingForReferrer; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** channel|extra|url|friend|source|method as stored. */
	private String stored() {
		// The six fields are joined by '|', with empty text for missing keys, so '|||||' means
		// nothing was stored.
		StringBuilder fields = new StringBuilder(prefs.getString("referrer_channel", ""));
		for (String key : new String[] {"extra", "url", "friend", "source", "method"}) {
			fields.append('|').append(prefs.getString("referrer_" + key, ""));
		}
		return fields.toString();
	}

	@Test
	public void referrerBroadcastEndsInTheStoredReferrer() throws Exception {
		activity = (MlGameActivity) AppLauncher.launch();
		// The mapping is campaign to channel (4321), source to extra (google), term to url,
		// content to friend and medium to source (cpc), with method google.
		sendReferrer("utm_source=google&utm_medium=cpc&utm_campaign=4321&utm_term=site.example&utm_content=friend7");
		finishFirstStartWait();
		assertEquals("4321|google|site.example|friend7|cpc|google", stored());
		// The resolved channel also reaches the event manager's parameters.
		assertEquals("4321", activity.eventManager.params.getString("referrer_channel"));
	}

	@Test
	public void googleGoesBeforeAdjustAndTheDefaultsFillIn() throws Exception {
		activity = (MlGameActivity) AppLauncher.launch();
		// Both providers have arrived: resolved at once, Adjust's valid campaign loses to Google.
		sendReferrer("utm_campaign=4321&utm_source=google");
		attribute("555", "grp");
		assertEquals("4321|google||||google", stored());
		finishFirstStartWait();

		// A fresh first start each: Adjust's campaign that is no channel becomes the default
		// channel, kept in the network; Google's invalid channel is passed over.
		activity.referrerChannel = "";
		activity.referrerList.clear();
		// Adjust alone resolves nothing yet, so referrerChannel stays empty.
		attribute("promo", "grp");
		assertEquals("", activity.referrerChannel);
		// Google's abc is no channel, so Adjust wins: default channel 100, adgroup grp as url, the
		// campaign kept as -.promo in source, and method adjust.
		sendReferrer("utm_campaign=abc");
		assertEquals("100||grp||-.promo|adjust", stored());

		// No valid provider when the wait ends: the defaults from the resources.
		activity.referrerChannel = "";
		activity.referrerList.clear();
		// 0123 is not accepted as a channel, so no provider is valid.
		sendReferrer("utm_campaign=0123");
		// Ending the wait by hand stores the resource defaults: channel 100, url game.example and
		// method default.
		activity.processReferrerAfterWait();
		assertEquals("100||game.example|||default", stored());
		assertEquals("default", activity.eventManager.params.getString("referrer_method"));
	}

	@Test
	public void utmFieldsAreParsedAndStoredOnceWithTheAppbrainRuleAndAChannelCheck() {
		// Each parsed referrer goes out as an INSTALL_RECEIVER local broadcast. The receiver
		// records the intents in order, so index n belongs to the n-th referrer sent.
		final List<Intent> parsed = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				parsed.add(intent);
			}
		}, new IntentFilter("INSTALL_RECEIVER"));

		// The encoded referrer is decoded before parsing. abc is parsed but is no channel, so
		// nothing is stored.
		sendReferrer("utm_campaign%3Dabc%26utm_source%3Dsite");
		assertEquals("abc/site", parsed.get(0).getStringExtra("channel") + "/" + parsed.get(0).getStringExtra("extra"));
		assertEquals("not a channel: nothing stored", "|||||", stored());

		// An appbrain_net source turns the campaign into channel 216 and sets appbrain to 1, with
		// no url or friend extras. The stored url is then the default game.example.
		sendReferrer("utm_source=appbrain_net&utm_campaign=77&utm_term=x.example&utm_content=f");
		assertEquals("216/1/null/null", parsed.get(1).getStringExtra("channel") + "/" + parsed.get(1).getStringExtra("appbrain")
				+ "/" + parsed.get(1).getStringExtra("url") + "/" + parsed.get(1).getStringExtra("friend"));
		assertEquals("216||game.example|||default", stored());

		// A later valid referrer is still parsed, but it does not overwrite the referrer already
		// stored.
		sendReferrer("utm_campaign=4321&utm_source=google");
		assertEquals("4321", parsed.get(2).getStringExtra("channel"));
		assertEquals("stored once", "216||game.example|||default", stored());

		// %2 lacks a second hex digit, so the value is kept as written.
		sendReferrer("utm_source=x&utm_campaign=9%2");
		assertEquals("an incomplete escape: parsed undecoded", "9%2", parsed.get(3).getStringExtra("channel"));
	}
}
