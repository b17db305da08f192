/*
 * Shows a billing purchase screen and reports the outcome to the caller as an activity result.
 * onCreate reads the items, texts, icon mappings and key from the launching intent, shows a wait
 * row, and starts billing setup through SetupFinishedListener. The listener objects created with
 * this activity handle inventory, purchase and consume callbacks, and they read and write its
 * fields directly. Each exit path calls finishWithResult, which stores a numeric code and
 * optionally a "|"-joined log in the result intent. onStop closes the screen as cancelled when no
 * code has been stored yet.
 */
package net.prisavia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.util.log.DebugLogger;
import net.sollelor.sku.IabHelper;
import net.sollelor.sku.Inventory;
import net.prisavia.core.billing.OnConsumeFinishedListener;
import net.prisavia.core.billing.OnIabPurchaseFinishedListener;
import net.sollelor.sku.Purchase;
import net.sollelor.sku.QueryInventoryListener;

public class PurchaseActivity extends Activity {

	/**
	 * This flag is replaced in onCreate by the intent's "debug" extra, so the value from
	 * DebugLogger only holds until then.
	 */
	public boolean debug = false; 
	/**
	 * The value -1 means no result has been chosen yet; onStop checks for any negative value.
	 */
	public int result = -1;
	/**
	 * While this is true, consumePurchase returns without doing anything.
	 */
	protected boolean notifying = false;
	/**
	 * Set only by markCancelled here.
	 */
	protected boolean closing = false;
	
	// Related to notify dialog
	protected String itemTitle = ""; 
	protected String extra = "";
	String selectedItemId = "";
	
	protected String actionText = "";
	protected String actionNotify = "";
	protected String actionUrl = "";
	protected String actionLast = "";
	protected String actionHtml = "";
	protected String personalUrl = "";
	protected String personalText = "";
	protected String personalHtml = "";
	
	String itemSubtitle = "";
	
	public boolean logEnabled = true;
	
	/**
	 * This budget is shared with the inventory listener, which decrements it on each failed query.
	 */
	protected int retryLimit = 3;  
	
	public boolean otherMethodsDisabled = false;
	
	/* Purchase items and their icons */ 
	public ArrayList<PurchaseItem> items;
	/**
	 * Maps an icon key to a drawable resource id. It is filled only in the new style, from the
	 * "icons" extra; an id that cannot be parsed is stored as 0.
	 */
	public HashMap<String, Integer> iconResources = new HashMap<String, Integer>();
	/**
	 * Maps a store item id to an icon key, read from the purchase_items_images resource as
	 * "id:key" pairs separated by ";".
	 */
	public HashMap itemIcons = new HashMap();
	
	public boolean testEnabled = false;
	public boolean newStyle = false;
	
	// IabHelper helper obiekt
	IabHelper iabHelper;
	
	// Current inventory
	protected Inventory inventory;

	// List of Item IDs to examine
	List itemIds;
	
	ProgressDialog progressDialog;
	ListView itemListView;	
	
	protected Bundle resultBundle;
	protected Intent resultIntent;
	protected Bundle notifyBundle;
	
	protected Purchase pendingPurchase;
	
	/**
	 * Created lazily by addLog and only used when logging is enabled.
	 */
	protected ArrayList logEntries;
	
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugLogger.init(getApplicationContext());
		// The debug value is read again from the intent a few steps later.
		debug = DebugLogger.isDebug();
		if(debug) Log.i("WSK:PurchaseActivity", "{onCreate}");

		setContentView(LayoutResources.activity_purchase);		

		itemSubtitle = getString(StringResources.pa_color_item_subtitle);
		
		Intent intent = getIntent();
		debug = intent.getBooleanExtra("debug", false);
		
		if(debug) Log.d("WSK:PurchaseActivity", "Creating PurchaseActivity");
		
