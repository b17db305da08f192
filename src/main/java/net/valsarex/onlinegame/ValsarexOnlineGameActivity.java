/*
 * Hosts a web game inside a WebView and wraps it in native screens: a main menu, an About panel, a
 * browser view with a button bar, a rate-request panel and a timed wait overlay. onCreate reads
 * string resources and stored preferences, builds and configures the WebView, restores referrer,
 * session and rate state, then calls initUI. initUI builds the layout and ends in updateView.
 * After that, every screen change sets viewState or a flag and calls updateView again. Links are
 * built lazily by prepareLinks on the first menu action, and URL loads from the menu and browser
 * buttons go through openBrowserUrl, except when More games opens externally. Rate prompts pass
 * through processRateMoment, whose time, count and ID checks read the values that recordRateAnswer
 * persists.
 */
package net.valsarex.onlinegame;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import com.util.log.DebugLogger;

import net.valsarex.onlinegame.util.AlarmReceiver;
import net.valsarex.onlinegame.util.BootReceiver;
import net.valsarex.onlinegame.util.LangVersion;
import net.valsarex.onlinegame.util.PushManager;
import net.valsarex.onlinegame.util.Util;

/**
 * Many extension points are protected or public hooks whose base versions only log or return a
 * fixed value, such as initHook, onPrepareBeforeStart, prepareAdditionalLinks, initUIStage2,
 * isSocialEnabled, adjustUrl and onRateResult. A subclass can override them to add behavior
 * without changing the flow here.
 */
public class ValsarexOnlineGameActivity extends FragmentActivity {
    private static final String LOG_TAG = "WSK:OnlineGameActivity";

    /**
     * ratePeriodSeconds reads this flag once, when the class is initialized, so changing testMode
     * at run time leaves the period as it was. The checks in BrowserButtonClick and
     * processRateMoment read the flag each time they run.
     */
    protected static boolean testMode = false;
    /**
     * The values viewState can take. updateView switches on them to decide which layouts are
     * visible, and onKeyDown and handleBackPress branch on them.
     */
    private static final int VIEW_MAIN_MENU = 1;
    private static final int VIEW_ABOUT = 2;
    private static final int VIEW_BROWSER = 3;
    /**
     * onActivityResult matches this code to hand the picked Uri to whichever of uploadCallback or
     * filePathCallback is waiting.
     */
    private static final int FILECHOOSER_RESULTCODE_OLD = 101;

    /**
     * Request codes for startActivityForResult, routed in onActivityResult. For the settings
     * screen the result code also carries meaning: a result of 100 asks for a cache clear and a
     * result of 200 opens the language list.
     */
    private static final int REQUEST_CODE_PREFERENCES = 100;
    private static final int RESULT_SHOW_LANG_VERSIONS = 200;
    private static final int REQUEST_CODE_SERVICE = 300;
    private static final int REQUEST_CODE_SOCIAL = 400;

    /**
     * IDs passed to showDialog and built in onCreateDialog. Each case there returns no dialog when
     * the data it needs is missing.
     */
    private static final int DIALOG_LANG_VERSIONS = 200;
    private static final int DIALOG_OFFER_VERSION = 201;
    private static final int DIALOG_MESSAGE = 202;
    private static final int DIALOG_SOCIAL = 203;

    /**
     * Used when no limit is stored under rate_requests_limit. processRateMoment refuses new
     * prompts once rateCount reaches rateLimit.
     */
    public static final int defaultRateLimit = 10;
    /**
     * 7*24*3600 = 604800 outside test mode, otherwise 10. processRateMoment and
     * processPageFinished compare it with differences between Util.getCurrentTime values, so the
     * period equals a week only if those values are in seconds.
     */
    protected static final long ratePeriodSeconds = testMode ? 10: 7*24*3600;

    protected static int defaultAutoPagesCount = 20;

    protected ImageButton browserPaymentButton;
    protected ImageButton browserReloadButton;
    protected ImageButton browserSocialButton;
    protected ImageButton browserMenuButton;

    /**
     * Created once in onCreate. initUI attaches it to layoutWebHolder and onConfigurationChanged
     * detaches it again, because a view can have only one parent at a time.
     */
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Private store for referrer, GUID, game session, language and rate state. The settings-screen
     * keys such as font_size and cache_enabled are read through defaultPrefs instead.
     */
    public SharedPreferences prefs;
    /**
     * Runs the delayed Runnables declared further down and receives message 400 from
     * processRateMoment. onDestroy removes the cache-clean and wait-tick callbacks from it.
     */
    public Handler uiHandler;

    /**
     * Restored from prefs in onCreate. An empty referrerChannel marks the first run; it is then
     * filled from resources, either at once for a server-made apk or later by
     * processReferrerAfterWait.
     */
    public String referrerChannel;
    public String referrerExtra;
    public String referrerUrl;
    public String appPackageName;
    public String appVersionName;
    public int appVersionCode;

    /**
     * Set from requestWindowFeature in onCreate. When it is false, showLoadingProgress and
     * hideLoadingProgress do nothing.
     */
    protected boolean progressEnabled;
    /**
     * Tracks whether the title-bar spinner is currently on, so each toggle calls the window only
     * when the state actually changes.
     */
    protected boolean progressShown;

    public CookieManager cookieManager;
    
    /**
     * Cookie names taken from resources. An empty name makes parseCookies treat that value as
     * empty instead of searching the cookie string for it.
     */
    protected String cookieSessionName;
    protected String cookieLoginName;
    protected String cookieUidName;
    
    /**
     * Last known session, login and uid. They are stored in prefs under the key names held by
     * gameSessionKey, gameLoginKey and gameUidKey, and parseCookies refreshes them.
     * hasGameCredentials and getGameUserId read them.
     */
    protected String gameSession;
    protected String gameLogin;
    protected String gameUid;
    
    /**
     * Raw values from the most recent parseCookies call. They are updated even when takeNew is
     * false and the stored game values stay unchanged.
     */
    protected String sessionCookieValue = "";
    protected String loginCookieValue = "";
    protected String uidCookieValue = "";

    public String cookieSessionPattern;
    
    public boolean waitingForReferrer;
    
    protected SharedPreferences defaultPrefs;
    protected int fontSize;
    protected boolean cacheEnabled;
    protected boolean cacheClean;
    protected boolean aboutOnExit;
    protected boolean browserMenu;
    protected boolean sounds;
    public boolean notify;
    
    public String mainUrl;
    protected String moreGamesUrl;
    protected String moreGamesBase;
    
    public String internalUrl;
    
    protected String userUrl;
    protected String paymentUrl;
    protected String logoutUrl;

    public String exchangeUrl1;
    public String exchangeUrl2;

    /**
     * Both arrays are split on a literal '|' in onCreate. An empty resource yields a single empty
     * entry.
     */
    protected String[] externalUrlMarkers;
    protected String[] externalSiteHosts;

    protected CookieSyncManager cookieSyncManager;

    /**
     * Split on ';' in onCreate. canShowRateRequest skips empty entries, so an empty resource
     * ignores no URL.
     */
    protected String[] ignoreRateUrls;

    private Dialog exitDialog;

    /**
     * Compiled once in onCreate from rateVoteMask.
     */
    Pattern rateVotePattern;

    protected RelativeLayout layoutMain;
    protected RelativeLayout layoutBrowser;
    protected LinearLayout layoutBrowserWait;
    protected LinearLayout layoutBrowserError;
    protected LinearLayout layoutWebHolder;
    protected LinearLayout layoutMainMenu;
    protected LinearLayout layoutMainMenuList;
    protected LinearLayout layoutAboutInfo;
    protected LinearLayout layoutBrowserButtons;
    protected LinearLayout layoutBrowserSocial;
    protected RelativeLayout layoutProcessWait;

    protected ImageButton browserHomeButton;
    protected ImageButton browserUserButton;

    /**
     * Starts on the main menu. Only showMainMenu, showAboutView and showBrowserView change it, and
     * each of them calls updateView afterwards.
     */
    protected int viewState = VIEW_MAIN_MENU;

    private boolean landscape = false;

    /**
     * Set by handleExit when the About panel serves as an exit screen. While it is true, the About
     * screen shows an Exit button, Back from About no longer returns to the menu, and the Menu key
     * does nothing there.
     */
    private boolean exitRequested = false;

    /**
     * True between onResume and onPause.
     */
    boolean resumed = false;

    protected String referrerSource = "";
    protected String referrerFriend = "";
    protected String referrerMethod = "";

    protected int rateValue = 0;

    protected boolean mainUrlRequested = true;
    protected boolean clearDiskFiles = true;
    /**
     * Used only on the back path taken when historyEnabled is false: Back goes back in the WebView
     * only while this counter is above zero, and each step decrements it without going below zero.
     */
    protected int browserHistoryCounter = 0;
    /**
     * Counts pages reported by processPageFinished during this activity instance. Automatic rate
     * prompts are considered only while it sits inside a six-page window that starts at
     * autoRatePages.
     */
    protected int pagesFinished = 0;
    /**
     * In the browser view, updateView checks these in priority order: the error panel first, then
     * the wait panel, then the page itself.
     */
    protected boolean browserWaitVisible = false;
    protected boolean browserErrorShown = false;
    protected boolean browserInternalError = false;
    /**
     * Holds the URL most recently passed to openBrowserUrl, after any HTTPS rewrite. It is also
     * set when the device is offline, so Retry and Reload request the same page again.
     */
    protected String currentUrl = "";
    /**
     * When it is non-empty, ButtonExit2Click opens it instead of logoutUrl.
     */
    protected String customLogoutUrl = "";
    protected String ignoreMoreGamesRedirect = "";
    protected String internalDomain = "";
    public boolean moreGamesExternal = false;
    public boolean mainPageEnabled = true;
    /**
     * Preference key names for the three game values. They are fields rather than constants, so a
     * subclass can change them before prepareGameParams runs.
     */
    protected String gameSessionKey = "game_session";
    protected String gameLoginKey = "game_login";
    protected String gameUidKey = "game_uid";
    public boolean debugLogging = false;
    protected boolean removeCookiesOnExit = false;
    public String registerAppSecret = "";
    public String billingProvider = "no";
    public String versionExtra = "";
    public boolean checkUserMenu = false;
    protected boolean registrationRunning = false;
    protected boolean customUserAgent = false;
    /**
     * Guards prepareLinks so that its resource reads and URL building happen only once per
     * activity instance.
     */
    protected boolean linksPrepared = false;
    protected boolean gameStarted = false;
    protected boolean serverSideApk = false; /*Server made apk*/
    public String currentLanguage = ""; /*Current language version*/
    public ArrayList<LangVersion> langVersions = null; /*Other languages descriptions*/
    public boolean languageChecked = false; /*Language checked by application*/
    public LangVersion selectedLangVersion = null; /*Offered language version*/
    protected PushManager pushManager = null;
    public String pushTag = "";
    protected String startUrl = ""; /*Url of local start page*/
    protected boolean startPageByJs = false; /*Show start page with JavaScript interface*/
    protected boolean startPageLoaded = false; /*Start page was successfully loaded*/
    protected boolean mainMenuShown = false;
    protected boolean allUrlsAllowed = true;
    /**
     * 1 picks the info icon and 2 the alert icon when onCreateDialog builds DIALOG_MESSAGE.
     */
    protected int messageType = 1;
    protected String dialogTitle = "";
    protected String dialogMessage = "";
    protected boolean firstRun = false;
    /**
     * While it is true, updateWaitView uses waitCounter to decide how much of the wait overlay to
     * show. waitingRequestId is the caller's ID and is handed to onWaitCanceled.
     */
    public boolean waitingProcess = false;
    protected int waitCounter = 0;
    public int waitingRequestId = 0;
    protected String guid = "";
    protected String advertisingId = "";
    protected boolean disableOldJsInterface = false;
    protected boolean hideMenuButtonsOnStart = false;
    protected Button menuMoreButton = null;
    protected Button menuShareButton = null;
    protected boolean socialButtonVisible = false;

    /**
     * When it is true, Back in the browser uses localHistory through processBrowserBack instead of
     * the WebView's own history.
     */
    protected boolean historyEnabled = true;
    /**
     * Internal page URLs in the order they were visited. The last entry is the current page, and
     * processBrowserBack pops the last two entries.
     */
    protected ArrayList localHistory = new ArrayList();
    protected boolean historyLogEnabled = false;

    protected boolean playOnStart = false;

    protected boolean useHttps = false;

    /**
     * Only "1" in rate_requests_allowed turns rate prompts on. processRateMoment and several page
     * hooks check this flag first.
     */
    protected boolean rateRequestsAllowed = false;
    protected String rateTestUrl = "";
    protected String rateUrl = "";
    protected String rateVoteMask = "";
    /**
     * Append-only record written by recordRateAnswer in the form "[id]vote/time;". For example,
     * rate ID 3 answered with 5 at time T appends "[3]5/T;". processRateMoment skips any ID
     * already present in it.
     */
    protected String rateLog = "";
    /**
     * Time of the last recorded answer, or 0 if there has been none. processRateMoment waits
     * ratePeriodSeconds after it before prompting again.
     */
    protected long rateLastTime = 0;
    /**
     * Number of answers recorded so far. It counts About-screen ratings, Later and ignored rate
     * pages as well as positive and negative answers.
     */
    protected int rateCount = 0;
    protected int rateLimit = defaultRateLimit;
    /**
     * Page count at which automatic prompts begin. A value of 0, or an unparsable resource, turns
     * automatic prompts off.
     */
    protected int autoRatePages = 20;
    protected LinearLayout rateLayout = null;
    protected boolean rateRequestShown = false;
    /**
     * ID of the prompt currently being handled. recordRateAnswer writes it into rateLog, including
     * when the answer comes from the About screen.
     */
    protected int rateId = 0;
    /**
     * True from the moment processRateMoment accepts an event until showRateRequest runs. While it
     * is true, further events are refused.
     */
    protected boolean ratePending = false;
    /**
     * True while the web rate page is open. Navigating to any URL outside rateUrl clears it and
     * records the answer "ignore".
     */
    protected boolean ratePageShown = false;
    /**
     * Time of the first run, stored under first_time. A value of 0 disables the first-run wait in
     * both rate checks.
     */
    protected long firstRunTime = 0;
    protected boolean disableAboutOnExit = false;
    protected boolean hideRateInAbout = false;
    protected boolean browserHistoryDisabled = false;

    /**
     * Local broadcast receiver
     */
    protected BroadcastReceiver localReceiver = new ActivityBroadcastReceiver(this);

    /**
     * One-shot callbacks for a file pick. onActivityResult answers whichever is set and then
     * clears it, so each callback receives exactly one value.
     */
    ValueCallback uploadCallback = null;
    ValueCallback filePathCallback = null;

    /**
     * Posted 30 minutes after onCreate and removed in onDestroy.
     */
    Runnable cacheCleanRunnable = new CacheCleanTask(this);
    private Runnable startPageRunnable = new StartPageTask(this);
    Runnable registerAppRunnable = new RegAppStarter(this);
    public Runnable socialAccessRunnable = new SocialAccessTask(this);

    protected boolean appRegistrationEnabled = true;

