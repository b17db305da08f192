/*
 * Handles a pick from the language list, where which indexes activity.langVersions. An
 * out-of-range index or the current language is ignored. Otherwise the picked language, title and
 * package id are stored on the activity and a confirmation dialog is shown. A non-empty package id
 * leads to an offer whose OK opens that package's store page. An empty one leads to a dialog whose
 * OK applies the language and restarts the activity. Cancel only closes either dialog.
 */
package net.valsarex.onlinegamewithbillingml;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import net.valsarex.onlinegame.util.LangVersion;

class LocaleChangeListener implements DialogInterface.OnClickListener {
    final MlGameActivity activity;

    LocaleChangeListener(MlGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.debugLogging) Log.i("WSK:OnlineGameActivity", "Language index selected: " + which);

        // An index past the end, for example 3 with three entries, does nothing.
        if (which >= activity.langVersions.size())
            return;

        LangVersion version = activity.langVersions.get(which);
        // Picking the entry equal to currentLanguage does nothing.
        if (activity.currentLanguage.equals(version.lang)) return;

        // Stored on the activity because the follow-up OK listeners read these values from there.
        activity.pickedLang = version.lang;
        activity.pickedTitle = version.title;
        activity.pickedPackageId = version.packageId;

        if (activity.pickedPackageId.length() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(StringResourceIds.dialog_locale_change_title)
                    .setMessage(activity.buildExternalOfferMessage(activity.pickedLang, activity.pickedTitle))
                    .setNegativeButton(StringResourceIds.btn_cancel, null)
                    .setPositiveButton(StringResourceIds.btn_ok, new LocaleConfirmListener(this));
            AlertDialog alert = builder.create();
            alert.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(StringResourceIds.dialog_locale_change_title)
                    .setMessage(StringResourceIds.dialog_locale_change_message)
                    .setNegativeButton(StringResourceIds.btn_cancel, null)
                    .setPositiveButton(StringResourceIds.btn_ok, new LocaleRestartListener(this));
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

}