		// This is read before the first addLog call below, so the early log entries respect the
		// caller's setting.
		logEnabled = intent.getBooleanExtra("log_enabled", false);
		
		testEnabled = intent.getBooleanExtra("test_enabled", false);
		
		newStyle = getString(StringResources.pa_items_new_style).equals("1");
		
		String icons = getString(StringResources.purchase_items_images);
		// Entries that do not split into exactly two parts, such as an empty string or "a:b:c",
		// are skipped.
		String[] iconsPairs = icons.split(";");
		for(String iconsPair : iconsPairs) {
			String[] itemIconEntry = iconsPair.split(":");
			if(itemIconEntry.length==2) {
				String itemId = itemIconEntry[0];
				String iconKey = itemIconEntry[1]; 
				itemIcons.put(itemId, iconKey);
				if(debug) Log.i("WSK:PurchaseActivity", "Item to icon: " + itemId + " => " + iconKey);
			}
		}
		
		resultBundle = new Bundle();
		notifyBundle = intent.getBundleExtra("notify");
		if(notifyBundle==null) {
			addLog("notifyBundle is empty!");
		}
		
		TextView text_title = (TextView)(findViewById(IdResources.paTextTitle));
		
		// Setting title
		String title = intent.getStringExtra("title");
		if(text_title!=null && !title.equals("")) {
			text_title.setText(title);
		}
				
		if(!newStyle) {
			// Setting app_name
			TextView text_app_name = (TextView)(findViewById(IdResources.paTextAppName));
			String app_name = intent.getStringExtra("app_name");
			if(text_app_name!=null && !app_name.equals("")) {
				text_app_name.setText(app_name);
			}
	    
			// setting app title
			if(!app_name.equals("")) {
				setTitle(app_name);
			}
	    
			// setting icon
			ImageView image_icon = (ImageView)(findViewById(IdResources.paImageIcon)); 
			int icon = intent.getIntExtra("icon", 0); 
			if(image_icon!=null && icon!=0) {
				image_icon.setImageResource(icon);
			}
		}
	    
		// Getting items to display
		itemIds = new ArrayList();
		String itemsData = intent.getStringExtra("items");
		if(debug) Log.d("WSK:PurchaseActivity", "Items: " + itemsData);
		addLog("items=" + itemsData);
		
		if(debug && testEnabled) {
			if(debug) Log.d("WSK:PurchaseActivity", "Test item added: " + "android.test.purchased");
			itemIds.add("android.test.purchased");
		}
		
		// Each ";"-separated part becomes one id to query, for example "gold;gems" gives two ids.
		// They are appended after the test id when that id is present.
		String[] dataEntries = itemsData.split(";");
		
		for(String dataEntry : dataEntries) {
			if(debug) Log.d("WSK:PurchaseActivity", "Adding item: " + dataEntry);
			itemIds.add(dataEntry);
		}
		
		extra = intent.getStringExtra("extra");
		// Each optional string extra is normalised to "" so that later equals("") checks cannot
		// hit null.
		if(extra==null) extra = "";
		addLog("extra=" + extra);
		
		actionText = intent.getStringExtra("action_text");
		if(actionText==null) actionText = "";

		actionNotify = intent.getStringExtra("action_notify");
		if(actionNotify==null) actionNotify = "";

		actionUrl = intent.getStringExtra("action_url");
		if(actionUrl==null) actionUrl = "";
		
		actionLast = intent.getStringExtra("action_last");
		if(actionLast==null) actionLast = "";
		
		if(!actionText.equals("")) {
			addLog("action=1");
		}
		
		personalUrl = intent.getStringExtra("personal_url");
		if(personalUrl==null) personalUrl = "";
		
		personalText = intent.getStringExtra("personal_text");
		if(personalText==null) personalText = "";

		if(!personalText.equals("")) {
			addLog("personal=1");
		}
		
