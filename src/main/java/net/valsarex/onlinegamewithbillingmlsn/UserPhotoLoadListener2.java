package net.valsarex.onlinegamewithbillingmlsn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

/** Прослушиватель загрузки аватарки пользователя */
class UserPhotoLoadListener2 implements com.a.a.b.f.a_2
{
	private static final String TAG = "WSK:OnlineGameActivity";

	final UserInfoRequestListener requestListener;
		
	UserPhotoLoadListener2(UserInfoRequestListener parent)
	{
		requestListener = parent;
	}
	
	@Override
	public void b(String imageUri,	View view) {}
	@Override
	public void a(String imageUri, View view,	com.a.a.b.a.b failReason) {}
	@Override
	public void a(String imageUri, View view) {}

	/**
	 * Only the success callback acts; start, failure and cancel are ignored.
	 */
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		if (requestListener.activity.debugLogging) Log.i(TAG, "[VK] Account user image loaded!...");
    	requestListener.activity.accountPhotoDrawable = new BitmapDrawable(requestListener.activity.getResources(), loadedImage);
    	// Assumes accountPhoto is still non-null, as checked before the load was started.
    	requestListener.activity.accountPhoto.setBackgroundDrawable(requestListener.activity.accountPhotoDrawable); 
	}
}
