// Stand-in for ExoPlayer's SimpleCache: the cache folder kept by its R8-named base w2.p0.u.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.w2.p0.u;

import java.io.File;

public class SimpleCache extends u {

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        super(cacheDir, evictor, databaseProvider);
    }

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        super(cacheDir, evictor);
    }
}
