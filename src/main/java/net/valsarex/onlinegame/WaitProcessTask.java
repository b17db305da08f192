/*
 * One tick of a wait loop that refreshes the wait view about once a second by reposting
 * waitTickRunnable and counting ticks in waitCounter. The loop ends when the activity is
 * finishing, when waitingProcess is cleared, or when the counter passes 100, which calls
 * cancelWaitProcess.
 */
package net.valsarex.onlinegame;

import android.util.Log;

class WaitProcessTask implements Runnable {

    final ValsarexOnlineGameActivity activity;

    WaitProcessTask(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing()) {
            Log.d("WSK:OnlineGameActivity", "Activity finished -> Wait process stopped!");
            return;
        }
        if (!activity.waitingProcess) {
            Log.d("WSK:OnlineGameActivity", "Wait process stopped!");
        } else {
            Log.d("WSK:OnlineGameActivity", "Wait process index: " + activity.waitCounter);

            // check limit
            if (activity.waitCounter > 100) {
                activity.cancelWaitProcess();
            } else {
                activity.updateWaitView();
                activity.waitCounter++;

                // update loop
                activity.uiHandler.postDelayed(activity.waitTickRunnable, 1000);
            }
        }
    }
}
