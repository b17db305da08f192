package net.valsarex.onlinegamewithbillingmlsn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

/**
 * Image-loader listener for the OK avatar; only the completed-load callback acts, start, failure
 * and cancel are ignored.
 */
class UserPhotoLoadListener implements com.a.a.b.f.a_2 {

    private static final String TAG = "WSK:OnlineGameActivity";

    final OkUserInfoTask task;

     UserPhotoLoadListener( OkUserInfoTask host ) {

        task = host;
    }

    @Override
    public void a(String s, View view) {

    }

    @Override
    public void a(String s, View view, com.a.a.b.a.b failReason) {

    }

    @Override
    public void a(String s, View view, Bitmap loadedImage) {

        if (task.activity.debugLogging) Log.i(TAG, "[OK] Account user image loaded!...");
        // The drawable is kept on the activity as well as set on the view.
        task.activity.accountPhotoDrawable = new BitmapDrawable(task.activity.getResources(), loadedImage);
        // Assumes accountPhoto is still non-null, as it was when the load was started.
        task.activity.accountPhoto.setBackgroundDrawable(task.activity.accountPhotoDrawable);
    }

    @Override
    public void b(String s, View view) {

    }
}
