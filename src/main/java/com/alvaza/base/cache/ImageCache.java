/*
 * Wraps an LruCache of bitmaps keyed by string, with capacity counted in kilobytes as a set share
 * of the JVM's maximum memory. Entries are weighed by their byte count, so the least recently used
 * bitmaps are evicted once the total passes that budget.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory bitmap cache sized as a share of the app's memory.
 */
public class ImageCache {

    public static class ImageCacheParams {
        final String uniqueName;
        /**
         * Default share is 10%; setMemCacheSizePercent rejects values outside 0.01 to 0.8.
         */
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * @param percent share of the app's memory, 0.01..0.8
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> memory;

    ImageCache(ImageCacheParams params) {
        // Example: a maxMemory of 256 MB at 0.1 gives a budget of 26214 KB.
        int kb = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        memory = new LruCache<String, Bitmap>(Math.max(1, kb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so even tiny bitmaps count against the budget.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    Bitmap get(String key) {
        return memory.get(key);
    }

    void put(String key, Bitmap bitmap) {
        // Null keys and bitmaps are ignored.
        if (key != null && bitmap != null) {
            memory.put(key, bitmap);
        }
    }

    void clear() {
        memory.evictAll();
    }
}
