// Stand-in for ExoPlayer's Cache: answers how much of a resource is on disk.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {

    /**
     * How many bytes of the resource under key are cached from position on, counting at most
     * length bytes (C.LENGTH_UNSET for no limit).
     */
    long getCachedBytes(String key, long position, long length);
}
