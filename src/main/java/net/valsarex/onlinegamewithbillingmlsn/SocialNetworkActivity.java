/*
 * Adds optional login through a social network to the game activity, with the network coded in
 * snAccess as 1 for VK, 2 for OK and 3 for Facebook, and 0 meaning no network. onCreate restores
 * the saved network, user id, token, signature and language from preferences and reapplies them
 * through switchOnSn. A new login runs from the selection overlay (showSnSelect, then
 * SNSelectButtonClick) into startSnAuth, and from the SDK results through registerSnAccess and
 * continueSnAccess into switchOnSn. While a network is active, the game links have their host
 * replaced by that network's domain, and the purchase channel, app name and social button icon
 * follow snAccess. switchOffSn undoes all of this and sends the browser to the exit page.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.util.log.DebugLogger;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.util.VKUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.valsarex.onlinegame.util.Util;
import net.valsarex.onlinegamewithbillingml.AnalyticsEvent;
import net.valsarex.onlinegamewithbillingml.DrawableIds;
import net.valsarex.onlinegamewithbillingml.MlGameActivity;
import net.valsarex.onlinegamewithbillingml.StringResourceIds;
import net.valsarex.onlinegamewithbillingml.ViewIdConstants;
import net.valsarex.onlinegamewithbillingmlsn.model.NoteInfo;

import ru.ok.android.sdk.Odnoklassniki;

public class SocialNetworkActivity extends MlGameActivity
{
	/**
	 * Active network code: 0 none, 1 VK, 2 OK, 3 Facebook, as getSnName maps it. switchOnSn and
	 * switchOffSn save it under "sn_access", and pickSnParam uses it to pick the template entry.
	 */
	protected int snAccess = 0;
	/**
	 * Decides whether social login is offered at all. It starts from the use_sn_access resource
	 * being "1", and onCreate forces it to true whenever a saved network is restored.
	 */
	protected boolean useSnAccess = false;
	protected boolean socialAuthRunning = false;
	/**
	 * Set when startSnAuth finds no connection or when a VK token is reported invalidated. While
	 * it is true, switchOnSn returns without saving anything and continueSnAccess reopens the main
	 * URL instead.
	 */
	protected boolean snAccessFailed = false;
	/**
	 * The user id, token and signature are saved together with snAccess and are appended as query
	 * parameters to the network start URL in switchOnSn and processStartPage.
	 */
	protected String snUserId = "";
	protected String snToken = "";
	protected String snSig = "";
	/**
	 * Shown as the account name in the social menu; identifyUser sets it to "#" plus the network
	 * user id.
	 */
	protected String userLabel = "";
	protected String snLang = "";
	/**
	 * Holds the network code between registerSnAccess and continueSnAccess; switchOnSn makes it
	 * the active snAccess only when the login goes through.
	 */
	protected int snPendingCode = 0;
	protected boolean snSelectVisible = false;
	/**
	 * Saved under "sn_selected" as 1 or 0. Once it is true, the play button no longer opens the
	 * network selection overlay; saveLanguage resets it so the choice is offered again after a
	 * language change.
	 */
	protected boolean snSelected = false;
	protected LinearLayout snSelectLayout;
	protected String snAccessSecret = "";
	private RelativeLayout snMenuLayout = null;
	ImageView accountPhoto = null;
	TextView accountName = null;
	protected boolean snMenuVisible = false;
	/**
	 * Account photo for the menu; updateSnMenu applies it only when it is non-null, so otherwise
	 * the default picture set by identifyUser stays.
	 */
	Drawable accountPhotoDrawable = null;
	/**
	 * Picks which of the two texts dialog 101 shows when onCreateDialog builds it.
	 */
	boolean alreadyMember = false;
	/**
	 * Target of the current join or open-group action. onSocialAction sets it before joinVkGroup,
	 * joinOkGroup or openGroupPage reads it.
	 */
	private String groupId = "";
	/**
	 * Set when inviteVkFriends starts its wait process, and cleared when that wait (code 10) is
	 * canceled in onWaitCanceled.
	 */
	boolean invitingFriends = false;
	/**
	 * Used only for Russian with no active network: isSocialEnabled hides the social button unless
	 * this flag says the start page is showing.
	 */
	protected boolean snStartPage = false;
	protected Odnoklassniki okSdk;
	private String vkGroup1Id = "";
	private String vkGroup2Id = "";
	protected String okAppId = "";
	protected String okAppKey = "";
	protected String okRedirectUrl = "";
	private String okGroupId = "";
	private String fbGroupId = "";
	DisplayImageOptions imageOptions;
	String okSessionSecret = "";

	/**
	 * Scopes passed to VKSdk.login in startVkAuth.
	 */
	private static final String[] socialPermissions = {
			VKScope.OFFLINE,
			VKScope.FRIENDS,
			VKScope.GROUPS
	};


///////////////////////////////////////////////////////////////////////////////
	
	// создание
    @Override public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	if (debugLogging) Log.i("WSK:OnlineGameActivity", "[MLSN] onCreate");
		// Universal Image Loader options for account photos: the vk_camera drawable while loading
		// and on failure, memory and disk caching, exact scaling, and rounded corners with a
		// radius of 300 pixels.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(DrawableIds.vk_camera)
		.showImageOnFail(DrawableIds.vk_camera)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(300)).build();


		vkGroup1Id = getString(StringResourceIds.vk_group1);
		vkGroup2Id = getString(StringResourceIds.vk_group2);

		useSnAccess = getString(StringResourceIds.use_sn_access).equals("1");
		// The stored flag is an int, where 1 means a choice was already made.
		snSelected = prefs.getInt("sn_selected", 0) == 1;
    	// Для автозапуска, кнопка игра не показывается 
		if (playOnStart) snSelected = true;

		// Restores the login saved by switchOnSn; every value defaults to 0 or empty when nothing
		// was saved.
		snAccess = prefs.getInt("sn_access", 0);
		snUserId = prefs.getString("sn_user_id", "");
		snToken = prefs.getString("sn_token", "");
		snSig = prefs.getString("sn_sig", "");
		snLang = prefs.getString("sn_lang", "");
		okAppId = getString(StringResourceIds.ok_app_id);
		okAppKey = getString(StringResourceIds.ok_app_key);
		okRedirectUrl = getString(StringResourceIds.ok_redirect_url);
		okGroupId = getString(StringResourceIds.ok_group);

		// Reset first so that a throw from createInstance leaves okSdk null rather than holding an
		// old value.
		okSdk = null;
		try
		{
			okSdk = Odnoklassniki.createInstance(this, okAppId, okAppKey);
		}
		catch (Exception e)
		{
			DebugLogger.logError("WSK:OnlineGameActivity", "Can't create OK instance!", e);
			okSdk = null;
		}

		fbGroupId = getString(StringResourceIds.fb_group);
		
		// A saved network without a saved language is kept only for VK or OK under a Russian
		// interface, and then "ru" is saved for it. Any other case, for example snAccess 3 with an
		// empty sn_lang, drops the login in memory only; preferences keep the old values until
		// switchOnSn or switchOffSn writes them.
		if (snAccess != 0 && snLang.length() == 0)
		{
			if ((snAccess == 1 || snAccess == 2) && currentLanguage.equals("ru"))
			{
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "Saving RU language for SN access...");
				snLang = "ru";
				settingsPutString("sn_lang", snLang);
			}
			else
			{
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Canceling all SN access params!");
				snAccess = 0;
				snUserId = "";
				snToken = "";
				snSig = "";
				snLang = "";
			}
		}
		
		// Below API level 9 social login starts out off; a restored network just below sets
		// useSnAccess back to true anyway.
		if (Build.VERSION.SDK_INT < 9) useSnAccess = false;

		// okSdk is null if createInstance threw above; the restored OK login is then not checked.
		if (snAccess == 2 && okSdk != null)
		{
			okSdk.checkValidTokens(new OkTokenVerifyCallback(this));
		}

		// switchOnSn saves the restored values again, rebuilds the links with the network domain
		// and reloads the network start page.
		if (snAccess != 0)
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "Using SN access because already was used!");
			useSnAccess = true;
			switchOnSn(snAccess);
		}
		
		if (debugLogging) Log.w("WSK:OnlineGameActivity", "[use_sn_access] = "+(useSnAccess ? "true" : "false"));
		
		// Sets the account label and photo for the restored user. loadSnData then runs whether or
		// not a network is active.
		if (snAccess > 0)
		{
			identifyUser();
		}
		loadSnData();
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override protected void initHook()
	{
		super.initHook();
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override public void onPrepareBeforeStart()
	{
		super.onPrepareBeforeStart();
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override public void prepareAdditionalLinks()
	{
		super.prepareAdditionalLinks();

		// Only an active network changes the links; without one the base links stay as the base
		// class built them.
		if (snAccess > 0)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "{postPrepareLinks} for SN: "+snAccess);
			
			// sn_domain holds one domain per network, separated by '|'. The entry for the active
			// network becomes internalDomain and the new host of every link listed below.
			internalDomain = pickCurrentSnParam(getString(StringResourceIds.sn_domain));
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "Prepared internal domain: internalDomain");
			prepareMainUrl();
			userUrl = prepareUrl(userUrl);		
			paymentUrl = prepareUrl(paymentUrl);
			internalUrl = prepareUrl(internalUrl);		
			exchangeUrl1 = prepareUrl(exchangeUrl1);		
			exchangeUrl2 = prepareUrl(exchangeUrl2);		
			rateUrl = prepareUrl(rateUrl);		
		}
	}

