/*
 * Application subclass that, at process start, sets up debug logging, the shared image loader and
 * the VK SDK, and starts a VK token tracker that opens tokenActivityClass on token changes.
 * onCreate runs these steps in order after the base class. The tracker field is created with this
 * application instance before onCreate runs, and tokenActivityClass is assigned before tracking
 * starts because the listener builds its intents from it.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.util.log.DebugLogger;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import net.valsarex.onlinegamewithbillingml.GlobalApplication;

public class GlobalApplicationSN extends GlobalApplication {
	/**
	 * Activity that VkTokenListener opens on every token change; null until onCreate assigns it.
	 */
	public static Class tokenActivityClass = null;
	
	protected boolean debugEnabled = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DebugLogger.init(getApplicationContext());
		debugEnabled = DebugLogger.isDebug();
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "onCreate");
		
		tokenActivityClass=SocialNetworkActivity.class;
		
		GlobalApplicationSN.initImageLoader(this.getApplicationContext(), debugEnabled);
		
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "{vkAccessTokenTracker} started");
		accessTokenTracker.startTracking();
		
		if (debugEnabled) Log.i("WSK:OnlineGameApplicationSN", "Initializing VK SDK...");
		VKSdk.initialize(this);
	}
	
	VKAccessTokenTracker accessTokenTracker=new VkTokenListener(this);

	
	/**
	 * Static so it can be called with any context.
	 */
	public static void initImageLoader(Context context, boolean debugLog) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 1048576 bytes is a 1 MiB disk cache; the LIFO order below makes the most recently
		// requested images load first.
		config.diskCacheSize(1048576);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		if (debugLog) config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}
}
