/*
 * Adds a purchase flow to the game activity. openPaymentUrl either shows the method chooser or
 * calls startGooglePurchase. When billing is enabled and the network is up, that runs
 * PurchaseStarter to identify the user on the server, which then calls startPurchaseProcess to
 * launch the billing screen with request code 0x65. onActivityResult turns that screen's result
 * codes into follow-ups: falling back to other payments in the browser, opening promo or order
 * pages, or offering support by email. The user-lookup results (oldUser, action and personal promo
 * fields, purchaseExtra) are shared state that PurchaseStarter writes and the intent builder and
 * fallback logic read later.
 */
package net.valsarex.onlinegamewithbilling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.net.URLEncoder;

import com.util.log.DebugLogger;

import net.valsarex.onlinegame.ValsarexOnlineGameActivity;
import net.valsarex.onlinegame.util.Util;

// ----------------------------------------------------------------------------------------

public class PurchaseActivity extends ValsarexOnlineGameActivity {

	/**
	 * Package-visible because the helper classes log under the same tag.
	 */
	static final String TAG = "WSK:OnlineGameActivity";

	protected String valsarexUrl;
	protected String valsarexProjectId;
	/**
	 * Passed to the API client setup in both PurchaseStarter and PurchaseLogSender, and sent as
	 * "valsarex_secret" in the notify bundle. It stays empty unless a subclass assigns it.
	 */
	protected String valsarexSecret = "";
	/**
	 * Read from resources in onCreate and forwarded unchanged as the "items" extra of the billing
	 * screen intent.
	 */
	private String purchaseItems;
	/**
	 * Set in onCreate from the SDK level and serverSideApk. When false, startGooglePurchase goes
	 * straight to openOtherPayments.
	 */
	protected boolean billingEnabled = false;

	/**
	 * The value is passed through extractDomain before use, and that returns "" here, so the key
	 * check in startGooglePurchase always warns unless a subclass overrides extractDomain.
	 */
	String billingKey = "mIIBIjAqBgkqhkiG9w0BAQErAAOeAQ8AMIwBCgKCAQEArA1bEKwUrSTDAbzDot+Wr3l+lTo1JHywosOroCWTptyr2zoe+KpVvFIUwPRX7c7e9oQ1Tt7eEuwNYyrZJDFSLXVUMewy6R/M5CNwr9p5QyGOBYIPTUei6Aogp9FrcQjqaPHRDvDdeM0dM2/02Or+bhSgrxHlKe26XCCYWd+wrWmn6cIbqwyeOku/ptCgrXtqEZRgDu2gq/jc69O7phMJYsxj2EtEUdFs35ldQhD/g7yMsX2mKh0VRw69wJdqi5wtHGS8CCa8h+ssFU83p8KWbzf7zPLWlFzJtg4xeSHt2+/f0LMrtYE3dhJlyzV3pBCswVMEeSIuDhaXUnfgtjo7lQIDAQAB";

	// Additional data
	protected String purchaseExtra = "";
	
	// Session for purchase
	protected String purchaseSession = "";
	
	// Additional action informations
	protected String actionText = "";
	/**
	 * actionText, actionNotify, actionUrl and actionLast are copied from PurchaseStarter only
	 * after a lookup that returns a usable uid. actionUrl is opened when the billing screen
	 * returns 10002.
	 */
	protected String actionNotify = "";
	protected String actionUrl = "";
	protected String actionLast = "";
	
	// Personal promoaction informations
	protected String personalText = "";
	/**
	 * Opened on result 10007. If personalText is set but this is empty while other payments are
	 * disallowed, openOtherPayments redirects to the main URL instead.
	 */
	protected String personalUrl = "";
	
	// Log sending data
	protected boolean logEnabled = false;
	/**
	 * Forwarded as "test_enabled"; it starts out true and nothing in this class changes it.
	 */
	protected boolean testEnabled = true;
	/**
	 * Filled from the "log" extra of any activity result. PurchaseLogSender clears it on success
	 * or on a non-zero server error code, and keeps it for a retry otherwise.
	 */
	protected String pendingLog = "";
	/**
	 * Raised in PurchaseLogSender.onPreExecute and lowered in its onPostExecute, so a second
	 * sender started meanwhile does not build a request.
	 */
	protected boolean sendingLog = false;
	
