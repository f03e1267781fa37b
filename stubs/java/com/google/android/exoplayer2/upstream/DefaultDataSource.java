// Stand-in for ExoPlayer's DefaultDataSource: http(s) URIs go to DefaultHttpDataSource, asset, content and file URIs are read locally.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;

public class DefaultDataSource implements DataSource {
    private final Context context;
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;
    private DataSource current;

    DefaultDataSource(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            current = new DefaultHttpDataSource(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false, bandwidthMeter);
        } else {
            // Every scheme other than http(s) lands here, including data or raw resource URIs that
            // ExoPlayer's DefaultDataSource reads with sources of their own.
            current = new AssetDataSource(context);
        }
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return current.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            try {
                current.close();
            } finally {
                current = null;
            }
        }
    }
}
