/*
 * Routes each navigation in the game's WebView and keeps the owning activity's shared flags in
 * step. shouldOverrideUrlLoading runs the rate-request flow first, then either loads the URL
 * itself, opens another app, or hands the URL to an activity handler. onPageStarted,
 * onPageFinished and doUpdateVisitedHistory pass two private flags between them, so the activity's
 * browserHistoryCounter counts pages started by this client's own loadUrl calls and skips reloads.
 * onReceivedError clears those flags and switches the activity into its error state.
 */
package net.valsarex.onlinegame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.regex.Matcher;

import com.util.log.DebugLogger;

class BrowserViewClient extends WebViewClient {

	final ValsarexOnlineGameActivity activity;
	/**
	 * Set just before this client calls loadUrl and cleared when a page finishes or fails;
	 * onPageStarted converts it into browserLoadingClickedPage.
	 */
	private boolean browserRequestInProgress = false;
	/**
	 * Marks a page started by this client's own loadUrl; doUpdateVisitedHistory uses it up to add
	 * one to browserHistoryCounter.
	 */
	private boolean browserLoadingClickedPage = false;

	BrowserViewClient(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Always returns true, so the WebView never navigates on its own; every page shown comes from
	 * an explicit loadUrl below, which is what allows browserRequestInProgress to mark those
	 * loads.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "URL: " + url);
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Cookies: "+ activity.cookieManager.getCookie(activity.internalUrl));

		// Проверка необходимости запросить оценку игры:
		if ( activity.rateRequestsAllowed ) {
			// When a rate request is pending and the activity allows one for this URL, the rate
			// screen is shown; the clicked navigation is dropped only when rateUrl is non-empty,
			// otherwise handling continues below.
			if ( activity.ratePending && activity.canShowRateRequest(url) ) {
				if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Rate request wait => show rate screen");
				activity.showRateRequest();
				if ( activity.rateUrl.length()>0 ) return true;
			}
		}
		