    /**
     * Progress through the tap sequence on the main image in the About view; MainImageClick holds
     * the rules.
     */
    private int secretTapCount = 0;

    /**
     * Posted one second after startWaitProcess and removed in onDestroy.
     */
    Runnable waitTickRunnable = new WaitProcessTask(this);

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DebugLogger is initialized before its isDebug flag is read, and debugLogging gates most
        // of the log lines in this class.
        DebugLogger.init(getApplicationContext());

        debugLogging = DebugLogger.isDebug();

        if (debugLogging) Log.i(LOG_TAG, "onCreate");

        // For a package named "pkg" the store is "pkg_preferences", opened in private mode.
        String preferencesName = getPackageName()+"_preferences";
        if (debugLogging) Log.i(LOG_TAG, "Settings ID: "+preferencesName);
        prefs = getSharedPreferences(preferencesName, MODE_PRIVATE);

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Created empty here. checkLanguages and the language dialog iterate over it, so it has to
        // be non-null before onResume runs.
        langVersions = new ArrayList();

        // getGuid restores any stored value, and only an empty result causes generateGuid to
        // create and save a new random UUID.
        if (getGuid().length() == 0) generateGuid();

        uiHandler = new JsMessageHandler(this);

        // Only the exact string "1" turns on this flag and the similar resource flags below; any
        // other text leaves them off.
        useHttps = getString(StringIds.use_https_url).equals("1");

        // Runs after prefs, the GUID and uiHandler exist but before the resource-driven settings
        // are read. A subclass can therefore set fields read further down, such as customUserAgent
        // or clearDiskFiles.
        initHook();
        
        rateRequestsAllowed = getString(StringIds.rate_requests_allowed).equals("1");
        rateTestUrl = getString(StringIds.rate_requests_test_url);
        // Rate state is restored from the keys that recordRateAnswer and setRateRequestsLimit
        // write, so limits and intervals carry over between launches.
        rateLog = prefs.getString("rate_requests_log", "");
        rateLastTime = prefs.getLong("rate_requests_last", 0);
        rateCount = prefs.getInt("rate_requests_count", 0);
        rateLimit = prefs.getInt("rate_requests_limit", defaultRateLimit);
        String ratePageValue = getString(StringIds.rate_requests_auto_pages_count);
        rateUrl = getString(StringIds.rate_requests_url);
        // rateUrl gets the same HTTPS rewrite that openBrowserUrl applies, so the startsWith
        // checks against loaded URLs compare like with like.
        if(useHttps)rateUrl = toHttpsUrl(rateUrl);
        rateVoteMask = getString(StringIds.rate_requests_vote_mask);
        // The mask resource has to be a valid regular expression. Pattern.compile is outside any
        // try block here.
        rateVotePattern = Pattern.compile(rateVoteMask);
        // For example, "20" gives 20, while "" or "abc" lands in the catch and sets 0, which
        // processPageFinished treats as automatic prompts being off.
        try{
            autoRatePages = Integer.parseInt(ratePageValue);
        } catch(Exception e){
            DebugLogger.logError(LOG_TAG, "Can't parse {rateRequestsAutoPagesCountValue} value!", e);
            autoRatePages = 0;
        }
        if(debugLogging) Log.i(LOG_TAG, "[rate] Requests allowed: "+rateRequestsAllowed);
        if(debugLogging) Log.i(LOG_TAG, "[rate] Requests limit: "+rateLimit);
        if(debugLogging) Log.i(LOG_TAG, "[rate] Requests count: "+rateCount);
        if(debugLogging) Log.i(LOG_TAG, "[rate] Requests log: "+rateLog);
        if(debugLogging) Log.i(LOG_TAG, "[rate] Requests last: "+rateLastTime);

        String ignoreRateUrlsValue = getString(StringIds.rate_requests_ignore_url);
        // For example, "pay;login" gives two entries and both are matched as substrings of the
        // current URL.
        ignoreRateUrls = ignoreRateUrlsValue.split(";");
        for(String url : ignoreRateUrls){
            if(debugLogging) Log.i(LOG_TAG, "[rate] Rate ignore url content: "+url);
        }

        // disableAboutOnExit overrides the user's about_on_exit choice here and again in onResume.
        disableAboutOnExit = getString(StringIds.disable_about_on_exit).equals("1");
        hideRateInAbout = getString(StringIds.hide_rate_in_about).equals("1");
        browserHistoryDisabled = getString(StringIds.browser_history_disabled).equals("1");

        // A window feature must be requested before setContentView, which initUI calls later. The
        // returned flag records whether the spinner is available.
        progressEnabled = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		cookieSessionPattern = getString(StringIds.cookie_session_template, "PHPSESSID=([0-9a-zA-Z]+)");

        // A server-made apk ("1") saves its referrer values from resources on the first run
        // instead of waiting for WaitReferrerTask.
        String launchType = getString(StringIds.server_apk, "0");
        if (launchType.equals("1")){
            Log.i(LOG_TAG, "Server-side made apk");
            serverSideApk = true;
        }
        
        // These values remain if the package lookup below throws.
        appVersionName = "1.0";
        appVersionCode = 0;
        
