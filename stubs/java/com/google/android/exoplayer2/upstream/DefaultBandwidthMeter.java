// Stand-in for ExoPlayer's DefaultBandwidthMeter: estimates the bitrate from the HTTP transfers reported to it.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultBandwidthMeter {
    private long totalBytes;
    private long totalElapsedMs;

    protected DefaultBandwidthMeter() {
    }

    /** Bits per second over all transfers so far, or 0 before any transfer. */
    public synchronized long getBitrateEstimate() {
        return totalElapsedMs <= 0 ? 0 : totalBytes * 8000 / totalElapsedMs;
    }

    synchronized void onTransfer(long bytes, long elapsedMs) {
        if (bytes > 0 && elapsedMs >= 0) {
            totalBytes += bytes;
            totalElapsedMs += Math.max(1, elapsedMs);
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