	/**
	 * Set from the purchase_other_payments_disabled resource. In builds that are not server-side,
	 * true makes otherPaymentsAllowed return false.
	 */
	protected boolean otherPaymentsDisabled = false;
	private String otherPaymentsUrl;
	/**
	 * Starts false and is written only by PurchaseStarter from the server's "old" flag. Until a
	 * lookup succeeds with "old" = "1", other payments stay disallowed in builds that are not
	 * server-side.
	 */
	protected boolean oldUser = false;
	/**
	 * When true, PurchaseStarter sends the game user id as the session instead of the value parsed
	 * from the cookie.
	 */
	protected boolean useGameUid = false;

	// --------------------------------
	
	Runnable sendLogTask = new PurchaseLogTask(this);
	
	// ----------------------------------------------------------------------------------------
	
	/** Called when the activity is first created. */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called first so the inherited fields used below (debugLogging, serverSideApk, uiHandler
		// and others) are set up before this class reads them.
		super.onCreate(savedInstanceState);

		if (debugLogging) Log.i(TAG, "onCreate");
		
		// Check billing
		if (Build.VERSION.SDK_INT >= 8) {
			// Billing needs API level 8 or higher; older devices fall back to openOtherPayments.
			billingEnabled = true;
		} else {
			billingEnabled = false;
		}
		
		// Check server side version
		if (serverSideApk) {
			// A server-side APK turns billing off whatever the SDK level. startGooglePurchase then
			// always falls back to openOtherPayments, which otherPaymentsAllowed permits
			// unconditionally for such builds.
			billingEnabled = false;
		}

		billingProvider = "google";
		
		purchaseItems = getString(StringResources.purchase_items, "");

		otherPaymentsUrl = getString(StringResources.purchase_other_payments_url, "");
		String aux = getString(StringResources.purchase_other_payments_disabled, "");
		// Only the exact string "1" disables other payments; an empty or any other value leaves
		// them enabled.
		if (aux.equals("1")) {
			// Other payment methods are disabled
			otherPaymentsDisabled = true;
		}
		
		// Group 1 of this pattern must capture the session id. With the default, a cookie
		// "PHPSESSID=ab12" yields "ab12" in PurchaseStarter.
		cookieSessionPattern = getString(StringResources.cookie_session_template, "PHPSESSID=([0-9a-zA-Z]+)");

		// Valsarex settings
		valsarexUrl = getString(StringResources.valsarex_url);
		valsarexProjectId = getString(StringResources.valsarex_project_id);

		aux = getString(StringResources.purchase_using_game_uid, "");
		// Same rule as above: only "1" switches to the game user id.
		if (aux.equals("1")) {
			// Using game uid as session
			useGameUid = true;
		}
		
	}
	
	// --------------------------------------------------------------------------
	
	@Override
	public void addIntentFilterActions(IntentFilter filter) {

		super.addIntentFilterActions(filter);

		if (debugLogging) Log.d(TAG, "Adding intent filter: PURCHASE_DONE");
		// Without this action in the filter, processLocalMessage would never see PURCHASE_DONE
		// broadcasts.
		filter.addAction("PURCHASE_DONE");
	}
	
	// ----------------------------------------------------------------------------------------
	
