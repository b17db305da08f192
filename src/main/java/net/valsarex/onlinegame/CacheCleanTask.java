/*
 * Periodic task that clears the game web view's form data and cache, then reposts itself on the
 * activity's UI handler every 1,800,000 ms (30 minutes).
 */
package net.valsarex.onlinegame;

import android.util.Log;

class CacheCleanTask implements Runnable {

    final ValsarexOnlineGameActivity activity;

    CacheCleanTask(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With cleaning turned off the task still reschedules, so setting cacheClean later takes
        // effect on the next tick.
        if (!activity.cacheClean) {
            activity.uiHandler.postDelayed(activity.cacheCleanRunnable, 1800000);
            return;
        }
        try {
            if (activity.webView != null) {
                activity.showShortToastRes(StringIds.toast_cache_clean);
                activity.webView.clearFormData();
                activity.webView.clearCache(activity.clearDiskFiles);
            }
        } catch (Exception e) {
            Log.d("WSK:OnlineGameActivity", "***** [6] Exception occured: " + e.getMessage());
        }
        // Rescheduling sits outside the try, so an exception while clearing does not end the loop.
        activity.uiHandler.postDelayed(activity.cacheCleanRunnable, 1800000);
    }
}
