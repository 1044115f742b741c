/*
 * Sets up process-wide services when the app starts: logging, the cloud SDK with crash reporting,
 * a screen-size measurement, the image loader and the chat helper. It exposes itself through a
 * static instance and a static context, both assigned at the top of onCreate so the initialisers
 * after them can use them. attachBaseContext installs MultiDex before onCreate runs, so classes in
 * secondary dex files can load.
 */
package com.telrerex.telrerex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.Logger;
import com.telrerex.telrerex.util.Utility;

public class TelrerexApplication extends Application {
    
    public static Context applicationContext;
    private static TelrerexApplication instance;
    // login user name
    public final String PREF_USERNAME = "username";
    

    /**
     * nickname for current user
     */
    public static String currentUserNick = "";

    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below, because DemoHelper.init receives this static
        // context.
        applicationContext = this;
        instance = this;
        Logger.init("szl");
        AVOSCloud.initialize(this, "YOUR_APP_ID",
                "YOUR_APP_KEY");

        // 启用崩溃错误统计
        AVAnalytics.enableCrashReport(this, true);
        Utility.getScreenSize(this);
        initImageLoader();
        //init demo helper
        DemoHelper.getInstance().init(applicationContext);

    }

    /**
     * Returns null until onCreate has run.
     */
    public static TelrerexApplication getInstance() {
        return instance;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, or classes held in secondary dex files
        // fail to load when onCreate and the SDKs reference them.
        MultiDex.install(this);
    }

    /**
     * Image loader with 3 threads, a 10 MB in-memory LRU cache (10 * 1024 * 1024 = 10485760 bytes),
     * a 50 MB disk cache capped at 100 files, and newest requests served first.
     */
    private void initImageLoader() {
        final int thread = 3;
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in the memory
        // cache instead of several.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(thread)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100).threadPoolSize(thread)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader is a singleton, and init must run before any image is displayed through it.
        ImageLoader.getInstance().init(config);
    }
}