		String other_disabled = intent.getStringExtra("other_disabled");
		if(other_disabled==null) other_disabled = "";
		// Only the exact value "1" disables other methods; this changes only the button's label.
		otherMethodsDisabled = other_disabled.equals("1");
		if(debug) Log.d("WSK:PurchaseActivity", "Other methods disabled: " + otherMethodsDisabled);

		Button button_other_methods = (Button)(findViewById(IdResources.paButtonOtherMethods));
		if(button_other_methods!=null) {
			int otherTextResource = (! otherMethodsDisabled ? StringResources.pa_button_other_methods : StringResources.pa_button_other_methods_disabled);
			button_other_methods.setText(otherTextResource);
		}

		// Checking if there should be visible support button
		Button button_support = (Button)(findViewById(IdResources.paButtonSupport));
		if(button_support!=null) {
			int visibility = (getString(StringResources.pa_enable_support_button).equals("1") ? View.VISIBLE : View.GONE);
			button_support.setVisibility(visibility);
		}
		
		// Preparing icon configuration if needed
		if(newStyle) {
			ListView listView = (ListView)findViewById(IdResources.menuPurchaseListView);
			if(listView!=null) {
				listView.setDividerHeight(0);
			}

			TableRow row2 = (TableRow)findViewById(IdResources.paTableRow2);
			if(row2!=null) row2.setVisibility(View.GONE);
			
			// Reading icon mappings list
		    String data = intent.getStringExtra("icons"); 
			if(data==null) data = "";
			// The split pattern escapes "|" because split takes a regular expression. For example
			// "1:123|action:456" gives two entries.
			String[] iconEntries = data.split("\\|");
			for(String iconEntry : iconEntries) {
				if(debug) Log.d("WSK:PurchaseActivity", "Parsing icon: " + iconEntry);
				String[] iconResourceData = iconEntry.split(":");
				if(iconResourceData!=null && iconResourceData.length==2) {
					String iconKey = iconResourceData[0];
					Integer iconResId = 0;
					String iconResourceId = iconResourceData[1];
					try {
						iconResId = Integer.parseInt(iconResourceId);
					} catch(Exception ex) {
						DebugLogger.logError("WSK:PurchaseActivity", "Can't parse {iconResourceData} value!", ex);
					}
					// The entry is stored even when parsing fails, so that key maps to 0.
					iconResources.put(iconKey, iconResId);
				}
			}
		}

		
		// Preparing result
		resultIntent = new Intent();
		items = new ArrayList();
		inventory = new Inventory();
	
		// Create IABUtil billing object with publisher public key.
		if(debug) Log.d("WSK:PurchaseActivity", "Creating IAB helper.");
		// The raw "key" extra is passed through cleanKey before the billing helper receives it.
		iabHelper = new IabHelper(this, cleanKey(intent.getStringExtra("key")));

		// Enable verbose IabHelper logging if in debug mode
		iabHelper.enableDebugLogging(debug);
		if(debug) addLog("debug=1");
				
		// Handle clicks and display items list
		itemListView = (ListView)findViewById(IdResources.menuPurchaseListView);
		itemListView.setAdapter(new PurchaseItemAdapter(this));
		itemListView.setOnItemClickListener(new ItemClickListener(this));
		// The list stays hidden until the inventory listener calls setLoading(false).
		setLoading(true);
			