/////////////////////////////////////////////////////////////////////////////
	
	protected String pickSnParam(String template, int network)
	{
		// Returns the entry at position network (counting from 1) of a '|'-separated template. The
		// result is "" when the template is null or empty, when network is 0 or above 3, or when
		// that entry is missing. Example: "a|b|c" with network 2 gives "b", and "a" with network 3
		// gives "". String.split drops trailing empty entries, so "a||" yields only "a".
		String result = "";
		if (template != null && !template.equals(""))
		{
			if (network == 0)
			{
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "{get_sn_param} WARNING: Social network not defined!");
			}
			else
			{
				String[] cases = template.split("\\|");
				if (cases != null && cases.length != 0)
				{
					if (network == 1 && cases.length > 0) result = cases[0];
					if (network == 2 && cases.length > 1) result = cases[1];
					if (network == 3 && cases.length > 2) result = cases[2];
					
					if (debugLogging) Log.i("WSK:OnlineGameActivity", "{get_sn_param} SN param = "+result+" ["+network+"]");
				}
				else
				{
					if (debugLogging) Log.w("WSK:OnlineGameActivity", "{get_sn_param} WARNING: Params list is empty!");
				}
			}
		}
		else
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "{get_sn_param} WARNING: Source is empty!");
		}
		
		return result;
	}

/////////////////////////////////////////////////////////////////////////////
	
	protected String pickCurrentSnParam(String template)
	{
		// Uses the active snAccess, so with no network this always returns an empty string.
		return pickSnParam(template, snAccess);
	}

	
/////////////////////////////////////////////////////////////////////////////
	
	protected String prepareUrl(String url)
	{
		String partUrl = pickCurrentSnParam(getString(StringResourceIds.sn_domain));
		
		int pos = url.indexOf("://");
		if (pos > 0)
		{
			int pos2 = url.indexOf("/", pos + 3);
			// With no '/' after the host, the url ends at the host, so the result is the scheme
			// plus the domain and nothing else.
			if (pos2 < 0) pos2 = url.length();
			String prefix = url.substring(0, pos + 3) + partUrl;
			if (pos2 < url.length()) url = prefix + url.substring(pos2);
			else url = prefix;
		}
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Prepared SN URL: "+url);
		return url;
	}

	
/////////////////////////////////////////////////////////////////////////////
	
	// исправление URL
	@Override public String adjustUrl(String url)
	{
		// Links are remapped only while a network is active; otherwise the url passes through
		// unchanged.
		if (snAccess > 0) url = prepareUrl(url);
		return url;
	}
	
///////////////////////////////////////////////////////////////////////////////

	// используется альтернативный канал
	@Override public boolean shouldUseAltChannel()
	{
		// если есть доступ SN - используется альтернативный referrer канал
		if (snAccess != 0) return true;
		
		return super.shouldUseAltChannel();
	}

///////////////////////////////////////////////////////////////////////////
	
	@Override public String getPurchaseChannel()
	{
		// The referrer channel is right-aligned into a seven-character prefix: 9000000 for VK,
		// 8000000 for OK and 7000000 for Facebook. Example: channel "42" under OK gives "80000" +
		// "42" = "8000042", and an empty channel leaves the full prefix. With no network the
		// channel is returned as it is.
		String channel = getReferrerChannel();
		String channelPrefix = "";

		// если есть доступ SN - используется альтернативный referrer канал, прибавляем префикс
		if (snAccess == 1) channelPrefix = "9000000";
		if (snAccess == 2) channelPrefix = "8000000";
		if (snAccess == 3) channelPrefix = "7000000";
		if (channelPrefix.length() > 0)
		{
			int subLength = channel.length();
			if (subLength > 0)
			{
				channelPrefix = channelPrefix.substring(0, channelPrefix.length() - subLength) + channel;
			}
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "[SN] Modified referrer channel: "+channelPrefix);
		}
		else
		{
			channelPrefix = channel;
		}
		return channelPrefix;
	}
	
/////////////////////////////////////////////////////////////////////////////
	
	// уничтожение
	@Override protected void onDestroy()
	{
		super.onDestroy();
	}
	
/////////////////////////////////////////////////////////////////////////////
	
	@Override protected void saveLanguage(String value)
	{
		super.saveLanguage(value);
		// A language change clears the network choice, so the next play click offers the selection
		// overlay again. It also logs out of any active network, since the saved login carries its
		// own language in sn_lang.
		snSelected = false;
		settingsPutInt("sn_selected", 0);
		// если был вход с социальной сети - выходим
		if (snAccess != 0) switchOffSn();
	}

///////////////////////////////////////////////////////////////////////////// 	
	
	// расширенная на 2 инициализация интерфейса
	@Override protected void initUIStage2()
	{
		super.initUIStage2();

		snSelectLayout = (LinearLayout)findViewById(ViewIdConstants.layoutSNSelect);

		// An open account menu survives a UI rebuild only under VK; for any other network it is
		// closed here, before the menu layer is looked up.
		if (snAccess != 1 && snMenuVisible)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[initUI2] Canceling VK-menu...");
			snMenuVisible = false;
		}

		snMenuLayout = (RelativeLayout)findViewById(ViewIdConstants.layoutVKMenu);
		if (snMenuLayout != null)
		{
			if (!snMenuVisible)
			{
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "[initUI] Hiding VK-menu layer...");
				// Views are looked up again on every rebuild, so a closed menu is hidden at once
				// here rather than waiting for updateView.
				snMenuLayout.setVisibility(RelativeLayout.GONE);
			}
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[initUI2] {layoutVKMenu} not found!");
		}
		
		// Either view may be null; identifyUser and updateSnMenu check for null before using them.
		accountPhoto = (ImageView)findViewById(ViewIdConstants.imageVKAccounUserPhoto);
		accountName = (TextView)findViewById(ViewIdConstants.textVKAccountUserName);
	}

