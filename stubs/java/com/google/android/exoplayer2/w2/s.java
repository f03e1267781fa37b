// Stand-in for ExoPlayer's DataSpec under its R8 name w2.s: i is the cache key.
package com.google.android.exoplayer2.w2;

public class s {
    public final String i;

    protected s(String key) {
        this.i = key;
    }
}
