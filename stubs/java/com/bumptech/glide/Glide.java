// Stand-in for Glide's entry point: hands out request managers and keeps the shared memory cache,
// the loader threads and the main-thread handler of this small image loader.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {

    private static Glide instance;

    static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    static final ExecutorService LOADER = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide-loader");
        t.setDaemon(true);
        return t;
    });

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static RequestManager with(Context context) {
        // Each call makes a new manager that is tied to no lifecycle, unlike Glide's, so requests
        // here keep running after the activity stops.
        return new RequestManager(context);
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    public static synchronized Glide get(Context context) {
        if (instance == null) {
            instance = new Glide();
        }
        return instance;
    }

    public void clearMemory() {
        MEMORY.evictAll();
    }
}
