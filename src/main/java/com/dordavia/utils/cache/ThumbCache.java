package com.dordavia.utils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dordavia.model.CacheEntry;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The editor's memory cache of thumbnails (an eighth of the heap, least recently used out first)
 * with the loading state of each key. A bitmap put with recycle is recycled when it leaves the
 * cache.
 */
public class ThumbCache {

    private static ThumbCache instance;

    private final LruCache<String, CacheEntry> entries;
    private final Set<Bitmap> recyclable = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static synchronized ThumbCache getInstance() {
        if (instance == null) {
            instance = new ThumbCache();
        }
        return instance;
    }

    private ThumbCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        entries = new LruCache<String, CacheEntry>(maxKb) {
            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                Bitmap bitmap = entry.getBitmap();
                return bitmap == null || bitmap.isRecycled() ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                Bitmap old = oldValue.getBitmap();
                if (old != null && (newValue == null || newValue.getBitmap() != old) && recyclable.remove(old)) {
                    old.recycle();
                }
            }
        };
    }

    public void putBitmap(String key, Bitmap bitmap, boolean recycle) {
        if (recycle) {
            recyclable.add(bitmap);
        }
        entries.put(key, new CacheEntry(bitmap));
    }

    /**
     * The cached bitmap, or null when there is none (or it was recycled).
     */
    public Bitmap getBitmap(String key) {
        CacheEntry entry = entries.get(key);
        Bitmap bitmap = entry == null ? null : entry.getBitmap();
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void putEntry(String key, CacheEntry entry) {
        entries.put(key, entry);
    }

    public CacheEntry getEntry(String key) {
        return entries.get(key);
    }

    public void clear() {
        entries.evictAll();
    }

    /**
     * A new screen's thumbnails: the entries of the one before go. The cache is in memory only, so
     * the folder the screen names for its files is not written to.
     */
    public void init(String dir) {
        clear();
    }
}
