package net.valsarex.onlinegamewithbillingmlsn;

import android.content.Context;
import android.util.Log;

import com.a.a.a.a.b.c;
import com.a.a.b.f_2;
import com.a.a.b.h;
import com.util.log.DebugLogger;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import net.valsarex.onlinegamewithbillingml.GlobalApplication;

public class GlobalApplicationSN extends GlobalApplication {
	public static Class tokenActivityClass = null;
	
	protected boolean debugEnabled = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DebugLogger.init(getApplicationContext());
		debugEnabled = DebugLogger.isDebug();
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "onCreate");
		
		// Must be set before any token change fires, because the listener builds its intent from
		// this class.
		tokenActivityClass=SocialNetworkActivity.class;
		
		GlobalApplicationSN.initImageLoader(this.getApplicationContext(), debugEnabled);
		
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "{vkAccessTokenTracker} started");
		// Tracking starts before the SDK is initialized, so token changes reported during
		// initialization reach the listener.
		accessTokenTracker.startTracking();
		
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "Initializing VK SDK...");
		VKSdk.initialize(this);
	}
	
	/**
	 * Created when the instance is constructed, so it already exists before onCreate starts
	 * tracking it.
	 */
	VKAccessTokenTracker accessTokenTracker=new VkTokenListener(this);

	
	/**
	 * Static so it can be called with any context; the settings come from library types named by
	 * single letters and are left uninterpreted here.
	 */
	public static void initImageLoader(Context context, boolean debugLog) {
		h config = new h(context);
		config.a(3);
		config.a();
		config.a(new c());
		config.b(1048576);
		config.a(com.a.a.b.a.h.LIFO);
		if (debugLog) config.b();
		f_2.a().a(config.c());
	}
}
