// Stand-in for ExoPlayer's CacheDataSourceFactory under its R8 name w2.p0.f_2: a CacheDataSource.Factory set up in one call.
package com.google.android.exoplayer2.w2.p0;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public class f_2 extends CacheDataSource.Factory {

    /** The flags only tune error handling in the real library; this stand-in has one behaviour. */
    public f_2(Cache cache, DataSource.Factory upstreamFactory, int flags) {
        setCache(cache);
        setUpstreamDataSourceFactory(upstreamFactory);
    }
}