		// Starting inventory setup
		Log.d("WSK:PurchaseActivity", "Starting setup.");
		// Setup finishes asynchronously; the inventory query and its listener follow from
		// SetupFinishedListener.
		iabHelper.startSetup(new SetupFinishedListener(this));
	}	

	@Override
	protected void onStart() {
		super.onStart();
		
		// Showing action notify if available
		if(!actionNotify.equals("")) {
			showToast(actionNotify, Toast.LENGTH_LONG);
			addLog("Action notify");
		}

		if(!personalText.equals("")) {
			// The mask drops the alpha byte, so 0xFF336699 becomes "#336699" in the HTML font tag.
			int color_non_promo = getResources().getColor(PurchaseViewResources.pa_action_text) & 0xFFFFFF;
			String color_action_text = "#"+Integer.toHexString(color_non_promo);
			String message_data_prefix = getString(StringResources.pa_action_text_personal);
			String color_data_action1 = getString(StringResources.pa_color_action1);
			// This local value is copied to the field below; the inventory listener uses the field
			// as the personal row's title.
			String personalHtml = "";
			personalHtml += "<font color=\""+color_data_action1+"\"><b>"+message_data_prefix+"</b></font> ";
			personalHtml += "<font color=\""+color_action_text+"\">" + personalText + "</font>";
			if(debug) Log.d("WSK:PurchaseActivity", "Personal action HTML: " + personalHtml);
			this.personalHtml = personalHtml;
		}

		// Preparing action text
		if(!actionText.equals("")) {
			int color_non_promo = getResources().getColor(PurchaseViewResources.pa_action_text) & 0xFFFFFF;
			String color_action_text = "#"+Integer.toHexString(color_non_promo);
			String message_data_prefix = getString(StringResources.pa_action_text_action);
			String message_data_suffix = getString(StringResources.pa_action_text_last_day);
			
			String color_data_action1 = getString(StringResources.pa_color_action1);
			String color_data_action2 = getString(StringResources.pa_color_action2);
			String actionHtml = "";
			actionHtml += "<font color=\""+color_data_action1+"\"><b>"+message_data_prefix+"</b></font> ";
			actionHtml += "<font color=\""+color_action_text+"\">" + actionText + "</font>";
			// The last-day suffix is added only when the "action_last" extra is exactly "1".
			if(actionLast.equals("1")) {
				actionHtml += " <font color=\""+color_data_action2+"\">"+message_data_suffix+"</font>";
			}
			if(debug) Log.d("WSK:PurchaseActivity", "Action HTML: " + actionHtml);
			this.actionHtml = actionHtml;
			
			// Activating action row (if old style is used)
			if(!newStyle) {
				TableRow row_action = (TableRow)findViewById(IdResources.paTableRowAction);
				if(row_action!=null) {
					TextView textActionText = (TextView)findViewById(IdResources.paTextActionText);
					if(textActionText!=null) {
						textActionText.setText(Html.fromHtml(actionHtml));
					}
					row_action.setVisibility(View.VISIBLE);
					
					ImageButton image_button = (ImageButton)findViewById(IdResources.paButtonAction);
					if(image_button!=null) {
						// The action button is shown only when there is a URL for
						// ClickActionButton to act on.
						image_button.setVisibility(!actionUrl.equals("") ? View.VISIBLE : View.GONE);
					}
				}
			
				// Making action div visible
				TableRow row_actiondiv = (TableRow)findViewById(IdResources.paTableRowActionDiv);
				if(row_actiondiv!=null) {
					row_actiondiv.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(debug) Log.d("WSK:PurchaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
		addLog("onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		// The billing helper gets the result first. Only results it does not claim are passed to
		// the default handling.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			addLog("Result not handled");
			
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to IAB
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			addLog("Result handled");			
			if(debug) Log.d("WSK:PurchaseActivity", "onActivityResult handled by IABUtil.");
		}
	}	

	public void consumePurchase(Purchase purchase) {
		if(notifying) {
			if(debug) Log.w("WSK:PurchaseActivity", "**** Warning: Notify still in progress! Consumption ignored!");
			addLog("Warning: Notify still in progress! Consumption ignored!");
			
			// Notify busy
			return;			
		}
		if(purchase==null) {
			if(debug) Log.w("WSK:PurchaseActivity", "**** Consuming purchase is NULL!");
			addLog("Problem: Consuming purchase is NULL!");
			return;			
		}
		if(debug) Log.d("WSK:PurchaseActivity", "Consuming purchase for item: " + purchase.getSku());
		
		// no dothing if it test purchase
		if(purchase.getSku().equals("android.test.refunded")) {
			if(debug) Log.w("WSK:PurchaseActivity", "**** Ignoring consumption for test item!");
			return;
		}
		

		// oblcizanie tytulu przedmiotu
		String itemId = purchase.getSku();
		
		// szukanie tytulu
		String itemTitle = "";
		// The title comes from the current list rows by id. It stays "" when the sku has no row,
		// for example an old purchase whose store title starts with "#".
		for(int i=0;i<items.size();i++) {
			PurchaseItem item = items.get(i); 
			if(item.itemId.equals(itemId)) {
				itemTitle = item.title;
				break;
			}
		}
		
		if(debug) Log.i("WSK:PurchaseActivity", "Item title: " + itemTitle);
		addLog("Item title: " + itemTitle);
			
		// zapisywanie czesci informacji
		this.itemTitle = itemTitle;
		this.pendingPurchase = purchase;
		
		// tworzenie i wyswietlanie powiadomienia
		if(progressDialog==null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(StringResources.pa_notify_dialog_title));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);				
			progressDialog.setCancelable(false);
		}				
		if(progressDialog!=null) {
			progressDialog.show();
		}
		
		// AsyncTask
		new NotifyTask(this).execute();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    addLog("{onConfigurationChanged} @ {PurchaseActivity}");
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		addLog("onStop");
		// Dismissing here keeps the dialog from outliving the visible activity.
		dismissProgress();
		
		// Leaving the screen without a chosen result closes it as cancelled. Because
		// RESULT_CANCELED is stored as the result, later onStop calls do nothing.
		if(result < 0) {
			finishWithResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/** Called when the activity is about to be destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		addLog("onDestroy");
		if(debug) Log.d("WSK:PurchaseActivity", "Destroying helper.");
		if (iabHelper != null) {
			try {
				iabHelper.dispose();
			} catch(Exception ex) {
				if(debug) Log.d("WSK:PurchaseActivity", "***** EXCEPTION: " + ex.getMessage());
				addLog("Exception: " + ex.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		addLog("onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		addLog("onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		addLog("onResume");
	}

	// When user should close purchase screen and go to other purchase options view
	public void onOtherPaymentsButtonClick(View view) {
		addLog("OtherPaymentsButtonClick");
		// 10001 is also the code used by onBackPressed, so both exits look the same to the caller.
		finishWithResult(10001);
        finish();
	}
	
	protected void showToast(int stringId) {
		showToast(getString(stringId), Toast.LENGTH_SHORT);
	}
	
	protected void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	
	protected void showToast(String text, int length) {
		// A null text shows nothing.
		if(text!=null) {
			Toast toast = Toast.makeText(this, text, length);
			toast.show();
		}
	}

	void setLoading(boolean enable) {
		View main_row = findViewById(IdResources.paItemsListRow);
		// The list row and the wait row always get opposite visibility.
		main_row.setVisibility(enable ? View.GONE : View.VISIBLE);
		
		View loading_row = findViewById(IdResources.paWaitRow);
		loading_row.setVisibility(!enable ? View.GONE : View.VISIBLE);

	}

	// Removes padding characters: each character at the position decides how many to drop and how many to keep
	public static String cleanKey(String value) {
        // Each step reads the character at i, drops it together with the next (b%4)+1 characters,
        // then moves i forward by (b%3)+1 in the shortened string. For example, "ABCDEFGHIJKL"
        // with 'A'=65 drops "ABC" and moves i to 3. Then 'G'=71 drops "GHIJK", leaving "DEFL", and
        // i=6 ends the loop. The input must not be null, and each step needs i+r1+1 to be no more
        // than the current length, or substring throws.
        int i;
        String label = value;
        for(i=0;i<label.length();) {
        	char b = label.charAt(i);
        	int r1 = (b%4)+1;
        	int r2 = (b%3)+1;
        	label = label.substring(0, i) + label.substring(i+r1+1);
        	i = i + r2;
        }
        return label;
	}	
	
	protected static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager = 
	        (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Returns true whenever an active network is reported, without checking whether it is
	    // connected.
	    return activeNetworkInfo != null;
	}
	
	protected String markCancelled()
	{
		// Always returns "" after setting the flag.
		closing = true;
		return "";
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	QueryInventoryListener queryListener = new ActivityInventoryListener(this);
	
	// Called when a purchase is finished
	int selectedPosition = -1;
	OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
	
	// Called when consumption is complete
	OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);
	
	protected void dismissProgress() {
		if(progressDialog!=null) {
			try {
				if(progressDialog.isShowing()) {
					progressDialog.hide();
				}
				// The dialog is hidden first, then dismissed. Any exception is only logged, and
				// the field is cleared either way.
				progressDialog.dismiss();
			} catch(Exception ex) {
				if(debug) Log.d("WSK:PurchaseActivity", "***** EXCEPTION: " + ex.getMessage());
				addLog("Exception: " + ex.getMessage());
			}
			progressDialog = null;
		}
	}
	
	/**
	 * Stores the code and attaches the log, but does not finish; every caller here calls finish()
	 * next. A non-negative code stops onStop from replacing it.
	 */
	public void finishWithResult(int result) {
		if(debug) Log.i("WSK:PurchaseActivity", "Final result: " + result);
		this.result = result;
		addLog("Final result: " + this.result);
		attachLogToResult();
		setResult(result, resultIntent);
	}	
	
	// When user should close purchase screen and contact support
	public void onSupportButtonClick(View view) {
		addLog("SupportButtonClick");
		finishWithResult(10006);
        finish();
	}
	
	// Action button click
	public void ClickActionButton(View view) {
		addLog("Action button click");
		if(debug) Log.i("WSK:PurchaseActivity", "Action button click");
		// With no action URL the click is only logged and the screen stays open.
		if(actionUrl.equals("")) {
			return;
		}
		finishWithResult(10002);
        finish();
	}
	
	// Personal action button click
	public void onPersonalActionButtonClick() {
		addLog("Personal action button click");
		if(debug) Log.i("WSK:PurchaseActivity", "Personal action button click");
		// An empty personal URL means the offer counts as already activated: a toast is shown and
		// the screen stays open.
		if(personalUrl.equals("")) {
			showToast(StringResources.pa_toast_personal_activated);
			return;
		}
		finishWithResult(10007);
        finish();
	}	
	
	// Adding new log entry 
	public void addLog(String text) {
		if(!logEnabled) {
			return;
		}
		if(logEntries==null) {
			logEntries = new ArrayList(); 
		}
		// Null and empty entries are dropped, so the joined log never contains an empty part from
		// them.
		if(text!=null && !text.equals("")) {
			if(debug) Log.i("WSK:PurchaseActivity", "*** LOG: " + text);
			logEntries.add(text);
		}
		
	}
	
	// Attaching log result intent 
	public void attachLogToResult() {
		if(!logEnabled) {
			return;
		}
		
		if(debug) Log.i("WSK:PurchaseActivity", "Preparing purchase log...");
		
		if(logEntries==null) {
			return;
		}
		
		// Entries are joined with "|", for example ["a","b"] becomes "a|b" in the "log" extra.
		String logData = TextUtils.join("|", logEntries);
		if(debug) Log.i("WSK:PurchaseActivity", "Log data: " + logData);
		resultIntent.putExtra("log", logData);
	}	
	
	
	@Override
	public void onBackPressed() {
		if(debug) Log.i("WSK:PurchaseActivity", "Back key pressed");
		addLog("Back key pressed");
		// Back is reported with the same 10001 code as the other-methods button.
		finishWithResult(10001);
        finish();
	}	
		
	
}
