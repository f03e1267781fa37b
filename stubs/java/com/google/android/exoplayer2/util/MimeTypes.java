// Stand-in for ExoPlayer's MimeTypes: the MIME type constants the app names.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";

    private MimeTypes() {
    }
}
