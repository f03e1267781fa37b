// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor: keeps the cache folder under a byte limit by deleting the least recently used files.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onCacheWritten(File cacheDir, File written) {
        File[] files = cacheDir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            // The file just written is never deleted, so one file larger than maxBytes keeps the
            // folder over the limit; ExoPlayer's evictor may remove the span it just added.
            if (file.equals(written)) {
                continue;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
