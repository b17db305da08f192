/*
 * ImageLoader callback for the OK avatar. Only completion is handled: the bitmap is wrapped in a
 * BitmapDrawable, kept on the activity and set as the account photo's background. Start, failure
 * and cancellation do nothing, so a failed load leaves the previous background in place.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

class OkUserPhotoLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    private static final String TAG = "WSK:OnlineGameActivity";

    final OkUserInfoTask task;

     OkUserPhotoLoadListener( OkUserInfoTask host ) {

        task = host;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {

        if (task.activity.debugLogging) Log.i(TAG, "[OK] Account user image loaded!...");
        task.activity.accountPhotoDrawable = new BitmapDrawable(task.activity.getResources(), loadedImage);
        // accountPhoto is not checked again here; OkUserInfoTask starts the load only when that
        // view was non-null.
        task.activity.accountPhoto.setBackgroundDrawable(task.activity.accountPhotoDrawable);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
