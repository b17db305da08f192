/*
 * Sends one form-encoded POST per request to url plus project plus "/" and exposes the JSON reply.
 * Callers run setup once. For each call they then run action, any number of set calls and request,
 * and finally read success, error_code and get. Parameters and the parsed reply live in instance
 * fields, so one instance handles one request at a time. With a non-empty secret, request signs
 * the parameters with an MD5 of the project, the sorted name=value pairs and the secret.
 */
package net.valsarex.onlinegame.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.util.Log;

import com.util.log.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValsarexAPI {
	private static String TAG = "WSK:ValsarexAPI";
	
	/**
	 * Starts from DebugLogger, and callers may overwrite it after construction.
	 */
	public boolean DEBUG = false;
	private static String format = "json";

	/**
	 * Only setup builds this; request posts to it.
	 */
	private String request_url;
	public String url = "";
	public String project = "";
	public String secret = "";
	/**
	 * success, error_code, error_str and error_details describe the most recent request.
	 */
	public boolean success = false;
	public int error_code = 0;
	public String error_str = "";
	public String error_details = "";
	
	private HttpClient httpClient;
	/**
	 * Raw list of NameValuePair; action resets it, and request appends sig to it.
	 */
	List postParams;
	/**
	 * This is null after a failed, empty or unparsable reply, and get then yields an empty string.
	 */
	private JSONObject responseJSON;
	
	public ValsarexAPI(Context ctx) {
        DebugLogger.init(ctx);
        this.DEBUG = DebugLogger.isDebug();
	    if (DEBUG) Log.i(TAG, "Preparing Valsarex API...");
	    this.httpClient = new DefaultHttpClient();
    	this.postParams = new ArrayList(2);
    	this.responseJSON = new JSONObject();
	}

	public void setup(String url, String project, String secret) {
		this.url = url;
		this.project = project;
		this.secret = secret;
		this.request_url = this.url + this.project + "/";
	    if (DEBUG) Log.i(TAG, "URL: " + this.url);
	    if (DEBUG) Log.i(TAG, "Project: " + this.project);
	}
	
	public void action(String action) {
	    if (DEBUG) Log.d(TAG, "Action: " + action);
	    // Clearing also drops any sig that an earlier request added, so each request must start
	    // with action.
	    this.postParams.clear();
	    this.postParams.add(new BasicNameValuePair("action", action));
	    this.postParams.add(new BasicNameValuePair("format", format));
	}

	public void set(String key, String value) {
		// A null key is ignored, and a null value is sent as an empty string.
		if(key != null) this.postParams.add(new BasicNameValuePair(key, value==null? "" : value));
	}
	
	public void set(String key, int value) {
		if(key != null) this.postParams.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public String get(String key) {
		if(this.responseJSON == null) return "";
		// optString returns an empty string for a missing key and gives non-string values as text.
		return this.responseJSON.optString(key);
	}
	
	public void request() {
	    if (DEBUG) Log.d(TAG, "API request");
	    // These are reset first, so a failure anywhere below leaves success false and no stale
	    // reply.
	    this.success = false;
	    this.responseJSON = null;
	    this.error_code = 0;
		if(!this.secret.equals("")) {
			List sortedParams = new ArrayList();
			for (Iterator it = this.postParams.iterator(); it.hasNext();) {
			    NameValuePair param = (NameValuePair)it.next();
			    sortedParams.add(param.getName() + "=" + param.getValue());
			}
			// Sorting whole name=value strings fixes the order. For example, item_title=x,
			// action=purchase and format=json give the base project + "action=purchase" +
			// "format=json" + "item_title=x" + secret.
			Collections.sort(sortedParams);
			String signatureBase = "";
			signatureBase += this.project;
			for (Iterator it = sortedParams.iterator(); it.hasNext();) {
			    String str = (String)it.next();
			    signatureBase += str;
			}
			signatureBase += this.secret;
			String sig = md5Encrypt(signatureBase);
			// sig is appended after hashing, so it is not part of its own base.
			this.postParams.add(new BasicNameValuePair("sig", sig));
		}
		
        try {
            HttpClient h = this.httpClient;
            HttpPost httppost = new HttpPost(this.request_url);
            httppost.setEntity(new UrlEncodedFormEntity(this.postParams, "UTF-8"));        
            HttpResponse httpresponse = h.execute(httppost);
                                    
            StatusLine httpstatus = httpresponse.getStatusLine();
            int statusCode = httpstatus.getStatusCode();
            // Any other status returns at once: success stays false, error_code stays 0, and the
            // error parsing below is skipped.
            if(statusCode == 200) {
                String responseData = "";
                ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                
                HttpEntity responseEntity = httpresponse.getEntity();
                InputStream isStream = responseEntity == null ? null : responseEntity.getContent();
                if (isStream != null) {
                    int ch;
                    // Reads one byte at a time until the end of the stream; the bytes are then
                    // decoded with the platform default charset.
                    while ((ch = isStream.read()) != -1) {
                        baoStream.write(ch);
                  }
                  responseData = new String( baoStream.toByteArray() );
                  isStream.close();
                }
                baoStream.close();

                
                if(DEBUG) Log.i(TAG, "Response content: " + responseData);
                this.success = true;
                this.responseJSON = null;
                // An empty body still counts as success, with no reply object.
                if(!responseData.equals("")) {
                	try {
                		this.responseJSON = new JSONObject(responseData);
                	} catch(JSONException e) {
                		if(DEBUG) Log.e(TAG, "**** Exception: Can't parse response in JSON format!");
                		this.responseJSON = null;
                		this.success = false;
                	}
                }           
             } else {
                return;
             }
        } catch (Exception e) {
    	    if(DEBUG) Log.e(TAG, "**** Exception while sending API request!");
    	    if(DEBUG) Log.e(TAG, "**** Exception info: " + e.toString());
        	this.success = false;
        }
        String error_code_str = this.get("error_code");
        // A missing error_code, or "0", means no server error and clears the error fields.
        if(error_code_str.equals("0") || error_code_str.equals("")) {
        	this.error_code = 0;
        	this.error_str = "";
        	this.error_details = "";
        } else {
            try {
                // A non-numeric code leaves error_code at 0, while success still ends up false
                // below.
                this.error_code = Integer.parseInt(error_code_str);
            } catch (Exception e) {
                DebugLogger.logError(TAG, "Can't parse error_code value!", e);
            	this.error_code = 0;
            }
    		this.error_str = this.get("error_str");
    		// The reply key is error_detail, singular, and it feeds error_details.
    		this.error_details = this.get("error_detail");
    	    if(DEBUG) Log.e(TAG, "**** API error: " + error_code_str + " = " + this.error_str + " (" + this.error_details + ")");
    		this.success = false;
        }
        if (DEBUG) Log.d(TAG, "Request finished. Success: " + this.success);
	}

	/**
	 * Returns an empty string if MD5 is unavailable; the input is encoded with the default
	 * charset.
	 */
	public static String md5Encrypt(String input) {
	    String result = "";
	    byte[] buffer = null;

	    try {
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        if (messageDigest != null) {
	            messageDigest.update(input.getBytes());
	        }
	        buffer = messageDigest.digest();
	        result = bytesToHex(buffer);
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return result;
	}
	
	/**
	 * Gives two lowercase hex digits per byte, zero-padded; a null input gives null.
	 */
	public static String bytesToHex( byte[] raw ) {
	    if ( raw == null ) {
	        return null;
	    }
	    final StringBuilder hex = new StringBuilder();
	    for( final byte b : raw ) {
	    	if(((int)b & 0xff)<16) {
	    		hex.append('0').append( Integer.toHexString( (int)b & 0xff ) );
	    	} else {
	    		hex.append( Integer.toHexString( (int)b & 0xff ) );
	    	}
	    }
	    return hex.toString();
	}
	
}
