/*
 * Static helpers: a check for whether any active network exists, an MD5 digest written as
 * lowercase hex, and a clock in seconds. The clock reads wall time only when it sets an anchor.
 * After that it adds the System.nanoTime that has passed, and it sets a new anchor after 600
 * seconds. The two static fields hold that shared anchor.
 */
package net.valsarex.onlinegame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    private static long timeStart = 0;
    private static long nanoStart = 0;
	
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Any non-null active network counts as available; the code never checks whether it is
		// actually connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info!=null) {
			return true;
		} else {
			return false;
		}
	}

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

    public static String bytesToHex( byte[] raw ) {
        if ( raw == null ) {
            return null;
        }
        final StringBuilder hex = new StringBuilder();
        for( final byte b : raw ) {
        	// Values below 16 get a leading zero so that each byte yields two digits. For example,
        	// 0x0a becomes "0a", so a 16-byte MD5 gives 32 characters.
        	if(((int)b & 0xff)<16) {
        		hex.append('0').append( Integer.toHexString( (int)b & 0xff ) );
        	} else {
        		hex.append( Integer.toHexString( (int)b & 0xff ) );
        	}
        }
        return hex.toString();
    }

    
    public static long getCurrentTime() {
    	long curTime = System.currentTimeMillis()/1000;
    	// Sets the anchor on the first call, and again once more than 600 seconds have passed
    	// since the last anchor.
    	if(timeStart==0 || (timeStart>0 && curTime-timeStart>600)) {
    		timeStart = curTime;
    		nanoStart = System.nanoTime();
    	}
    	// Long division truncates the elapsed time to whole seconds, so 2.9e9 ns adds 2.
    	return timeStart + Math.round((System.nanoTime()-nanoStart)/1000000000); 
    }
}
