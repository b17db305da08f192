/*
 * LinearLayout that inflates LayoutIds.main into itself and uses its own heights to judge whether
 * the soft keyboard is open. It keeps the largest height it has had that fits the screen. On each
 * measure pass it compares that maximum with the height the parent offers: a smaller offer counts
 * as the keyboard covering part of the window, and the activity's layoutBrowserButtons are hidden;
 * otherwise they are shown. The check runs only while the activity is resumed, its webView exists,
 * viewState is 3 and browserMenu is set.
 */
package net.valsarex.onlinegame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root layout that hides the browser buttons while the soft keyboard is shown
 */
public class SoftKeyboardLayout extends LinearLayout {
	
	private int screenHeight;
	private int maxHeight;
	final ValsarexOnlineGameActivity activity;
    
    public SoftKeyboardLayout(ValsarexOnlineGameActivity activity, Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    this.activity = activity;

	    LayoutInflater liVerInflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    liVerInflater.inflate(LayoutIds.main, this);
	    
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout] Display width: " + metrics.widthPixels);
        if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout] Display height: " + metrics.heightPixels);
		
        // Read only here, so later display changes don't update it.
        screenHeight = metrics.heightPixels;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight is the size from the last layout, not the one being measured, so maxHeight
        // lags one pass behind.
        int height = getHeight();
        
        // Heights above the screen are skipped, so a taller layout can't set a maximum that would
        // always look like an open keyboard.
        if (height <= screenHeight) {
        	maxHeight = Math.max(maxHeight, height);
        }
        
        /* Activity is not visible? */
        if (!activity.resumed) {
        	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout.onMeasure] Activity is invisible!");
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        return;
        }
        
        /* Check webView! */
        if (activity.webView != null) {
        	/* Is able to view webView? */
        	if (activity.viewState == 3) {
        		/* Is a menu visible? */
        		if (activity.browserMenu && activity.resumed) {
        			
	        		if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout.onMeasure] Checking keyboard...");
	        		
		            /* Keyboard is shown! */
		            if (maxHeight > heightSize) {
		            	// With maxHeight 1800 and an offer of 1100, the keyboard counts as shown;
		            	// when the offer returns to 1800, the buttons come back.
		            	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout.onMeasure] Keyboard shown: " + maxHeight + " > " + heightSize);
		            	activity.layoutBrowserButtons.setVisibility(View.GONE);
		            	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "layoutBrowserButtons.setVisibility(View.GONE)");
		            }
		            else {
		            	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "[CheckSoftKeyboardLayout.onMeasure] Keyboard hidden: " + maxHeight + " <= " + heightSize);
		            	activity.layoutBrowserButtons.setVisibility(View.VISIBLE);
		            	if (activity.debugLogging) Log.d("WSK:OnlineGameActivity", "layoutBrowserButtons.setVisibility(View.VISIBLE)");
		            }
        		}
        	}
        }
        
        // Every path ends in super.onMeasure, which must set the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
