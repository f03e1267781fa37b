// Stand-in for Picasso: hands out request creators and keeps the loader threads, the main-thread
// handler and the request each ImageView is waiting for.
package com.squareup.picasso;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {

    private static final Picasso INSTANCE = new Picasso();

    final ExecutorService loader = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "picasso-loader");
        t.setDaemon(true);
        return t;
    });
    final Handler main = new Handler(Looper.getMainLooper());
    final Map<ImageView, Object> pending = new WeakHashMap<>();

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path);
    }
}
