/*
 * Runnable that logs when debugging is on and creates and executes a new RegisterAppTask for the
 * activity on each run.
 */
package net.valsarex.onlinegame;

import android.util.Log;

class RegAppStarter implements Runnable {

    final ValsarexOnlineGameActivity activity;

    RegAppStarter(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.debugLogging) {
            Log.d("WSK:OnlineGameActivity", "Task: RegApp");
        }
        (new RegisterAppTask(activity)).execute();
    }
}
