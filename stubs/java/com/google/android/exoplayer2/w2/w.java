// Stand-in for ExoPlayer's DefaultDataSourceFactory under its R8 name w2.w.
package com.google.android.exoplayer2.w2;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class w extends DefaultDataSourceFactory {

    public w(Context context, String userAgent) {
        super(context, userAgent);
    }

    public w(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        super(context, userAgent, bandwidthMeter);
    }
}
