// Stand-in for ExoPlayer's Log under its R8 name x2.w: writes to android.util.Log.
package com.google.android.exoplayer2.x2;

import android.util.Log;

public final class w {

    private w() {
    }

    /** d: a debug message. */
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