		// Проверка страницы простановки оценки игры (если указана и включена):
		if ( activity.rateRequestsAllowed && activity.ratePageShown && activity.rateVotePattern!=null ) {
			try {
				// Group 1 of rateVotePattern must hold the score digits; a match without a numeric
				// group throws and ends in the catch. ratePageShown is cleared before parsing, so
				// a vote is recorded at most once.
				Matcher m = activity.rateVotePattern.matcher(url);
				if ( m.find() ) {
					if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "Rate vote detected!");
					activity.ratePageShown = false;
					String rate = m.group(1);
					int value = Integer.parseInt(rate);
					// Scores 4 and 5 open the store page for this package and count as positive, 0
					// means later, 1 to 3 are negative; e.g. a score of 2 records (2, "negative")
					// and opens nothing. Values outside 0..5 are only logged.
					if ( value>=0 && value<=5 ) {
						if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Rate vote: "+value);
						if ( value>=4 ) {
							activity.openMarketLink(activity.getPackageName());
							activity.recordRateAnswer(value, "positive");
						}
						else if ( value==0 ) activity.recordRateAnswer(value, "later");
						else activity.recordRateAnswer(value, "negative");
					}
					else if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "Wrong rate value: "+rate);
				}
			}
			catch (Exception ex) {
				DebugLogger.logError("WSK:OnlineGameActivity", "Can't check rate vote value!", ex);
			}
		}
		
		if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "{shouldOverrideUrlLoading} [rate] rateRequestPage="+activity.ratePageShown);
		
		// На странице оценки пользователь перешел на другую страницу:
		if ( activity.rateRequestsAllowed && activity.ratePageShown && url.startsWith(activity.rateUrl)==false ) {
			if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "{shouldOverrideUrlLoading} [rate] Rate page ignored!");
			activity.ratePageShown = false;
			activity.recordRateAnswer(0, "ignore");
		}
		
		// A start page still marked as loaded after the main menu is gone is reported once through
		// onStartPageLoaded before the new URL is handled.
		if ( activity.startPageLoaded ) {
			if ( !activity.mainMenuShown ) {
				activity.startPageLoaded = false;
				activity.onStartPageLoaded();
			}
		}

		boolean internal_request = activity.checkInternalUrlFrom(url, "{shouldOverrideUrlLoading}");
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "{shouldOverrideUrlLoading} internalRequest = "+internal_request);

		// The empty-value check is needed because every URL contains the empty string, which would
		// exempt all URLs.
		boolean ignore_extra_moregames = false;
		if ( !activity.ignoreMoreGamesRedirect.equals("") && url.contains(activity.ignoreMoreGamesRedirect) ) {
			ignore_extra_moregames = true;
		}
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "ignoreMoreGamesRedirect: "+activity.ignoreMoreGamesRedirect);
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "ignore_extra_moregames: "+ignore_extra_moregames);

		boolean show_moregames = false;
		// URL contains one of the external markers:
		if( !internal_request && activity.externalUrlMarkers!=null && activity.externalUrlMarkers.length>0 ) {
			for ( String marker_orig : activity.externalUrlMarkers ) {
				if ( marker_orig.length()>0 && url.contains(marker_orig) ) {
					if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "External url content: "+marker_orig);
					show_moregames = true;
				}
			}
		}
		
		// URL starts with one of the external site hosts:
		if ( !internal_request && activity.externalSiteHosts!=null && activity.externalSiteHosts.length>0 ) {
			for ( String site_host_orig : activity.externalSiteHosts ) {
				String site_host_http = "http://"+site_host_orig;
				if ( site_host_orig.length()>0 && url.startsWith(site_host_http) ) {
					if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "External site: "+site_host_http);
					show_moregames = true;
				}
				String site_host_https = "https://"+site_host_orig;
				if ( site_host_orig.length()>0 && url.startsWith(site_host_https) ) {
					if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "External site: "+site_host_https);
					show_moregames = true;
				}
			}
		}
		
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "show_moregames: "+show_moregames);
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "all_urls_allowed: "+activity.allUrlsAllowed);
		// On an external hit the user gets moreGamesUrl instead of the clicked URL, either in
		// another app or inside this WebView, unless the redirect exemption or allUrlsAllowed
		// applies.
		if( show_moregames && !ignore_extra_moregames && !activity.allUrlsAllowed ) {
			if ( activity.moreGamesExternal ) {
				if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Opening MoreGames url in external browser!");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.moreGamesUrl));
				try { activity.startActivity(intent); }
				catch ( Exception e ) {
					DebugLogger.logError("WSK:OnlineGameActivity", "Can't open external url! URL="+activity.moreGamesUrl, e);
				}				
			}
			else {
				browserRequestInProgress = true;
				browserLoadingClickedPage = false;
				view.loadUrl(activity.moreGamesUrl);
			}
		}
		else {
			if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Checking different kind of links...");
			// Because this branch comes first, links starting with "sms" always go to a messaging
			// app, even when internal or when allUrlsAllowed is set.
			if ( url.startsWith("sms") ) {
				try {
					// Expects "sms...?body=..."; a URL without "?" opens with no body. Each part is
					// decoded after the split, so an encoded "?" stays in the body.
					String[] data = url.split("\\?");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(data[0],"UTF-8")));
					if (data.length > 1) intent.putExtra("sms_body", URLDecoder.decode(data[1],"UTF-8").replaceAll("body=", ""));
					activity.startActivity(intent);
				} catch (Exception e) {
					DebugLogger.logError("WSK:OnlineGameActivity", "Can't open sms url! URL="+url, e);
				}
			}
			else if( !internal_request && !activity.allUrlsAllowed ) {
				if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Opening expernal url!");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try { activity.startActivity(intent); }
				catch ( Exception e ) {
					DebugLogger.logError("WSK:OnlineGameActivity", "Can't open external url! URL="+url, e);
				}
			}
			else {
				if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Check purchase url: ["+activity.paymentUrl+"]");
				// The payment URL must match exactly, while logoutUrl only has to appear inside
				// the URL; the full URL is kept in customLogoutUrl before the exit dialog opens.
				if ( url.equals(activity.paymentUrl) ) {
					activity.openPaymentUrl();
				}
				else if ( activity.isNullOrEmpty(activity.logoutUrl)==false && url.contains(activity.logoutUrl) ) {
					activity.customLogoutUrl = url;
					activity.showExitDialog();
				}
				else {
					// A URL containing startUrl marks the main menu as about to show, and
					// onPageFinished turns that into startPageLoaded; moving from the main menu to
					// any other page clears that mark and reports a pending start page first. This
					// detection is skipped when startPageByJs is set.
					if ( !activity.startPageByJs && activity.startUrl.length()>0 && url.contains(activity.startUrl) ) {
						if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "Start page requested!");
						activity.mainMenuShown = true;
					}
					else if ( activity.mainMenuShown ) {
						activity.mainMenuShown = false;
						if ( activity.startPageLoaded ) {
							activity.startPageLoaded = false;		
							activity.onStartPageLoaded();
						}
					}
					
					// The flag is set before loadUrl so that onPageStarted sees this load as one
					// that browserHistoryCounter should count.
					browserRequestInProgress = true;
					browserLoadingClickedPage = false;
					view.loadUrl(url);
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "WebView error received!");
		browserRequestInProgress = false;
		browserLoadingClickedPage = false;
		if ( view!=null ) { view.clearView(); view.loadData("", "", ""); }
		if ( activity.startPageLoaded ) {
			activity.startPageLoaded = false;
			activity.onStartPageLoaded();
		}
		activity.mainMenuShown = false;
		// переход к сообщению об ошибке:
		activity.setBrowserError(true, true);
		if ( activity.debugLogging ) activity.showShortToast(description);
		activity.onBrowserReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if ( activity.debugLogging ) {
			if ( url!=null && url.contains("data:text/html") ) Log.i("WSK:OnlineGameActivity", "WebView page started: data:text/html;...");
			else Log.i("WSK:OnlineGameActivity", "WebView page started: " + url);
		}
		activity.showLoadingProgress();
		// A start while a client-initiated request is pending is marked as the clicked page; any
		// other start clears the mark.
		if(browserRequestInProgress) browserLoadingClickedPage = true;
		else browserLoadingClickedPage = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if ( activity.debugLogging ) {
			if ( url!=null && url.contains("data:text/html") ) Log.i("WSK:OnlineGameActivity", "WebView page finished: data:text/html;...");
			else Log.i("WSK:OnlineGameActivity", "WebView page finished: " + url);
		}
		browserRequestInProgress = false;
		// data: URLs do not replace currentUrl and do not trigger cookie parsing.
		if ( !url.startsWith("data:") ) {
			activity.currentUrl = url;
			activity.parseCookies(true);
		}
		// очистка истории:
		if ( activity.mainUrlRequested ) {
			view.clearHistory();
			view.clearHistory();
			activity.browserHistoryCounter = 0;
			activity.mainUrlRequested = false;
			if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "History cleared");
		}
		
		activity.hideLoadingProgress();

		if ( !activity.browserWaitVisible ) { }
		else { activity.showBrowserWait(false); }

		// A start page requested in shouldOverrideUrlLoading becomes startPageLoaded only after
		// its page has finished loading.
		if ( activity.mainMenuShown ) {
			activity.startPageLoaded = true;
			activity.mainMenuShown = false;
			activity.onStartPageLoaded();
		}
		activity.processPageFinished();
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		
		if ( activity.debugLogging ) {
			if ( url!=null && url.contains("data:text/html") ) Log.i("WSK:OnlineGameActivity", "{doUpdateVisitedHistory} data:text/html;...");
			else Log.i("WSK:OnlineGameActivity", "{doUpdateVisitedHistory} "+url);
		}
		// With history enabled, a logout URL empties localHistory instead of being added to it; in
		// every other case the URL goes to addLocalHistory.
		if ( activity.historyEnabled && !activity.isNullOrEmpty(activity.logoutUrl) && url.contains(activity.logoutUrl) ) {
			if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "[history] Clear history on [logout/exit] url!...");
			activity.localHistory.clear();
		}
		else {
			activity.addLocalHistory(url);
		}
		// Adds one history step for a page this client started, never for a reload; clearing the
		// flag stops later updates from counting again until the next onPageStarted.
		if ( browserLoadingClickedPage && !isReload ) {
			activity.browserHistoryCounter++;
			if ( activity.debugLogging ) Log.w("WSK:OnlineGameActivity", "Browser history counter increased: "+activity.browserHistoryCounter);
			browserLoadingClickedPage = false;
		}
	}
	
}
