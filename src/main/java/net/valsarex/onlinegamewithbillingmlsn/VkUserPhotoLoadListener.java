/*
 * Receives the result of loading the VK user photo. Only successful completion does anything: it
 * wraps the bitmap in a drawable stored on the activity and sets it as the photo view's
 * background, while start, failure and cancel are ignored.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

/** Прослушиватель загрузки аватарки пользователя */
class VkUserPhotoLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final UserInfoRequestListener requestListener;
		
	VkUserPhotoLoadListener(UserInfoRequestListener parent)
	{
		requestListener = parent;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri,	View view) {}
	@Override
	public void onLoadingFailed(String imageUri, View view,	com.nostra13.universalimageloader.core.assist.FailReason failReason) {}
	@Override
	public void onLoadingStarted(String imageUri, View view) {}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (requestListener.activity.debugLogging) Log.i(TAG, "[VK] Account user image loaded!...");
    	// Reaches the activity through the request listener that created this listener; the
    	// drawable is kept on the activity as well as shown.
    	requestListener.activity.accountPhotoDrawable = new BitmapDrawable(requestListener.activity.getResources(), loadedImage);
    	requestListener.activity.accountPhoto.setBackgroundDrawable(requestListener.activity.accountPhotoDrawable); 
	}
}
