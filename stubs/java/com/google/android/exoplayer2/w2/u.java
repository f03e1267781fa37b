// Stand-in for ExoPlayer's DefaultBandwidthMeter under its R8 name w2.u, with its renamed builder b_2.
package com.google.android.exoplayer2.w2;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class u extends DefaultBandwidthMeter {

    /** getBitrateEstimate. */
    public long a() {
        return getBitrateEstimate();
    }

    public static final class b_2 {

        public b_2(Context context) {
        }

        /** build. */
        public u a() {
            return new u();
        }
    }
}
