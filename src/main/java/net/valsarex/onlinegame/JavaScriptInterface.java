/*
 * Bridge called from page JavaScript: scripts fill a shared Bundle with string pairs, then send a
 * copy to the Handler given at construction. prepare, set or set_int, then process or action, send
 * it with what 102. event parses one "action;key=value;..." string and sends it with what 103.
 * Methods marked @JavascriptInterface run on a WebView thread, not the UI thread, and share the
 * one bundle.
 */
package net.valsarex.onlinegame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.util.log.DebugLogger;

public class JavaScriptInterface {
	
	/**
	 * A script that sets its own "action" key loses it, because process and event write this key.
	 */
	public final static String KEY_EVENT_ACTION = "action";
	
	/**
	 * Overwritten in the constructor by DebugLogger.isDebug(); it gates the logs that print the
	 * values passed in.
	 */
	protected boolean debugEnabled = true;
	
	Context context;
	Handler handler;
	Bundle bundle;

    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context c, Handler h){
        context = c;
        handler = h;
        bundle = new Bundle();
        
        DebugLogger.init(context);
        debugEnabled = DebugLogger.isDebug();
        
        if (debugEnabled)
        	Log.i("WSK:JavaScriptInterface", "{constructor}");
        
        // Logged whatever the mode, so every log shows the mode.
        Log.i("WSK:JavaScriptInterface", "DEBUG=" + debugEnabled);
    }

	
    /** Prepare bundle for new data set */
    @JavascriptInterface
    public void prepare(){
        // process never clears the bundle, so without prepare, keys from the previous action are
        // sent again.
        bundle.clear();
    }
    
    /** Setup extradata string */
    @JavascriptInterface
    public void set(String key, String value){
    	if (debugEnabled)
    		Log.i("WSK:JavaScriptInterface", "SET: key=" + key + " value=" + value);
    	
        bundle.putString(key, value);
    }

    /** Setup extradata int */
    @JavascriptInterface
    public void set_int(String key, int value){
    	if (debugEnabled)
    		Log.i("WSK:JavaScriptInterface", "SET INT: key=" + key + " value=" + value);
    	
        // Stored as a string, so the receiver reads every value with getString; set_int("level",
        // 5) stores "5".
        bundle.putString(key, String.valueOf(value));
    }

    /** Fire process click message with bundle data */
    @JavascriptInterface
    public void process(String action){
    	if (debugEnabled)
    		Log.i("WSK:JavaScriptInterface", "PROCESS: " + action);
    	
    	// Written last, so it replaces any "action" key set earlier.
    	bundle.putString(KEY_EVENT_ACTION, action);
    	
        Message msg = new Message();
        msg.what = 102;
        // A copy is sent, so the bundle can be refilled while the message waits in the queue.
        msg.setData(new Bundle(bundle));
        handler.sendMessage(msg);
    }

    /** Fire process click message with bundle data */
    @JavascriptInterface
    public void action(String action){
        process(action);
    }

    @JavascriptInterface
    public void test(){
        Toast.makeText(context, "TEST!!!", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showToast(String toast){
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    
    /** Fast processing, with data in one string */
    @JavascriptInterface
    public void event(String params){
    	
    	if (debugEnabled)
    		Log.i("WSK:JavaScriptInterface", "EVENT: " + params);

        /* Prepare bundle */
        bundle.clear();
        
        /* Fill bundle with params */
        String action = "";
        String[] paramArray = params.split(";");
        for (String s : paramArray) {
        	// Splits at the first '=', so a value may contain '=' but not ';'. "buy;id=7;qty"
        	// gives action "buy" with "", id "7" and qty "". A part that starts with '=' becomes a
        	// key with an empty value.
        	int p1 = s.indexOf("=");
        	String k = "";
        	String v = "";
        	if (p1 > 0) {
        		k = s.substring(0, p1);
        		v = s.substring(p1 + 1); 
        	}
        	else k = s;
        	
        	/* First param is always an ACTION */
        	if (action.length() == 0) {
        		// Because the test is on an empty action, ";x=1" leaves the action empty for the
        		// first part, and "x" becomes the action.
        		action = k;
        		
                // The action name is also stored under its own key with its value, so "buy=now"
                // gives action "buy" and buy "now".
                bundle.putString(KEY_EVENT_ACTION, action);
                
            	if (debugEnabled)
            		Log.i("WSK:JavaScriptInterface", "Event action: " + action + " = " + v);
        	}
        	else if (debugEnabled){
        		Log.i("WSK:JavaScriptInterface", "Event param: " + k + " = " + v);
        	}

        	/* Put param to bundle!*/
        	bundle.putString(k, v);
        }
    	
        Message msg = new Message();
        msg.what = 103;
        msg.setData(new Bundle(bundle));
        handler.sendMessage(msg);
    }
	
}
