package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: execute() on a shared pool, executeEx() on a single worker that runs tasks
 * in order.
 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A task run in the background (onBackground) and finished on the main thread (onEnd).
     */
    public abstract static class ThreadPoolRunnable implements Runnable {

        public abstract void onBackground();

        public void onEnd() {
        }

        @Override
        public final void run() {
            onBackground();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onEnd();
                }
            });
        }
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void executeEx(Runnable task) {
        serial.execute(task);
    }
}
