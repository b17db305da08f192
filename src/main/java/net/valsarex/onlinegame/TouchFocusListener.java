/*
 * Touch listener that gives a view focus on touch down or up if it lacks focus. It returns false,
 * so the view still handles the touch itself.
 */
package net.valsarex.onlinegame;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
	
	final ValsarexOnlineGameActivity activity;
	
	TouchFocusListener(ValsarexOnlineGameActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	switch (event.getAction()) {  
    	case MotionEvent.ACTION_DOWN: 
    	case MotionEvent.ACTION_UP:  
    		if (!v.hasFocus())  
    			v.requestFocus();  
    		break;                        
    	}
    	return false;
    }

}