        try{
            // The ComponentName is built from the application context, so its package name is this
            // app's package name.
            ComponentName comp = new ComponentName(getApplicationContext(), ValsarexOnlineGameActivity.class);
            appPackageName = comp.getPackageName();
            PackageInfo pinfo = getPackageManager().getPackageInfo(appPackageName, 0);
            appVersionName = pinfo.versionName;
            appVersionCode = pinfo.versionCode;
        } catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem getting version codes!", ex);
        }

        if (debugLogging) Log.i(LOG_TAG, "Version: "+appVersionName + " (" + appVersionCode + ")");
        
        // Settings-screen values. onResume reads the same keys again so changes made in
        // SettingsActivity take effect when the user returns.
        fontSize = getFontSizePref();
        cacheEnabled = defaultPrefs.getBoolean("cache_enabled", true);
        cacheClean = defaultPrefs.getBoolean("cache_clean", false);
        aboutOnExit = defaultPrefs.getBoolean("about_on_exit", true);
        if(disableAboutOnExit)aboutOnExit = false;
        browserMenu = defaultPrefs.getBoolean("browser_menu", true);
        notify = defaultPrefs.getBoolean("notify", true);
        sounds = defaultPrefs.getBoolean("sounds", true);

        if (debugLogging) Log.i(LOG_TAG, "Preference: prefFontSize="+fontSize);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefCacheEnabled="+cacheEnabled);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefCacheClean="+cacheClean);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefAboutOnExit="+aboutOnExit);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefBrowserMenu="+browserMenu);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefNotify="+notify);
        if (debugLogging) Log.i(LOG_TAG, "Preference: prefSounds="+sounds);

        // If the WebView cannot be created, the activity shows a toast and finishes, and returns
        // before anything below touches webView.
        try{
            webView = new WebView(this);
        } catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem creating browser object!", ex);
            showLongToast("Sorry, but your device doesn't support this game! Because of the features of the build of the operating system.");
            this.finish();
            return;
        }

        // A failure in these setup calls is only logged; onCreate goes on to configure the
        // settings below.
        try{
            webView.clearView();
            webView.clearHistory();
            webView.clearFormData();
            webView.setBackgroundColor(getResources().getColor(ColorResources.background_color));
            webView.setWebViewClient(new BrowserViewClient(this));
            webView.setWebChromeClient(new BrowserWebChromeClient(this));
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setOnTouchListener(new TouchFocusListener(this));
        } catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem preparing browser!", ex);
        }

        webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        // Form data is kept only when the cache setting is on, so turning the cache off also stops
        // form autofill storage.
        webSettings.setSaveFormData(cacheEnabled);

        webSettings.setDefaultFontSize(fontSize);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(false);

        //Adding to user agent
        if (customUserAgent){
            // Runs only when a subclass has set customUserAgent in initHook. For example, agent
            // "A" with package pkg, code 12 and name 1.2 becomes "A pkg/12/1.2 ", including the
            // trailing space.
            String origUserAgent = webSettings.getUserAgentString();
            String customAgentInfo = origUserAgent+" "+appPackageName+"/"+appVersionCode+"/"+appVersionName+" ";
            if(debugLogging) Log.i(LOG_TAG, "User agent: "+customAgentInfo);
            webSettings.setUserAgentString(customAgentInfo);
        }

        // With the cache off, pages are always fetched fresh, and any history and cache left from
        // earlier runs are cleared now.
        webSettings.setCacheMode(cacheEnabled?WebSettings.LOAD_NORMAL:WebSettings.LOAD_NO_CACHE);
        if(!cacheEnabled){
            try{
                webView.clearHistory();
                webView.clearCache(clearDiskFiles);
            } catch (Exception ex){
                DebugLogger.logError(LOG_TAG, "Problem cleaning browser history and cache!", ex);
            }
        }

        // The wait page is requested early, so the WebView has content while the referrer lookup
        // or the delayed start page runs.
        showBrowserWaitPage();

        playOnStart = getString(StringIds.play_game_on_start).equals("1");

        // The CookieSyncManager instance is created from the WebView's context before the
        // CookieManager is used. onResume starts syncing and onPause stops it.
        cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieSyncManager.sync();
        // internalUrl is read here for logging and for parseCookies. prepareLinks reads it again,
        // along with the other links.
        internalUrl = getString(StringIds.internal_url);
        if(useHttps)internalUrl = toHttpsUrl(internalUrl);
        if(debugLogging) Log.i(LOG_TAG, "Cookies on start: "+ cookieManager.getCookie(internalUrl));

        cookieSessionName = getString(StringIds.cookie_session);
        cookieLoginName = getString(StringIds.cookie_login);
        cookieUidName = getString(StringIds.cookie_uid);

        ignoreMoreGamesRedirect = getString(StringIds.ignore_more_games_redirect);
        // split takes a regular expression, so the pipe is escaped; for example "a|b" gives ["a",
        // "b"].
        externalUrlMarkers = getString(StringIds.external_url_content).split("\\|");
        externalSiteHosts = getString(StringIds.external_sites).split("\\|");

		referrerChannel = prefs.getString("referrer_channel", "");
		referrerExtra = prefs.getString("referrer_extra", "");
        referrerUrl = prefs.getString("referrer_url", "");
		referrerFriend = prefs.getString("referrer_friend", "");
		referrerSource = prefs.getString("referrer_source", "");
		referrerMethod = prefs.getString("referrer_method", "");

        if (debugLogging) Log.i(LOG_TAG, "Referrer channel="+referrerChannel);
		if (debugLogging) Log.i(LOG_TAG, "Referrer extra="+referrerExtra);
		if (debugLogging) Log.i(LOG_TAG, "Referrer url="+referrerUrl);
        if (debugLogging) Log.i(LOG_TAG, "Referrer friend="+referrerFriend);
		if (debugLogging) Log.i(LOG_TAG, "Referrer source="+referrerSource);
		if (debugLogging) Log.i(LOG_TAG, "Referrer method="+referrerMethod);

        boolean waitReferrer = false;
        boolean showStartPage = false;

		// An empty stored channel marks the first run. firstRun then hides the More and Share menu
		// buttons when hideMenuButtonsOnStart is set.
		if (referrerChannel.equals("")){// Application first start
			if(debugLogging)Log.w(LOG_TAG, "Application first run!");
            firstRun = true;
            // The first-run time is written once. Later runs read it back in the else branch
            // below, and the rate checks measure their first-run period from it.
            firstRunTime = Util.getCurrentTime();
            settingsPutLong("first_time", firstRunTime);
			// A server-made apk saves the channel, extra and domain from resources right away and
			// goes straight to the start page. Other builds run WaitReferrerTask and do not
			// schedule the start page here.
			if (serverSideApk){
				referrerChannel = getString(StringIds.channel_id, "");
                referrerExtra = getString(StringIds.default_referrer_extra, "");
                referrerUrl = extractDomain(getString(StringIds.default_referrer_url, ""));
				if(debugLogging)Log.i(LOG_TAG, "Saving default referrer channel="+referrerChannel);
				try {
					Editor editor = prefs.edit();
					editor.putString("referrer_channel", referrerChannel);
                    editor.putString("referrer_extra", referrerExtra);
                    editor.putString("referrer_url", referrerUrl);
                    commitEditor(editor);
                    showStartPage = true;
				} catch (Exception e) {
                    Log.d(LOG_TAG, "***** [2] Exception occured: " + e.getMessage());
                    showStartPage = true;
				}
			} else {
				//Starting async task for getting referrer params
                if(debugLogging)Log.i(LOG_TAG, "Starting preparing process...");
                // Marks that WaitReferrerTask must run; it is started after initUI, further down.
                waitReferrer = true;
			}
        } else {
            // Later runs restore the first-run time and schedule the start page without waiting
            // for a referrer.
            firstRunTime = prefs.getLong("first_time", 0);
            showStartPage = true;
        }

        // A value of 0 means the user has not rated yet, and updateView then shows the rate
        // buttons on the About screen.
        rateValue = prefs.getInt("rate_value", 0);

        // Built with whatever referrer values are known at this point. prepareLinks rebuilds both
        // URLs once the referrer is settled.
        prepareMainUrl();
        prepareMoreGamesUrl();
        checkUserMenu = getString(StringIds.check_user_menu).equals("1");
        internalDomain = getString(StringIds.internal_domain);
        startUrl = getString(StringIds.start_url);
        startPageByJs = getString(StringIds.start_page_by_jsinterface).equals("1");
        allUrlsAllowed = getString(StringIds.all_urls_allowed).equals("1");
        disableOldJsInterface = getString(StringIds.disable_old_jsinterface).equals("1");
        hideMenuButtonsOnStart = getString(StringIds.hide_menu_buttons_on_start).equals("1");

        // prepareGameParams restores the stored session, login and uid before the subclass hook
        // and before the UI reads them.
        prepareGameParams();
        onPrepareBeforeStart();

        // initUI runs after every flag that updateView reads has been set.
        initUI();

        // The wait page is loaded only above API 10. The JavaScript interface is added only from
        // API 17: below it, a page's scripts reach every public method of the object by reflection.
        if(Build.VERSION.SDK_INT > 10) {
            if (debugLogging)Log.i(LOG_TAG, "Adding JavaScript interface...");
            // Page scripts see the object as "jsInterface". It receives uiHandler so that calls
            // from the page can be passed to the main thread.
            if(Build.VERSION.SDK_INT >= 17) webView.addJavascriptInterface(new JavaScriptInterface(this, uiHandler), "jsInterface");
            webView.loadData("", "text/html", null);
        }

        // Started after initUI, so the layout exists by the time the task finishes.
        if(waitReferrer){
            new WaitReferrerTask(this).execute();
        }

        // 30*60*1000 = 1,800,000 ms.
        uiHandler.postDelayed(cacheCleanRunnable, 30*60*1000); //30 min

        // When playOnStart is set, the game is opened right after the start page is scheduled,
        // through the same path as the Play button.
        if(showStartPage) {
            scheduleStartPage();
            if(playOnStart) mainMenuPlayClick(null);
        } else {
            // Without a known referrer, playOnStart only switches to the browser view with its
            // wait panel; no URL is opened here.
            if(playOnStart) {
                showBrowserView();
                showBrowserWait(true);
            }
        }

        // Both run on every onCreate. The repeating alarm reuses the same PendingIntent, so
        // scheduling it again replaces the earlier alarm instead of adding a second one.
        setupRepeatedAlarm(this);
        enableBootReceiver();

		// The receiver listens only for the actions that addIntentFilterActions adds. onPause
		// unregisters it and sets it to null when the activity is finishing, so onDestroy skips a
		// second unregister.
		IntentFilter filter = new IntentFilter();
        addIntentFilterActions(filter);

        try{
            if(debugLogging)Log.d(LOG_TAG, "Registering broadcast messages receiver...");
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        } catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Can't register receiver for local messages!", ex);
        }
    }

    /**
     * Loads the stored session, login and uid, using the key names held in the gameSessionKey,
     * gameLoginKey and gameUidKey fields. Missing keys give "".
     */
    protected void prepareGameParams(){
        if (debugLogging) Log.d(LOG_TAG, "{ValsarexOnlineGameActivity." + "prepareGameParams" + "}");

        gameSession = prefs.getString(gameSessionKey, "");
        gameLogin = prefs.getString(gameLoginKey, "");
        gameUid = prefs.getString(gameUidKey, "");

        if (debugLogging) Log.i(LOG_TAG, "Game parameter: session="+gameSession);
        if (debugLogging) Log.i(LOG_TAG, "Game parameter: login="+gameLogin);
        if (debugLogging) Log.i(LOG_TAG, "Game parameter: uid="+gameUid);
    }

    @SuppressLint("InlinedApi")
    protected void showBrowserWaitPage(){
        if(Build.VERSION.SDK_INT > 10) {
            if (debugLogging)Log.d(LOG_TAG, "Loading browser wait page...");
            String browserWaitPage = getString(StringIds.browser_wait_page);
            String page;
            try{
                page = Base64.encodeToString(browserWaitPage.getBytes("UTF-8"), Base64.DEFAULT);
            }catch (Exception ex){
                DebugLogger.logError(LOG_TAG, "Can't prepare wait page!", ex);
                return;
            }
            webView.loadData(page, "text/html", "base64");
        } else {
            if (debugLogging)Log.d(LOG_TAG, "Browser wait page not loaded!");
        }
    }

    protected void initHook(){
        //Opportunity for some preparation actions
    }

    /**
     * adjustUrl lets a subclass rewrite the base URL. For a base M, channel "12" and extra "ab",
     * the result is "M?channelId=12&extra=ab". An empty extra drops the &extra part, and the
     * values are appended without encoding.
     */
    public void prepareMainUrl(){
        String mUrl = adjustUrl(getString(StringIds.main_url));
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl).append("?channelId=").append(getGameChannel());
        if (referrerExtra!=null && !referrerExtra.equals("")) sb.append("&extra=").append(referrerExtra);
        mainUrl = sb.toString();
        if(debugLogging)Log.i(LOG_TAG, "[PrepareMainUrl] mainUrl="+mainUrl);
    }

    /**
     * The resource is a format string that receives four arguments in order: channel, extra, the
     * URL-encoded referrer domain, and an always-empty fourth value. Placeholders in the resource
     * decide which of them appear.
     */
    public void prepareMoreGamesUrl(){
        String urlstr = "";
        urlstr = urlEncode(extractDomain(referrerUrl));
        String extra = "";
        moreGamesUrl = String.format(getString(StringIds.more_games_url), getReferrerChannel(), referrerExtra, urlstr, extra);
        if(useHttps)moreGamesUrl = toHttpsUrl(moreGamesUrl);
        if(debugLogging)Log.i(LOG_TAG, "[PrepareMoreGamesUrl] moreGamesUrl="+moreGamesUrl);
    }

    public void onPrepareBeforeStart(){
        //Opportunity for some preparation actions
        if(debugLogging)Log.i(LOG_TAG, "onCreate prepare before start...");
    }

    /**
     * Created and started on the first call. onResume calls this method, so push setup begins on
     * the first resume. onDestroy stops the manager only if it was created.
     */
    public PushManager getPushManager(){
        if(pushManager==null){
            pushManager = new PushManager(this);
            pushManager.DEBUG = debugLogging;
            pushManager.SENDER_ID = getString(StringIds.pm_sender_id, "");
            pushManager.ENDPOINT = getString(StringIds.pm_endpoint, "");
            pushManager.HUB_NAME = getString(StringIds.pm_hub, "");
            pushManager.start();
        }
        return pushManager;
    }

    /**
     * Runs on the first Play, More or Share action and then returns early on later calls. If the
     * referrer is still unknown because the wait task has not finished, processReferrerAfterWait
     * fills it in before the URLs are rebuilt, and showAboutInfo then refreshes the site line.
     */
    protected void prepareLinks(){
        if(linksPrepared)return;//already called

        if(debugLogging)Log.i(LOG_TAG, "Preparing links...");

        userUrl = getString(StringIds.user_url);
        paymentUrl = getString(StringIds.payment_url);
        logoutUrl = getString(StringIds.logout_url);
        internalUrl = getString(StringIds.internal_url);
        exchangeUrl1 = getString(StringIds.exchange_url1, "");
        exchangeUrl2 = getString(StringIds.exchange_url2, "");
        internalDomain = getString(StringIds.internal_domain);
        moreGamesBase = getString(StringIds.more_games_base);
        moreGamesExternal =  getString(StringIds.more_games_external).equals("1");

        if(useHttps){
            userUrl = toHttpsUrl(userUrl);
            paymentUrl = toHttpsUrl(paymentUrl);
            internalUrl = toHttpsUrl(internalUrl);
            exchangeUrl1 = toHttpsUrl(exchangeUrl1);
            exchangeUrl2 = toHttpsUrl(exchangeUrl2);
        }

        if(referrerChannel.length()==0)processReferrerAfterWait();

        //apply code to links
        prepareMainUrl();
        prepareMoreGamesUrl();
        prepareAdditionalLinks();

        if(debugLogging)Log.i(LOG_TAG, "# mainUrl="+mainUrl);
        if(debugLogging)Log.i(LOG_TAG, "# moreGamesUrl="+moreGamesUrl);
        if(debugLogging)Log.i(LOG_TAG, "# userUrl="+userUrl);
        if(debugLogging)Log.i(LOG_TAG, "# paymentUrl="+paymentUrl);
        if(debugLogging)Log.i(LOG_TAG, "# internalUrl="+internalUrl);
        if(debugLogging)Log.i(LOG_TAG, "# exchangeUrl1="+exchangeUrl1);
        if(debugLogging)Log.i(LOG_TAG, "# exchangeUrl2="+exchangeUrl2);

        showAboutInfo();
        linksPrepared = true;
    }

    public void prepareAdditionalLinks() {
        //Opportunity for some preparation actions
        if(debugLogging)Log.i(LOG_TAG, "Additional links prepare...");
    }

    @SuppressLint("DefaultLocale")
    private String extractDomain(String url){
        if(url==null)return null;
        String urldomain = url;
        try{
            urldomain = url;
            if(urldomain.toLowerCase().startsWith("http://")){
                urldomain = urldomain.substring(7, urldomain.length());
            }
            // The trailing slash is removed only when the first '/' is also the last character, so
            // "a.b/c" keeps its path and is then replaced by the default at the check below.
            int pos = urldomain.indexOf('/');
            if(urldomain.length()>1 && pos==(urldomain.length()-1)){
                urldomain = urldomain.substring(0, urldomain.length()-1);
            }
        }catch (Exception e){
            Log.d(LOG_TAG, "***** [3] Exception occured: " + e.getMessage());
        }
        // The value must contain a dot with non-dot text on both sides and only word characters
        // and dots. "a.b" passes, while "", ".b", "a..b" or anything with ':' or '/' falls back to
        // the default.
        if(!urldomain.contains(".") || !urldomain.matches("[^\\.]+?\\.[^\\.]+.*") || !urldomain.matches("[\\w\\d\\.]+")){
            urldomain = getString(StringIds.default_referrer_url);
        }
        return urldomain;
    }

    /**
     * Hook that only logs; the base class does not call it.
     */
    protected void handleSelfMessage(Message ms) {
        if(debugLogging)Log.d(LOG_TAG, "{SelfHandleMessage} Message received!...");
    }

    @SuppressLint("NewApi")
	protected void initUI(){
        if(debugLogging)Log.d(LOG_TAG, "[initUI]");

        // SoftKeyboardLayout is the content root; all findViewById lookups below depend on it.
        SoftKeyboardLayout orientationAwareLayout = new SoftKeyboardLayout(this, this, null);
        setContentView(orientationAwareLayout);

        layoutWebHolder = (LinearLayout)findViewById(ViewIds.layoutWebViewHolder);

        // The WebView created in onCreate is attached here and stretched to fill its holder.
        layoutWebHolder.addView(webView);
        webView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(layoutParams);

        // showAboutInfo looks up its own TextViews, so it can run before the layout fields below
        // are assigned.
        showAboutInfo();

		layoutMain = (RelativeLayout)findViewById(ViewIds.layoutMain);
		layoutBrowser = (RelativeLayout)findViewById(ViewIds.layoutBrowser);
		layoutBrowserWait = (LinearLayout)findViewById(ViewIds.layoutBrowserWait);
		layoutBrowserError = (LinearLayout)findViewById(ViewIds.layoutBrowserError);
		layoutMainMenu = (LinearLayout)findViewById(ViewIds.layoutMainMenu);
		layoutMainMenuList = (LinearLayout)findViewById(ViewIds.layoutMainMenuList);
        layoutAboutInfo = (LinearLayout)findViewById(ViewIds.layoutAboutInfo);
				
		layoutBrowserButtons = (LinearLayout)findViewById(ViewIds.layoutBrowserButtons);
        layoutBrowserSocial = (LinearLayout)findViewById(ViewIds.layoutBrowserSocial);
		layoutProcessWait = (RelativeLayout)findViewById(ViewIds.layoutProcessWait);
        rateLayout = (LinearLayout)findViewById(ViewIds.layoutRateRequest);

		// The button bar follows the browser_menu setting, and onResume updates it when that
		// setting changes.
		layoutBrowserButtons.setVisibility(browserMenu?android.view.View.VISIBLE:android.view.View.GONE);
		if(debugLogging)Log.d(LOG_TAG, "[initUI] layoutBrowserButtons.setVisibility > "+browserMenu);
        
		browserHomeButton = (ImageButton) findViewById(ViewIds.imageButton1);
		browserUserButton = (ImageButton) findViewById(ViewIds.ImageButton2);
		browserPaymentButton = (ImageButton) findViewById(ViewIds.ImageButton3);
		browserReloadButton = (ImageButton) findViewById(ViewIds.ImageButton4);
		browserSocialButton = (ImageButton) findViewById(ViewIds.ImageButton5);
		browserMenuButton = (ImageButton) findViewById(ViewIds.ImageButton6);
        menuMoreButton = (Button) findViewById(ViewIds.buttonMenuMore);
        menuShareButton = (Button) findViewById(ViewIds.buttonMenuShare);

        // The layout's tag string "landscape" marks the landscape resource. Display rotation is
        // queried only on API 8 and above; below that it stays 0.
        String orientation = (String) layoutBrowser.getTag();
        if (orientation != null && orientation.equals("landscape")) {
            landscape = true;

            int rotation = 0;
            if (Build.VERSION.SDK_INT >= 8) {
                Display display = getWindowManager().getDefaultDisplay();
                rotation = display.getRotation();
            }
            if(debugLogging)Log.i(LOG_TAG, "Landscape rotation: " + rotation);
            boolean changedRotation = false;
            if (rotation == Surface.ROTATION_180) changedRotation = true;
            // When rotated by 90 or 180 degrees, the button bar is pinned to the right edge, and
            // the web holder, error panel and wait panel are placed to its left and below the
            // social bar.
            if (rotation == Surface.ROTATION_90) changedRotation = true;

            if (changedRotation) {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                // In RelativeLayout, -1 is the TRUE value for verb rules such as
                // ALIGN_PARENT_RIGHT.
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                layoutBrowserButtons.setLayoutParams(lParams);

                RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                lParams2.addRule(RelativeLayout.LEFT_OF, ViewIds.layoutBrowserButtons);
                lParams2.addRule(RelativeLayout.BELOW, ViewIds.layoutBrowserSocial);
                layoutWebHolder.setLayoutParams(lParams2);

                 RelativeLayout.LayoutParams lParams3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams3.addRule(RelativeLayout.LEFT_OF, ViewIds.layoutBrowserButtons);
                lParams3.setMargins(5, 5, 5, 5);
                layoutBrowserSocial.setLayoutParams(lParams3);

				layoutBrowserError.setLayoutParams(lParams2);
				layoutBrowserWait.setLayoutParams(lParams2);
            }
        } else {
            landscape = false;
        }
        // initUIStage2 lets a subclass adjust the new views before updateView applies the current
        // state to them.
        initUIStage2();
        updateView();
	}

    protected void initUIStage2() {
        if (debugLogging) Log.d(LOG_TAG, "[initUI2]");
    }

    protected void processLocalMessage(Context context, Intent intent){
        if(debugLogging)Log.d(LOG_TAG, "Processing local message: "+intent.toString());
    }

    @Override
    protected void onStart() {
        if(debugLogging)Log.d(LOG_TAG, "[onStart]");
        super.onStart();
        // Fetches the advertising ID on a background thread on every start; onAdvertisingId
        // receives the result.
        requestAdvertisingId();
    }

    /**
     * Adds the actions that localReceiver listens for. A subclass can override this to add more
     * before onCreate registers the receiver.
     */
    public void addIntentFilterActions(IntentFilter filter) {
        if(debugLogging)Log.d(LOG_TAG, "Adding intent filter: GET_VK_FINGERPRINT");
        filter.addAction("GET_VK_FINGERPRINT");
    }

    @Override
	protected void onResume() {
        if(debugLogging)Log.d(LOG_TAG, "[onResume]");
		super.onResume();
        resumed = true;
        //update preferences
		int fontSizeNew = getFontSizePref();
        if(fontSizeNew != fontSize){
            fontSize = fontSizeNew;
            webView.getSettings().setDefaultFontSize(fontSize);
        }

        boolean newCacheEnabled = defaultPrefs.getBoolean("cache_enabled", true);
        boolean newCacheClean = defaultPrefs.getBoolean("cache_clean", false);

        // Turning the cache off clears history, form data and cache and forces network loads.
        // Turning it back on only restores normal cache mode.
        if(cacheEnabled && !newCacheEnabled){
            //Clear cache and history, disable cache
            try{
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(clearDiskFiles);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }catch (Exception e){
                Log.d(LOG_TAG, "***** [4] Exception occured: " + e.getMessage());
            }
        }
        if(!cacheEnabled && newCacheEnabled){
            //Change cache mode to normal
            webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        }

        cacheEnabled = newCacheEnabled;
        cacheClean = newCacheClean;
        aboutOnExit = defaultPrefs.getBoolean("about_on_exit", true);
        if(disableAboutOnExit)aboutOnExit = false;

        boolean browserMenuNew = defaultPrefs.getBoolean("browser_menu", true);
        if(debugLogging)Log.d(LOG_TAG, "[onResume] newBrowserMenu = "+browserMenuNew+" / prefBrowserMenu = "+browserMenu);
        // The bar's visibility is updated when the setting changes. The check below also re-shows
        // the bar if it was hidden while the setting says visible.
        if(browserMenu != browserMenuNew){
            if(debugLogging)Log.d(LOG_TAG, "[onResume] Browser menu preference different!");
            browserMenu = browserMenuNew;

            if(layoutBrowserButtons!=null) {
                if(debugLogging)Log.d(LOG_TAG, "[onResume] Changing browser menu visibility to new");
                layoutBrowserButtons.setVisibility(browserMenu ? android.view.View.VISIBLE : android.view.View.GONE);
            }else{
                if(debugLogging)Log.w(LOG_TAG, "[onResume] <layoutBrowserButtons> not found!");
            }
        }
        if(layoutBrowserButtons!=null && browserMenu && layoutBrowserButtons.getVisibility()==android.view.View.GONE){
            if(debugLogging)Log.w(LOG_TAG, "[onResume] Fixing browser buttons visibility!");
            layoutBrowserButtons.setVisibility(android.view.View.VISIBLE);
        }

        boolean notifyNew = defaultPrefs.getBoolean("notify", true);
        // A changed notify setting asks the push manager for the matching subscription state,
        // tagged with pushTag.
        if(notify != notifyNew){
            notify = notifyNew;
            if(debugLogging)Log.w(LOG_TAG, "[onResume] Requesting new push notification status...");
            getPushManager().requestStatus(notify?PushManager.STATUS_SUBSCRIBED:PushManager.STATUS_UNSUBSCRIBED, pushTag);
        }

        boolean soundsNew = defaultPrefs.getBoolean("sounds", true);
        if(sounds != soundsNew){
            sounds = soundsNew;
        }

        // Cookie syncing is started here and stopped in onPause.
        cookieSyncManager.startSync();
        // With again=false this is a no-op once the language check has been recorded in prefs.
        checkLanguages(false);

        // Each resume stores the current time in milliseconds and index 0 in AlarmReceiver's own
        // preference file. Failures are only logged.
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            SharedPreferences arpr = getSharedPreferences(AlarmReceiver.PREFERENCES_NAME, MODE_PRIVATE);
            Editor arpe = arpr.edit();
            arpe.putLong(AlarmReceiver.PROPERTY_ALARMED, now);
            arpe.putInt(AlarmReceiver.PROPERTY_INDEX, 0);
            commitEditor(arpe);
        } catch (Exception e) {
            if (debugLogging) Log.e(LOG_TAG, "EXCEPTION: " + e.getMessage());
            if (debugLogging) Log.w(LOG_TAG, "WARNING: Problem saving parameters!");
        }

        // On the first resume with notifications on and no known push status, a subscription is
        // requested. After that, checkSubscription runs on every resume.
        if(getPushManager().status==PushManager.STATUS_NONE && notify){
            if(debugLogging)Log.i(LOG_TAG, "Subscribe for first time...");
            getPushManager().requestStatus(PushManager.STATUS_SUBSCRIBED, pushTag);
        }
        getPushManager().checkSubscription();
    }

    @Override
    public void onNewIntent(Intent intent){
        // setIntent makes later getIntent calls return this latest intent rather than the one that
        // started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

	@Override
	protected void onPause() {
        if(debugLogging)Log.d(LOG_TAG, "[onPause]");
		resumed = false;
		// Cookies are wiped only when the activity is finishing and removeCookiesOnExit is set.
		// The base class never sets that flag.
		if (removeCookiesOnExit && this.isFinishing()){
            if(debugLogging)Log.d(LOG_TAG, "> Removing all cookies...");
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();
		}
		
        // Cookies are synced when pausing without finishing; stopSync always runs and pairs with
        // the startSync call in onResume.
        if(!this.isFinishing())cookieSyncManager.sync();
        cookieSyncManager.stopSync();
        // Unregistering here and nulling the field lets onDestroy see that the receiver is already
        // gone.
        if(this.isFinishing()){
            try{
                if(debugLogging)Log.d(LOG_TAG, "Unregistering broadcast messages receiver...");
                LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
                localReceiver = null;
            }catch (Exception ex){
                DebugLogger.logError(LOG_TAG, "Can't unregister receiver for local messages!", ex);
            }
        }
		super.onPause();
	}

    @Override
	protected void onStop() {
        if(debugLogging)Log.d(LOG_TAG, "[onStop]");
		super.onStop();
	}

    @Override
	protected void onDestroy() {
        if(debugLogging)Log.d(LOG_TAG, "[onDestroy]");
        // Loading stops first. History, form data and cache are wiped only when both the cache and
        // cache_clean settings are on.
        try{
            if(webView!=null) {
                webView.stopLoading();
                if (cacheEnabled && cacheClean) {
                    webView.clearView();
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(clearDiskFiles);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "***** [5] Exception occured: " + e.getMessage());
        }

        // Pending callbacks are removed so they do not run after the activity is gone.
        uiHandler.removeCallbacks(cacheCleanRunnable);
		uiHandler.removeCallbacks(waitTickRunnable);

        if(pushManager!=null)pushManager.stop();
        if(localReceiver!=null){
            try{
                if(debugLogging)Log.d(LOG_TAG, "Unregistering broadcast messages receiver...");
                LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            }catch (Exception ex){
                DebugLogger.logError(LOG_TAG, "Can't unregister receiver for local messages!", ex);
            }
        }
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        if(debugLogging)Log.i(LOG_TAG, "Activity result for: "+requestCode + " result="+resultCode);
		// A cancelled pick or missing data gives null to the older callback and an empty array to
		// the newer one. Each callback is cleared after it is answered.
		if (requestCode == FILECHOOSER_RESULTCODE_OLD) {
			if (uploadCallback != null){
                if(debugLogging)Log.i(LOG_TAG, "File chooser with {mUploadMessage}");
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			}
			if (filePathCallback != null){
                if(debugLogging)Log.i(LOG_TAG, "File chooser with {mFilePathCallback}");
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				if(debugLogging)Log.i(LOG_TAG, "Result: "+result);
				Uri[] returnUris = (result == null ? new Uri[0] : new Uri[] {result});
				filePathCallback.onReceiveValue(returnUris);
				filePathCallback = null;
			}
		} else if(requestCode == REQUEST_CODE_PREFERENCES && resultCode == REQUEST_CODE_PREFERENCES) {
            //Should clear cache and bookmarks
            clearCacheNow();
        } else if(requestCode == REQUEST_CODE_PREFERENCES && resultCode == RESULT_SHOW_LANG_VERSIONS) {
            showLangDialog();
        } else if (requestCode == REQUEST_CODE_SERVICE){
            if(debugLogging)Log.i(LOG_TAG, "Return from Service mode...");
            if(resultCode == 301){
                if(debugLogging)Log.i(LOG_TAG, "Enabling debug...");
                showLongToast("Debug is enabled!");
                debugLogging = true;
            }else if(resultCode == 302){
                Log.i(LOG_TAG, "Changing preferences...");
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                Editor editor = defaultPrefs.edit();
                editor.putBoolean("notify", true);
                commitEditor(editor);
                notify = true;
                Log.i(LOG_TAG, "Subscribing for testing...");
                getPushManager().requestStatus(PushManager.STATUS_SUBSCRIBED, PushManager.TEST_MODE_TAG);
                showLongToast("Subscribing to test notifications! [tag=TEST]");
            }
        }else if (requestCode==REQUEST_CODE_SOCIAL){
            if(debugLogging)Log.i(LOG_TAG, "Social authorization finished succesfully...");
        }
	}

	/**
	 * Has no effect unless the spinner window feature was granted in onCreate, and it changes the
	 * window only when the spinner is hidden.
	 */
	public void showLoadingProgress(){
        if (debugLogging)Log.i(LOG_TAG, "{showLoadingProgress} loadingProgressEnabled="+progressEnabled+ " loadingProgress="+progressShown);
		if(progressEnabled){
			if(!progressShown){
                if (debugLogging)Log.i(LOG_TAG, "{showLoadingProgress} Showing...");
                setProgressBarIndeterminateVisibility(true);
				progressShown = true;
			}
		}
	}

	protected void hideLoadingProgress(){
        if (debugLogging)Log.i(LOG_TAG, "{hideLoadingProgress} loadingProgressEnabled="+progressEnabled+ " loadingProgress="+progressShown);
		if(progressEnabled){
			if(progressShown){
                if (debugLogging)Log.i(LOG_TAG, "{hideLoadingProgress} Hiding...");
                setProgressBarIndeterminateVisibility(false);
				progressShown = false;
			}
		}		
    }

    private void showAboutInfo(){
        TextView tv = null;
        String text;

        tv = (TextView) findViewById(ViewIds.textAboutVersion);
        if(tv!=null){
            text = getString(StringIds.text_about_version, "?");
            tv.setText(Html.fromHtml(text+": <b>"+appVersionName+"</b>"));
        }

        tv = (TextView) findViewById(ViewIds.textAboutDeveloper);
        if(tv!=null){
            String developerName = getString(StringIds.developer_name, "?");
            text = getString(StringIds.text_about_developer, "?");
            tv.setText(Html.fromHtml(text+": <b>"+developerName+"</b>"));
        }

        tv = (TextView) findViewById(ViewIds.textAboutAuthor);
        if(tv!=null){
            String authorName = getString(StringIds.author_name, "?");
            text = getString(StringIds.text_about_author, "?");
            tv.setText(Html.fromHtml(text+": <b>"+authorName+"</b>"));
        }

        tv = (TextView) findViewById(ViewIds.textAboutSite);
        if(tv!=null){
            String siteUrl = extractDomain(referrerUrl);
            if(siteUrl.equals("")){
                siteUrl = getString(StringIds.default_about_url);
            }
            String siteUrlTitle = siteUrl;
            if (!siteUrlTitle.startsWith("http://") && !siteUrlTitle.startsWith("https://")){
                siteUrlTitle = "http://" + siteUrlTitle;
            }
            tv.setText(siteUrlTitle);
        }
    }

    /**
     * The start page is opened half a second later, through startPageRunnable.
     */
    protected void scheduleStartPage(){
        // The delay is 500 ms. onCreate calls this only once the referrer is known, either right
        // away or on later runs.
        uiHandler.postDelayed(startPageRunnable, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration currentConfig) {
        if(debugLogging)Log.i(LOG_TAG, "Configuration changed (Main activity)");
        LinearLayout layoutWebHolder = (LinearLayout)findViewById(ViewIds.layoutWebViewHolder);
        layoutWebHolder.removeAllViews();
        super.onConfigurationChanged(currentConfig);
        initUI();
    }

    protected void showBrowserView(){
        viewState = VIEW_BROWSER;
        updateView();	
    }

    /**
     * Returning to the menu also ends the exit-screen state, so the About screen goes back to its
     * normal buttons.
     */
    protected void showMainMenu(){
        viewState = VIEW_MAIN_MENU;
        exitRequested = false;
        updateView();
    }

    /**
     * The again argument is not read; exitRequested decides which variant of About is shown.
     */
    protected void showAboutView(boolean again){
        viewState = VIEW_ABOUT;
        updateView();
    }

    /**
     * Showing the wait state clears any error flag, blanks the page and reloads the wait page.
     * Hiding it only refreshes the layout.
     */
    public void showBrowserWait(boolean show){
        browserWaitVisible = show;
        if(show) {
            browserErrorShown = false;
            webView.clearView();
            showBrowserWaitPage();
        }
        updateView();
    }

    /**
     * Does nothing when the flag is unchanged. An error hides the wait panel, and the layout is
     * refreshed only in browser view; otherwise the new state appears the next time the browser
     * view is shown.
     */
    protected void setBrowserError(boolean error, boolean internal){
        if(browserErrorShown != error){
            browserErrorShown = error;
            browserInternalError = internal;
            if(error) browserWaitVisible = false;
            if(viewState==VIEW_BROWSER)updateView();
        }
    }

    /**
     * With no network, the error panel is shown and the URL becomes the current one, so a retry
     * loads it again.
     */
    public void openBrowserUrl(String url){
        if(debugLogging)Log.d(LOG_TAG, "[BrowserOpenUrl] Url: "+url);
        if(!(Util.checkNetwork(this))){
            if(debugLogging)Log.d(LOG_TAG, "[BrowserOpenUrl] No network connectoin!");
            currentUrl = url;
            setBrowserError(true, false);
        } else {
            if(useHttps){
                if(debugLogging)Log.d(LOG_TAG, "[BrowserOpenUrl] Check using HTTPS URL...");
                url = toHttpsUrl(url);
            }
            // Leaving the rate page for any other URL records a 0 vote marked "ignore", which
            // counts toward the limit and starts a new rate period.
            if(rateRequestsAllowed && ratePageShown && !url.startsWith(rateUrl)){
                if(debugLogging)Log.w(LOG_TAG, "{BrowserOpenUrl} [rate] Rate page ignored!");
                ratePageShown = false;
                recordRateAnswer(0,"ignore");
            }
            currentUrl = url;
            if(webView!=null)webView.loadUrl(url);
        }
    }

    private String toHttpsUrl(String url){
        if(url.length()==0)return "";

        String newUrl = url;
        if(!url.startsWith("https://")){
            int n1 = newUrl.indexOf("://");
            if(n1>0){
                newUrl = "https"+newUrl.substring(n1);
            }else{
                newUrl = "https://"+newUrl;
            }
            if(debugLogging)Log.d(LOG_TAG, "[updateHttpsURL] Url updated to HTTPS: "+newUrl);
        }

        return newUrl;
    }

    /**
     * The base version ignores isMainUrl and hands the URL to openBrowserUrl.
     */
    protected void openUrl(String url, boolean isMainUrl){
        openBrowserUrl(url);
    }

    protected String getAppName(){
        return getString(StringIds.app_name);
    }

    /**
     * Applies viewState and the flags to the layouts. It needs initUI to have run, since it
     * touches the layout fields directly.
     */
    protected void updateView() {
        if(debugLogging)Log.i(LOG_TAG, "[UpdateView] Current view: " + viewState);
        setTitle(getAppName());
        updateWaitView();

        // While a rate prompt is shown, it replaces every other screen and the method returns
        // before the switch.
        if(rateRequestShown){
            layoutBrowser.setVisibility(View.GONE);
            layoutAboutInfo.setVisibility(View.GONE);
            layoutMainMenuList.setVisibility(View.GONE);
            layoutMainMenu.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            return;
        }

        rateLayout.setVisibility(View.GONE);
        
        switch (viewState) {
        case VIEW_MAIN_MENU:
            layoutBrowser.setVisibility(View.GONE);
            layoutAboutInfo.setVisibility(View.GONE);
            layoutMainMenuList.setVisibility(View.VISIBLE);
            layoutMainMenu.setVisibility(View.VISIBLE);
            updateMainButtons();
            break;
            
        case VIEW_ABOUT:
            layoutBrowser.setVisibility(View.GONE);
            layoutMainMenuList.setVisibility(View.GONE);
            
            // The rating block on About is hidden entirely by hideRateInAbout. Otherwise the
            // buttons show while rateValue is 0, and a thank-you text replaces them once the user
            // has rated.
            LinearLayout layoutRateButtons = (LinearLayout) findViewById(ViewIds.layoutAboutRateButtons);
 
            if(hideRateInAbout) {
                TextView tvrateAccepted = (TextView) findViewById(ViewIds.textAboutRateAccepted);
                tvrateAccepted.setVisibility(View.GONE);
                TextView tvrate = (TextView) findViewById(ViewIds.textAboutRate);
                tvrate.setVisibility(View.GONE);
                TextView tvopinion = (TextView) findViewById(ViewIds.textAboutOpinion);
                tvopinion.setVisibility(View.GONE);
                layoutRateButtons.setVisibility(View.GONE);
            }else {
                if (rateValue == 0) {
                    TextView tvrateAccepted = (TextView) findViewById(ViewIds.textAboutRateAccepted);
                    tvrateAccepted.setVisibility(View.GONE);
                    TextView tvrate = (TextView) findViewById(ViewIds.textAboutRate);
                    tvrate.setVisibility(View.VISIBLE);
                    TextView tvopinion = (TextView) findViewById(ViewIds.textAboutOpinion);
                    tvopinion.setVisibility(View.VISIBLE);
                    layoutRateButtons.setVisibility(View.VISIBLE);
                }else{
                    TextView tvrate = (TextView) findViewById(ViewIds.textAboutRate);
                    tvrate.setVisibility(View.GONE);
                    TextView tvopinion = (TextView) findViewById(ViewIds.textAboutOpinion);
                    tvopinion.setVisibility(View.GONE);
                    TextView tvrateAccepted = (TextView) findViewById(ViewIds.textAboutRateAccepted);
                    tvrateAccepted.setVisibility(View.VISIBLE);
                    layoutRateButtons.setVisibility(View.GONE);
                }
            }
            
            // In exit mode, the Back button gets its short label in landscape and the Exit button
            // appears.
            if (exitRequested) {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                Button buttonAboutBack = (Button) findViewById(ViewIds.buttonAboutBackMenu);
                buttonAboutBack.setText(landscape?StringIds.button_about_back_short: StringIds.button_about_back);
                Button buttonAboutExit = (Button) findViewById(ViewIds.buttonAboutExit);
                buttonAboutExit.setVisibility(View.VISIBLE);
            }else{
                Button buttonAboutBack = (Button) findViewById(ViewIds.buttonAboutBackMenu);
                buttonAboutBack.setText(StringIds.button_about_back);
                Button buttonAboutExit = (Button) findViewById(ViewIds.buttonAboutExit);
                buttonAboutExit.setVisibility(View.GONE);
            }
            
            layoutAboutInfo.setVisibility(View.VISIBLE);
            layoutMainMenu.setVisibility(View.VISIBLE);

            updateMainButtons();

			break;
			
		// Only one of the error panel, the wait panel or the page is visible. The social bar shows
		// only with the page and only when isBrowserSocialVisible allows it.
		case VIEW_BROWSER:
            if(debugLogging)Log.i(LOG_TAG, "[UpdateView] Browser view >>>");
            layoutMainMenu.setVisibility(View.GONE);

			if (browserErrorShown) {
                if(debugLogging)Log.i(LOG_TAG, "[UpdateView] Error browser view");
                layoutWebHolder.setVisibility(View.GONE);
                TextView textBrowserError = (TextView)findViewById(ViewIds.textBrowserError);
                textBrowserError.setVisibility(browserInternalError? View.GONE: View.VISIBLE);
                TextView textBrowserErrorMore = (TextView)findViewById(ViewIds.textBrowserInternalError);
                textBrowserErrorMore.setVisibility(browserInternalError? View.VISIBLE: View.GONE);
				layoutBrowserWait.setVisibility(View.GONE);
                layoutBrowserSocial.setVisibility(View.GONE);
				layoutBrowserError.setVisibility(View.VISIBLE);
			} else if (browserWaitVisible) {
                if(debugLogging)Log.i(LOG_TAG, "[UpdateView] Browser wait view");
                layoutBrowserError.setVisibility(View.GONE);
                layoutBrowserSocial.setVisibility(View.GONE);
                layoutWebHolder.setVisibility(View.GONE);
				layoutBrowserWait.setVisibility(View.VISIBLE);
			} else {
                if(debugLogging)Log.i(LOG_TAG, "[UpdateView] Browser normal view");
                layoutBrowserError.setVisibility(View.GONE);
                layoutBrowserWait.setVisibility(View.GONE);
                layoutWebHolder.setVisibility(View.VISIBLE);
                layoutBrowserSocial.setVisibility(isBrowserSocialVisible()? View.VISIBLE: View.GONE);
			}

			layoutBrowser.setVisibility(View.VISIBLE);

            // Button margins depend on the smaller display side in pixels: above 320 they are 8,
            // above 400 they are 10, otherwise layout defaults apply. For example, 480×800 gives a
            // minimum of 480 and a margin of 10.
            int metrics_width = getResources().getDisplayMetrics().widthPixels;
            int metrics_height = getResources().getDisplayMetrics().heightPixels;
            int metrics_size = metrics_width;
            if(metrics_width>metrics_height)metrics_size = metrics_height;
            if(debugLogging)Log.d(LOG_TAG, "Minimum display size: "+metrics_size);
            if(metrics_size>320){
                int margin = 8;
                if(debugLogging)Log.d(LOG_TAG, "Changing buttons margins...");
                if(metrics_size>400)margin = 10;
                setButtonMargin(ViewIds.ImageButton1, margin);
                setButtonMargin(ViewIds.ImageButton2, margin);
                setButtonMargin(ViewIds.ImageButton3, margin);
                setButtonMargin(ViewIds.ImageButton4, margin);
                setButtonMargin(ViewIds.ImageButton5, margin);
                setButtonMargin(ViewIds.ImageButton6, margin);
            }
            // The social button follows isSocialEnabled, which is false in the base class, and the
            // result is kept in socialButtonVisible.
            ImageButton socialButton = (ImageButton) findViewById(ViewIds.ImageButton5);
            if(socialButton!=null){
                socialButtonVisible = isSocialEnabled();
                socialButton.setVisibility(socialButtonVisible?View.VISIBLE:View.GONE);
            }

            break;
		}
	}

    /**
     * On the first run, with hideMenuButtonsOnStart set, More and Share stay hidden for the whole
     * session, because firstRun is never cleared here.
     */
    protected void updateMainButtons() {
        //Hide buttons on first run
        if(hideMenuButtonsOnStart && firstRun){
            menuMoreButton.setVisibility(View.GONE);
            menuShareButton.setVisibility(View.GONE);
        } else {
            menuMoreButton.setVisibility(View.VISIBLE);
            menuShareButton.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isBrowserSocialVisible(){
        return false;
    }

    protected boolean isSocialEnabled(){
        return false;
    }

    /**
     * setMargins takes pixels. In landscape the margin goes above and below each button; in
     * portrait it goes on the left and right.
     */
    protected void setButtonMargin(int id, int margin){
        ImageButton button = (ImageButton) findViewById(id);
        if(button != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            if(landscape){
                lp.setMargins(0, margin, 0, margin);
            } else{
                lp.setMargins(margin, 0, margin, 0);
            }
            button.setLayoutParams(lp);
        }
    }

    /**
     * Empty hook for load errors reported by the page client.
     */
    public void onBrowserReceivedError(WebView view, int errorCode, String description, String failingUrl){

    }

    public boolean isInternalUrl(String url){
        if(debugLogging)Log.i(LOG_TAG, "{checkInternalURL} URL: "+url);
        if(internalDomain.length()>0) {
            int n1 = url.indexOf("://");
            if (n1 > 0) {
                int n2 = url.indexOf("/", n1 + 3);
                if(n2 > 0){
                    String domainName = url.substring(n1+3, n2);
                    if(debugLogging)Log.i(LOG_TAG, "Domain content: "+domainName);
                    if(domainName.endsWith(internalDomain)){
                        if(debugLogging)Log.i(LOG_TAG, "Internal url by [internalDomain]");
                        return true;
                    }
                }
            }
        }else{
            if (url.startsWith(internalUrl)) {
                if(debugLogging)Log.i(LOG_TAG, "Internal url by [internalUrl]");
                return true;
            }
        }
        return false;
    }

    /**
     * The where argument is used only in the log line.
     */
    public boolean checkInternalUrlFrom(String url, String where){
        if(debugLogging)Log.i(LOG_TAG, "{checkInternalURL} Check at: "+where);
        return isInternalUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()){
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_MENU){
            //add key handling
            if (viewState == VIEW_MAIN_MENU){
                showAboutView(false);
                return true;
            } else if (viewState == VIEW_BROWSER || (viewState == VIEW_ABOUT && !exitRequested)){
                showMainMenu();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false only when nothing consumed the key. The default key handling then runs, which
     * finishes the activity on Back.
     */
    protected boolean handleBackPress(){
        boolean handled = true;
        // An open rate prompt counts Back as Later.
        if(rateRequestsAllowed && rateRequestShown){
            ButtonRateLaterClick(null);
        }else if ((viewState == VIEW_ABOUT) && !exitRequested){
            showMainMenu();
        } else if (viewState == VIEW_BROWSER){
            // With history disabled, Back always leaves the browser for the menu.
            if(browserHistoryDisabled){
                showMainMenu();
            } else if (historyEnabled){
                processBrowserBack();
            } else {
                // Used only when historyEnabled is off. Going back is refused on data pages, the
                // More games site, the start page, or when the counter is at zero; the menu is
                // shown instead.
                boolean goBackAllowed = true;
                if (currentUrl.length() == 0) {
                    goBackAllowed = false;
                } else {
                    if (currentUrl.startsWith("data:")) goBackAllowed = false;
                    if (currentUrl.startsWith(moreGamesBase)) goBackAllowed = false;
                    if (isSameUrl(currentUrl, startUrl)) goBackAllowed = false;
                }
                if(debugLogging && !goBackAllowed) Log.w(LOG_TAG, "Go back not allowed by url!");
                if (browserHistoryCounter <= 0) {
                    if(debugLogging) Log.w(LOG_TAG, "Go back not allowed by history counter!");
                    goBackAllowed = false;
                }
                if (webView.canGoBack() && goBackAllowed) {
                    browserHistoryCounter--;
                    if (browserHistoryCounter < 0) browserHistoryCounter = 0;
                    if(debugLogging)Log.w(LOG_TAG, "History counter decreased: "+browserHistoryCounter);
                    webView.goBack();
                } else showMainMenu();
            }
        }else if(!exitRequested && handleExit()){
            handled = true;
        }else{
            handled = false;
        }
        return handled;
    }

    private boolean isSameUrl(String sourceUrl, String checkUrl){
        if (debugLogging)Log.i(LOG_TAG, "[checkURLEquality] url1=["+sourceUrl+"] ? url2=["+checkUrl+"]");
        boolean match = false;
        String src1 = sourceUrl;
        String src2 = checkUrl;

        int n1 = src1.indexOf("://");
        if(n1>0)src1 = src1.substring(n1+3);
        n1 = src1.indexOf("&");
        if(n1>0)src1 = src1.substring(0, n1);
        n1 = src1.indexOf("?");
        if(n1>0)src1 = src1.substring(0, n1);

        if (debugLogging)Log.i(LOG_TAG, "[checkURLEquality] url1 => [" + src1+"]");

        n1 = src2.indexOf("://");
        if(n1>0)src2 = src2.substring(n1+3);
        n1 = src2.indexOf("&");
        if(n1>0)src2 = src2.substring(0, n1);
        n1 = src2.indexOf("?");
        if(n1>0)src2 = src2.substring(0, n1);

        if (debugLogging)Log.i(LOG_TAG, "[checkURLEquality] url2 => [" + src2+"]");

        match = src1.equals(src2);

        if (debugLogging)Log.i(LOG_TAG, "[checkURLEquality] equality: "+match);
        return match;
    }

    public void showShortToast(String text){
    	Context context = getApplicationContext();
    	CharSequence txt = text;
    	int duration = Toast.LENGTH_SHORT;

    	Toast toast = Toast.makeText(context, txt, duration);
    	toast.show();
    }

    public void showShortToastRes(int textId){
    	Context context = getApplicationContext();
    	int duration = Toast.LENGTH_SHORT;

    	Toast toast = Toast.makeText(context, textId, duration);
    	toast.show();
    }

    public void showLongToast(String text){
    	Context context = getApplicationContext();
    	CharSequence txt = text;
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, txt, duration);
    	toast.show();
    }
    public void showLongToastRes(int textId){
    	Context context = getApplicationContext();
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, textId, duration);
    	toast.show();
    }

    /**
     * A missing or non-numeric setting gives 16.
     */
    public int getFontSizePref(){
    	String val = defaultPrefs.getString("font_size", Integer.toString(16));
    	int sz = 16;
    	try{
    		sz = Integer.parseInt(val);
    	}catch (Exception e){}
    	return sz;
    }
    
    protected String getSessionUrl(){
    	return getString(StringIds.session_url);
    }
    
	/**
	 * The link goes in the share text and the message in the subject. Failures, including having
	 * no app to share with, are only logged.
	 */
	public void shareText(String url, String text) {
        if(debugLogging)Log.i(LOG_TAG, "Share: "+text + " url="+url);

        try{
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, text);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, this.getString(StringIds.share_prompt)));
        } catch(Exception e){
            if(debugLogging)Log.d(LOG_TAG, "***** [8] Exception occured: " + e.getMessage());
        }
	}

    public void openPaymentUrl() {
        openBrowserUrl(paymentUrl);
    }

    /**
     * prepareLinks runs first, so mainUrl carries the final referrer. If the WebView is already on
     * an internal page, the view is simply shown and the game keeps its state; otherwise the main
     * URL is loaded behind the wait panel.
     */
    public void mainMenuPlayClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Menu button: Main");
        gameStarted = true;
        prepareLinks();
        if (webView!=null && currentUrl.length()>0 && checkInternalUrlFrom(currentUrl, "{mainMenuPlayClick}")){
			showBrowserView();
		} else {
			showBrowserWait(true);
            mainUrlRequested = true;
			openUrl(mainUrl, true);
			showBrowserView();
		}
    }

    /**
     * More games opens in an external browser when more_games_external is "1". Otherwise it reuses
     * the page if already on the More games site, or loads it and checks again for a matching
     * language version.
     */
    public void mainMenuMoreClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Menu button: More games");
		gameStarted = true;
        startPageLoaded = false;
        prepareLinks();
        if(moreGamesExternal){
            if(debugLogging)Log.i(LOG_TAG, "Opening MoreGames url in external browser!");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreGamesUrl));
            try{
                startActivity(browserIntent);
            } catch(Exception e){
                DebugLogger.logError(LOG_TAG, "Can't open external url! URL="+moreGamesUrl, e);
            }
        }else if (webView!=null && currentUrl.startsWith(moreGamesBase)){
			showBrowserView();
		} else {
			showBrowserWait(true);
			openBrowserUrl(moreGamesUrl);
			showBrowserView();
            checkLanguages(true);
		}
    }

    /**
     * With share_url_params set to "1", channel, extra and encoded referrer domain are appended.
     * For example, channel 12 and extra ab give "S?channel=12&extra=ab". A second flag renames the
     * parameters to channelId and partnerUrl. A referrer containing the marker checked below is
     * left out.
     */
    public void mainMenuShareClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Menu button: Share");
        prepareLinks();
        String shareUrl = getString(StringIds.share_url, "");
        String channelParamName = "channel";
        String channelUrl = "url";
        if(getString(StringIds.share_url_params, "0").equals("1")) {
            if(getString(StringIds.share_url_params_overmobile, "0").equals("1")){
                if(debugLogging)Log.i(LOG_TAG, "Using OM-params...");
                channelParamName = "channelId";
                channelUrl = "partnerUrl";
            }
            StringBuilder sb = new StringBuilder();
            if (!getReferrerChannel().equals("")) {
                sb.append(channelParamName).append("=").append(getReferrerChannel());
            }
            if (!referrerExtra.equals("")) {
                if (sb.length() > 0) sb.append("&");
                sb.append("extra").append("=").append(referrerExtra);
            }
            if (!referrerUrl.equals("") && !referrerUrl.contains("gameportal.example")) {
                if (sb.length() > 0) sb.append("&");
                try {
                    sb.append(channelUrl).append("=").append(URLEncoder.encode(extractDomain(referrerUrl), "UTF-8"));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "EXCEPTION: " + e.getMessage());
                    Log.w(LOG_TAG, "WARNING: Cant prepare url!");
                    e.printStackTrace();
                }
            }
            String params = sb.toString();
            if (!params.equals("")) {
                shareUrl = shareUrl + "?" + params;
            }
        }
        shareText(shareUrl, getString(StringIds.share_text));
    }

    /**
     * The settings result returns through onActivityResult with REQUEST_CODE_PREFERENCES.
     */
    public void mainMenuPreferencesClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Menu button: Preferences");
    	Intent settingsActivity = new Intent(this, SettingsActivity.class);
    	startActivityForResult(settingsActivity, REQUEST_CODE_PREFERENCES);
    }

    public void mainMenuAboutClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Menu button: About");
        showAboutView(false);
    }

    /**
     * The button's label must be a number from 1 upward, since it is parsed as the vote. The
     * answer is counted like a prompt answer, and a vote of 4 or more offers a store review unless
     * review_disabled is "1".
     */
    public void rateButtonClick(View v){
        Button button = (Button) v;
        int rate = Integer.parseInt(button.getText().toString());
        if (debugLogging)Log.i(LOG_TAG, "Rate button: "+rate);
        rateValue = rate;

        //Update controls
        updateView();

        //Save rate
        try{
            Editor editor = prefs.edit();
            editor.putInt("rate_value", rate);
            commitEditor(editor);
        }catch (Exception e){
            if(debugLogging)Log.d(LOG_TAG, "***** [9] Exception occured: " + e.getMessage());
        }
        recordRateAnswer(rate, "about");
        if(rate>=4){
            if(getString(StringIds.review_disabled).equals("1")){
                if(debugLogging)Log.i(LOG_TAG, "Review disabled!");
            }else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(StringIds.dialog_rate_title);
                alert.setMessage(StringIds.dialog_rate_message);
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setNegativeButton(StringIds.btn_cancel, null);
                alert.setPositiveButton(StringIds.btn_ok, new PackageDialogClickListener(this));
                alert.show();
            }
        }
    }

    /**
     * The campaign parameters are encoded, joined, and then encoded again as a whole, so they
     * travel as a single referrer value. If the store app cannot be opened, the same link is
     * opened as a store web page.
     */
    public void openMarketLink(String packageId){
        if(packageId==null || packageId.length() == 0)return;

        if(debugLogging)Log.i(LOG_TAG, "Open app link for: " + packageId);
        StringBuilder sb = new StringBuilder();
        sb.append("utm_source=").append(urlEncode(referrerExtra));
        sb.append("&utm_medium=app");
        sb.append("&utm_term=").append(urlEncode(referrerUrl));
        sb.append("&utm_campagin=").append(urlEncode(getReferrerChannel()));

        String referrer = urlEncode(sb.toString());

        try{
            String appUrl = "market://details?id=" + packageId + "&referrer=" + referrer;
            if(debugLogging)Log.i(LOG_TAG, "Open URI: " + appUrl);

            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));

            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            intentMarket.addFlags(flags);
            startActivity(intentMarket);

        } catch(Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem starting market intent!", ex);
            String appUrl = "http://play.google.com/store/apps/details?id=" + packageId + "&referrer=" + referrer;
            if(debugLogging)Log.i(LOG_TAG, "Open URI: " + appUrl);
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            startActivity(intentBrowser);
        }
    }

    public void BrowserButtonMenuClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Browser button: Menu");
        showMainMenu();
    }


    /**
     * Retries currentUrl, which openBrowserUrl keeps even when the device was offline.
     */
    public void BrowserButtonRetryClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Browser button: Retry");
        showBrowserWait(true);
        openBrowserUrl(currentUrl);
    }

    public void BrowserButtonSocialAuthClick(View v){
        if (debugLogging)Log.i(LOG_TAG, "Browser button: Social authorization");
    }

    /**
     * The button's tag selects the action: "1" main, "2" user page, "3" payment, "4" reload, "5"
     * social menu. The User, Payment and Reload buttons require game credentials when
     * checkUserMenu is on.
     */
    public void BrowserButtonClick(View v){
        String tag = (String) ((ImageButton)v).getTag();
        if (debugLogging)Log.i(LOG_TAG, "Browser button: #" + tag);

        if (tag.equals("1")) { /*Main*/
            openUrl(mainUrl, true);
        } else if (tag.equals("2")) { /*User*/
            if(checkUserMenu && !hasGameCredentials()){
                showShortToastRes(StringIds.toast_start_required);
            }else{
                // A userUrl containing '$' is treated as a positional format string for the uid;
                // for example, "…/u/%1$s" with uid 42 becomes "…/u/42".
                openBrowserUrl(userUrl.contains("$")? String.format(userUrl, gameUid): userUrl);
            }
        } else if (tag.equals("3")) { /*Paid Resources*/
            if(checkUserMenu && !hasGameCredentials()){
                showShortToastRes(StringIds.toast_start_required);
            }else{
                openPaymentUrl();
            }
        } else if (tag.equals("4")) { /*Reload current page*/
            if(rateRequestsAllowed && testMode) {
                Log.i(LOG_TAG, "[rate] Starting TEST rate event!");
                // In test mode, Reload fires a rate event with a random ID from 1 to 9 instead of
                // reloading.
                processRateMoment((new Random()).nextInt(9) + 1);
            } else if(checkUserMenu && !hasGameCredentials()){
                showShortToastRes(StringIds.toast_start_required);
            } else if(!(Util.checkNetwork(this))){
                if(debugLogging)Log.d(LOG_TAG, "[BrowserOpenUrl] No network connectoin!");
                setBrowserError(true, false);
            } else {
                if(debugLogging)Log.d(LOG_TAG, "Refresh current page...");
                openBrowserUrl(currentUrl);
            }
        } else if (tag.equals("5")){/*SN menu*/
            if(debugLogging)Log.d(LOG_TAG, "SN menu...");
            showSocialMenu();
        }
    }

    protected void showSocialMenu() {
        showDialog(DIALOG_SOCIAL);
    }

    /**
     * Returns true when either the uid or the login is neither empty nor "0". For example, uid "0"
     * with login "x" gives true.
     */
    public boolean hasGameCredentials() {
        boolean emptyId = (gameUid==null || gameUid.equals("") || gameUid.equals("0"));
        boolean emptyLogin = (gameLogin==null || gameLogin.equals("") || gameLogin.equals("0"));
        return (!emptyId || !emptyLogin);
    }

    public void ButtonAboutBackMenuClick(View v){
        showMainMenu();
    }

    public void ButtonAboutExitClick(View v){
        finish();
    }

    /**
     * With aboutOnExit off it returns false, so the caller lets the exit go ahead. Otherwise it
     * shows the About panel in exit mode and consumes the action.
     */
    public boolean handleExit(){
        if(debugLogging)Log.i(LOG_TAG, "Exit process...");
        boolean handled = true;
        if(!aboutOnExit){
            handled = false;
        }else{
            exitRequested = true;
            showAboutView(true);
        }
        return handled;
    }

    /**
     * The cache mode is set to no-cache and then restored to normal when the cache is enabled.
     * Local history is emptied as well, so Back cannot reach pages from before the clear.
     */
    private void clearCacheNow(){
        if(debugLogging)Log.i(LOG_TAG, "[ClearCacheNow]");
        try{
            showShortToastRes(StringIds.toast_cache_clean);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(clearDiskFiles);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if(cacheEnabled)webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        }catch (Exception e){
            Log.d(LOG_TAG, "***** [11] Exception occured: " + e.getMessage());
        }

        if(historyEnabled){
            if(debugLogging) Log.i(LOG_TAG, "[history] Clearing local history...");
            localHistory.clear();
        }
    }

    /**
     * Reads the cookies for internalUrl. A ';' is appended so that the last pair is terminated
     * like the others, and empty cookie names yield "".
     */
    protected void parseCookies(boolean takeNew){
        boolean changeSession = false;
        boolean changeLogin = false;
        boolean changeUid = false;
        if(debugLogging)Log.i(LOG_TAG, "{ParseCookies} update="+takeNew);
		String urlCookies = cookieManager.getCookie(internalUrl);
        if(debugLogging)Log.i(LOG_TAG, "Parsing cookies: "+urlCookies);
		if (urlCookies != null) {
			urlCookies += ";";
			sessionCookieValue = cookieSessionName.equals("")? "": getCookieValue(urlCookies, cookieSessionName);
			loginCookieValue = cookieLoginName.equals("")? "": getCookieValue(urlCookies, cookieLoginName);
			uidCookieValue = cookieUidName.equals("")? "": getCookieValue(urlCookies, cookieUidName);
			// Only with takeNew are the stored values replaced. A new or different session
			// replaces all three, and login and uid are also replaced on their own when they
			// differ. For example, stored session A against cookie B stores B along with the
			// cookie's login and uid, using "" when a cookie is missing.
			if(takeNew){
                if(isNullOrEmpty(gameSession) && !isNullOrEmpty(sessionCookieValue)){
                    changeSession = true;
                    changeLogin = true;
                    changeUid = true;
                }
                if(!isNullOrEmpty(gameSession) && !sessionCookieValue.equals(gameSession)){
                    changeSession = true;
                    changeLogin = true;
                    changeUid = true;
                }
                if(gameLogin==null || !gameLogin.equals(loginCookieValue)){
                    changeLogin = true;
                }
                if(gameUid==null || !gameUid.equals(uidCookieValue)){
                    changeUid = true;
                }
                if(changeSession || changeLogin || changeUid){
                    try{
                        Editor editor = prefs.edit();
                        if(changeSession){
                            gameSession = isNullOrEmpty(sessionCookieValue)? "": sessionCookieValue;
                            editor.putString(gameSessionKey, gameSession);
                            if(debugLogging) Log.i(LOG_TAG, "Updating game parameter: session="+gameSession);
                        }
                        if(changeLogin){
                            gameLogin = isNullOrEmpty(loginCookieValue)? "": loginCookieValue;
                            editor.putString(gameLoginKey, gameLogin);
                            if(debugLogging) Log.i(LOG_TAG, "Updating game parameter: login="+gameLogin);
                        }
                        if(changeUid){
                            gameUid = isNullOrEmpty(uidCookieValue)? "": uidCookieValue;
                            editor.putString(gameUidKey, gameUid);
                            if(debugLogging) Log.i(LOG_TAG, "Updating game parameter: uid="+gameUid);
                        }
                        commitEditor(editor);
                    } catch (Exception ex){
                        if(debugLogging)Log.d(LOG_TAG, "***** [12] Exception occured: " + ex.getMessage());
                    }
                }
            }
		}
    }

    /**
     * Walks the name=value pairs, skipping leading spaces. For "a=1; b=2;" and name b: "a" ends at
     * index 3, the space at index 4 is skipped, "b" matches and gives "2". A missing name gives
     * "". The result is URL-decoded.
     */
    private String getCookieValue(String cookiesAll, String cookieName) {
		int i = 0;
		String cur = "";
		String value = "";
		int n1 = 0;
		int n2 = 0;
		while (i < cookiesAll.length()) {
			n1 = cookiesAll.indexOf(" ", i);
			if (n1 == i){
				i += 1;
				continue;
			}
			n1 = cookiesAll.indexOf("=", i);
			if (n1 < 0){
				break;
			}
			cur = cookiesAll.substring(i, n1);
			n2 = cookiesAll.indexOf(";", n1);
			if (cookieName.equals(cur)){
				if (n2 < 0){
					value = cookiesAll.substring(n1 + 1);
				} else {
					value = cookiesAll.substring(n1 + 1, n2);
				}
				break;
			}
			if (n2 < 0){
				break;
			}
			i = n2 + 1;
		}
		try {
			value = URLDecoder.decode(value, "ASCII");
		} catch (UnsupportedEncodingException e) {
            if(debugLogging)Log.d(LOG_TAG, "***** [13] Exception occured: " + e.getMessage());
            if(debugLogging)e.printStackTrace();
		}
		return value;
	}
    
	public boolean isNullOrEmpty(String s){
		return s == null || s.equals("");
	}

    @SuppressLint("InflateParams")
    protected void showExitDialog(){
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout entry = (LinearLayout) layoutInflater.inflate(LayoutIds.exit_dialog, null);

        if(exitDialog==null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_exit_title);
            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setView(entry);
            String inverseBackground = getString(StringIds.exit_dialog_inverse_background);
            if(inverseBackground!=null && inverseBackground.equals("1")){
                alert.setInverseBackgroundForced(true);
            }
            exitDialog = alert.create();
        }

        exitDialog.show();
    }

    public void ButtonExit1Click(View v){
        if(debugLogging)Log.i(LOG_TAG, "Exit button: Stay");
        if(exitDialog!=null)exitDialog.dismiss();
    }
    /**
     * Closes the dialog and opens customLogoutUrl when it is set, otherwise the logout link.
     */
    public void ButtonExit2Click(View v){
        if(debugLogging)Log.i(LOG_TAG, "Exit button: Logout");
        if(exitDialog!=null)exitDialog.dismiss();
        openBrowserUrl(isNullOrEmpty(customLogoutUrl)? logoutUrl: customLogoutUrl);
    }

    /**
     * Closes the dialog and finishes right away, unless handleExit switches to the About exit
     * screen.
     */
    public void ButtonExit3Click(View v){
        if(debugLogging)Log.i(LOG_TAG, "Exit button: Close");
        if(exitDialog!=null)exitDialog.dismiss();
        if(!handleExit())finish();
    }

    /**
     * Reads prefs again. If no channel has been stored by then, the channel, extra and domain
     * resources are stored and used. If a channel is present, it only logs and leaves the fields
     * unchanged.
     */
    public void processReferrerAfterWait(){
        if (debugLogging)Log.i(LOG_TAG, "Processing referrer params after waiting...");
        //Try to take new data
        String newChannel = prefs.getString("referrer_channel", "");
        if (newChannel.equals("")){
            //Got default channel
            if (debugLogging)Log.i(LOG_TAG, "Referrer params undefined!");
            referrerChannel = getString(StringIds.channel_id, "");
            referrerExtra = getString(StringIds.default_referrer_extra, "");
            referrerUrl = extractDomain(getString(StringIds.default_referrer_url, ""));
            if (debugLogging)Log.i(LOG_TAG, "Saving default referrer channel="+referrerChannel);
            try {
                Editor editor = prefs.edit();
                editor.putString("referrer_channel", referrerChannel);
                editor.putString("referrer_extra", referrerExtra);
                editor.putString("referrer_url", referrerUrl);
                commitEditor(editor);
            } catch (Exception ex) {
                DebugLogger.logError(LOG_TAG, "Problem saving referrer params!", ex);
            }
        } else{
            if (debugLogging)Log.i(LOG_TAG, "Referrer params ready!");
        }
    }

    /**
     * With again=false it runs at most once per install, gated by lang_checked. With again=true it
     * always checks and does not record anything. When the system language differs from
     * currentLanguage, the last LangVersion with that language code is offered in a dialog.
     */
    @SuppressLint("DefaultLocale")
    public void checkLanguages(boolean again){
        if (debugLogging)Log.i(LOG_TAG, "Checking languages... again:"+again);
        if(!languageChecked && !again){
            languageChecked = prefs.getBoolean("lang_checked", false);
            if (debugLogging)Log.i(LOG_TAG, "languageChecked="+languageChecked);
        }
        if(languageChecked && !again) {
            if (debugLogging)Log.i(LOG_TAG, "Already checked!");
            return;
        }
        String sysLanguage = Locale.getDefault().getLanguage().toLowerCase();
        if (debugLogging)Log.i(LOG_TAG, "System language: " + sysLanguage);
        if(!sysLanguage.equals(currentLanguage)){
            LangVersion suitableLanguage = null;
            for(LangVersion langVer: langVersions){
                if(sysLanguage.equals(langVer.lang)){
                    suitableLanguage = langVer;
                }
            }
            if(suitableLanguage!=null){
                if(debugLogging)Log.i(LOG_TAG, "Suitable version: "+ suitableLanguage.title);
                selectedLangVersion = suitableLanguage;
                showDialog(DIALOG_OFFER_VERSION);
            }
        }

        if(!again) {
            languageChecked = true;
            //Save form field
            try {
                Editor editor = prefs.edit();
                editor.putBoolean("lang_checked", true);
                commitEditor(editor);
            } catch (Exception e) {
                Log.d(LOG_TAG, "***** [15] Exception occured: " + e.getMessage());
            }
        }
    }

    protected void showLangDialog(){
        showDialog(DIALOG_LANG_VERSIONS);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);

        if(dialog==null) {
            final ArrayList<String> langTitles;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            switch (id) {
                case DIALOG_LANG_VERSIONS:
                    langTitles = new ArrayList();
                    for (LangVersion langVer: langVersions) {
                        langTitles.add(langVer.title);
                    }
                    builder.setTitle(StringIds.dialog_lang_versions_title);
                    builder.setNegativeButton(StringIds.btn_cancel, null);
                    builder.setItems(langTitles.toArray(new String[0]), new LanguageSelectListener(this));
                    dialog = builder.create();
                    break;

                case DIALOG_OFFER_VERSION:
                    if (selectedLangVersion != null
                            && selectedLangVersion.msgTitle != null
                            && !selectedLangVersion.msgTitle.equals("")) {
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle(StringIds.dialog_lang_offer_version_title);
                        String msgText = getString(StringIds.dialog_lang_offer_version_message);
                        builder.setMessage(String.format(msgText, selectedLangVersion.msgTitle));
                        builder.setPositiveButton(selectedLangVersion.title, new OfferVersionClickListener(this));
                        builder.setNegativeButton(StringIds.btn_cancel, null);
                        dialog = builder.create();
                    }
                    break;

                case DIALOG_MESSAGE:
                    if (dialogMessage != null && !dialogMessage.equals("")) {
                        if (dialogTitle.length() == 0) dialogTitle = "Message";
                        builder.setIcon(messageType == 2 ?
                                android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
                        builder.setTitle(dialogTitle);
                        builder.setMessage(dialogMessage);
                        builder.setNegativeButton(StringIds.btn_ok, null);
                        builder.setOnCancelListener(new DialogCancelListener(this));
                        dialog = builder.create();
                        dialog.setOnDismissListener(new DialogDismissListener(this));
                    }
                    break;
            }
        }

        return dialog;
    }

    protected void onSocialAction(String action){
        if(debugLogging)Log.i(LOG_TAG, "Social network action: "+action);
    }

    /**
     * Encodes as UTF-8 and returns "" if encoding throws.
     */
    private String urlEncode(String s){
        String encoded = "";
        try {
            encoded = URLEncoder.encode(s, "UTF-8");
        } catch (Exception ex){
            /*Noop*/
        }
        return encoded;
    }

    /**
     * Builds the same referrer as openMarketLink, but sets no intent flags and falls back to the
     * web page only on ActivityNotFoundException.
     */
    public void openAppLink(LangVersion langVer){
        String packageId = langVer.packageId;

        if(debugLogging)Log.i(LOG_TAG, "Open app link for: " + packageId);
        StringBuilder sb = new StringBuilder();
        sb.append("utm_source=").append(urlEncode(referrerExtra));
        sb.append("&utm_medium=app");
        sb.append("&utm_term=").append(urlEncode(referrerUrl));
        sb.append("&utm_campagin=").append(urlEncode(getReferrerChannel()));

        String referrer = urlEncode(sb.toString());

        try{
            String appUrl = "market://details?id=" + packageId + "&referrer=" + referrer;
            if(debugLogging)Log.i(LOG_TAG, "Open URI: " + appUrl);

            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            startActivity(intentMarket);
        } catch(ActivityNotFoundException ex){
            String appUrl = "http://play.google.com/store/apps/details?id=" + packageId + "&referrer=" + referrer;
            if(debugLogging)Log.i(LOG_TAG, "Open URI: " + appUrl);
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            startActivity(intentBrowser);
        }
    }

    /**
     * Works only on the About view. Five taps in portrait bring the count to 5, five in landscape
     * to 10, and five more in portrait to 15, which opens service mode. A sixth portrait tap at 5
     * restarts the count at 1, and a landscape tap at 10 resets it to 0.
     */
    public void MainImageClick(View v){
        if(viewState==VIEW_ABOUT && secretTapCount==5 && !landscape) secretTapCount=0;
        if(viewState==VIEW_ABOUT && secretTapCount==10 && landscape) secretTapCount=0;
        if(viewState==VIEW_ABOUT && secretTapCount >=0 && secretTapCount < 5 && !landscape) secretTapCount++;
        if(viewState==VIEW_ABOUT && secretTapCount >=5 && secretTapCount < 10 && landscape) secretTapCount++;
        if(viewState==VIEW_ABOUT && secretTapCount >=10 && secretTapCount < 15 && !landscape) secretTapCount++;
        if (debugLogging)Log.i(LOG_TAG, "Main image clicked: "+secretTapCount);
        if(secretTapCount>=15 && viewState==VIEW_ABOUT){
            openServiceMode();
        }
    }

    /**
     * Static and driven only by the given Context, so it can run without an activity instance. The
     * alarm uses elapsed-realtime wakeups, with its start and interval taken from AlarmReceiver.
     */
    public static void setupRepeatedAlarm(Context ctx){
        Log.i(LOG_TAG, "{SetupRepeatedAlarm}");
        try{
            PendingIntent alarmTuner = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, AlarmReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AlarmReceiver.ALARM_START, AlarmReceiver.ALARM_INTERVAL, alarmTuner);
        }catch (Exception e){
            Log.e(LOG_TAG, "EXCEPTION: "+e.getMessage());
            Log.w(LOG_TAG, "WARNING: Problem setting up repeated alarm!");
            e.printStackTrace();
        }
    }

    /**
     * Enables the boot receiver component without killing the app. Failures are logged.
     */
    private void enableBootReceiver(){
        if(debugLogging)Log.i(LOG_TAG, "{EnableBootReceiver}");
        try{
            ComponentName receiver  = new ComponentName(this, BootReceiver.class);
            PackageManager pm = getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        }catch (Exception e){
            Log.e(LOG_TAG, "EXCEPTION: "+e.getMessage());
            Log.w(LOG_TAG, "WARNING: Problem activating boot receiver!");
            e.printStackTrace();
        }
    }

    /**
     * The service screen's result returns through onActivityResult with REQUEST_CODE_SERVICE,
     * where 301 turns on debug logging and 302 subscribes to test notifications.
     */
    private void openServiceMode() {
        Intent serviceMode = new Intent(this, ServiceActivity.class);
        startActivityForResult(serviceMode, REQUEST_CODE_SERVICE);
    }

    public void onStartPageLoaded(){
        if(debugLogging)Log.i(LOG_TAG, "Control start page loaded: "+startPageLoaded);

        updateView();
    }

    /**
     * Sets the fields that onCreateDialog reads and then shows DIALOG_MESSAGE with the info icon;
     * showErrorDialog does the same with the alert icon and the error title.
     */
    protected void showMessageDialog(String title, String text){
        messageType = 1;
        dialogTitle = title;
        dialogMessage = text;
        showDialog(DIALOG_MESSAGE);
    }

    protected void showErrorDialog(String text){
        messageType = 2;
        dialogTitle = getString(StringIds.dialog_error_title);
        dialogMessage = text;
        showDialog(DIALOG_MESSAGE);
    }

    /*
     * Processing JavaScript actions
     */
    public void processJsAction(String value, Bundle parameters){
        if(debugLogging)Log.i(LOG_TAG, "Processing JSAction: "+value);
        if(value.equals("rate")){
            processRateMoment(getBundleInt(parameters, "rate"));
        }
    }

    /**
     * A null bundle gives an empty string. defaultVal is used only when the key is absent or maps
     * to null.
     */
    protected static String getBundleStringOrDefault(Bundle bundle, String key, String defaultVal){
        String val;
        if(bundle==null){
            val = "";
        } else {
            val = bundle.getString(key);
        }
        if(val==null){
            val = defaultVal;
        }
        return val;
    }

    protected static String getBundleString(Bundle bundle, String key){
        return getBundleStringOrDefault(bundle, key, "");
    }

    /**
     * For example, "" gives 0, "7" gives 7, and "x" is logged and gives 0.
     */
    protected static int getBundleInt(Bundle bundle, String key){
        int result = 0;
        String value = getBundleString(bundle, key);
        try {
            if (value.length() != 0) result = Integer.parseInt(value);
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem parsing string number!", ex);
        }
        return result;
    }

    /**
     * The on-screen cancel button calls stopWaitProcess, which does not invoke onWaitCanceled;
     * cancelWaitProcess is the path that does.
     */
    public void ProcessWaitButtonClick(View v){
        if(debugLogging)Log.w(LOG_TAG, "Cancel process wait clicked!");
        stopWaitProcess();
    }

    /**
     * A second call while waiting is ignored, including its request ID. The first tick is posted
     * one second later.
     */
    public void startWaitProcess(int waitingRequestId){
        if(waitingProcess){
            if(debugLogging)Log.w(LOG_TAG, "Waiting Process already started!");
        }else {
            if(debugLogging)Log.i(LOG_TAG, "Start waitning...");
            waitingProcess = true;
            waitCounter = 0;
            this.waitingRequestId = waitingRequestId;
            uiHandler.postDelayed(waitTickRunnable, 1000); //1 sec
        }
    }

    public void stopWaitProcess(){
        if(debugLogging)Log.i(LOG_TAG, "Stop waitning");
        if(waitingProcess){
            waitingProcess = false;
            layoutProcessWait.setVisibility(View.GONE);
        }
    }

    /**
     * Stops waiting, reports the request ID to onWaitCanceled, then resets the ID to 0.
     */
    public void cancelWaitProcess(){
        if(waitingProcess){
            if(debugLogging)Log.w(LOG_TAG, "Cancel waitning!");
            stopWaitProcess();
            onWaitCanceled(waitingRequestId);
            waitingRequestId = 0;
        }
    }

    public void onWaitCanceled(int requestId){
        if(debugLogging)Log.w(LOG_TAG, "Process canceled: "+requestId);
    }

    /**
     * Reveals the overlay in stages as waitCounter grows: hidden below 2, an empty panel at 2 to
     * 3, progress at 4 to 9, and the cancel button from 10.
     */
    public void updateWaitView(){
        if(waitingProcess){
            Button buttonProcessWait = (Button) findViewById(ViewIds.buttonCancelProcessWait);
            ProgressBar progressWait = (ProgressBar) findViewById(ViewIds.progressProcessWait);
            if(waitCounter < 2){
                hideView(layoutProcessWait);
            }else if(waitCounter < 4){
                hideView(buttonProcessWait);
                hideView(progressWait);
                showView(layoutProcessWait);
            }else if(waitCounter < 10){
                hideView(buttonProcessWait);
                showView(progressWait);
                showView(layoutProcessWait);
            }else if(waitCounter >= 10){
                showView(buttonProcessWait);
                showView(progressWait);
                showView(layoutProcessWait);
            }
        }else{
            hideView(layoutProcessWait);
        }
    }

    /**
     * Skips null views and writes visibility only when it actually changes.
     */
    public void setViewVisible(View view, boolean visible){
        if(view!=null) {
            if(visible && view.getVisibility()!=View.VISIBLE) view.setVisibility(View.VISIBLE);
            if(!visible && view.getVisibility()!=View.GONE) view.setVisibility(View.GONE);
        }
    }

    public void hideView(View view){
        setViewVisible(view, false);
    }

    public void showView(View view){
        setViewVisible(view, true);
    }

    public String adjustUrl(String url){
        return url;
    }

    public boolean shouldUseAltChannel(){
        return false;
    }

    protected String getReferrerChannel(){
        return referrerChannel==null? "": referrerChannel;
    }

    protected String getGameChannel(){
        String referrer = getReferrerChannel();
        if(debugLogging)Log.d(LOG_TAG, "Current channel for game link: "+referrer);
        return referrer;
    }

    public String getPurchaseChannel(){
        String purchaseChannel = getReferrerChannel();
        if(debugLogging)Log.d(LOG_TAG, "Current purchase channel: "+purchaseChannel);
        return purchaseChannel;
    }

    /**
     * Returns the cached value once one is set. While it is empty, each call reads prefs again.
     */
    public String getGuid(){
        if(guid.length()>0){
            return guid;
        }else{
            guid = prefs.getString("GUID", "");
            if(debugLogging)Log.d(LOG_TAG, "Restored GUID: "+guid);
        }
        return guid;
    }

    /**
     * Stores a lowercase random UUID under "GUID". Returns "" if generation throws, and still
     * returns the new value if saving fails.
     */
    public String generateGuid(){
        if(debugLogging)Log.d(LOG_TAG, "Generating new GUID...");
        try {
            guid = UUID.randomUUID().toString().toLowerCase();
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem preparing GUID!", ex);
            return "";
        }
        if(debugLogging)Log.d(LOG_TAG, "GUID generated: "+guid);

        /*Saving*/
        try{
            Editor editor = prefs.edit();
            editor.putString("GUID", guid);
            commitEditor(editor);
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "Problem saving GUID!", ex);
        }

        return guid;
    }

    private void requestAdvertisingId() {
        if(debugLogging)Log.d(LOG_TAG, "Request for Advertising Id...");

        AdvertisingIdFetcher advertisingIdFetcher = new AdvertisingIdFetcher(this, this);
        Thread fetcherThread = new Thread(advertisingIdFetcher);
        fetcherThread.start();
    }

    protected void onAdvertisingId(String id) {
        if(debugLogging)Log.d(LOG_TAG, "Processing Advertising ID: "+id);
        this.advertisingId = id;
    }

    protected void settingsPutInt(String key, int value){
        if(debugLogging) Log.d(LOG_TAG, "{settingsPutInt} "+key+"="+value);
        try{
            Editor editor = prefs.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "{settingsPutInt} Can't save preferences!", ex);
        }
    }

    protected void settingsPutString(String key, String value) {
        if(debugLogging)Log.d(LOG_TAG, "{settingsPutString} " + key + "=" + value);

        try{
            Editor editor = prefs.edit();
            editor.putString(key, value);
            commitEditor(editor);
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "{settingsPutString} Can't save preferences!", ex);
        }
    }

    protected void settingsPutLong(String key, long value) {
        if(debugLogging)Log.d(LOG_TAG, "{settingsPutLong} "+key+"="+value);
        try{
            Editor editor = prefs.edit();
            editor.putLong(key, value);
            commitEditor(editor);
        }catch (Exception ex){
            DebugLogger.logError(LOG_TAG, "{settingsPutLong} Can't save preferences!", ex);
        }
    }

    /**
     * Automatic prompts are considered only while the page count is within six pages of the
     * threshold. For example, autoRatePages 20 allows pages 20 through 25, and the current URL
     * must not be on the ignore list when a rate URL is set.
     */
    protected void processPageFinished(){
        pagesFinished++;
        if(debugLogging)Log.d(LOG_TAG, "{processPageFinished} Pages counter: "+pagesFinished);
        //Check for rate event
        if(rateRequestsAllowed && firstRunTime>0 && autoRatePages>0 && pagesFinished>=autoRatePages && pagesFinished<=autoRatePages+5){
            boolean canShow = true;
            if(rateUrl.length() > 0){
                canShow = canShowRateRequest(currentUrl);
                if(!canShow){
                    if(debugLogging)Log.w(LOG_TAG, "[rate] Can start auto-rate event because of current URL!");
                }
            }
            if(canShow){
                long currentTime = Util.getCurrentTime();
                // The elapsed time since the first run must exceed ratePeriodSeconds.
                // processRateMoment repeats this check, along with the other limits.
                if(currentTime - firstRunTime > ratePeriodSeconds){
                    if(debugLogging)Log.w(LOG_TAG, "[rate] Can start auto-rate event!");
                    processRateMoment(0);
                }
            }
        }
    }

    /**
     * URLs are dropped when they are data pages, the rate page, not internal, or equal to the last
     * entry. For example, visiting A, B, B leaves [A, B].
     */
    protected void addLocalHistory(String url){
        if(!historyEnabled)return;
        if(!isNullOrEmpty(url)){
            boolean ignoreUrl = false;
            if(url.startsWith("data:")){
                if(debugLogging)Log.d(LOG_TAG, "[history] Ignore data url!");
                ignoreUrl = true;
            }
            if(rateRequestsAllowed && rateUrl.length()>0 && url.startsWith(rateUrl)){
                if(debugLogging)Log.d(LOG_TAG, "[history] Ignore rate page url!");
                ignoreUrl = true;
            }
            if(!ignoreUrl && !checkInternalUrlFrom(url, "{addLocalHistory}")){
                if(debugLogging)Log.d(LOG_TAG, "[history] Ignore not internal url:  "+url);
                ignoreUrl = true;
            }

            int count = localHistory.size();
            if(!ignoreUrl && count>0 && localHistory.get(count-1).equals(url)){
                if(debugLogging)Log.d(LOG_TAG, "[history] Skipping equal url:  "+url);
                ignoreUrl = true;
            }
            if(!ignoreUrl){
                if(debugLogging)Log.d(LOG_TAG, "[history] Adding local history:  "+url);
                localHistory.add(url);
            }
        }
        if(historyLogEnabled){
            for(int i=0; i<localHistory.size(); i++){
                if(debugLogging)Log.i(LOG_TAG, "[history] ("+(i+1)+") " + localHistory.get(i));
            }
        }
    }

    /**
     * Needs at least two entries. With [A, B, C] it removes C and B, leaving [A], then opens B,
     * whose load adds it back as the current entry.
     */
    protected void processBrowserBack(){
        if(debugLogging)Log.d(LOG_TAG, "[history] Processing go-back in browser...");
        boolean allowGoBack = true;
        if((currentUrl.length()==0) || currentUrl.startsWith("data:") || currentUrl.startsWith(moreGamesBase)){
            allowGoBack = false;
        }
        if(localHistory.size()<=1)allowGoBack = false;
        if(!allowGoBack){
            if(debugLogging)Log.d(LOG_TAG, "[history] Go-back not allowed!...");
            showMainMenu();
        }else{
            int hcount = localHistory.size();
            //Last is current
            String prevUrl = (String) localHistory.get(hcount-2);
            localHistory.remove(hcount-1);
            localHistory.remove(hcount-2);
            if(debugLogging)Log.d(LOG_TAG, "[history] History list size changed: " + localHistory.size());
            if(debugLogging)Log.d(LOG_TAG, "[history] Previous url to reload: "+prevUrl);
            openBrowserUrl(prevUrl); //Will be added to list again
        }
    }

    /**
     * Returns "0" when no uid is known.
     */
    public String getGameUserId(){
        String uid = "0";
        if(gameUid!=null && !gameUid.equals("")){
            uid = gameUid;
        }
        if(debugLogging)Log.d(LOG_TAG, "Game user ID: "+uid);
        return uid;
    }

    @SuppressLint("NewApi")
    public void commitEditor(Editor editor){
        if(Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        }else{
            editor.commit();
        }
    }

    /**
     * The checks run in order: feature on, no prompt pending or shown, first-run period passed,
     * period since the last answer passed, count below the limit, and ID not yet logged. For
     * example, after "[3]5/T;" is logged, a later call with ID 3 returns early.
     */
    public void processRateMoment(int checkId){
        if(debugLogging){
            Log.i(LOG_TAG, "[rate] {processRateMoment} Rate ID: "+checkId);
            if(testMode)showLongToast("RATE ID: "+checkId);
        }
        if(!rateRequestsAllowed){
            Log.i(LOG_TAG, "[rate] {processRateMoment} IGNORED: Rate requests not allowed!");
            if(testMode)showLongToast("RATE IGNORED: Rate requests not allowed!");
            return;
        }
        if(ratePending || rateRequestShown){
            Log.i(LOG_TAG, "[rate] {processRateMoment} IGNORED: Rate request in progress!");
            if(testMode)showLongToast("RATE IGNORED: Rate request in progress!");
            return;
        }

        long currentTime = Util.getCurrentTime();
        if(debugLogging && testMode) {
            Log.i(LOG_TAG, "[rate] {processRateMoment} Time:  " + currentTime);
            Log.i(LOG_TAG, "[rate] {processRateMoment} First: " + firstRunTime);
            Log.i(LOG_TAG, "[rate] {processRateMoment} Last:  " + rateLastTime);
        }
        if(firstRunTime>0 && (currentTime - firstRunTime) < ratePeriodSeconds){
            if(debugLogging) {
                Log.w(LOG_TAG, "[rate] {processRateMoment} IGNORED: Period from first run!");
                if(testMode)showLongToast("RATE IGNORED: Period from first run! ["+(currentTime-firstRunTime)+"<"+ratePeriodSeconds+"]");
            }
            return;
        }
        if(rateLastTime>0 && (currentTime - rateLastTime) < ratePeriodSeconds){
            if(debugLogging) {
                Log.w(LOG_TAG, "[rate] {processRateMoment} IGNORED: Period from last rate!");
                if(testMode)showLongToast("RATE IGNORED: Period from last rate! ["+(currentTime-rateLastTime)+"<"+ratePeriodSeconds+"]");
            }
            return;
        }
        if(rateCount>=rateLimit){
            if(debugLogging) {
                Log.w(LOG_TAG, "[rate] {processRateMoment} IGNORED: Limit of count reached! ("+rateCount+">="+rateLimit+")");
                if(testMode)showLongToast("RATE IGNORED: Limit of count reached! ("+rateLimit+")");
            }
            return;
        }
        if(rateLog.contains("["+checkId+"]")){
            if(debugLogging) {
                Log.w(LOG_TAG, "[rate] {processRateMoment} IGNORED: Rate ID event already processed!");
                if(testMode)showLongToast("RATE IGNORED: Rate ID ("+checkId+") event already processed! Log: "+rateLog);
            }
            return;
        }

        /*Start event processing*/
        rateId = checkId;
        ratePending = true;

        // Message 400 is delivered to uiHandler five seconds later. If the current URL is on the
        // ignore list, no message is sent and ratePending is cleared, so a later trigger can try.
        if(canShowRateRequest(currentUrl)) {
            uiHandler.sendEmptyMessageDelayed(400, 5* 1000); //5 sec
        } else ratePending = false;
    }

    /**
     * Any non-empty ignore entry found as a substring of the URL blocks the prompt, as does an
     * open rate page.
     */
    boolean canShowRateRequest(String url){
        boolean canShow = true;
        if(debugLogging)Log.i(LOG_TAG, "[rate] {canShowRateRequest} url="+url);
        if(ignoreRateUrls!=null && ignoreRateUrls.length>0){
            for(String ignorePattern : ignoreRateUrls){
                if(ignorePattern.length() > 0 && url.contains(ignorePattern)){
                    if(debugLogging)Log.i(LOG_TAG, "[rate] Rate ignore url detected: "+ignorePattern);
                    canShow = false;
                }
            }
        }
        if(ratePageShown){
            if(debugLogging)Log.i(LOG_TAG, "[rate] Rate page currently shown!");
            canShow = false;
        }
        if(debugLogging)Log.i(LOG_TAG, "[rate] {canShowRateRequest} show_request="+canShow);
        return canShow;
    }

    @SuppressLint("NewApi")
    protected void showRateRequest(){
        ratePending = false;
        if(rateUrl.length() > 0){
            if(debugLogging)Log.e(LOG_TAG, "[rate] {showRateRequest} Redirect to rate page: "+rateUrl);
            openBrowserUrl(rateUrl);
            ratePageShown = true;
            return;
        }
        if(rateLayout == null){
            if(debugLogging)Log.e(LOG_TAG, "[rate] {showRateRequest}: {layoutRateRequest} not found!");
            return;
        }
        onRateRequestShown();
        if(Build.VERSION.SDK_INT >= 11) {
            rateLayout.setAlpha(0f);
            rateLayout.setVisibility(View.VISIBLE);
            rateLayout.setScaleX(0.8f);
            rateLayout.setScaleY(0.8f);

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(rateLayout, "alpha", 1f))
                    .with(ObjectAnimator.ofFloat(rateLayout, View.SCALE_X, 1f))
                    .with(ObjectAnimator.ofFloat(rateLayout, View.SCALE_Y, 1f));

            set.setDuration(400);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
        }else {
            rateLayout.setVisibility(View.VISIBLE);
        }
        rateRequestShown = true;
        updateView();
    }

    protected void onRateRequestShown(){
        //Opportunity for some action
    }

    @SuppressLint("NewApi")
    protected void hideRateRequest(){
        if(rateLayout == null){
            if(debugLogging)Log.e(LOG_TAG, "[rate] {hideRateRequest}: {layoutRateRequest} not found!");
            return;
        }
        if(!rateRequestShown)return;
        // On API 11 and above, rateRequestShown and the final view update are left to
        // RateRequestHideListener. Until the fade ends, the flag still reads true.
        if(Build.VERSION.SDK_INT >= 11) {
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(rateLayout, "alpha", 0f))
                    .with(ObjectAnimator.ofFloat(rateLayout, View.SCALE_X, 0.8f))
                    .with(ObjectAnimator.ofFloat(rateLayout, View.SCALE_Y, 0.8f));

            set.setDuration(400);
            set.setInterpolator(new DecelerateInterpolator());

            set.addListener(new RateRequestHideListener(this));

            set.start();
        }else{
            rateLayout.setVisibility(View.GONE);
            rateRequestShown = false;
            updateView();
        }
    }
                      
    /**
     * Every answer increments the count and stamps the time, and both are persisted along with the
     * log entry. Only votes of 1 or more change rateValue, so Later (0) leaves the About rating
     * untouched.
     */
    public void recordRateAnswer(int vote, String button){
        if(debugLogging)Log.d(LOG_TAG, "[rate] {recordRateAnswer} Rate: "+vote+ " Type: "+button);
        /*Processing count*/
        rateCount++;
        settingsPutInt("rate_requests_count", rateCount);

        /*Processing time*/
        rateLastTime = Util.getCurrentTime();
        if(debugLogging)Log.d(LOG_TAG, "[rate] {recordRateAnswer} Time: "+rateLastTime);

        /*Saving log*/
        rateLog = rateLog + "[" + rateId + "]" + vote + "/" + rateLastTime + ";";
        settingsPutString("rate_requests_log", rateLog);

        /*Saving last time*/
        settingsPutLong("rate_requests_last", rateLastTime);

        Bundle data = new Bundle();
        data.putString("button", button);
        data.putString("rate_value", String.valueOf(vote));
        data.putString("rate_id", String.valueOf(rateId));
        data.putString("log", rateLog);
        data.putString("count", String.valueOf(rateCount));

        /*Notify for more info about processing*/
        onRateResult(data);

        if(vote>=1){
            rateValue = vote;
            settingsPutInt("rate_value", rateValue);
        }
    }

    /**
     * Opens this app's store page, then records a vote of 5 and hides the prompt.
     */
    public void ButtonRatePositiveClick(View v){
        if(debugLogging)Log.i(LOG_TAG, "[rate] {ButtonRatePositiveClick}");
        openMarketLink(getPackageName());
        recordRateAnswer(5, "positive");
        hideRateRequest();
    }

    public void ButtonRateNegativeClick(View v){
        if(debugLogging)Log.i(LOG_TAG, "[rate] {ButtonRateNegativeClick}");
        recordRateAnswer(1, "negative");
        hideRateRequest();
    }

    public void ButtonRateLaterClick(View v){
        if(debugLogging)Log.i(LOG_TAG, "[rate] {ButtonRateLaterClick}");
        recordRateAnswer(0, "later");
        hideRateRequest();
    }

    public void onRateResult(Bundle data){
        //Opportunity for some action
    }

    /**
     * Negative values become 0, which blocks every later prompt because rateCount is never below
     * 0. The value is saved only when it changes.
     */
    protected void setRateRequestsLimit(int lim){
        if(debugLogging)Log.i(LOG_TAG, "[rate] {setRateRequestsLimit} Limit="+lim);
        if(lim < 0)lim = 0;
        if(lim != rateLimit) {
            rateLimit = lim;
            settingsPutInt("rate_requests_limit", lim);
        }
    }
}
