/*
 * OK handler for a language change that stays in this app. It applies and saves pickedLang, renews
 * the subscribed push status for pushTag when notify is set, and then restarts the activity so
 * that it reloads in the new language.
 */
package net.valsarex.onlinegamewithbillingml;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.valsarex.onlinegame.util.PushManager;

class LocaleRestartListener implements DialogInterface.OnClickListener {
    final LocaleChangeListener parentListener;

    LocaleRestartListener(LocaleChangeListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.activity.applyLocale(parentListener.activity.pickedLang);
        parentListener.activity.saveLanguage(parentListener.activity.pickedLang);

        if (parentListener.activity.notify) {
            parentListener.activity.getPushManager().requestStatus(PushManager.STATUS_SUBSCRIBED, parentListener.activity.pushTag);
        }

        // recreate is available from API 11. Older versions finish the activity and start it again
        // with the same intent.
        if (Build.VERSION.SDK_INT >= 11) {
            if (parentListener.activity.debugLogging) Log.w("WSK:OnlineGameActivity", "Recreating activity!...");
            parentListener.activity.recreate();
        } else {
            if (parentListener.activity.debugLogging) Log.w("WSK:OnlineGameActivity", "Using ald way to restart activity!...");
            Intent intent = parentListener.activity.getIntent();
            parentListener.activity.finish();
            parentListener.activity.startActivity(intent);
        }
    }
}