	@Override
	protected void processLocalMessage(Context context, Intent intent) {
		
		super.processLocalMessage(context, intent);
		
		if (intent != null) {
			// Only PURCHASE_DONE is handled here; every other action is left to the superclass
			// call above.
			if (intent.getAction().equals("PURCHASE_DONE")) {
				Bundle extras = intent.getExtras();
				onPurchaseDone(extras);
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------

	protected void onPurchaseDone(Bundle extra) {
		
		// Base hook only logs. It is reached from PURCHASE_DONE broadcasts and from result 10000,
		// where the bundle may be null if the result carried no "extra".
		if (debugLogging) Log.i(TAG, "Purchase done event");
	}
	
	// ----------------------------------------------------------------------------------------
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (debugLogging) Log.i(TAG, "Activity result for: " + requestCode + " result=" + resultCode);
    	
    	// Hides the progress that PurchaseStarter.onPreExecute showed, for every result and every
    	// request code.
    	hideLoadingProgress();
    	
    	if (data != null) {
    	
    		// Read before the request-code switch, so a log returned with any result is queued. A
    		// missing extra makes pendingLog null, which isNullOrEmpty filters out.
    		pendingLog = data.getStringExtra("log");
    		if (!isNullOrEmpty(pendingLog)) {
    			if (debugLogging) Log.i(TAG, "Log receivied: " + pendingLog);
    			uiHandler.post(sendLogTask);
    		}

    	}

    	// Only 0x65, the code startPurchaseActivity uses, is handled; other request codes do
    	// nothing beyond the log step above.
    	switch (requestCode) {
        
    	case 0x65:

    		// Cancel and codes 10001, 10005, 10004 and 10003 all fall back to openOtherPayments.
    		// When that is disallowed, it may do nothing or redirect to the main URL.
    		if (resultCode == Activity.RESULT_CANCELED) {
    			
    			openOtherPayments();

            } else
    			if (resultCode == 10001) {
    			
    			openOtherPayments();
    			
            } else
    			if (resultCode == 10005) {
    			if (debugLogging) Log.i(TAG, "Billing disabled after error!");
    			openOtherPayments();
            } else
    			if (resultCode == 10004) {
                if (debugLogging) Log.i(TAG, "No items to purchase!");
                openOtherPayments();
            } else
            // Perform main action
    			if (resultCode == 10002) {
            	
    				// The URL comes from the last successful user lookup; an empty value opens
    				// nothing.
    				if (!actionUrl.equals("")) {
    					openBrowserUrl(adjustUrl(actionUrl));
    				}
    				
            } else
            // Perform personal promoaction
        			if (resultCode == 10007) {
            	
        				if (!personalUrl.equals("")) {
        					openBrowserUrl(adjustUrl(personalUrl));
        				}
        				
            } else
            // Purchase not consumed 
                if (resultCode == 10003) {
                    
                // Unlike the other fallbacks, 10003 also shows an alert after trying other
                // payments.
                openOtherPayments();
            
                String title = getString(StringResources.dialog_not_consumed_purchase_title);
                String message = getString(StringResources.dialog_not_consumed_purchase_message);
                AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(StringResources.btn_ok, null);
                builder.show();

            } else
            // Purchase finished
                if (resultCode == 10000) {
                    
                // Get order detail
                String orderUrl = getString(StringResources.main_url);
                // If the result has no data, the main URL is opened as the order page without
                // calling onPurchaseDone.
                if (data != null) {
                    
                    Bundle extra = data.getBundleExtra("extra");
                    if (extra != null) {
                        // A bundle without a usable "order_url" falls back to the main URL, so the
                        // browser always gets a non-empty target when main_url is set.
                        orderUrl = getBundleString(extra, "order_url");
                        if (orderUrl.equals("")) orderUrl = getString(StringResources.main_url);
                    }
                    
                    if (debugLogging) Log.i(TAG, "Purchase finished! Order URL: " + orderUrl);
                    
                    // Any "success" value other than "1" only adds the delayed-purchase toast;
                    // onPurchaseDone and the order page still follow.
                    if (!getBundleString(extra, "success").equals("1")) {
                        String purchase_delayed_msg = getString(StringResources.toast_purchase_delayed);
                        showLongToast(purchase_delayed_msg);
                		if (debugLogging) Log.i(TAG, "WARN: Purchase delayed!");
                    }
                    
                    onPurchaseDone(extra);
                    
                }
                
                openBrowserUrl(adjustUrl(orderUrl));
            }  else
            // Support requested from billing API
                if (resultCode == 10006) {
        			if (debugLogging) Log.i(TAG, "Request for support!");
                    // The dialog's OK button leads through SupportDialogListener to
                    // sendSupportEmail.
                    showSupportDialog();
            }

    		break;
           
    	}
    	
    }
	
	// ----------------------------------------------------------------------------------------
	
	public void openPaymentUrl() {

		// "1" shows the chooser built in onCreateDialog for id 0x64; any other value goes directly
		// to billing.
		String select = getString(StringResources.purchase_select_dialog);
		if (select.equals("1")) {
			
			if (debugLogging) Log.i(TAG, "Purchase items. Select method dialog...");
			showDialog(0x64);
		
		} else {
			
			// Open default billing
			startGooglePurchase();
			
		}		
		
    }
	
	public void startGooglePurchase () {

		if (debugLogging) Log.i(TAG, "Purchase items via Google Wallet...");

		if (billingEnabled) {
			
			boolean correctKey = true;
			String domain = extractDomain(billingKey);
			if (domain.equals("")) {
				correctKey = false;
			}
			if (!correctKey) {
				String toastMessage = "WARNING: Billing key invalid!";
				showShortToast(toastMessage);
			}
			
			// With no network the user only sees a toast; no fallback page is opened.
			if (!Util.checkNetwork(this)) {
				
				showLongToastRes(StringResources.toast_connection_required);
				
			} else {
				
				// PurchaseStarter looks up the user on the server first, then calls
				// startPurchaseProcess to open the billing screen.
				new PurchaseStarter(this).execute();
				
			}
		
		} else {
			
			// Billing is off because of the SDK level or a server-side build.
			openOtherPayments();
			
		}
		
	}
	
	// --------------------------------
	
	public boolean openOtherPayments () {
		
		// Returns true only when the other-payments page was opened; PurchaseStarter uses false to
		// decide whether to show its no-session toast.
		boolean otherPayments = otherPaymentsAllowed();
		if (otherPayments) {

			openBrowserUrl(adjustUrl(otherPaymentsUrl));

			return true;
			
		} else {
			
			// ----------------------------------------------------------------
			
			if (debugLogging) Log.i(TAG, "Other payment methods are disabled!");
			// Both conditions must hold: a personal promo text is present and no personal URL
			// exists to open.
			if (!personalText.equals("")) if (personalUrl.equals("")) {
				// Redirect to main URL
				if (debugLogging) Log.i(TAG, "Redirect to main because of activated personal action!");
				openBrowserUrl(adjustUrl(mainUrl));
			}
			
			// ----------------------------------------------------------------
				
			return false;
			
		}	
		
	}

	// --------------------------------
	
	protected boolean otherPaymentsAllowed () {
		// For builds that are not server-side, both checks must pass: not disabled and oldUser
		// true. For example, otherPaymentsDisabled false with oldUser false still returns false.
		boolean result = true;
		if (serverSideApk) {
			result = true;
		} else {
			if (otherPaymentsDisabled) {
				result = false;
			}
			if (!oldUser) {
				result = false;
			}
		}
        return result;
	}
	
	// ----------------------------------------------------------------------------------------
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// The superclass gets the first chance at every id; 0x64 is handled here only when it
		// returns null.
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) return dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		default:
			dialog = null;
			break;
			
		case 0x64:

			// If either exchange URL is null, no dialog is created, so the chooser cannot be
			// shown.
			if ((exchangeUrl1 == null) || (exchangeUrl2 == null)) {
				dialog = null;
				break;
			}

			String buy = getString(StringResources.purchase_select_dialog_buy_item);
			String ex1 = getString(StringResources.purchase_select_dialog_exchange_item);
			String ex2 = getString(StringResources.purchase_select_dialog_exchange2_item);
			
			// Two-item or three-item lists; the third, second-exchange entry is used only when
			// exchangeUrl2 is non-empty, keeping index 2 in PaymentMethodListener tied to a real
			// URL.
			Spanned[] items2 = {Html.fromHtml(buy), Html.fromHtml(ex1)};
			Spanned[] items3 = {Html.fromHtml(buy), Html.fromHtml(ex1), Html.fromHtml(ex2)};
			
			builder.setTitle(getString(StringResources.purchase_select_dialog_title));
			
			builder.setItems(!exchangeUrl2.equals("") ? items3 : items2, new PaymentMethodListener(this));
			
			dialog = builder.create();
			break;
			
		}

