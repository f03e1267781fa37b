/*
 * One three-thread pool is shared by every instance. loadImage tags the view with the data's key
 * and shows either a cached bitmap or the loading drawable. A pool task then decodes, caches and
 * posts the bitmap to the main thread, where it is set only if the view's tag still matches, so a
 * reused view shows its latest request. setPauseWork holds tasks before they decode, and
 * setExitTasksEarly releases them and makes them quit.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvaza.base.gallery.IImage;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews in the background, scaled down to about the requested size.
 * The data is a file path or an IImage. A view shows only the last image asked for it.
 */
public class ImageResizer {
    /**
     * Static, so all instances' tasks queue together on three threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    protected final Context context;
    protected final int width;
    protected final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    protected ImageCache cache;
    private Drawable loading;
    /**
     * Read and written only under pauseLock.
     */
    private boolean paused;
    /**
     * Volatile because it is set on the caller's thread and read by pool threads.
     */
    private volatile boolean exitTasksEarly;

    public ImageResizer(Context context, int width, int height) {
        // Keeps the application context when there is one, so a passed Activity is not held.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.width = width;
        this.height = height;
    }

    public void setLoadingImage(int resId) {
        loading = context.getResources().getDrawable(resId, null);
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams params) {
        // Builds a fresh cache, replacing any earlier one along with its bitmaps.
        cache = new ImageCache(params);
    }

    public void loadImage(final Object data, final ImageView target) {
        final String key = key(data);
        if (key == null || target == null) {
            return;
        }
        Bitmap cached = cache == null ? null : cache.get(key);
        // The tag is set before either path, so a pending load for an older key cannot overwrite
        // this view.
        target.setTag(key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        target.setImageDrawable(loading);
        // A weak reference, so a queued task does not keep a discarded view alive.
        final WeakReference<ImageView> ref = new WeakReference<>(target);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exitTasksEarly) {
                    return;
                }
                final Bitmap bitmap = processBitmap(data);
                // A failed decode is neither cached nor shown, and the loading drawable stays.
                if (bitmap == null) {
                    return;
                }
                if (cache != null) {
                    cache.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = ref.get();
                        if (view != null && key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static String key(Object data) {
        // IImage data is keyed by its data path and other data by toString, so a String path is
        // its own key.
        if (data instanceof IImage) {
            return ((IImage) data).getDataPath();
        }
        return data == null ? null : data.toString();
    }

    /**
     * The bitmap for the data, decoded at the least power-of-two scale that keeps it at or
     * above the requested size.
     */
    protected Bitmap processBitmap(Object data) {
        String path = key(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // This tests the next doubling. Example: a 4000x3000 image for 500x500 goes to sample 4
        // (1000x750), because sample 8 would give a height of 375. A non-positive size keeps
        // sample 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the real pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!pause) {
                // Resuming wakes every waiting pool thread.
                pauseLock.notifyAll();
            }
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            // The exit flag also ends the wait, so paused tasks can quit.
            while (paused && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt status, and the task goes on to the exit check.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpausing wakes waiting tasks so they see the new exit value.
        setPauseWork(false);
    }

    public void cleanUpCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
