// Stand-in for ExoPlayer's CacheDataSource under its R8 name w2.p0.e_2, for its renamed factory c_2.
package com.google.android.exoplayer2.w2.p0;

import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public final class e_2 {

    private e_2() {
    }

    public static class c_2 extends CacheDataSource.Factory {
    }
}