///////////////////////////////////////////////////////////////////////////
	// обновление UI
	@Override protected void updateView()
	{
		super.updateView();
		
		if (snSelectLayout != null)
		{
			// The selection overlay has the screen to itself: the main menu and the browser are
			// hidden while it shows.
			if (snSelectVisible)
			{
				layoutMainMenu.setVisibility(RelativeLayout.GONE);
				layoutBrowser.setVisibility(RelativeLayout.GONE);
				snSelectLayout.setVisibility(RelativeLayout.VISIBLE);
			}
			else
			{
				snSelectLayout.setVisibility(RelativeLayout.GONE);
			}
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[UpdateView] {layoutSNSelect} not found!");
		}
		
		// With no active network the account menu cannot stay open, for example right after
		// switchOffSn.
		if (snAccess == 0 && snMenuVisible)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "[UpdateView] Canceling VK-menu...");
			snMenuVisible = false;
		}

		// меню с аккаунтом
		if (snMenuVisible)
		{
			updateSnMenu();
		}
		
		if (snSelectVisible)
		{
			updateSnButtons();
		}
		
		// Menu visibility is set from snMenuVisible on every update, so code that opens or closes
		// the menu only needs the flag plus a call to updateView.
		if (snMenuLayout != null)
		{
			snMenuLayout.setVisibility(snMenuVisible ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[UpdateView] {layoutVKMenu} not found!");
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	// пересобираем ссылку игровой сессии
	@Override protected String getSessionUrl()
	{
		String gameSessionUrl = super.getSessionUrl();

		// The session link gets the same host replacement as the other links, so the session stays
		// on the network domain.
		if (snAccess > 0)
		{
			gameSessionUrl = prepareUrl(gameSessionUrl);
		}
		
		return gameSessionUrl;
	}
	
///////////////////////////////////////////////////////////////////////////////

	@Override protected String getAppName()
	{
		String appName = super.getAppName();
		// Example: under VK the name becomes the base app name, then " :: ", then the vk_app_title
		// string.
		if (snAccess == 1) appName += " :: "+getString(StringResourceIds.vk_app_title);
		if (snAccess == 2) appName += " :: "+getString(StringResourceIds.ok_app_title);
		if (snAccess == 3) appName += " :: "+getString(StringResourceIds.fb_app_title);

		return appName;
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	@Override public void addIntentFilterActions(IntentFilter filter)
	{
		super.addIntentFilterActions(filter);
	}

///////////////////////////////////////////////////////////////////////////////
	
	// обработка паузы
	@Override protected void onPause()
	{
		super.onPause();
	}

///////////////////////////////////////////////////////////////////////////////

	@Override protected void processLocalMessage(Context context, Intent intent)
	{
		super.processLocalMessage(context, intent);
		// Answers a local broadcast with action "GET_VK_FINGERPRINT" by sending "VK_FINGERPRINT",
		// whose "fingerprint" extra is the first signing-certificate fingerprint that VKUtil
		// returns for this package. The fingerprint is logged even when debugLogging is off.
		if (intent != null && intent.getAction().equals("GET_VK_FINGERPRINT"))
		{
			String[] str = VKUtil.getCertificateFingerprint(this, this.getPackageName());
			String fingerPrint = str[0];
			Log.i("WSK:OnlineGameActivity", "VK fingerprint="+fingerPrint);
			Intent fingerIntent = new Intent("VK_FINGERPRINT");
			fingerIntent.putExtra("fingerprint", fingerPrint);
			android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(fingerIntent);
		}
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "Processing local message: "+intent.toString());
	}
	
///////////////////////////////////////////////////////////////////////////////

	// обработка сообщений
	@Override protected void handleSelfMessage(Message msg)
	{
		Bundle b;

		// This class handles codes 201 to 205 and passes every other code to the base class; 201
		// only writes a log line.
		if (msg.what == 201)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "Updating account info...");
		}
		else
		if (msg.what == 202)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "msg=MSG_GET_OK_AUTH_USER");
			// Code 202 carries the OK access token in the "access_token" extra. It replaces
			// snToken before OkAuthUserTask runs; a message with no data is only logged.
			b = msg.peekData();
			if (b != null)
			{
				snToken = b.getString("access_token");
				
				new OkAuthUserTask(this).execute();
			}
			else
			{
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "**** Message bundle is empty!");
			}
		}
		else
		if (msg.what == 203)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "msg=MSG_SHOW_OK_MESSAGES");
			// arg1 is the show mode for showOkMessages: 1 marks the current note read and moves
			// on, 2 drops the list, and any other value shows the first unread note.
			showOkMessages(msg.arg1);
		}
		else
		if (msg.what == 204)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "msg=MSG_READ_OK_MESSAGES");
			new OkReadNotesTask(this).execute();
		}
		else
		if (msg.what == 205)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "msg=MSG_SEND_OK_STAT");
			sendOkStat();
		}
		else
		{
			super.handleSelfMessage(msg);
		}
	}

