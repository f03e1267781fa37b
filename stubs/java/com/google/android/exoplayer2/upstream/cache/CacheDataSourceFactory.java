// Stand-in for ExoPlayer's CacheDataSourceFactory: a CacheDataSource.Factory set up in one call.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public class CacheDataSourceFactory extends CacheDataSource.Factory {

    /** The flags only tune error handling in the real library; this stand-in has one behaviour. */
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags) {
        setCache(cache);
        setUpstreamDataSourceFactory(upstreamFactory);
    }
}
