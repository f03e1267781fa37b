// Stand-in for ExoPlayer's Util under its R8 name x2.s0.
package com.google.android.exoplayer2.x2;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

public final class s0 {

    private s0() {
    }

    /** getUserAgent. */
    public static String d0(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