		return dialog;

	}
	
	// --------------------------------
	
	protected String extractDomain (String key) {
		// Dummy implementation
		return "";
	}
	
	// --------------------------------
	
	protected void startPurchaseProcess () {
        // Reached from PurchaseStarter.onPostExecute after a uid is found. The extra step lets a
        // subclass replace the launch without rewriting startPurchaseActivity.
        startPurchaseActivity ();
	}
	
	protected void startPurchaseActivity () {
		
        // Every value the billing screen needs travels as an extra, including the promo and log
        // settings copied from the last user lookup.
        Intent intent = new Intent(this, ValsarexOnlineGamePurchaseActivity.class);
        
        intent.putExtra("title", getString(StringResources.purchase_title, "Purchase"));
        intent.putExtra("app_name", getString(StringResources.app_name, "Dawap"));
        intent.putExtra("icon", DrawableIds.ic_launcher);
        intent.putExtra("items", purchaseItems);
        
        // The key goes through the same extractDomain call that startGooglePurchase checks.
        intent.putExtra("key", extractDomain(billingKey));
        
        // Set by PurchaseStarter as "uid##channel##referrerExtra", for example "42##chan##ref"; it
        // is cleared at the start of each lookup.
        intent.putExtra("extra", purchaseExtra);
        
        intent.putExtra("action_text", actionText);
        intent.putExtra("action_notify", actionNotify);
        intent.putExtra("action_url", actionUrl);
        intent.putExtra("action_last", actionLast);
        
        intent.putExtra("personal_text", personalText);
        intent.putExtra("personal_url", personalUrl);
        
        intent.putExtra("test_enabled", testEnabled);
        intent.putExtra("log_enabled", logEnabled);

        // Inverted into a flag string: "1" means other payments are disallowed and "0" means
        // allowed.
        String otherDisabled = otherPaymentsAllowed() ? "0" : "1";
        intent.putExtra("other_disabled", otherDisabled);
        
        intent.putExtra("icons", getPurchaseIcons());
        
        Bundle notifySettings = new Bundle();
        notifySettings.putString("valsarex_url", valsarexUrl);
        notifySettings.putString("valsarex_project", valsarexProjectId);
        notifySettings.putString("valsarex_secret", valsarexSecret);
        notifySettings.putString("app_name", appPackageName);
        notifySettings.putString("app_version", appVersionName + " (" + appVersionCode + ")");
        // Builds "channel=<c>;extra=<e>;params=;url=<encoded>". The one-argument URLEncoder.encode
        // turns a referrer "a b&c" into "a+b%26c".
        notifySettings.putString("app_info", "channel=" + getPurchaseChannel() + ";extra=" + referrerExtra + ";params=;url=" + URLEncoder.encode(referrerUrl));
        intent.putExtra("notify", notifySettings);
        
        intent.putExtra("debug", debugLogging);
        
        // Runs after all standard extras are in place, so an override can add extras or replace
        // any of them.
        configurePurchaseIntent(intent);
        
        final int REQUEST_CODE = 0x65;
        // Must match the 0x65 case in onActivityResult, or the result would be ignored.
        startActivityForResult(intent, REQUEST_CODE);
        
	}
	
	/**
	 * Empty here; the call order in startPurchaseActivity is what lets an override take
	 * precedence.
	 */
	protected void configurePurchaseIntent (Intent intent) {
		
	}
	
	// --------------------------------------------------------------------------
	
	protected void showSupportDialog() {
		
		// OK composes the support email through SupportDialogListener; Cancel only closes the
		// dialog.
		if (debugLogging) Log.d(TAG, "{requestForSupport}");
		
		String dialogTitle = getString(StringResources.dialog_support_title);
		String dialogMessage = getString(StringResources.dialog_support_message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		
		String positive = getString(StringResources.btn_ok);
		builder.setPositiveButton(positive, new SupportDialogListener(this));
		
		String negative = getString(StringResources.btn_cancel);
		builder.setNegativeButton(negative, null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	protected void sendSupportEmail () {
		
		// The body is the buildSupportText output followed by one more separator line.
		String subject = buildSupportSubject();
		String body = buildSupportText();
		
		// ------------------------------------------------------------------------------	

		body += "==============================================\n";
		
        String emailaddress = getString(StringResources.support_email);
        
        if (debugLogging) Log.i(TAG, "Support message subject: " + subject);
        if (debugLogging) Log.i(TAG, "Support message text: " + body);
        
        try {
        
            Intent tagintent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type with EXTRA_EMAIL as a one-element array targets mail apps,
            // and the chooser lets the user pick one.
            tagintent.setType("message/rfc822");
            
            tagintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            
            tagintent.putExtra(Intent.EXTRA_SUBJECT, subject);
            tagintent.putExtra(Intent.EXTRA_TEXT, body);
            tagintent.putExtra(Intent.EXTRA_EMAIL,  new String[] {emailaddress});
            
            startActivity(Intent.createChooser(tagintent, getString(StringResources.dialog_support_prompt)));
        
        } catch (Exception e) {
            
        	// A failure to start the chooser is logged only; the user gets no feedback.
        	DebugLogger.logError(TAG, "Can't start support intent!", e);
        }
        
	}
	
	protected String buildSupportSubject () {

		String subject = getString(StringResources.support_message_subject);
		subject += " (" + getGameUserId() + "@" + appPackageName + ")";

		return subject;
		
	}
	
	protected String buildSupportText () {
		
		// Layout: the support text, three blank lines, a separator, the notice, then platform,
		// package, version, GUID and user id, one per line.
		String body = "";
		
		String supportSign = getString(StringResources.support_message_text);
		supportSign += "\n" + "\n" + "\n";
		body = body + supportSign;
		
		// ------------------------------------------------------------------------------	

		body += "==============================================\n";
		
		// Send further info
        
        String supportNotice = getString(StringResources.support_message_notice);
        body = body + supportNotice + "\n";
        body += "Platform: Android\n";
        body += "App package: " + appPackageName + "\n";
        body += "App version: " + appVersionName + " (" + appVersionCode + ")" + "\n";
        body += "GUID: " + guid + "\n";
        body += "User: " + getGameUserId() + "\n";

        // ------------------------------------------------------------------------------------------

        return body;
        
	}
	
	/**
	 * Sent as the "icons" extra. It stays empty unless a subclass returns something.
	 */
	protected String getPurchaseIcons () {
		return "";
	}
	
	// ----------------------------------------------------------------------------------------
	
}
