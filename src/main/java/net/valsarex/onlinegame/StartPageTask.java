/*
 * Opens the game's first page in the activity's web view. It stops if the view is missing or the
 * game has already started; otherwise it prepares links, shows the wait indicator and parses
 * cookies, then decides whether to reuse the saved session and login. When reusing a saved session
 * it builds the start URL from getSessionUrl with the session, channel and optional referrer
 * extra, and it writes session, login and uid cookies for internalUrl before openUrl loads the
 * page.
 */
package net.valsarex.onlinegame;

import android.util.Log;

class StartPageTask implements Runnable {

    final ValsarexOnlineGameActivity activity;

    StartPageTask(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.debugLogging) {
            Log.d("WSK:OnlineGameActivity", "Task: taskOpenStartPage");
        }

        if (activity.webView == null) {
            if (activity.debugLogging) {
                Log.d("WSK:OnlineGameActivity", "WARN: Browser is null!");
            }
            return;
        }
        // Keeps a repeated run from reloading the start page over a game already in progress.
        if (activity.gameStarted) {
            return;
        }

        activity.prepareLinks();

        activity.showBrowserWait(true);
        activity.parseCookies(false);
        // The third rule below covers the second, so the choice reduces to: gameLogin is set, or
        // there is no session cookie but a saved gameSession exists.
        boolean useSavedLogin = false;
        if (activity.isNullOrEmpty(activity.sessionCookieValue) && !activity.isNullOrEmpty(activity.gameSession)) {
            useSavedLogin = true;
        }
        if (!activity.isNullOrEmpty(activity.sessionCookieValue) && activity.isNullOrEmpty(activity.loginCookieValue) && !activity.isNullOrEmpty(activity.gameLogin)) {
            useSavedLogin = true;
        }
        if (!activity.isNullOrEmpty(activity.gameLogin)) {
            useSavedLogin = true;
        }
        // Overrides all the rules above, so with the main page disabled no cookies are written and
        // mainUrl loads.
        if (!activity.mainPageEnabled) {
            useSavedLogin = false;
        }

        String startUrl = activity.mainUrl;
        // A saved login without gameSession keeps mainUrl as the start page, though the login and
        // uid cookies below are still written.
        if (useSavedLogin && !activity.isNullOrEmpty(activity.gameSession)) {
            if (activity.debugLogging) {
                Log.d("WSK:OnlineGameActivity", "Preparing new start url...");
            }
            String sessionUrl = activity.getSessionUrl();
            if (!sessionUrl.equals("")) {
                // sessionUrl is a format pattern with a slot for the session; an empty pattern
                // keeps mainUrl. For example, a formatted "/play/ABC" becomes
                // "/play/ABC?channelId=2", while "/play?s=ABC" becomes "/play?s=ABC&channelId=2".
                startUrl = String.format(sessionUrl, activity.gameSession);

                // apply extra variables
                startUrl += startUrl.contains("?") ? "&" : "?";
                startUrl += "channelId=" + activity.getGameChannel();
                if (!activity.isNullOrEmpty(activity.referrerExtra)) {
                    startUrl += "&extra=" + activity.referrerExtra;
                }
            }
        }

        // store cookie with info
        if (useSavedLogin) {
            // Each cookie is set only when its name is configured; the session cookie also needs a
            // saved session, while login and uid are written with whatever values gameLogin and
            // gameUid hold.
            if (!activity.isNullOrEmpty(activity.cookieSessionName) && !activity.isNullOrEmpty(activity.gameSession)) {
                if (activity.debugLogging) {
                    Log.d("WSK:OnlineGameActivity", "Set cookie: " + activity.cookieSessionName + "=" + activity.gameSession);
                }
                activity.cookieManager.setCookie(activity.internalUrl, activity.cookieSessionName + "=" + activity.gameSession);
            }
            if (!activity.isNullOrEmpty(activity.cookieLoginName)) {
                if (activity.debugLogging) {
                    Log.d("WSK:OnlineGameActivity", "Set cookie: " + activity.cookieLoginName + "=" + activity.gameLogin);
                }
                activity.cookieManager.setCookie(activity.internalUrl, activity.cookieLoginName + "=" + activity.gameLogin);
            }
            if (!activity.isNullOrEmpty(activity.cookieUidName)) {
                if (activity.debugLogging) {
                    Log.d("WSK:OnlineGameActivity", "Set cookie: " + activity.cookieUidName + "=" + activity.gameUid);
                }
                activity.cookieManager.setCookie(activity.internalUrl, activity.cookieUidName + "=" + activity.gameUid);
            }
        }

        // start page
        if (activity.debugLogging) {
            Log.i("WSK:OnlineGameActivity", "Starting with url: " + startUrl);
        }
        activity.openUrl(startUrl, true);
    }
}
