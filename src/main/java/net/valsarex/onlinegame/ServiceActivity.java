/*
 * Provides a PIN-guarded service screen. onResume reads svc_enabled and svc_access from the
 * "Service" preferences and, depending on how long ago the last check happened, shows the main
 * panel, closes the activity or shows the PIN pad. OK on the pad runs checkPin, which saves the
 * outcome with the current time, so a success or a failure lasts one hour. The menu button opens
 * dialog 200, and VK_FINGERPRINT local broadcasts put a fingerprint string into outputText, but
 * only between onResume and onPause.
 */
package net.valsarex.onlinegame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import com.util.log.DebugLogger;

public class ServiceActivity extends FragmentActivity {

    /**
     * Copied from DebugLogger in onCreate; gates most of the logging here.
     */
    protected boolean debug = false;
    /**
     * Holds the characters entered so far, at most 10; "#" clears it.
     */
    private String pinCode = "";

	TextView outputText;
	
	/**
	 * Forwards VK_FINGERPRINT broadcasts to handleLocalMessage; registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver fingerprintReceiver = new ServiceActivityReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogger.init(this.getApplicationContext());
		this.debug = DebugLogger.isDebug();
		if ( this.debug ) Log.i("WSK:ServiceActivity", "onCreate");
		Log.i("WSK:ServiceActivity", "DEBUG="+this.debug);
		
		setContentView(LayoutIds.service_activity);
	}
	
	@Override
	protected void onResume() {
		if ( this.debug ) Log.d("WSK:ServiceActivity", "[onResume]");
		super.onResume();

		// Регистрация приёмника локальных сообщений от других компонентов приложения:
		try {
			LocalBroadcastManager.getInstance(this).registerReceiver(this.fingerprintReceiver, new IntentFilter("VK_FINGERPRINT"));
		} catch (Exception e) {
			DebugLogger.logError("WSK:ServiceActivity", "Can't register receiver for local messages!", e);
		}

		outputText = (TextView) this.findViewById(ViewIds.textView1); 
		
		int svc_enabled = 0;
		long svc_access = 0;
		try {
			SharedPreferences settings = getSharedPreferences("Service", 0);
			svc_enabled = settings.getInt("svc_enabled", 0);
			svc_access = settings.getLong("svc_access", 0);
		}
		catch (Exception ex) {
			if ( this.debug ) Log.e("WSK:ServiceActivity", "EXCEPTION: "+ex.getMessage());
			if ( this.debug ) Log.w("WSK:ServiceActivity", "WARNING: Problem reading parameters!");
		}
		
		if ( this.debug ) Log.i("WSK:ServiceActivity", "* Enabled: "+svc_enabled+" access: "+svc_access);

		long current_time = getCurrentTimeMillis();
		// 3600000 ms is one hour. A correct PIN 20 minutes ago gives enabled 1 and a smaller gap,
		// so the main panel shows; a wrong PIN 20 minutes ago gives enabled 0 with a nonzero
		// access time, so the activity closes at once; with no stored access (0), or after a
		// failed read, the gap is the whole current time, so the PIN pad appears.
		if ( svc_enabled==1 && current_time-svc_access<3600000L ) {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "Service allowed!");
			LinearLayout pin_code = (LinearLayout) this.findViewById(ViewIds.svc_pin_code);
			pin_code.setVisibility(View.GONE);			
			LinearLayout main = (LinearLayout) this.findViewById(ViewIds.svc_main);
			main.setVisibility(View.VISIBLE);
		}
		else if ( svc_access!=0 && current_time-svc_access<=3600000L ) {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "Service denied!");
			this.finish();
		}
		else {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "Pin code required!");
			LinearLayout main = (LinearLayout) this.findViewById(ViewIds.svc_main);
			main.setVisibility(View.GONE);			
			LinearLayout pin_code = (LinearLayout) this.findViewById(ViewIds.svc_pin_code);
			pin_code.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		// onResume registers the receiver again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.fingerprintReceiver);
		super.onPause();
	}
	
	/**
	 * Takes the pressed button's label: "#" clears the entry, "OK" checks it, and any other label
	 * is appended while the entry is shorter than 10 characters, e.g. an eleventh digit is
	 * dropped. The cap keeps a 10-digit entry within long range for checkPin.
	 */
	public void PinCodeButtonClick( View view ) {
		String button = ((Button)view).getText().toString();
		
		if ( this.debug ) Log.i("WSK:ServiceActivity", "Button: "+button);
		
		if ( button.equals("#") ) this.pinCode = "";
		else if ( button.equals("OK") ) {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "Check code: "+this.pinCode);
			this.checkPin();
		}
		else if ( this.pinCode.length()<10 ) this.pinCode += button;
	}
	
	private void checkPin() {
		// An empty entry is checked as "0" so parseLong does not throw on an empty string.
		if ( this.pinCode.equals("") ) this.pinCode = "0";
		// Compares the entry with the fixed code, hides the pad either way and saves svc_enabled
		// with the current time; the main panel appears only on a match, and a failure closes the
		// screen on the next resume within the hour.
		int svc_enabled = 0;
		if ( Long.parseLong(this.pinCode)==911911 ) {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "PIN correct!");
			svc_enabled = 1;
		}
		else {
			if ( this.debug ) Log.i("WSK:ServiceActivity", "PIN incorrect!");
			this.showToast("PIN incorrect!");
		}
		
		LinearLayout pin_code = (LinearLayout) this.findViewById(ViewIds.svc_pin_code);
		pin_code.setVisibility(View.GONE);
		
		try {
			SharedPreferences settings = getSharedPreferences("Service", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("svc_enabled", svc_enabled);
			editor.putLong("svc_access", getCurrentTimeMillis());
			editor.commit();
		}
		catch (Exception ex) {
			if ( this.debug ) Log.e("WSK:ServiceActivity", "EXCEPTION: "+ex.getMessage());
			if ( this.debug ) Log.w("WSK:ServiceActivity", "WARNING: Problem reading parameters!");
		}
		
		if ( svc_enabled==1 ) {
			LinearLayout main = (LinearLayout) this.findViewById(ViewIds.svc_main);
			main.setVisibility(View.VISIBLE);
		}
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	
	/**
	 * Returns the current wall-clock time in milliseconds, or 0 if the Calendar call throws; a 0
	 * saved as svc_access reads as no earlier check in onResume.
	 */
	public static long getCurrentTimeMillis() {
		long cur_time = 0;
		try { cur_time = Calendar.getInstance().getTimeInMillis(); }
		catch (Exception e) {
			DebugLogger.logError("WSK:ServiceActivity", "Problem getting current time in mills!", e);
		}
	    return cur_time;
	}
	
	public void MenuButtonClick( View view ) {
		if ( this.debug ) Log.i("WSK:ServiceActivity", "Opening service menu");
		// showDialog calls onCreateDialog for id 200 the first time and reuses that dialog
		// afterwards.
		this.showDialog(200);
	}
	
	public void CloseButtonClick( View view ) {
		if ( this.debug ) Log.i("WSK:ServiceActivity", "Closing service activity");
		this.finish();
	}
	
	 @Override
	protected Dialog onCreateDialog(int id) {
		 if ( this.debug ) Log.i("WSK:ServiceActivity", "Preparing dialog: "+id);
		 Dialog dialog = super.onCreateDialog(id);
		 
		 // Only id 200 builds a dialog; ServiceMenuListener receives the position of the tapped
		 // item in this list.
		 if ( dialog == null ) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 switch(id) {
			 case 200:
				 builder.setIcon(android.R.drawable.ic_dialog_info); 
				 builder.setTitle("Сервисное меню");
	             ArrayList<String> items = new ArrayList<String>();
	             items.add("Включение отладки (" + (DebugLogger.isDebug()?"включена":"выключена")+")");
	             items.add("Тестовая push-подписка");
	             items.add("Получение отпечатка для VK SDK");
	             items.add("Просмотр состояния");
	             items.add("Просмотр лога");
	             items.add("Отправка данных по почте");
	             builder.setNegativeButton(StringIds.btn_cancel, null);
	             builder.setItems(items.toArray(new String[0]), new ServiceMenuListener(this));
				 dialog = builder.create();
				 break;
			 default:
				 dialog = null;
				 break;
			 }
		 }       
		 return dialog;
	 }
	
	 /**
	  * Shows the fingerprint extra in outputText, or the text "null" when the intent carries no
	  * extras.
	  */
	 protected void handleLocalMessage(Context context, Intent intent) {
			if ( this.debug ) Log.d("WSK:ServiceActivity", "Processing local message: "+intent.toString());

			// Обновление отпечатка устройства:
			if(intent!=null && intent.getAction().equals("VK_FINGERPRINT")) {
				Bundle extras = intent.getExtras();
				String fp = extras!=null?extras.getString("fingerprint"):"null";
				outputText.setText(fp);
			}								
	 }

}
