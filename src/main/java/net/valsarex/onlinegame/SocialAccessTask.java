package net.valsarex.onlinegame;

import android.util.Log;

/**
 * Runnable whose run only logs its name when debugLogging is on; it changes no state and calls
 * nothing else.
 */
class SocialAccessTask implements Runnable {
    final ValsarexOnlineGameActivity activity;

    SocialAccessTask(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.debugLogging) {
            Log.d("WSK:OnlineGameActivity", "Task: Social access");
        }
    }
}
