// Stand-in for ExoPlayer's DefaultDataSourceFactory: makes DefaultDataSources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public DefaultDataSource createDataSource() {
        return new DefaultDataSource(context, userAgent, bandwidthMeter);
    }
}
