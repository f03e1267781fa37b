// Stand-in for ExoPlayer's CacheEvictor: told of each write, it removes what the cache should no longer keep.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface CacheEvictor {

    /** Called after bytes were written to written, a file in cacheDir. */
    void onCacheWritten(File cacheDir, File written);
}