///////////////////////////////////////////////////////////////////////////////

	// показать выбор соцсети
	@SuppressLint("NewApi") protected void showSnSelect()
	{
		if (snSelectLayout != null)
		{
			// The buttons are refreshed before the overlay appears, so only the networks listed in
			// sn_support can be picked.
			updateSnButtons();

			// Property animators exist from API 11 on, so this branch fades the layout from alpha
			// 0 to 1 and scales it from 0.8 to 1 over 400 ms with deceleration; older devices just
			// show the layout.
			if (Build.VERSION.SDK_INT >= 11)
			{
				snSelectLayout.setAlpha(0f);
				snSelectLayout.setVisibility(View.VISIBLE);
				snSelectLayout.setScaleX(0.8f);
				snSelectLayout.setScaleY(0.8f);			
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(snSelectLayout, "alpha", 1f))
				.with(ObjectAnimator.ofFloat(snSelectLayout, View.SCALE_X, 1f))
				.with(ObjectAnimator.ofFloat(snSelectLayout, View.SCALE_Y, 1f));
				set.setDuration(400);
		        set.setInterpolator(new DecelerateInterpolator());
		        set.start();
			}
			else
			{
				snSelectLayout.setVisibility(LinearLayout.VISIBLE);
			}
			
			// Setting the flag and calling updateView hides the main menu and the browser behind
			// the overlay.
			snSelectVisible = true;
			updateView();
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[showSNSelect] {layoutSNSelect} not found!");
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	protected void updateSnButtons()
	{
		Button button_1 = (Button)findViewById(ViewIdConstants.SNSelectButton1);
		Button button_2 = (Button)findViewById(ViewIdConstants.SNSelectButton2);
		Button button_3 = (Button)findViewById(ViewIdConstants.SNSelectButton3);
		
		// sn_support lists the networks by markers. Example: "[vk][ok]" shows buttons 1 and 2 and
		// hides button 3 for Facebook.
		String supported = getString(StringResourceIds.sn_support);
		button_1.setVisibility(supported.indexOf("[vk]") >= 0 ? Button.VISIBLE : Button.GONE);
		button_2.setVisibility(supported.indexOf("[ok]") >= 0 ? Button.VISIBLE : Button.GONE);
		button_3.setVisibility(supported.indexOf("[fb]") >= 0 ? Button.VISIBLE : Button.GONE);
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// скрыть выбор соцсети
	@SuppressLint("NewApi") protected void hideSnSelect()
	{
		if (snSelectLayout != null)
		{
			// Nothing happens when the overlay is already hidden, so repeated calls do not restart
			// the animation.
			if (snSelectVisible)
			{
				// Runs the reverse of the animation in showSnSelect and hands the animator's
				// events to SnSelectHideListener.
				if (Build.VERSION.SDK_INT >= 11)
				{
					AnimatorSet set = new AnimatorSet();
					set.play(ObjectAnimator.ofFloat(snSelectLayout, "alpha", 0f))
					.with(ObjectAnimator.ofFloat(snSelectLayout, View.SCALE_X, 0.8f))
					.with(ObjectAnimator.ofFloat(snSelectLayout, View.SCALE_Y, 0.8f));
					set.setDuration(400);
			        set.setInterpolator(new DecelerateInterpolator());
			        set.addListener(new SnSelectHideListener(this));
					set.start();
				}
				else
				{
					snSelectLayout.setVisibility(LinearLayout.GONE);
				}
				
				// The flag is cleared at once, not when the animation ends, so back presses and
				// updateView see the overlay as closed right away.
				snSelectVisible = false;
				updateView();
			}
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[layoutSNSelect] {layoutSNSelect} not found!");
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override protected boolean handleBackPress()
	{
		if (debugLogging) Log.d("WSK:OnlineGameActivity", "[SN] {processBackButton} snSelectVisible="+snSelectVisible+" snMenuVisible="+snMenuVisible);

		// Back closes the selection overlay first, then the account menu, and only then falls
		// through to the base handling; a press that closes one of them is consumed.
		if (snSelectVisible)
		{
			hideSnSelect();
			return true;
		}
		
		if (snMenuVisible)
		{
			hideSnMenu();
			return true;
		}
		
		return super.handleBackPress();
	}

///////////////////////////////////////////////////////////////////////////////
		
	// клик играть с соцсетью (если нужно)
	@Override public void mainMenuPlayClick(View view)
	{
		// A null view marks a call from code, such as SNSelectButtonClick with tag "0"; it skips
		// the overlay and plays without a network. A real click opens the overlay only when no
		// choice was saved and isSnLoginNeeded holds.
		if (view != null && !snSelected && isSnLoginNeeded())
		{
			showSnSelect();
		}
		else
		{
			super.mainMenuPlayClick(view);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	// клик меню: еще игры
	@Override public void mainMenuMoreClick(View view)
	{
		super.mainMenuMoreClick(view);
	}

///////////////////////////////////////////////////////////////////////////////
	
	// клик меню: поделиться
	@Override public void mainMenuShareClick(View view)
	{
		// Under VK, share means inviting VK friends; every other case uses the base share action.
		if (snAccess == 1)
		{
			inviteVkFriends();
		}
		else
		{
			super.mainMenuShareClick(view);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	// необходимость входа с соцсетью
	protected boolean isSnLoginNeeded()
	{
		// True only when social login is enabled, no network is active and the sn_support resource
		// is non-empty.
		return useSnAccess && snAccess == 0 && getString(StringResourceIds.sn_support).length() != 0;
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// клик кнопки выбора соцсети
	public void SNSelectButtonClick(View view)
	{
		// Every button, including playing without a network, saves the choice, so the overlay is
		// not offered again until saveLanguage resets it.
		snSelected = true;
		settingsPutInt("sn_selected", 1);
		
		// The view tag selects the action: "1" VK, "2" OK, "3" Facebook, "0" play without a
		// network.
		String tag = (String)view.getTag();

		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Select network button: #"+tag);
		hideSnSelect();
		
		if (tag.equals("1"))
		{
			// With game user id "0" the VK login starts directly; any other id first goes through
			// the warning dialog of confirmSnAuth. OK below follows the same rule, while Facebook
			// always starts directly.
			if (getGameUserId().equals("0"))
			{
				startSnAuth(1);
			}
			else
			{
				confirmSnAuth(1);
			}
		}
		else
		if (tag.equals("2"))
		{
			if (getGameUserId().equals("0"))
			{
				startSnAuth(2);
			}
			else
			{
				confirmSnAuth(2);
			}
		}
		else
		if (tag.equals("3"))
		{
			startSnAuth(3);
		}
		else
		if (tag.equals("0"))
		{
			// A null view makes mainMenuPlayClick skip the overlay check and go straight to the
			// base play action.
			mainMenuPlayClick(null);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override protected boolean isSocialEnabled()
	{
		// Shows the social button when social login is on and either a network is active or a
		// login is possible, except under Russian with no network outside the start page. Example:
		// snAccess 0, Russian, snStartPage false gives false; with snStartPage true it gives true
		// and the generic menu_sn icon. The icon for the active network is set as a side effect.
		if (useSnAccess && (snAccess != 0 || isSnLoginNeeded()) && !(snAccess == 0 && currentLanguage.equals("ru") && !snStartPage))
		{
			ImageButton socialButton = browserSocialButton;
			if (snAccess == 0) socialButton.setImageResource(DrawableIds.menu_sn);
			if (snAccess == 1) socialButton.setImageResource(DrawableIds.menu_vk);
			if (snAccess == 2) socialButton.setImageResource(DrawableIds.menu_ok);
			if (snAccess == 3) socialButton.setImageResource(DrawableIds.menu_fb);
			return true;
		}
		
		return false;
	}

///////////////////////////////////////////////////////////////////////////////

	@Override protected void processStartPage(boolean showed)
	{
		super.processStartPage(showed);
		if (debugLogging) Log.v("WSK:OnlineGameActivity", "[ML] {processStartPage} Start page="+showed);
		
		// Beyond the base handling, nothing happens while social login is off.
		if (!useSnAccess) return;
		
		// если уже был выполнен вход - игнорируем и только проверяем пересборку
		if (snAccess != 0)
		{
			// если попали на стартовую страницу - перезагружаем
			// на авторизованую версию
			if (showed)
			{
				// With a network active, reaching the start page means the session lost its
				// network login. When sn_relogin_on_start_page is "1", the network start URL is
				// reopened with the saved credentials, built the same way as in switchOnSn.
				if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Start page with SN-authorization is unacceptable!");
				
				// перезагрузка с авторизацией, если включена в настройках
				if (getString(StringResourceIds.sn_relogin_on_start_page).equals("1"))
				{
					mainUrlRequested = true;
					showBrowserWait(true);
					
					String startPageUrl = pickCurrentSnParam(getString(StringResourceIds.sn_url));
					startPageUrl += "?user_id="+snUserId;
					if (snAccess == 1)
					{
						startPageUrl += "&vkid="+snUserId;
					}
					startPageUrl += "&token="+snToken;
					startPageUrl += "&sig="+snSig;
					startPageUrl += "&sn="+getSnName();
	
					// Only the part before "&token=" is logged, so the token and signature stay
					// out of the log.
					if (debugLogging) Log.i("WSK:OnlineGameActivity", "[SN] Opening start url (with SN): "+startPageUrl.substring(0, startPageUrl.indexOf("&token=")));
					openBrowserUrl(startPageUrl);
		
					updateView();
				}
			}
			return;
		}
		
		// если пришел язык, отличный от языка, предназначенного для одной кнопки соцсети -
		// скрываем эту кнопку
		if (currentLanguage.equals("ru"))
		{
			// Under Russian with no network, the UI is refreshed only when the start-page state
			// disagrees with the current social button visibility, and snStartPage is stored in
			// every case. Example: the button is visible and a non-start page arrives, so the
			// refresh lets isSocialEnabled hide the button.
			if (socialButtonVisible && !showed)
			{
				snStartPage = showed;
				updateView();
			}
			else
			if (!socialButtonVisible && showed)
			{
				snStartPage = showed;
				updateView();
			}
			snStartPage = showed;
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override public void processJsAction(String action, Bundle extras)
	{
		super.processJsAction(action, extras);
		
		// A "start" action from the page script counts as reaching the start page.
		if (action.equals("start"))
		{
			processStartPage(true);
		}
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// начинаем вход в соцсеть
	public void startSnAuth(int network)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "SN authorization clicked...");
		
		// Cleared for each attempt; it is set again below when there is no network connection.
		snAccessFailed = false;

		if (!Util.checkNetwork(this))
		{
			if (debugLogging) Log.d("WSK:OnlineGameActivity", "WARNING: No network connectoin!");
			showLongToastRes(StringResourceIds.toast_connection_required);
			snAccessFailed = true;
		}
		else
		{
			// The browser view is shown before the SDK login begins. Facebook (3) gets the browser
			// view, but no login is started for it here.
			showBrowserView();
	
			if (network == 1)
			{
				startVkAuth();
			}
			else
			if (network == 2)
			{
				startOkAuth();
			}
			else
			if (network == 3)
			{
				// для Facebook здесь ничего не выполняется
			}
			else
			{
				// другие соцсети
				showLongToast("WARNING: Unsupported social network code: "+network);
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	int snChoice = 0;
	public void confirmSnAuth(int network)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "SN authorization confirmation: "+network);
		
		// The network waits in snChoice while the warning dialog is open; Cancel only dismisses
		// the dialog.
		snChoice = network;

		String appName = "(Unknown)";
		if (network == 1) appName = getString(StringResourceIds.vk_app_title);
		if (network == 2) appName = getString(StringResourceIds.ok_app_title);
		if (network == 3) appName = getString(StringResourceIds.fb_app_title);

		String msg = getString(StringResourceIds.sn_login_warning_message);
		// The warning resource is a format string with one argument: the network's app title, or
		// "(Unknown)" for any other code.
		msg = String.format(msg, appName);

		AlertDialog dlg = new AlertDialog.Builder(this)
		.setCancelable(true)
		.setTitle(getString(StringResourceIds.sn_login_warning_title)).setMessage(msg)
		.setIcon(android.R.drawable.ic_dialog_alert)
		  .setNegativeButton(StringResourceIds.btn_cancel, new DismissClickListener(this))
		  .setPositiveButton(StringResourceIds.btn_ok, new SnAuthConfirmClickListener(this))
		  .create();
		dlg.show();
	}

///////////////////////////////////////////////////////////////////////////////

	// начинаем вход в VK	
	public void startVkAuth()
	{
    	if (debugLogging) Log.i("WSK:OnlineGameActivity", "Starting VK authorization...");
        // The login result comes back through onActivityResult, where the VK SDK gets the first
        // chance to handle it.
        VKSdk.login(this, SocialNetworkActivity.socialPermissions);
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	@Override public void onResume()
	{
		super.onResume();

		// The VK SDK session is woken up on every resume while VK is the active network.
		if (snAccess == 1)
		{
			VKSdk.wakeUpSession(this, new WakeUpSessionCallback(this));
		}

		Intent i = getIntent();
		if (i != null)
		{
			if (snAccess == 1)
			{
				// A launch intent extra "vk_access_token" equal to "invalidated" ends the VK login
				// with an error dialog followed by switchOffSn; any other value is only logged in
				// masked form.
				String extra = i.getStringExtra("vk_access_token");
				if (extra != null)
				{
					if (debugLogging) Log.i("WSK:OnlineGameActivity", "Activity intent parameter: [vk_access_token] = "+(extra.equals("invalidated") ? extra : "***"));
					if (extra.equals("invalidated"))
					{
						snAccessFailed = true;
						// ошибка доступа
						showErrorDialog(getString(StringResourceIds.sn_access_invalidated));
						switchOffSn();
					}
				}
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override protected void onActivityResult(int code, int flag, Intent data)
	{
	        // The VK SDK sees each result first. If it does not claim it, handleActivityResult
	        // offers it to the OK SDK, and only results that neither SDK claims reach the base
	        // class.
	        if (!VKSdk.onActivityResult(code, flag, data, new AuthorizationCallback(this)))
	        {
	        	if (!handleActivityResult(code, flag, data)) super.onActivityResult(code, flag, data);
	        }
	    }

///////////////////////////////////////////////////////////////////////////////
	
	protected void registerSnAccess(int network, String userId, String token)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Starting process for registering social network access... ["+network+"]");

		// An empty user id or token aborts with a toast and leaves every field unchanged.
		if (userId.length() == 0 || token.length() == 0)
		{
			showLongToastRes(StringResourceIds.sn_start_auth_error);
			return;
		}
		
		// The credentials are stored before SocialAuthTask starts; snAccess itself changes only
		// later, in switchOnSn.
		snPendingCode = network;
		snUserId = userId;
		snToken = token;
		
		new SocialAuthTask(this).execute();
	}

///////////////////////////////////////////////////////////////////////////////
 	
	protected void continueSnAccess()
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Continue social network access...");
		// On failure the wait indicator is hidden and the browser returns to the main URL. On
		// success a "visit" analytics event is queued, snPendingCode is applied through
		// switchOnSn, and a message naming the network twice is shown.
		if (snAccessFailed)
		{
			// при авторизации возникла проблема!
			showBrowserWait(false);
			
			openUrl(mainUrl, true);
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Social access problem!");
		}
		else
		{
			// доступ соцсети установлен
			// генерируем событие для аналитики
			eventManager.addParam("auth", getSnName());
			eventManager.queueEvent(new AnalyticsEvent("visit"));
			// сохраняем параметры и переключаемся на соцсеть
			switchOnSn(snPendingCode);
	
			String network = getSnTitle();
			String message = String.format(getString(StringResourceIds.sn_access_message), network, network);
			showMessageDialog(getString(StringResourceIds.sn_access_title), message);
		}
	}

	
///////////////////////////////////////////////////////////////////////////////
	
	// включение соцсети
	public void switchOnSn(int network)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Switch ON social network: "+network);
		
		// A failed attempt never overwrites the saved login values.
		if (snAccessFailed)
		{
			// при авторизации возникла проблема!
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Social access problem!");
			return;
		}
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Saving social network parameters...");
		
		// The login is saved together with the current language; onCreate relies on sn_lang when
		// it decides whether to keep a restored login.
		snAccess = network;
		snLang = currentLanguage;
		
		try
		{
			// All five values go into one editor and are written together by commitEditor. If this
			// throws, the error is logged and the switch still goes on in memory.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("sn_access", snAccess);
			editor.putString("sn_user_id", snUserId);
			editor.putString("sn_token", snToken);
			editor.putString("sn_sig", snSig);
			editor.putString("sn_lang", snLang);
			commitEditor(editor);
		}
		catch (Exception e)
		{
			DebugLogger.logError("WSK:OnlineGameActivity", "Can't save SN-preferences!", e);
		}
		
		// The game session, login and uid keys get a per-network suffix, for example
		// "game_session_sn2" under OK, so each network keeps its own game values apart from the
		// plain keys.
		gameSessionKey = "game_session_sn"+snAccess;
		gameLoginKey = "game_login_sn"+snAccess;
		gameUidKey = "game_uid_sn"+snAccess;
		gameSession = prefs.getString(gameSessionKey, "");
		gameLogin = prefs.getString(gameLoginKey, "");
		gameUid = prefs.getString(gameUidKey, "");
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Game parameter: session="+gameSession);
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Game parameter: login="+gameLogin);
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Game parameter: uid="+gameUid);
		
		// Clearing linksPrepared makes prepareLinks rebuild the links, and that rebuild lets
		// prepareAdditionalLinks apply the new network domain.
		linksPrepared = false;
		prepareLinks();

		// и перезагружаем страницу
		mainUrlRequested = true;
		showBrowserWait(true);
		
		// The start URL is the network's sn_url entry plus user_id, vkid (VK only), token, sig and
		// the network name. Example under OK: "?user_id=U&token=T&sig=S&sn=ok" is appended to the
		// OK entry.
		String startPageUrl = pickCurrentSnParam(getString(StringResourceIds.sn_url));
		startPageUrl += "?user_id="+snUserId;
		if (snAccess == 1)
		{
			startPageUrl += "&vkid="+snUserId;
		}
		startPageUrl += "&token="+snToken;
		startPageUrl += "&sig="+snSig;
		startPageUrl += "&sn="+getSnName();

		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[SN] Opening start url (with SN): "+startPageUrl.substring(0, startPageUrl.indexOf("&token=")));
		openBrowserUrl(startPageUrl);

		updateView();
		
		// генерируем событие для аналитики
		eventManager.addParam("auth", getSnName());

		// Under OK, the notes are read right after the switch.
		if (snAccess == 2)
		{
			// читаем сообщения OK
			new OkReadNotesTask(this).execute();
			sendOkStat();
		}
		
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// выключение соцсети
	public void switchOffSn()
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Switch OFF social network...");
		
		// Logout runs first because it picks the SDK from snAccess, which is cleared just after.
		logoutSn();

		snAccess = 0;
		snUserId = "";
		snToken = "";
		snSig = "";
		snLang = "";

		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Saving social network parameters...");
		
		// The cleared values are saved, so the next onCreate restores no network.
		try
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("sn_access", snAccess);
			editor.putString("sn_user_id", snUserId);
			editor.putString("sn_token", snToken);
			editor.putString("sn_sig", snSig);
			editor.putString("sn_lang", snLang);
			commitEditor(editor);
		}
		catch (Exception e)
		{
			DebugLogger.logError("WSK:OnlineGameActivity", "Can't save SN-preferences!", e);
		}
		
		// The plain keys (per language) bring back the game values from before SN login.
		prepareGameParams();
		
		linksPrepared = false;
		prepareLinks();

		// выбрасываем из игры
		showBrowserWait(true);
		mainUrlRequested = true;
		// An empty exit_url falls back to main_url and shows a warning toast.
		String redirectUrl = getString(StringResourceIds.exit_url);
		if (redirectUrl.length() == 0)
		{
			showLongToast("WARNING! Exit url not defined!");
			redirectUrl = getString(StringResourceIds.main_url);
		}
		
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Opening url: "+redirectUrl);
		openBrowserUrl(redirectUrl);
		
		// The account menu closes and the photo is dropped, so a later login starts from the
		// default picture.
		snMenuVisible = false;
		accountPhotoDrawable = null;
		updateView();
		
		// генерируем событие для аналитики
		eventManager.addParam("auth", null);
		
		showLongToastRes(StringResourceIds.toast_sn_logout);
	}

///////////////////////////////////////////////////////////////////////////////
	
	// выход из соцсети
	protected void logoutSn()
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "SN logout...");

		// Only VK and OK have an SDK logout here. Failures are logged and ignored, so switchOffSn
		// always carries on.
		if (snAccess == 1)
		{
			try
			{
				if (debugLogging) Log.i("WSK:OnlineGameActivity", "VK logout...");
				VKSdk.logout();
			}
			catch (Exception e)
			{
				DebugLogger.logError("WSK:OnlineGameActivity", "Can't logout VK!", e);
			}
		}
		else
		if (snAccess == 2)
		{
			try
			{
				if (debugLogging) Log.i("WSK:OnlineGameActivity", "OK logout...");
				okSdk.clearTokens();
			}
			catch (Exception e)
			{
				DebugLogger.logError("WSK:OnlineGameActivity", "Can't logout OK!", e);
			}
		}
		else
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Unsupported SN to logout! ["+snAccess+"]");
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	protected void identifyUser()
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "User identification: #"+snUserId+" SN: "+snAccess);
		
		// A placeholder label "#" plus the id and a default picture (ok_nophoto under OK,
		// vk_camera otherwise) are set before the profile request is made.
		userLabel = "#"+snUserId;
		if (accountName != null) accountName.setText(userLabel);
		int resource = DrawableIds.vk_camera;
		if (snAccess == 2) resource = DrawableIds.ok_nophoto;
        accountPhotoDrawable = null;
        if (accountPhoto != null) accountPhoto.setBackgroundResource(resource);
		
		if (snAccess == 2)
		{
	        new OkUserInfoTask(this).execute();
		}
		else
		if (snAccess == 3)
		{
			// для Facebook запрос не выполняется
		}
		else
		if (snAccess == 1)
		{
	        // Asks VK users.get for the current user with the listed fields, including photo_100,
	        // over a secure request that does not use the system language; UserInfoRequestListener
	        // receives the reply.
	        VKRequest req = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,sex,bdate,city,country,photo_100"));
	        req.secure = true;
	        req.useSystemLanguage = false;
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "Check group request...");
	        req.executeWithListener(new UserInfoRequestListener(this));
		}
    }

/////////////////////////////////////////////////////////////////////////////
	
	// меню соцсетей
	@Override @SuppressLint("NewApi") protected void showSocialMenu()
	{
		// With no network the social button opens the network selection. Otherwise it opens the
		// account menu with the same fade-and-scale animation that showSnSelect uses.
		if (snAccess == 0)
		{
			showSnSelect();
		}
		else
		{
			if (snMenuLayout != null)
			{
				updateSnMenu();
				
				if (Build.VERSION.SDK_INT >= 11)
				{
					snMenuLayout.setAlpha(0f);
					snMenuLayout.setVisibility(View.VISIBLE);
					snMenuLayout.setScaleX(0.8f);
					snMenuLayout.setScaleY(0.8f);			
					AnimatorSet set = new AnimatorSet();
					set.play(ObjectAnimator.ofFloat(snMenuLayout, "alpha", 1f))
					.with(ObjectAnimator.ofFloat(snMenuLayout, View.SCALE_X, 1f))
					.with(ObjectAnimator.ofFloat(snMenuLayout, View.SCALE_Y, 1f));
					set.setDuration(400);
			        set.setInterpolator(new DecelerateInterpolator());
			        set.start();
				}
				else
				{
					snMenuLayout.setVisibility(View.VISIBLE);
				}
				
				snMenuVisible = true;
				updateView();
			}
			else
			{
				if (debugLogging) Log.e("WSK:OnlineGameActivity", "[showSNMenu] {layoutVKMenu} not found!");
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	protected void updateSnMenu()
	{
		Button button_2 = (Button)findViewById(ViewIdConstants.snMenuButton2);
		Button button_3 = (Button)findViewById(ViewIdConstants.snMenuButton3);
		Button button_4 = (Button)findViewById(ViewIdConstants.snMenuButton4);
		
		// Titles come from per-network templates, and an empty entry hides group buttons 2 and 3.
		// Example: the template "Group|" under OK splits to one entry, so button 2 is hidden.
		// Button 4 only gets its text here, and its visibility is left as it is.
		String title_2 = pickCurrentSnParam(getString(StringResourceIds.sn_menu_group1));
		String title_3 = pickCurrentSnParam(getString(StringResourceIds.sn_menu_group2));
		String title_4 = pickCurrentSnParam(getString(StringResourceIds.sn_menu_account));
		button_2.setText(title_2);
		button_3.setText(title_3);
		button_4.setText(title_4);
		button_2.setVisibility(title_2.equals("") ? Button.GONE : Button.VISIBLE);
		button_3.setVisibility(title_3.equals("") ? Button.GONE : Button.VISIBLE);

		if (accountName != null) accountName.setText(userLabel);
		if (accountPhoto != null)
		{
			if (accountPhotoDrawable != null)
			{
				accountPhoto.setBackgroundDrawable(accountPhotoDrawable);
			}
		}

		ImageView snIcon = (ImageView)findViewById(ViewIdConstants.imageSNMenuIcon);
		Button button_1 = (Button)findViewById(ViewIdConstants.snMenuButton1);
		
		// Button 1 is hidden only under OK; VK and Facebook show it.
		if (snAccess == 1)
		{
			snIcon.setImageResource(DrawableIds.sn_icon_vk);
			button_1.setVisibility(Button.VISIBLE);
		}
		
		if (snAccess == 2)
		{
			button_1.setVisibility(Button.GONE);
			snIcon.setImageResource(DrawableIds.sn_icon_ok);
		}
		
		if (snAccess == 3)
		{
			button_1.setVisibility(Button.VISIBLE);
			snIcon.setImageResource(DrawableIds.sn_icon_fb);
		}
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	@SuppressLint("NewApi") protected void hideSnMenu()
	{
		if (snMenuLayout != null)
		{
			// Works like hideSnSelect: nothing happens when the menu is already closed, the flag
			// is cleared at once, and the animator's events go to SnMenuHideListener.
			if (snMenuVisible)
			{
				if (Build.VERSION.SDK_INT >= 11)
				{
					AnimatorSet set = new AnimatorSet();
					set.play(ObjectAnimator.ofFloat(snMenuLayout, "alpha", 0f))
					.with(ObjectAnimator.ofFloat(snMenuLayout, View.SCALE_X, 0.8f))
					.with(ObjectAnimator.ofFloat(snMenuLayout, View.SCALE_Y, 0.8f));
					set.setDuration(400);
			        set.setInterpolator(new DecelerateInterpolator());
			        set.addListener(new SnMenuHideListener(this));
					set.start();
				}
				else
				{
					snMenuLayout.setVisibility(LinearLayout.GONE);
				}
				
				snMenuVisible = false;
				updateView();
			}
		}
		else
		{
			if (debugLogging) Log.e("WSK:OnlineGameActivity", "[hideSNMenu] {layoutVKMenu} not found!");
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	public void snMenuButtonClick(View view)
	{
		String tag = (String)view.getTag();
		// Buttons with no tag or an empty tag are ignored.
		if (tag == null || tag.length() == 0) return;

		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[snMenuButtonClick] VK-menu item clicked: "+tag);
		
		if (tag.equals("exit"))
		{
			// Exit has no effect under Facebook; under the other networks it logs out and returns
			// to the main menu.
			if (snAccess != 3)
			{
				switchOffSn();
				showMainMenu();
			}
		}
		else
		if (tag.equals("account"))
		{
			onSocialAction("account");
		}
		else
		if (tag.equals("group1"))
		{
			onSocialAction("join");
		}
		else
		if (tag.equals("group2"))
		{
			onSocialAction("join2");
		}
		else
		if (tag.equals("invite"))
		{
			onSocialAction("invite");
		}
		else
		if (tag.equals("back"))
		{
			hideSnMenu();
		}
		else
		{
			showLongToast("Menu: "+tag);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	public void snMenuBackgroundClick(View view)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[snMenuBackgroundClick] Canceling VK-menu...");
		hideSnMenu();
	}

/////////////////////////////////////////////////////////////////////////////
	
	// действие соцсети
	@Override protected void onSocialAction(String action)
	{
		// The base class handles every action first. "join" opens the first group of the active
		// network, "join2" the second group under VK only, "invite" works under VK and OK, and
		// "account" under any network. Any other action shows a toast with its name.
		super.onSocialAction(action);
		if (action.equals("join"))
		{
			if (snAccess == 1)
			{
				groupId = vkGroup1Id;
				joinVkGroup();
			}
			if (snAccess == 2)
			{
				groupId = okGroupId;
				joinOkGroup();
			}
			if (snAccess == 3)
			{
				groupId = fbGroupId;
				openGroupPage();
			}
		}
		else
		if (action.equals("join2"))
		{
			if (snAccess == 1)
			{
				groupId = vkGroup2Id;
				joinVkGroup();
			}
		}
		else
		if (action.equals("account"))
		{
			openAccountPage();
		}
		else
		if (action.equals("invite"))
		{
			if (snAccess == 1)
			{
				inviteVkFriends();
			}
			if (snAccess == 2)
			{
				inviteOkFriends();
			}
		}
		// другие действия
		else showLongToast("processSocialNetworkAction: "+action);
	}
	
/////////////////////////////////////////////////////////////////////////////
	
	private void joinVkGroup()
	{
        if (debugLogging) Log.i("WSK:OnlineGameActivity", "VK: Join group: "+vkGroup1Id);

        // This checks membership before joining. VkGroupMemberListener calls joinGroupOrDialog with the
        // result.
        VKRequest req = VKApi.groups().isMember(VKParameters.from(VKApiConst.GROUP_ID, groupId, VKApiConst.USER_ID, snUserId));
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Check group request...");
        req.executeWithListener(new VkGroupMemberListener(this));
	}

///////////////////////////////////////////////////////////////////////////////
	
	// выбрать между реальным вступлением или диалогом что вступил
	void joinGroupOrDialog(boolean success, boolean isMember)
	{
		// success false means the membership check failed, which ends in the failure toast. A
		// member gets dialog 101 at once; anyone else gets a join request, and VkGroupJoinListener
		// receives its result.
		if (success)
		{
			if (isMember)
			{
				showDialog(101);
			}
			else
			{
				VKRequest req = VKApi.groups().join(VKParameters.from(VKApiConst.GROUP_ID, groupId));
				if (debugLogging) Log.i("WSK:OnlineGameActivity", "Join group request...");
				req.executeWithListener(new VkGroupJoinListener(this));
			}
		}
		else
		{
			showJoinResult(false);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	void showJoinResult(boolean joined)
	{
		// A successful join shows dialog 101; a failed one shows a toast instead.
		if (joined)
		{
			showDialog(101);
		}
		else
		{
	        showLongToast("Не удалось выполнить вступление в группу ВКонтакте. Попробуйте позже...");
		}
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// открыть страничную группу
	final void openGroupPage()
	{
		// An empty groupId does nothing. The VK club page is the default, with the OK mobile group
		// page for 2 and the Facebook page for 3. If no activity can open the link, the error is
		// only logged.
		if (groupId.length() != 0)
		{
	        String pageUrl = "https://vk.com/club"+groupId;
			if (snAccess == 2) pageUrl = "https://m.ok.ru/dk?st.cmd=altGroupMain&st.groupId="+groupId;
			if (snAccess == 3) pageUrl = "https://www.facebook.com/"+groupId;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
			try
			{
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				DebugLogger.logError("WSK:OnlineGameActivity", "Can't open external url! URL="+pageUrl, e);
			}
		}
	}
	
/////////////////////////////////////////////////////////////////////////////
	
	// открыть аккаунт
	private void openAccountPage()
	{
        // Built the same way as openGroupPage, from snUserId: the VK profile by default, with the
        // OK profile for 2 and the Facebook app-scoped profile for 3.
        String url = "https://vk.com/id"+snUserId;
		if (snAccess == 2) url = "https://ok.ru/profile/"+snUserId;
		if (snAccess == 3) url = "https://www.facebook.com/app_scoped_user_id/"+snUserId+"/";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try
		{
			startActivity(browserIntent);
		}
		catch (Exception e)
		{
			DebugLogger.logError("WSK:OnlineGameActivity", "Can't open external url! URL="+url, e);
		}
	}

///////////////////////////////////////////////////////////////////////////////
	
	@Override public void onWaitCanceled(int code)
	{
		super.onWaitCanceled(code);
		// Code 10 is the wait process that inviteVkFriends starts.
		if (code == 10)
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "Cancel inviting friends!");
			invitingFriends = false;
		}
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	// пригласить друзей ВК
	private void inviteVkFriends()
	{
		// Only one wait process may run at a time, so a second invite during a wait is ignored.
		if (waitingProcess)
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Already waiting for process!");
			return;
		}
		startWaitProcess(10);
		invitingFriends = true;
        // Requests apps.getFriendsList of type invite with extended data and the listed fields,
        // limited to the first 100 friends (offset 0); VkFriendsListListener receives the list.
        VKRequest req = new VKRequest("apps.getFriendsList", VKParameters.from("extended",1, "type", "invite", "count", 100, "offset", 0, "fields", "first_name,last_name,city,country,photo_50,online,status"));
        req.executeWithListener(new VkFriendsListListener(this));
	}

///////////////////////////////////////////////////////////////////////////
	
	public void sendInvite(long userId)
	{
    	String text = getString(StringResourceIds.share_text);
		// Sends one apps.sendRequest invite per call, with the share_text resource as its text.
		VKRequest req = new VKRequest("apps.sendRequest", VKParameters.from("user_id", userId, "text", text, "type", "invite"));
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Check group request...");
        req.executeWithListener(new SendInviteListener(this));
	}
	
///////////////////////////////////////////////////////////////////////////
	
	// обработка клавиши "меню"
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "[SN] {onKeyDown} keyCode="+keyCode);
		
		// The menu key closes an open account menu and consumes the event; all other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU && snMenuVisible)
		{
			hideSnMenu();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	public String getSnName()
	{
		return
			snAccess == 1 ? "vk" :
			snAccess == 2 ? "ok" :
			snAccess == 3 ? "fb" : "";
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	public String getSnTitle()
	{
		return
			snAccess == 1 ? getString(StringResourceIds.vk_app_title) :
			snAccess == 2 ? getString(StringResourceIds.ok_app_title) :
			snAccess == 3 ? getString(StringResourceIds.fb_app_title) : "(Unknown)";
	}
	
///////////////////////////////////////////////////////////////////////////////

	@Override protected Dialog onCreateDialog(int id) {
		// Dialogs from the base class come first, and only id 101 is built here; any other id
		// gives null. The text depends on alreadyMember at the moment of creation, and
		// Activity.showDialog reuses a dialog it has already created for the same id.
		Dialog dlg = super.onCreateDialog(id);
		if (dlg == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = "";
			String message = "";
			switch (id)
			{
			case 101:
				title = "Группа игры ВКонтакте";
				message = alreadyMember ? "Вы уже являетесь членом данной группы ВКонтакте!" : "Вы успешно присоединились к данной группе ВКонтакте!";
				builder.setTitle(title);
				builder.setMessage(message+"\nХотите посетить ее сейчас?");
				builder.setPositiveButton(StringResourceIds.btn_ok, new OpenGroupClickListener(this));
				builder.setNegativeButton(StringResourceIds.btn_cancel, null);
				dlg = builder.create();
				dlg.setOnDismissListener(new DialogDismissListener(this));
				break;
			default: dlg=null;
			}
		}
		return dlg;
	}
	
/////////////////////////////////////////////////////////////////////////////

	public void startOkAuth()
	{
    	if (debugLogging) Log.i("WSK:OnlineGameActivity", "Starting OK authorization...");
    	// Asks for the VALUABLE_ACCESS, LONG_ACCESS_TOKEN and APP_INVITE scopes with
    	// OkAuthType.ANY and the okRedirectUrl resource; the result returns through
    	// onActivityResult into handleActivityResult.
    	okSdk.requestAuthorization(this, okRedirectUrl, ru.ok.android.sdk.util.OkAuthType.ANY, "VALUABLE_ACCESS", "LONG_ACCESS_TOKEN", "APP_INVITE");
	}

	///////////////////////////////////////////////////////////////////////////////
	public boolean handleActivityResult(int code, int flag, Intent data)
	{
		// Uses the OK singleton created in onCreate. OAuth results go to OkAuthCallback and viral
		// results to OkResultCallback, and true means the OK SDK took the result.
		if (Odnoklassniki.getInstance().isActivityRequestOAuth(code))
		{
			Odnoklassniki.getInstance().onAuthActivityResult(code, flag, data, getOkAuthCallback());
		}
		else
		if (Odnoklassniki.getInstance().isActivityRequestViral(code))
		{
			Odnoklassniki.getInstance().onActivityResultResult(code, flag, data, getOkViralCallback());
		}
		else
		{
			return false;
		}
		return true;
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	private void loadSnData()
	{
		// Runs OkInstallSourceTask at the end of each onCreate, whatever the network state.
		new OkInstallSourceTask(this).execute();
	}

///////////////////////////////////////////////////////////////////////////////
	
	private ru.ok.android.sdk.OkListener getOkAuthCallback()
	{
		return new OkAuthCallback(this);
	}


///////////////////////////////////////////////////////////////////////////////
	private ru.ok.android.sdk.OkListener getOkViralCallback()
	{
		return new OkResultCallback(this);
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	private void joinOkGroup()
	{
        if (debugLogging) Log.i("WSK:OnlineGameActivity", "OK: Join group: "+groupId);
        // No join request is made for OK here; it only opens the group page.
        openGroupPage();
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	private void inviteOkFriends()
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "OK: Invite friends");
		// Uses the same single-wait guard as inviteVkFriends, but starts no wait process of its
		// own.
		if (waitingProcess)
		{
			if (debugLogging) Log.w("WSK:OnlineGameActivity", "WARNING: Already waiting for process!");
			return;
		}
		new OkGetFriendsTask(this).execute();
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	protected void sendOkNote(String userId, String text, String imageUrl)
	{
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "Sending message: ["+userId+"] \""+text+"\" ("+imageUrl+")");
		
		// The task gets its arguments in the order user id, text, image URL.
		new OkSendNoteTask(this).execute(userId, text, imageUrl);
	}
	
///////////////////////////////////////////////////////////////////////////
	
	public NoteInfo[] okMessages = null;
	
	// показываем сообщения OK
	public void showOkMessages(int mode)
	{
		NoteInfo note = null;
		// A null or empty list shows nothing; mode 2 then drops the whole list.
		if (okMessages == null || okMessages.length == 0) return;
		if (debugLogging) Log.i("WSK:OnlineGameActivity", "{okShowMessages} Show mode: "+mode);
		if (mode == 2)
		{
			okMessages = null;
			return;
		}
		
		boolean last = false;
		int noteCount = okMessages.length;
		int index = 0;
		// Finds the first unread note. In mode 1 that note is marked read and the next entry is
		// shown; in any other mode the unread note itself is shown. Afterwards index is the
		// 1-based position of the shown note. Example with three unread notes: mode 0 shows note
		// 1, "(1/3)"; mode 1 marks note 1 read and shows note 2; a further mode 1 marks note 2
		// read and shows note 3 as the last one.
		for(index=0;index<noteCount;index++)
		{
			if (okMessages[index].read) continue;
			if (mode == 1)
			{
				okMessages[index].read = true;
				if (++index >= noteCount) break;
			}
			note = okMessages[index++];
			last = index == noteCount;
			break;
		}

		if (note == null)
		{
			if (debugLogging) Log.i("WSK:OnlineGameActivity", "{okShowMessages} Nothing to show!");
			return;
		}
		
		String time = "";
		try
		{
			// Date(long) reads the timestamp as milliseconds since the epoch; it is formatted as
			// hours and minutes in the default time zone, and a failure gives "--:--".
			Date d = new Date(note.timestamp);
			time = new SimpleDateFormat("HH:mm").format(d);
		}
		catch (Exception e)
		{
			time = "--:--";
			DebugLogger.logError("WSK:OnlineGameActivity", "{okShowMessages} Failed prepare date!", e);
		}
		
		String s = "["+time+"] ";
		
		String messageText = "";
		messageText += note.message;
	
		// The author is the note's name when that is non-empty, otherwise "#" plus the note's uid.
		String author = "#"+note.uid;
		if (note.name.length() > 0) author = note.name;
		
		// The prefix counts every note, read or not, for example "(2/3) "; a single note gets no
		// prefix.
		String prefix = noteCount > 1 ? "("+index+"/"+noteCount+") " : "";
		
		String title = prefix + "Сообщение от "+author;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		// The dialog cannot be canceled, so it closes only through its buttons; the next button is
		// added only when a later note exists.
		dlg.setCancelable(false)
		.setTitle(title)
		.setMessage(messageText)
		.setNegativeButton("Завершить", new OkNoteCloseClickListener(this));
		
		if (!last)
		{
			dlg.setPositiveButton("Далее", new OkNoteNextClickListener(this));
		}
		
		dlg.create().show();
	}
	
///////////////////////////////////////////////////////////////////////////////

	private void sendOkStat()
	{
	}
	
///////////////////////////////////////////////////////////////////////////////
	
	Runnable okAuthRunnable = new OkAuthStarter(this);
	private boolean snFlagExtra = false;
}
