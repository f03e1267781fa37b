// Stand-in for ExoPlayer's ExoPlayerLibraryInfo under its R8 name g1.
package com.google.android.exoplayer2;

public final class g1 {
    /** DEFAULT_USER_AGENT. */
    public static final String a = ExoPlayerLibraryInfo.DEFAULT_USER_AGENT;

    private g1() {
    }
}
