// Stand-in for ExoPlayer's ExoPlayerLibraryInfo: the library's user agent.
package com.google.android.exoplayer2;

public final class ExoPlayerLibraryInfo {
    public static final String VERSION = "2.14.2";
    public static final String DEFAULT_USER_AGENT = "ExoPlayerLib/" + VERSION;

    private ExoPlayerLibraryInfo() {
    }
}
