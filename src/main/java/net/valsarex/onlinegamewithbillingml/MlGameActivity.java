/*
 * Extends the purchase activity with language versions, install-referrer attribution and analytics
 * event reporting for a web-based game. On start, initHook picks and applies a language, builds
 * the per-language preference keys, creates the EventManager and reads the Adjust event-token map.
 * onPrepareBeforeStart then loads the shared event parameters and schedules install registration.
 * Local broadcasts add referrer candidates to referrerList, and resolveReferrer merges them into
 * the referrer fields. Those fields are persisted to preferences and mirrored into the event
 * parameters. JavaScript actions, page loads, purchases, menu clicks and browser errors each queue
 * named AnalyticsEvents, and some also send Adjust events.
 */
package net.valsarex.onlinegamewithbillingml;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.util.log.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.valsarex.onlinegame.util.LangVersion;
import net.valsarex.onlinegame.util.PushManager;
import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegamewithbilling.PurchaseActivity;

public class MlGameActivity 
	extends PurchaseActivity
{
	
	/**
	 * Lower-cased system language and upper-cased system country, read once in initHook; empty
	 * when the system configuration has no locale.
	 */
	protected String systemLanguage = "";
	protected String systemCountry = "";
	
	/**
	 * Describes one language version that lives in a separate store package. It is set only in
	 * initHook when no language was saved yet, and it is shown through dialog 302.
	 */
	protected String externalLang = "";
	protected String externalPackageId = "";
	protected String externalTitle = "";
	/**
	 * One-shot flag: offerExternalVersion clears it before showing the dialog, so the offer
	 * appears at most once for each time initHook sets it.
	 */
	protected boolean hasExternalOffer = false;
	protected String pickedLang = "";
	
	protected String pickedTitle = "";
	protected String pickedPackageId = "";
	
	/**
	 * Created in initHook and used by almost every later method, so those methods assume initHook
	 * has already run.
	 */
	protected EventManager eventManager = null;
	
	/**
	 * Last recorded daily visit, as an eight-digit yyyyMMdd date, epoch seconds and a user id.
	 * These are loaded lazily from preferences in parseCookies.
	 */
	protected String lastVisitTime = "";
	protected String lastVisitDate = "";
	protected String lastVisitUser = "";
	
	/**
	 * Raw referrer string from the first INSTALL_RECEIVER message that is accepted, sent with the
	 * install event.
	 */
	private String installReferrer = "";
	
	/**
	 * Referrer candidates, holding at most one provider-1 entry (from INSTALL_RECEIVER) and one
	 * provider-2 entry (from ADJUST_ATTRIBUTION). resolveReferrer treats two entries as complete
	 * data.
	 */
	protected ArrayList<ProviderConfig> referrerList = null;
	
	/**
	 * Maps event keys such as "reg", "purchase" or "level5" to Adjust tokens, parsed from a
	 * resource in initHook.
	 */
	private Bundle adjustTokens = null;
	
	/**
	 * Highest level reported so far, persisted as "last_level". Only a higher level triggers
	 * trackLevel.
	 */
	protected int lastLevel = 0;
	
	/**
	 * Set by a "start" JS action and consumed and cleared by the next processPageFinished.
	 */
	protected boolean startPageSeen = false;
	
	/**
	 * Epoch times of the first registration and first training, persisted so that each is recorded
	 * once. A value of 0 means not yet recorded.
	 */
	protected long registrationTime = 0;
	protected long trainingTime = 0;
	protected String gameUserId = "";
	
	/**
	 * When true, getGameUserId returns the id reported by the "user" JS action instead of the
	 * parent's value.
	 */
	protected boolean useJsEventUid = false;
	/**
	 * When true, applyLocale copies the language into pushTag.
	 */
	protected boolean setLanguageTag = true;
	
	/**
	 * Mirrors whether "app_install_registered" holds a non-zero time in preferences, and guards
	 * against a repeated install event.
	 */
	protected boolean appInstallRegistered = false;
	
	/**
	 * Caps the number of browser error events sent by one activity instance. Errors past
	 * maxBrowserErrors are dropped silently.
	 */
	protected int browserErrorCount = 0;
	protected int maxBrowserErrors = 20;
	
	
	
    /**
     * Runs the startup language and tracking setup. Alias and supported-locale lists must be
     * parsed before the language choice, and the choice must be saved before applyLocale and
     * prepareGameParams use currentLanguage.
     */
    @Override
	protected void initHook(){
    	
    	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] processBasePrepare");
    	
    	// Turns off the parent's app registration for this activity.
    	appRegistrationEnabled = false;
    	
    	useJsEventUid = getString(R.string.use_js_event_uid).equals("1");
    	setLanguageTag = getString(R.string.pm_set_language_tag).equals("1");
    	
    	// Reads the device locale from the system resources rather than this activity's, so a
    	// locale applied earlier by applyLocale does not affect detection.
    	Locale locale = Resources.getSystem().getConfiguration().locale;
    	if (locale == null) {
			systemLanguage = "";
		} else {
			systemLanguage = locale.getLanguage().toLowerCase();
		}
    	if (locale == null) {
			systemCountry = "";
		} else {
			systemCountry = locale.getCountry().toUpperCase();
		}
    	
    	//PROCESS: LANGUAGE ALIASES
    	String localeAliases = getString(R.string.locale_aliases);
    	// Entries are separated by "|" and each entry is "source:destination"; entries without
    	// exactly one colon are skipped. For example, "xx:yy" makes a system language "xx" look up
    	// version "yy".
    	String[] localeAliasList = localeAliases.split("\\|");
    	Bundle localeAliasMap = new Bundle();
    	for (String localeAliasData: localeAliasList) {
    		String[] localeAliasPair = localeAliasData.split(":");
    		if (localeAliasPair.length == 2) {
    			String sourceAlias = localeAliasPair[0];
    			String destDef = localeAliasPair[1];
    			localeAliasMap.putString(sourceAlias, destDef);
    			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] Locale alias: " + sourceAlias + " -> " + destDef);
    		}
    	}
    	
    	//PROCESS: SUPPORTED LOCALES
    	//PROCESS: LOCALE NAMES
    	String localeDefList = getString(R.string.locales);
        // locales and locale_names are parallel lists: the index of an id in locales selects its
        // display name, and "?" is used when the names list is shorter.
        String[] localeList = localeDefList.split("\\|");
    	String localeNamesLine = getString(R.string.locale_names);
    	String[] localeNameList = localeNamesLine.split("\\|");
    	String supportedList = getString(R.string.supported_locales);
    	String[] supportedListParts = supportedList.split("\\|");
    	// Each supported id that is not in locales is skipped with a warning. Each known id
    	// becomes an internal LangVersion with an empty package id.
    	for (String localeId: supportedListParts) {
    		int localeDefPos = -1;
    		for (int i=0; i<localeList.length; i++){
    			if (localeList[i].equals(localeId)){
    				localeDefPos = i;
    				break;
    			}
    		}
    		if (localeDefPos < 0) {
    			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Locale [" + localeId + "] unknown!");
    			continue;
    		} else {
    			String localeName = "?";
    			if (localeDefPos < localeNameList.length) localeName = localeNameList[localeDefPos];
    			LangVersion versionItem = new LangVersion(localeId, "", localeName, "");
    			langVersions.add(versionItem);
    		}
    	}
    	//PROCESS: EXTERNAL LOCALES
    	String externalList = getString(R.string.external_locales);
    	// External entries are "locale:package" pairs separated by "|". Malformed pairs and
    	// unknown locales are skipped.
    	String[] externalListParts = externalList.split("\\|");
    	Bundle externalMap = new Bundle();
    	for (String localeDef: externalListParts) {
    		String[] localeDefParts = localeDef.split(":");
    		if (localeDefParts.length == 2) {
    			String localeId = localeDefParts[0];
    			String packageId = localeDefParts[1];
        		int localeDefPos = -1;
        		for (int i=0; i<localeList.length; i++){
        			if (localeList[i].equals(localeId)){
        				localeDefPos = i;
        				break;
        			}
        		}
        		if (localeDefPos < 0) {
        			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: External locale [" + localeId + "] unknown!");
        			continue;
        		} else {
        			String localeName = "?";
        			if (localeDefPos < localeNameList.length) localeName = localeNameList[localeDefPos];
        			// The store package makes this entry external: the selection step below
        			// reads a non-empty package id that way.
        			LangVersion versionItem = new LangVersion(localeId, packageId, localeName, "-");
        			langVersions.add(versionItem);
        			externalMap.putString(localeId, packageId);
        			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] External locale supported: [" + localeId + "] " + packageId);
        		}
    		}
    	}
    	
        //read current language version (if saved)
        String defaultLocale = getString(R.string.default_locale);
        // An empty value means no language has been saved yet, which happens on a first start or
        // after the preference was cleared.
        currentLanguage = prefs.getString("lang", "");
        if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Current language version: " + currentLanguage + " / Default language: " + defaultLocale);
        if (currentLanguage.equals("")) {
        	//detect old game - do not switch game if already defined!
        	gameSession = prefs.getString(gameSessionKey, "");
            gameLogin = prefs.getString(gameLoginKey, "");
            gameUid = prefs.getString(gameUidKey, "");
            // Any stored session, login or uid under the keys in effect at this point counts as an
            // existing game. Such a player is kept on the default locale instead of being switched
            // by system language.
            if (!gameSession.equals("") || !gameLogin.equals("") || !gameUid.equals("")) {
            	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Old game detected - using default language!");
            	saveLanguage(defaultLocale);
            }
        }
        // Checked again because the block above may already have set currentLanguage.
        if (currentLanguage.equals("")) {
        	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Preparing suitable language version...");
        	//select default version params - by system locale
        	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] System language: " + systemLanguage);
        	// Example: a system language "de" with no alias is matched against every LangVersion.
        	// An internal "de" entry becomes nextLangVersion, and an external "de" entry fills the
        	// external-offer fields. Both can happen, and the last match of each kind wins.
        	String localeId = systemLanguage;
        	String alias = localeAliasMap.getString(localeId);
        	if (alias != null) {
        		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Using alias language: " + alias);
        		localeId = alias;
        	}
        	String nextLangVersion = null;
        	for (LangVersion version: langVersions) {
        		if (localeId.equals(version.lang)) {
        			if (version.packageId.length() > 0) {
        				externalLang = version.lang;
        				externalPackageId = version.packageId;
        				externalTitle = version.title;
        				hasExternalOffer = true;
        				if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Suitable external locale: [" + externalLang + "] " + externalPackageId);
        			} else {
        				nextLangVersion = version.lang;
        			}
        		}
        	}
        	// When only an external version or no version matches, the app falls back to the
        	// default locale. Any external match is still offered later.
        	if (nextLangVersion == null) {
        		//use default app locale
        		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Using default language: " + defaultLocale);
        		nextLangVersion = defaultLocale;
        	}
        	saveLanguage(nextLangVersion);
        }
        // The locale must be applied and the per-language preference keys rebuilt after
        // currentLanguage is final, because the session, login and uid keys include the language.
        applyLocale(currentLanguage);
        // Rebuilds the session, login and uid preference keys for the final language.
        prepareGameParams();
        
        //process referrer params - init list
        referrerList = new ArrayList();
        
        // The EventManager receives this activity and is then initialized with the URL, project
        // and code read from resources.
        eventManager = new EventManager(this);
        
        String eventDbUrl = getString(R.string.event_manager_url);
        String eventDbProject = getString(R.string.event_manager_project);
        String eventDbCode = net.prisavia.PurchaseActivity.cleanKey(getString(R.string.event_manager_code));
        eventManager.initialize(eventDbUrl, eventDbProject, eventDbCode);
        
        //Prepare event tokens
        adjustTokens = new Bundle();
    	// Token pairs are separated by ";" (unlike the "|" of the locale lists) and written as
    	// "key:token". Pairs that are not exactly two parts are ignored.
    	String adjustEventList = getString(R.string.adjust_event_tokens);
    	String[] adjustEventPairs = adjustEventList.split(";");
    	for (String adjustEventPair: adjustEventPairs) {
    		String[] adjustEventParts = adjustEventPair.split(":");
    		if (adjustEventParts.length == 2) {
    			String eventKey = adjustEventParts[0];
    			String token = adjustEventParts[1];
    			adjustTokens.putString(eventKey, token);
    			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Adjust event token: " + eventKey + " -> " + token);
    		}
    	}
        
    	//read last level value state
    	lastLevel = prefs.getInt("last_level", 0);
    	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Last level on start: " + lastLevel);
        
    }
	
	/**
	 * Builds per-language preference keys before delegating to the parent. For example, language
	 * "fr" gives "game_session_lang_fr", and switching language therefore reads a separate
	 * session, login and uid.
	 */
	@Override
	protected void prepareGameParams(){
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "{ValsarexOnlineGameWithBillingMLActivity.prepareGameParams} lang=" + currentLanguage);
		gameSessionKey = "game_session_lang_" + currentLanguage;
        gameLoginKey = "game_login_lang_" + currentLanguage;
        gameUidKey = "game_uid_lang_" + currentLanguage;
        if (debugLogging) Log.d("WSK:OnlineGameActivity", "Game key: session=" + gameSessionKey);
        if (debugLogging) Log.d("WSK:OnlineGameActivity", "Game key: login=" + gameLoginKey);
        if (debugLogging) Log.d("WSK:OnlineGameActivity", "Game key: uid=" + gameUidKey);
        super.prepareGameParams();
	}
	
	/**
	 * Loads the parameters attached to events after the parent's preparation. It also starts event
	 * processing, schedules install registration and updates the push subscription.
	 */
	@Override
	public void onPrepareBeforeStart(){
		super.onPrepareBeforeStart();
		
		eventManager.addParam("platform", "android");
		eventManager.addParam("version", appVersionName);
		eventManager.addParam("lang", currentLanguage.toUpperCase());
		eventManager.addParam("slang", systemLanguage.toUpperCase());
		eventManager.addParam("country", systemCountry.toUpperCase());
		eventManager.addParam("app", getPackageName());
		eventManager.addParam("guid", guid);
		eventManager.addParam("uid", getGameUserId());
		eventManager.addParam("debug", debugLogging ? "1" : "0");
		
		long currentTime = 0;
		
		// Until an install is registered, "itime" is the current time and is not persisted here.
		// registerAppInstall later overwrites it with the saved time.
		long installTime = prefs.getLong("app_install_registered", 0);
		if (installTime > 0) appInstallRegistered = true;
		if (installTime == 0) currentTime = Util.getCurrentTime();
		else currentTime = installTime;
		eventManager.addParam("itime", String.valueOf(currentTime));
		
		registrationTime = prefs.getLong("app_user_register", 0);
		trainingTime = prefs.getLong("app_user_training", 0);
		// Registration and training times are only sent once they exist, meaning they are non-zero
		// in preferences.
		if (registrationTime > 0) eventManager.addParam("rtime", String.valueOf(registrationTime));
		if (trainingTime > 0) eventManager.addParam("ttime", String.valueOf(trainingTime));
		
		eventManager.addParam("referrer_source", referrerSource);
		eventManager.addParam("referrer_channel", getReferrerChannel());
		eventManager.addParam("referrer_extra", referrerExtra);
		eventManager.addParam("referrer_url", referrerUrl);
		eventManager.addParam("referrer_friend", referrerFriend);
		eventManager.addParam("referrer_method", referrerMethod);
		// Falls back to the last advertising id stored by onAdvertisingId when no id is known yet
		// in this run.
		if (advertisingId.length() == 0){
			String lastAdId = prefs.getString("ad_id", "");
			eventManager.addParam("adid", lastAdId);
		}
		
		// Processing starts only when events are already queued at this point.
		if (eventManager.events.size() > 0) eventManager.startProcessing();
		
		// Message 300 arrives in handleSelfMessage after 50 seconds and registers the install,
		// unless the play button has already done it.
		uiHandler.sendEmptyMessageDelayed(300, 50000);
		
		// Resubscribes with the upper-cased language as tag only when notifications are on and the
		// current tag is neither that language nor the test-mode tag.
		if (notify && !getPushManager().tags.equals(currentLanguage.toUpperCase()) && !getPushManager().tags.equals(PushManager.TEST_MODE_TAG)){
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Updating push-subscription for current language: " + currentLanguage.toUpperCase());
			getPushManager().requestStatus(PushManager.STATUS_SUBSCRIBED, currentLanguage.toUpperCase());
		}
		
	}
	
	/**
	 * Stops event processing before the parent tears down the activity. The null check covers
	 * destruction before initHook has created the manager.
	 */
	@Override
    protected void onDestroy() {
		
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "[onDestroy]" );
		
		if (eventManager != null) eventManager.stopProcessing();
		
        super.onDestroy();
        
    }
	
	/**
	 * Applies the saved locale to resources before the parent builds the UI, so the views load
	 * strings for currentLanguage.
	 */
	@Override
	protected void initUI(){
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] {initUI} Preparing locale..." );
		applyLocale(currentLanguage);
		
		super.initUI();
	}
	
	/**
	 * Sets the JVM default locale and this activity's resource configuration to the given
	 * language, and optionally updates the push tag. Failures while setting the locale are logged
	 * and do not stop the pushTag update.
	 */
	protected void applyLocale(String lang){
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Set locale language: " + lang);
		String useLang = lang;
		// "id" is replaced with "in", the legacy code that Java's Locale uses for Indonesian, so
		// the tag set below becomes "IN" for that language.
		if (useLang.equals("id") || useLang.equals("ID")) {
			useLang = "in";
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] Locale language changed: " + useLang);
		}
		try {
			Locale loc = new Locale(useLang);
			Locale.setDefault(loc);
			// The configuration starts from defaults, so only the locale is meaningful in what is
			// passed to updateConfiguration.
			Configuration config = new Configuration();
			config.setToDefaults();
			// Before API 17, Configuration has no setLocale, so the public field is assigned
			// directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { 
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] Using old way to set locale!");
		        config.locale = loc;
		    } else {
		        config.setLocale(loc);
		    }
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "[ML] Problem setting locale language!", e);
		}
		
		if (setLanguageTag) pushTag = useLang.toUpperCase();

	}
	
	/**
	 * Saves the chosen language and rebuilds the per-language preference keys. It does not apply
	 * the locale to resources; applyLocale does that.
	 */
	protected void saveLanguage(String lang){
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Save current language:" + lang);
		// The field is updated before the write, so it holds the new language even when saving to
		// preferences fails.
		currentLanguage = lang;
		
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lang", lang);
			commitEditor(editor);
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "[ML] Problem saving current language!", e);
		}
		// Keeps the session, login and uid keys in step with the language just stored.
		prepareGameParams();
	}
	
	/**
	 * Overrides the parent's language check with a no-op that only logs.
	 */
	@Override
	public void checkLanguages(boolean again){
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] (DISABLED) Checking languages... again:" + again);
		
	}
	
	/**
	 * For Polish, replaces the parent's channel with a fixed channel value. Every other language
	 * keeps the parent's result.
	 */
	@Override
	protected String getGameChannel() {
		String result = super.getGameChannel();
		if (currentLanguage.equals("pl")){
			result = "20718";
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Game channel corrected:" + result);
		}
		return result;
	}
	
	/**
	 * Opens the language list built in onCreateDialog under id 301.
	 */
	@Override
	protected void showLangDialog(){
		showDialog(301);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		// When request 101 returns, the locale is applied again before the parent handles the
		// result.
		if (requestCode == 101){
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "{onActivityResult} Updating locale after purchase activity! @{ValsarexOnlineGameWithBillingMLActivity}" );
			applyLocale(currentLanguage);
		}
		super.onActivityResult(requestCode, resultCode, intentData);
    }
	
	/**
	 * Adds two dialogs only when the parent does not create one for the id. Dialog 301 is the
	 * language picker and dialog 302 is the one-time external-version offer.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			switch (id) {
			case 301:
				// Titles are listed in langVersions order, so the position chosen in the list is
				// the same index into langVersions.
				ArrayList<String> list = new ArrayList<String>();
				for (LangVersion version: langVersions) {
					list.add(version.title);
				}
				builder.setTitle(R.string.dialog_lang_versions_title);
				builder.setNegativeButton(R.string.btn_cancel, null);
				builder.setItems(list.toArray(new String[0]), new LocaleChangeListener(this));
				dialog = builder.create();
				break;
				
			case 302:
				builder.setTitle(R.string.dialog_offer_external_title);
				builder.setMessage(buildExternalOfferMessage(externalLang, externalTitle));
				builder.setNegativeButton(R.string.btn_cancel, new LaterOfferListener(this));
				builder.setPositiveButton(R.string.btn_ok, new ExternalOfferListener(this));
				// The offer cannot be dismissed with back; the user must pick either the later
				// (cancel) or the accept button.
				builder.setCancelable(false);
				dialog = builder.create();
				break;
				
			}
		}
		
		return dialog;
	}
	
	/**
	 * Builds the offer text from the version title. It appends a second line in the offered
	 * language, using the English text for any language not listed. For example, lang "de" yields
	 * the default message, a blank line, then "*** " plus the German text plus " ***". An empty
	 * extra resource yields the default message alone.
	 */
	final String buildExternalOfferMessage(String lang, String title) {
		String defaultMessage = getString(R.string.dialog_offer_external_message, title);
		String messageOthers = getString(R.string.offer_external_en);
		if (lang.equals("ru")) messageOthers = getString(R.string.offer_external_ru);
		if (lang.equals("de")) messageOthers = getString(R.string.offer_external_de);
		if (lang.equals("pl")) messageOthers = getString(R.string.offer_external_pl);
		if (lang.equals("it")) messageOthers = getString(R.string.offer_external_it);
		if (lang.equals("es")) messageOthers = getString(R.string.offer_external_es);
		if (lang.equals("pt")) messageOthers = getString(R.string.offer_external_pt);
		if (lang.equals("fr")) messageOthers = getString(R.string.offer_external_fr);
		if (lang.equals("vn")) messageOthers = getString(R.string.offer_external_vn);
		if (lang.equals("id")) messageOthers = getString(R.string.offer_external_id);
		if (messageOthers.length() > 0) {
			return defaultMessage + "\n\n*** " + messageOthers + " ***";
		} else {
			return defaultMessage;
		}
	}
	
	/**
	 * Forwards resume to Adjust when the application reports Adjust support. Any SDK exception is
	 * logged so that it cannot break the lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (GlobalApplication.isAdjustSupported()) Adjust.onResume();
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem calling Adjust method {onResume}!", e);
		}
	}
	
	/**
	 * Registers the three extra local broadcast actions handled in processLocalMessage.
	 */
	@Override
	public void addIntentFilterActions(IntentFilter filter){
		super.addIntentFilterActions(filter);
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "Adding intent filter: ADJUST_ATTRIBUTION" );
		filter.addAction("ADJUST_ATTRIBUTION");
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "Adding intent filter: EVENT_MANAGER_FEEDBACK" );
		filter.addAction("EVENT_MANAGER_FEEDBACK");
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "Adding intent filter: INSTALL_RECEIVER" );
		filter.addAction("INSTALL_RECEIVER");
	}
	
	/**
	 * Forwards pause to Adjust in the same way as onResume.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		try {
			if (GlobalApplication.isAdjustSupported()) Adjust.onPause();
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem calling Adjust method {onPause}!", e);
		}
	}
	
	/**
	 * Handles event-manager feedback, Adjust attribution and install-referrer broadcasts after the
	 * parent has processed the intent.
	 */
	@Override
	protected void processLocalMessage(Context context, Intent intent){
		super.processLocalMessage(context, intent);
		
		if (intent != null && intent.getAction().equals("EVENT_MANAGER_FEEDBACK")) {
			Bundle extras = intent.getExtras();
			
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Processing event manager feedback...");
			
			String eventTitle = getBundleString(extras, "event");
			String eventFeedback = getBundleString(extras, "feedback");
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Feedback: [" + eventTitle + "] > " + eventFeedback);
			
			
			
			String processMode = getBundleString(extras, "process");
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Process: [" + processMode + "]");
			// A "reset" feedback replaces the referrer fields with server values, persists them
			// and refreshes the event parameters. A non-empty channel then makes later
			// resolveReferrer calls return early.
			if (processMode.equals("reset")) {
				referrerChannel = getBundleString(extras, "referrer_channel");
				referrerExtra = getBundleString(extras, "referrer_extra");
				referrerUrl = getBundleString(extras, "referrer_url");
				referrerSource = getBundleString(extras, "referrer_source");
				referrerMethod = getBundleString(extras, "referrer_method");
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Reset: referrer_channel=" + referrerChannel);
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Reset: referrer_extra=" + referrerExtra);
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Reset: referrer_url=" + referrerUrl);
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Reset: referrer_source=" + referrerSource);
				try {
					SharedPreferences.Editor editor = prefs.edit();
			        editor.putString("referrer_channel", referrerChannel);
			        editor.putString("referrer_extra", referrerExtra);
			        editor.putString("referrer_url", referrerUrl);
			        editor.putString("referrer_source", referrerSource);
			        editor.putString("referrer_method", referrerMethod);
			        commitEditor(editor);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "[ML] Problem saving referrer params!", e);
				}
				
				eventManager.addParam("referrer_channel", getReferrerChannel());
				eventManager.addParam("referrer_extra", referrerExtra);
				eventManager.addParam("referrer_url", referrerUrl);
				eventManager.addParam("referrer_source", referrerSource);
				eventManager.addParam("referrer_method", referrerMethod);
			}
			
			// An unparseable limit is logged and passed on as 0.
			String feedbackValue = getBundleString(extras, "rate_requests_limit");
			if (feedbackValue.length() > 0) {
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Rate requests limit: " + feedbackValue);
				int rate_requests_limit = 0;
				try {
					rate_requests_limit = Integer.parseInt(feedbackValue);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "Can't parse {rate_requests_limit_value} value!", e);
				}
				setRateRequestsLimit(rate_requests_limit);
			}
			
		} else if (intent != null && intent.getAction().equals("ADJUST_ATTRIBUTION")) {
			
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Processing Adjust attribution...");
			
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String network = getBundleString(extras, "network");
				String campaign = getBundleString(extras, "campaign");
				String creative = getBundleString(extras, "creative");
				String adgroup = getBundleString(extras, "adgroup");
				
				// "{NULL}" markers from the attribution data are turned into empty strings before
				// validation.
				if (campaign.equals("{NULL}")) campaign = "";
				if (creative.equals("{NULL}")) creative = "";
				if (adgroup.equals("{NULL}")) adgroup = "";
				if (network.equals("{NULL}")) network = "";
				
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Values: " + campaign + " / " + creative + " / " + adgroup + " / " + network);
				
				boolean ignoredValue = false;
				// An existing channel means attribution is already decided. The Adjust data is
				// then not added to referrerList, but it is still reported in the event below.
				if (referrerChannel.length() > 0) {
					if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] Referrer channel already set! Ignoring Adjust attribution...");
					ignoredValue = true;
				}
				
				boolean existsValue = false;
				// Only one provider-2 entry is kept in referrerList.
				for (ProviderConfig provider: referrerList) {
					if (provider.provider == 2) {
						if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Adjust referrer data alredy defined!");
						existsValue = true;
					}
				}
				

				boolean fixValue = false;
				// A valid campaign is empty or a number of one to six digits without a leading
				// zero. Otherwise the campaign moves into the network value and the default
				// channel replaces it. For example, network "" with campaign "abc" becomes network
				// "-.abc" with campaign set to the channel_id resource.
				if (campaign.equals("") || campaign.matches("[1-9][0-9]{0,5}")) {
					//channel ok
				} else {
					//campaign not valid
					if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Need to fix Adjust channel!");
					if (network.equals("")) network = "-";
					network = network + "." + campaign;
					campaign = getString(R.string.channel_id);
					fixValue = true;
					if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Fixed values: " + campaign + " / " + creative + " / " + adgroup + " / " + network);
				}
				
				// The entry maps campaign to channel, creative to extra, adgroup to url and
				// network to source. The list is then resolved non-finally, which completes only
				// once both providers have an entry.
				if (!ignoredValue && !existsValue) {
					//prepare final referrer config
					ProviderConfig adjustConfig = new ProviderConfig(2);
					adjustConfig.channel = campaign;
					adjustConfig.extra = creative;
					adjustConfig.url = adgroup;
					adjustConfig.source = network;
					// A non-final resolve follows this insertion; it only settles the referrer
					// when referrerList now holds both entries.
					referrerList.add(adjustConfig);
					//process updated list
					resolveReferrer(false);
				}
				
				// Reports the raw attribution whether or not it was used. The value is "key=value"
				// pairs joined by ";" in the extras' key order, built from the unmodified extras,
				// with IGNORED, EXISTS and FIXED flags and the waiting state appended.
				AnalyticsEvent adjustEvent = new AnalyticsEvent("adjust");
				String adjustRawValue = "";
				for (String key: extras.keySet()){
					if (adjustRawValue.length() > 0) adjustRawValue = adjustRawValue + ";";
					adjustRawValue = adjustRawValue + key + "=" + getBundleString(extras, key);
				}
				if (ignoredValue) adjustRawValue = adjustRawValue + ";IGNORED";
				if (existsValue) adjustRawValue = adjustRawValue + ";EXISTS";
				if (fixValue) adjustRawValue = adjustRawValue + ";FIXED";
				
				adjustRawValue = adjustRawValue + ";WAIT=" + waitingForReferrer;
				
				adjustEvent.addParam("adjust", adjustRawValue);
				
				if (debugLogging) Log.i("WSK:OnlineGameActivity", "# Adjust: " + adjustRawValue);
				
				eventManager.queueEvent(adjustEvent);
				
				
			}

		} else if (intent != null && intent.getAction().equals("INSTALL_RECEIVER")) {
			
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Processing install receiver message...");
			
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String channel = getBundleString(extras, "channel");
				String extra = getBundleString(extras, "extra");
				String url = getBundleString(extras, "url");
				String friend = getBundleString(extras, "friend");
				String source = getBundleString(extras, "source");
				String referrerValue = getBundleString(extras, "referrer");
				
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] Values: " + channel + " / " + extra + " / " + url + " / " + friend + " / " + source);
				
				// Unlike the Adjust branch, this branch queues no event and returns as soon as a
				// channel exists or a provider-1 entry is already present.
				if (referrerChannel.length() > 0) {
					if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] Referrer channel already set! Ignoring Google attribution...");
					return;
				}

				boolean existsValue = false;
				for (ProviderConfig provider: referrerList) {
					if (provider.provider == 1) {
						existsValue = true;
					}
				}
				
				if (existsValue) {
					if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Google referrer data alredy defined!");
					return;
				}
				
				//prepare final referrer config
				ProviderConfig googleConfig = new ProviderConfig(1);
				// The provider-1 entry keeps all six values, including friend and the raw referrer
				// that Adjust entries lack.
				googleConfig.channel = channel;
				googleConfig.extra = extra;
				googleConfig.url = url;
				googleConfig.friend = friend;
				googleConfig.source = source;
				googleConfig.referrer = referrerValue;
				referrerList.add(googleConfig);
				
				// Saved separately so the install event can carry the raw referrer even after the
				// list is resolved.
				installReferrer = referrerValue;
				
				//process updated list
				resolveReferrer(false);
			}
			
		}
		
	}
	
	/**
	 * Turns referrerList into the single referrer stored in fields, preferences and event
	 * parameters. It does nothing once a channel is set, and it waits unless finalSolve is true or
	 * both providers have reported.
	 */
	public void resolveReferrer(boolean finalSolve) {
		
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "Processing current referrer data. Final: " + finalSolve);
		
		if (referrerChannel != null && referrerChannel.length() > 0) {
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "Referrer channel already defiled!");
			return;
		}
		
		// Two entries mean both sources have reported, so a non-final call is promoted to final.
		if (!finalSolve && referrerList.size() == 2) {
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "All referrer data ready!");
			finalSolve = true;
		}
		
		if (finalSolve) {
			
			// The fields are cleared first so that values from an earlier provider cannot mix with
			// the accepted one.
			referrerChannel = "";
			referrerExtra = "";
			referrerUrl = "";
			referrerFriend = "";
			referrerSource = "";
			referrerMethod = "";
			int acceptedProvider = 0;
			// Entries are read in list order, and each accepted entry overwrites the previous one.
			// Only Adjust is blocked after an acceptance. For example, [Adjust valid, provider 1
			// valid] ends with provider 1, and [provider 1 valid, Adjust valid] also ends with
			// provider 1.
			for (ProviderConfig provider: referrerList) {
				if (!provider.isValidChannel()) {
					if (debugLogging) Log.d("WSK:OnlineGameActivity", "Ignoring referrer channel: " + provider.channel + " [" + provider.getProviderName() + "]");
					continue;
				}
				//Adjust never overrides an already accepted provider
				if (provider.provider == 2 && acceptedProvider != 0) {
					if (debugLogging) Log.d("WSK:OnlineGameActivity", "Ignoring Adjust because low priority!");
					continue;
				}
				
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "Accepted channel: " + provider.channel + " [" + provider.getProviderName() + "]");
				referrerChannel = provider.channel;
				referrerExtra = provider.extra;
				referrerUrl = provider.url;
				referrerFriend = provider.friend;
				referrerSource = provider.source;
				referrerMethod = provider.getProviderName();
				
				acceptedProvider = provider.provider;
				
			}
			// When no entry has a valid channel, including an empty list, default channel, extra
			// and url values from resources are used, with the method name for provider 0.
			if (referrerChannel.length() == 0) {
				referrerChannel = getString(R.string.channel_id);
				referrerExtra = getString(R.string.default_referrer_extra);
				referrerUrl = getString(R.string.default_referrer_url);
				referrerFriend = "";
				referrerSource = "";
				referrerMethod = ProviderConfig.nameForProvider(0);
				if (debugLogging) Log.d("WSK:OnlineGameActivity", "Using default channel!");
			}
			
			// Persisting the result means a later start reads a non-empty channel from
			// preferences.
			try {
				SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("referrer_channel", referrerChannel);
		        editor.putString("referrer_extra", referrerExtra);
		        editor.putString("referrer_url", referrerUrl);
		        editor.putString("referrer_friend", referrerFriend);
		        editor.putString("referrer_source", referrerSource);
		        editor.putString("referrer_method", referrerMethod);
		        commitEditor(editor);
			} catch (Exception e){
				DebugLogger.logError("WSK:OnlineGameActivity", "Can't save referrer params!", e);
			}
			
			// Event parameters are refreshed so events queued after this carry the resolved
			// referrer.
			eventManager.addParam("referrer_channel", getReferrerChannel());
			eventManager.addParam("referrer_extra", referrerExtra);
			eventManager.addParam("referrer_url", referrerUrl);
			eventManager.addParam("referrer_friend", referrerFriend);
			eventManager.addParam("referrer_source", referrerSource);
			eventManager.addParam("referrer_method", referrerMethod);
			
		} else {
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "No need to do final referrer define...");
		}
	}
	
	/**
	 * Called once the parent's referrer wait ends. It forces a final resolve with whatever data
	 * has arrived, then shows any pending external-version offer.
	 */
	@Override
	public void processReferrerAfterWait(){
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Processing referrer params after waiting...");
		//final solve
		resolveReferrer(true);
		//show language offer?
		offerExternalVersion();
	}
	
	/**
	 * Shows any pending external-version offer before the parent schedules the start page.
	 */
	@Override
	protected void scheduleStartPage() {
		
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] {openStartUrl}");
		
		offerExternalVersion();
		
		super.scheduleStartPage();
		
    }
	
	/**
	 * Shows dialog 302 if initHook found an external version. The flag is cleared first, so the
	 * offer appears only once.
	 */
	protected void offerExternalVersion() {
		
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] {offerExternalVersion}");
		
		if (hasExternalOffer) {
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] suitableExternalPackage=" + externalPackageId);
			hasExternalOffer = false;
			showDialog(302);
		} else {
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[ML] No external verision to offer");
		}
		
	}
	
	/**
	 * After the parent parses cookies, refreshes the uid parameter and records at most one visit
	 * event per calendar day and user.
	 */
	@Override
	protected void parseCookies(boolean initial){
		
		super.parseCookies(initial);
		
		//check important values after get cookies
		eventManager.addParam("uid", getGameUserId());
		
		// Last-visit values are loaded from preferences only while the in-memory date is still
		// empty, that is once per instance.
		if (prefs != null) {
			
			if (lastVisitDate.length() == 0) {
				lastVisitDate = prefs.getString("last_visit_date", "");
				lastVisitTime = prefs.getString("last_visit_time", "");
				lastVisitUser = prefs.getString("last_visit_user", "");
			}
			
			// Visits are counted only while the current URL passes the internal-URL check.
			if (checkInternalUrlFrom(currentUrl, "{ParseCookies} (lastUrl)")) {
				
				Calendar calendar = Calendar.getInstance();
				long lastVisitCurrentTime = calendar.getTimeInMillis();
				// The milliseconds are truncated to whole seconds by the long division, so 1234567
				// ms gives 1234.
				long lastVisitCurrentSec = Math.round(lastVisitCurrentTime / 1000);
				
				// Calendar.MONTH is zero-based, hence the +1. The format zero-pads to an
				// eight-digit yyyyMMdd string that compares as a plain value against the stored
				// date.
				String curDate = String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
				
				if (!curDate.equals(lastVisitDate) || !getGameUserId().equals(lastVisitUser)){
					// A new day or a different user counts as a visit only with a real user id
					// (neither empty nor "0") and after install registration, so no visit is
					// reported before the install event.
					if (!getGameUserId().equals("") && !getGameUserId().equals("0") && appInstallRegistered) {
						if (debugLogging) Log.d("WSK:OnlineGameActivity", "New visit: " + curDate + " = "  + lastVisitCurrentSec + " / " + lastVisitCurrentTime + " User=" + gameUid);
						lastVisitDate = curDate;
						lastVisitTime = String.valueOf(lastVisitCurrentSec);
						lastVisitUser = getGameUserId();
						try {
							SharedPreferences.Editor editor = prefs.edit();
					        editor.putString("last_visit_date", lastVisitDate);
					        editor.putString("last_visit_time", lastVisitTime);
					        editor.putString("last_visit_user", lastVisitUser);
					        commitEditor(editor);
						} catch (Exception e){
							DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving last date!", e);
						}
						AnalyticsEvent visitEvent = new AnalyticsEvent("visit");
						eventManager.queueEvent(visitEvent);
						
						onVisitTracked();
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Reports a completed purchase as an analytics event and as Adjust revenue, after the parent's
	 * handling.
	 */
	@Override
	protected void onPurchaseDone(Bundle params) {
		super.onPurchaseDone(params);
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Sending purchase event...");
		AnalyticsEvent purchaseEvent = new AnalyticsEvent("purchase");
		if (params != null) {
			// Every purchase parameter is copied with a "purchase_" prefix, so "order_id" becomes
			// "purchase_order_id".
			for (String key: params.keySet()){
				String targetKey = "purchase_" + key;
				String currentValue = getBundleString(params, key);
				if (debugLogging) Log.i("WSK:OnlineGameActivity", "Purchase param: " + targetKey + "=" + currentValue);
				purchaseEvent.addParam(targetKey, currentValue);
			}
		}
		eventManager.queueEvent(purchaseEvent);
		
		String priceString = getBundleString(params, "server_price");
		String orderId = getBundleString(params, "order_id");
		double priceValue = 0;
		try {
			// An empty or unparseable server price is reported as 0. The amount is always passed
			// with the fixed "USD" currency.
			if (!priceString.equals("")) {
				priceValue = Double.parseDouble(priceString);
			}
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem parsing price value!", e);
		}
		
		trackPurchase(priceValue, "USD", orderId);
		
	}
	
	/**
	 * Queues a "moregames" event after the parent's click handling.
	 */
	@Override
	public void mainMenuMoreClick(View view){
    	
		super.mainMenuMoreClick(view);
		
		AnalyticsEvent moreGamesEvent = new AnalyticsEvent("moregames");
		eventManager.queueEvent(moreGamesEvent);
    
    }
	
	/**
	 * Registers the install once: the first call saves the current time as
	 * "app_install_registered", and a "install" event is sent only on the first run. Later calls
	 * return early through the in-memory flag or the stored time. Message 300 and the play button
	 * both lead here, so whichever comes first wins.
	 */
	protected void registerAppInstall(){
		if (appInstallRegistered) {
    		if (debugLogging) Log.i("WSK:OnlineGameActivity", "{registerAppInstallation} Application already registered!");
    		return;
    	}
		// Nothing is done without preferences, because the install time could not be stored.
		if (prefs == null) return;
		long useTime = prefs.getLong("app_install_registered", 0);
		if (useTime > 0) {
			appInstallRegistered = true;
    		if (debugLogging) Log.i("WSK:OnlineGameActivity", "{registerAppInstallation} Application already registered!");
			return;
		}
		//first run - save current install time
		useTime = Util.getCurrentTime();
		
		try {
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong("app_install_registered", useTime);
	        commitEditor(editor);
	        // The flag is set only after the commit call returns without an exception, so a failed
	        // save leaves the install unregistered in memory.
	        appInstallRegistered = true;
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving install time!", e);
		}
		// On a non-first run the time is saved but no install event is sent, so existing installs
		// are not reported as new.
		if (!firstRun) {
    		if (debugLogging) Log.i("WSK:OnlineGameActivity", "{registerAppInstallation} Skipping [install] event on next run (not first run)!");
    		return;
		}
		// The install event needs a referrer, so an unresolved referrer is resolved finally here
		// with whatever data exists, falling back to the defaults.
		if (referrerChannel.equals("")) {
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Referrer params stil undefined!");
			//force resolve - final !!!
			resolveReferrer(true);
		}
		AnalyticsEvent installEvent = new AnalyticsEvent("install");
		installEvent.addParam("version_code", String.valueOf(appVersionCode));
		installEvent.addParam("version_extra", versionExtra);
		installEvent.addParam("os_version", Build.VERSION.RELEASE);
		installEvent.addParam("sdk", String.valueOf(Build.VERSION.SDK_INT));
		installEvent.addParam("brand", Build.BRAND);
		installEvent.addParam("model", Build.MODEL);
		installEvent.addParam("referrer", installReferrer);
		
		// The stored install time replaces the provisional "itime" set in onPrepareBeforeStart,
		// and the referrer parameters are refreshed before the install event is queued.
		eventManager.addParam("itime", String.valueOf(useTime)); 
		eventManager.addParam("referrer_source", referrerSource);
		eventManager.addParam("referrer_channel", getReferrerChannel());
		eventManager.addParam("referrer_extra", referrerExtra);
		eventManager.addParam("referrer_url", referrerUrl);
		eventManager.addParam("referrer_friend", referrerFriend);
		eventManager.addParam("referrer_method", referrerMethod);
		
		eventManager.queueEvent(installEvent);
		onInstallTracked();
	}
	
	/**
	 * Message 300 is the delayed install registration posted in onPrepareBeforeStart; all other
	 * messages go to the parent.
	 */
	@Override
	protected void handleSelfMessage(Message msg){
		if (msg.what == 300) {
			registerAppInstall();
		} else {
			super.handleSelfMessage(msg);
		}
	}
	
	/**
	 * Pressing play registers the install immediately instead of waiting for the delayed message.
	 */
	@Override
	public void mainMenuPlayClick(View view){
    	
		super.mainMenuPlayClick(view);
		
		registerAppInstall();
    
    }
	
	/**
	 * Replaces the parent's preferences action with the PreferencesML screen under request 100,
	 * without calling the parent.
	 */
	@Override
	public void mainMenuPreferencesClick(View view){
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[ML] Menu button: Preferences (overrided)");
		
		Intent preferencesIntent = new Intent(this, PreferencesML.class);
		startActivityForResult(preferencesIntent, 100);
    	
    }
	
	/**
	 * After the parent handles the new id, the advertisingId field is sent as the "adid" parameter
	 * and persisted as "ad_id" for the fallback in onPrepareBeforeStart.
	 */
	@Override
	protected void onAdvertisingId(String id){
		super.onAdvertisingId(id);
		
		//update value for events
		eventManager.addParam("adid", advertisingId);
		try {
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("ad_id", advertisingId);
	        commitEditor(editor);
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving advertising id!", e);
		}
	}
	
	/**
	 * Handles game JavaScript actions after the parent. "user" updates the level and user id,
	 * "start" marks the start page, and "training" and "register" record one-time milestones.
	 */
	@Override
	public void processJsAction(String message, Bundle extras){
		super.processJsAction(message, extras);
		
		if (message.equals("user")) {
			int level = getBundleInt(extras, "level");
			// A missing user value defaults to "0", which getGameUserId and the visit check both
			// treat as no user.
			gameUserId = getBundleStringOrDefault(extras, "user", "0");
			// The level parameter is refreshed on every "user" action, even when the level does
			// not rise.
			eventManager.addParam("level", String.valueOf(level));
			// Only a rise is persisted and tracked, and skipped levels are not reported. For
			// example, with lastLevel 3, level 5 saves 5 and tracks "level5"; a later level 4 does
			// nothing.
			if (level > lastLevel) {
				if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Level up: " + level);
				lastLevel = level;
				try {
					SharedPreferences.Editor editor = prefs.edit();
			        editor.putInt("last_level", level);
			        commitEditor(editor);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving level value!", e);
				}
				trackLevel(level);
			}
		}
		if (message.equals("start")) {
			if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Start page detected!");
			startPageSeen = true;
		}
		if (message.equals("training")) {
			if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] JS-Event: training");
			recordTraining();
		}
		if (message.equals("register")) {
			if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] JS-Event: register");
			recordRegistration();
		}
	}
	
	/**
	 * Empty hooks called after the install event and after a visit event are queued.
	 */
	protected void onInstallTracked() {
		//stub
	}
	
	protected void onVisitTracked() {
		//stub
	}
	
	/**
	 * Records the first registration only: the time is stored, sent as "rtime", queued as a "reg"
	 * event and sent to Adjust when a non-empty "reg" token exists.
	 */
	protected void recordRegistration() {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Application event: registration");
		// A non-zero time, loaded from preferences in onPrepareBeforeStart or set earlier in this
		// run, makes repeats no-ops.
		if (registrationTime > 0){
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Registration already recorded!");
			return;
		}
		
		registrationTime = Util.getCurrentTime();
		
		//save current time
		try {
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong("app_user_register", registrationTime);
	        commitEditor(editor);
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving registration time!", e);
		}
		eventManager.addParam("rtime", String.valueOf(registrationTime)); 
		AnalyticsEvent regEvent = new AnalyticsEvent("reg");
		eventManager.queueEvent(regEvent);
		
		if (GlobalApplication.isAdjustSupported() && adjustTokens.containsKey("reg")) {
			String adjustToken = adjustTokens.getString("reg");
			if (adjustToken != null && adjustToken.length() > 0) {
				if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Sending Adjust event with token: " + adjustToken);
				try {
					AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
					Adjust.trackEvent(adjustEvent);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "Problem sending Adjust event!", e);
				}
			}
		}
	}
	
	/**
	 * Records the first training in the same once-only way as registration, with "ttime" and a
	 * "training" event but no Adjust event.
	 */
	protected void recordTraining() {
		if (trainingTime > 0){
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "[ML] WARNING: Training already recorded!");
			return;
		}
		
		trainingTime = Util.getCurrentTime();
		
		//save current time
		try {
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong("app_user_training", trainingTime);
	        commitEditor(editor);
		} catch (Exception e){
			DebugLogger.logError("WSK:OnlineGameActivity", "Problem saving training time!", e);
		}
		eventManager.addParam("ttime", String.valueOf(trainingTime)); 
		AnalyticsEvent trainingEvent = new AnalyticsEvent("training");
		eventManager.queueEvent(trainingEvent);
	}
	
	/**
	 * Sends an Adjust revenue event only when Adjust is supported and a non-empty "purchase" token
	 * is configured. The order id is attached only when non-empty.
	 */
	protected void trackPurchase(double amount, String currency, String orderId) {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Application event: purchase (" +
				"summa=" + amount + "; " +
				"currency=" + currency + "; " +
				"orderId=" + orderId +
				")");
		
		//Adjust
		if (GlobalApplication.isAdjustSupported() && adjustTokens.containsKey("purchase")) {
			String adjustToken = adjustTokens.getString("purchase");
			if (adjustToken != null && adjustToken.length() > 0) {
				if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Sending Adjust event with token: " + adjustToken);
				try {
					AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
					adjustEvent.setRevenue(amount, currency);
					if (orderId != null && orderId.length() > 0) adjustEvent.setOrderId(orderId);
					Adjust.trackEvent(adjustEvent);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "Problem sending Adjust event!", e);
				}
			}
		}
		
	}
	
	protected void trackLevel(int level) {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Application event: level=" + level);
		
		//Adjust
		String levelTag = "level" + level;
		// The token key is "level" followed by the number, so level 5 needs a "level5" entry in
		// adjust_event_tokens; levels without a token send nothing.
		if (GlobalApplication.isAdjustSupported() && adjustTokens.containsKey(levelTag)) {
			String adjustToken = adjustTokens.getString(levelTag);
			if (adjustToken != null && adjustToken.length() > 0) {
				if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] Sending Adjust event with token: " + adjustToken);
				try {
					AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
					Adjust.trackEvent(adjustEvent);
				} catch (Exception e){
					DebugLogger.logError("WSK:OnlineGameActivity", "Problem sending Adjust event!", e);
				}
			}
		}
		
	}
	
	/**
	 * Adds the current language line to the parent's support text.
	 */
	@Override
	protected String buildSupportText(){
		String message = super.buildSupportText();
		message += "Lang: " + currentLanguage + "\n";
		return message;
	}
	
	/**
	 * Passes the start-page flag to processStartPage and then clears it, so one "start" action
	 * affects only the next finished page.
	 */
	@Override
	protected void processPageFinished() {
    	
		super.processPageFinished();
		
		if (startPageSeen) {
			processStartPage(true);
		} else {
			processStartPage(false);
		}
		startPageSeen = false;
    	
    }
	
	/**
	 * Hook for subclasses; here it only logs whether the finished page was the start page.
	 */
	protected void processStartPage(boolean preloadMode) {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] {processStartPage} Start page=" + preloadMode );
	}
	
	/**
	 * In JS-event mode, returns the id from the last "user" action, or "0" before one arrives.
	 * Otherwise it returns the parent's id.
	 */
	@Override
	public String getGameUserId() {
		String useId = "";
		if (useJsEventUid) {
			if (gameUserId == null || gameUserId.equals("")) useId = "0";
			else useId = gameUserId;
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "Game user ID (by js-event): " + useId);
		} else {
			useId = super.getGameUserId();
		}
		return useId;
	}
	
	/**
	 * Copies the rate result into a "rate" event. Bundle.getString returns null for non-string
	 * values, so only string entries are kept. A null bundle sends nothing.
	 */
	@Override
	public void onRateResult(Bundle resultBundle) {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[rate] {processRateEvent} Sending rate event!");
		if (resultBundle == null) {
			return;
		}
		AnalyticsEvent rateEvent = new AnalyticsEvent("rate");
        for (String key: resultBundle.keySet()) {
    		String value = resultBundle.getString(key);
    		if (value != null) rateEvent.addParam(key, value);
    	}
        eventManager.queueEvent(rateEvent);
	}
	
	@Override
	public void onBrowserReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] {onBrowserReceivedError} Processing browser error...");
		
		// The check comes before the increment, so at most maxBrowserErrors events are sent,
		// numbered #1 to #20 in the description.
		if (browserErrorCount >= maxBrowserErrors) {
			if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] {onBrowserReceivedError} Too much errors!");
			return;
		}
		
		browserErrorCount++;
		
		AnalyticsEvent errorEvent = new AnalyticsEvent("error");
		errorEvent.addParam("error", "browser");
		errorEvent.addParam("description", description + " (#" + browserErrorCount + ")");
		errorEvent.addParam("url", failingUrl);
		errorEvent.addParam("error_code", String.valueOf(errorCode));
		errorEvent.addParam("os_version", Build.VERSION.RELEASE);
		errorEvent.addParam("sdk", String.valueOf(Build.VERSION.SDK_INT));
		errorEvent.addParam("brand", Build.BRAND);
		errorEvent.addParam("model", Build.MODEL);
		
		String historyData = "";
		// With history enabled, up to the ten newest entries are listed newest first, each
		// followed by ";". For example, with 15 entries the indices 14 down to 5 are used. Without
		// history, only the current URL is sent.
		if (historyEnabled) {
			int counter = 0;
			for (int i=localHistory.size() - 1; i>=0; i--) {
				historyData += localHistory.get(i) + ";";
				counter++;
				if (counter >= 10) break;
			}
        } else {
        	historyData = currentUrl;
        }
		errorEvent.addParam("history", historyData);
		
		eventManager.queueEvent(errorEvent);
		
	}
	
}
