/*
 * Click handler for a language list dialog: the clicked position indexes activity.langVersions,
 * and that LangVersion is opened through openAppLink.
 */
package net.valsarex.onlinegame;

import android.content.DialogInterface;
import android.util.Log;

import net.valsarex.onlinegame.util.LangVersion;

class LanguageSelectListener implements DialogInterface.OnClickListener {

    final ValsarexOnlineGameActivity activity;

    LanguageSelectListener(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (activity.debugLogging) {
            Log.i("WSK:OnlineGameActivity", "Language index selected: " + item);
        }
        // The dialog items must follow the order of langVersions for the position to pick the
        // right version.
        LangVersion version = activity.langVersions.get(item);
        activity.openAppLink(version);
    }
}
