// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory under its R8 name w2.y.
package com.google.android.exoplayer2.w2;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class y extends DefaultHttpDataSourceFactory {

    public y(String userAgent) {
        super(userAgent);
    }

    public y(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects);
    }
}
