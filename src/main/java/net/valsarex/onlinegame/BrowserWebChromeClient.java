/*
 * Lets pages in the game's WebView pick files. The legacy openFileChooser overloads and
 * onShowFileChooser each store the page's callback in a field of the activity and start a picker
 * for result with request code 101. The legacy path always asks for any image type through a
 * generic chooser and ignores acceptType and capture.
 */
package net.valsarex.onlinegame;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserWebChromeClient extends WebChromeClient {

	final ValsarexOnlineGameActivity activity;

	BrowserWebChromeClient(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}

	public void chooseFile() {
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "[chooseFile] Open file chooser...");
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(i, "Select image"), 101);
	}
	
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "[openFileChooser] Callback request: "+uploadMsg.toString());
		activity.uploadCallback = uploadMsg;
		chooseFile();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if ( activity.debugLogging ) Log.i("WSK:OnlineGameActivity", "[onShowFileChooser] Callback request: "+filePathCallback.toString());
		// Any callback still pending is answered with null first, so the page waiting on an
		// earlier request is released and only one callback is held at a time.
		if( activity.uploadCallback!=null ) {
			activity.uploadCallback.onReceiveValue(null);
			activity.uploadCallback = null;
		}
		if( activity.filePathCallback!=null ) {
			activity.filePathCallback.onReceiveValue(null);
			activity.filePathCallback = null;
		}
		activity.filePathCallback = filePathCallback;
		boolean ret = true;
		Intent intent = null;
		try {
			intent = fileChooserParams.createIntent();
			activity.startActivityForResult(intent, 101);
		} catch (ActivityNotFoundException e) {
			activity.filePathCallback = null;
			activity.showLongToast("Cannot Open File Chooser!");
			ret = false;
		}
		return ret;
	}

	public void openFileChooser(ValueCallback uploadMsg) {
		this.openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		this.openFileChooser(uploadMsg, "");
	}

}
