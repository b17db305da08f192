/*
 * Configures the game's entry activity on top of SocialNetworkActivity. On creation it registers
 * its own class in a shared static field and assigns two credential fields it inherits. It
 * overrides two hooks: one builds an icon key to drawable id map string, and the other returns a
 * fixed string.
 */
package mobi.brasalio.game;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.valsarex.onlinegamewithbillingmlsn.GlobalApplicationSN;
import net.valsarex.onlinegamewithbillingmlsn.SocialNetworkActivity;

public class MainActivity extends SocialNetworkActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the runtime class rather than MainActivity.class, so a subclass registers itself;
		// the field is static, so the value is shared by all code that reads GlobalApplicationSN.
		GlobalApplicationSN.tokenActivityClass = this.getClass();
		valsarexSecret = "POOL_KEY_PLACEHOLDER";
		snAccessSecret = "SN_TEXT_PLACEHOLDER";

	}	
	
	@Override
	protected String getPurchaseIcons() {
		// Builds "key:drawableId" pairs joined by "|", for example "1:" plus the item1 id,
		// followed by "|" and the next pair. This is the same form PurchaseActivity splits from
		// its "icons" extra.
		ArrayList<String> items = new ArrayList<String>();
		// Keys "1" to "6" match the default icon keys the inventory listener gives store rows by
		// their 1-based position.
		items.add("1:" + String.valueOf(R.drawable.item1));
		items.add("2:" + String.valueOf(R.drawable.item2));
		items.add("3:" + String.valueOf(R.drawable.item3));
		items.add("4:" + String.valueOf(R.drawable.item4));
		items.add("5:" + String.valueOf(R.drawable.item5));
		items.add("6:" + String.valueOf(R.drawable.item6));
		items.add("action:" + String.valueOf(R.drawable.action));
		// The "personal" row reuses the action drawable, so both special rows show the same icon.
		items.add("personal:" + String.valueOf(R.drawable.action));
		return TextUtils.join("|", items);
	}		

	@Override
	protected String extractDomain(String key) {

		// The key argument is ignored, so every call returns this same constant string.
		return "BA8FMQMAIywEIBHaIrwrkjGcObMANBnlPLgkqIoGhkoaNBKipmG9sGCOqw04PBAIvtQEXOFAojzoIAUOgOC7CcEGAQl58S2Lc4AMIxvI4vBCXDgK3g2vuCwvBz9AQECnW2YAqpaetQKjnfw1yEpdWwhqn4N2bLyrEMy1Y4wcpYJBipI5AaCGEya91J44RqAuLsgxgbeZ9cLuPcZpRuiMek24iSfFP1sqWhsNaoJ2202GJAS14VXhQBvwwIL2qBvGG8gmcOe0bFKVIh4LukvHb+fwZZw9sSQY1kC7k7ZfkkwdHOspL2BXV6KIF9eqslsuVoiFOf5jBgN32eqXjaFDxbPT9MNmGMwa2WSya/eyHgWnqinxRTmv39J6FLFQakwm4DsBDR7lKx5bSBfj2RMd1azqaRuThKlHKWtRIloHnt0KBXnXv1ZiLrzQ4OJPoxK6EWB7jBWaakAE77ZArCvv7ttqVGDZdf1gtMGyhlBlLUA3ZmNdph9TluzmluiBNV6h+FTch9SEAGgZDpgTS3fqutU2wW1xMRBra08Ir4PMwU3zXKBRa1dsH3gS38NOIIAk2JaGuQ/aB4q/zXcQdpDqu9gdhh3N6vntyOIoCnBGghPOrvJLVh8PHX6KeSdXsnVSUuoVYSLyNLZxWm6RuSLhXLIXAYRe74PsaP5/q368VMH9VmOeell3hvdL0ewsvMr6d/jrhW/5sOjXtFJuqWQZPyRME9rcoH3JgbUUGvKKCNly4DXev8yRSLvWhsnGmWSHw3owdp6oRv/fvxPFS9iAXWydDoR6LHqHz3zwLfAq7C1JbAZV2siUAgp8EgFdC17XF1PJC5OxDj8oKirsDNgH3EunuTw7rLqv56LB5TBbGFIdQh/vky0f/cEPceTnSgIiNv5L64viY4emp68sCGSjZPn8H6PdXpUigfGPYztk1Kflu2tuOh0H62EhogxZgA4PKQlbbUpdKuuHvWKzd3mKR6JwH93jTXjG92izIFltuGehdfNS4WZtJGKC4icrqA2VMDY2wCfiS1VT8T9blL14bee0bP/MyhLlQi0aIPQDAQUnxAB";
	}	
}
