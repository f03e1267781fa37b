package com.lantelix.tv.application;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.instacart.library.truetime.TrueTime;
import com.lantelix.tv.utilities.AppConstants;

import java.io.File;

/**
 * The application: holds the process-wide context and the one video cache that the feed players,
 * the pre-cache worker and the analytics share. ApiController extends it.
 */
public class Lantelix extends Application {
    private static final long videoCacheBytes = 200L * 1024 * 1024;

    public static Context context;
    public static Context appContext;
    public static SimpleCache cache;
    private static Lantelix instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = getApplicationContext();
        AppConstants.analytics = FirebaseAnalytics.getInstance(this);
        // Server time for the live streams' clocks (KotlinUtils reads TrueTime.now()).
        new Thread(() -> TrueTime.build().initialize()).start();
        cache = new SimpleCache(new File(getCacheDir(), "video-cache"),
                new LeastRecentlyUsedCacheEvictor(videoCacheBytes), new ExoDatabaseProvider(this));
    }

    public static Context context() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Lantelix getInstance() {
        return instance;
    }
}
