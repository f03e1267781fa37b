// Stand-in for ExoPlayer's CacheKeyFactory under its R8 name w2.p0.k_2: the key a DataSpec is cached under.
package com.google.android.exoplayer2.w2.p0;

import com.google.android.exoplayer2.w2.s;

public interface k_2 {
    String buildCacheKey(s dataSpec);
}
