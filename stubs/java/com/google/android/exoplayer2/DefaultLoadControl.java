// Stand-in for ExoPlayer's DefaultLoadControl: holds the buffer settings; the stand-in player loads nothing ahead.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_MIN_BUFFER_MS = 50_000;
    public static final int DEFAULT_MAX_BUFFER_MS = 50_000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * These settings are public fields that nothing here reads, since LoadControl here has no
     * methods. ExoPlayer's DefaultLoadControl keeps them private and uses them in
     * shouldContinueLoading and shouldStartPlayback to decide when to load more and when to start
     * playing.
     */
    public final DefaultAllocator allocator;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int targetBufferBytes;
    public final boolean prioritizeTimeOverSizeThresholds;

    DefaultLoadControl(Builder builder) {
        allocator = builder.allocator != null ? builder.allocator : new DefaultAllocator(true, 64 * 1024, 0);
        minBufferMs = builder.minBufferMs;
        maxBufferMs = builder.maxBufferMs;
        bufferForPlaybackMs = builder.bufferForPlaybackMs;
        bufferForPlaybackAfterRebufferMs = builder.bufferForPlaybackAfterRebufferMs;
        targetBufferBytes = builder.targetBufferBytes;
        prioritizeTimeOverSizeThresholds = builder.prioritizeTimeOverSizeThresholds;
    }

    public static final class Builder {
        DefaultAllocator allocator;
        int minBufferMs = DEFAULT_MIN_BUFFER_MS;
        int maxBufferMs = DEFAULT_MAX_BUFFER_MS;
        int bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        int bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
        int targetBufferBytes = -1;
        boolean prioritizeTimeOverSizeThresholds;

        public Builder setAllocator(DefaultAllocator allocator) {
            this.allocator = allocator;
            return this;
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            if (bufferForPlaybackMs < 0 || bufferForPlaybackAfterRebufferMs < 0
                    || minBufferMs < bufferForPlaybackMs || minBufferMs < bufferForPlaybackAfterRebufferMs
                    || maxBufferMs < minBufferMs) {
                throw new IllegalArgumentException("inconsistent buffer durations");
            }
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public Builder setTargetBufferBytes(int targetBufferBytes) {
            this.targetBufferBytes = targetBufferBytes;
            return this;
        }

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            return this;
        }

        public DefaultLoadControl build() {
            return new DefaultLoadControl(this);
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return build();
        }
    }
}
