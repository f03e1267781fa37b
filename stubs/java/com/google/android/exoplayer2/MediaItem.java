// Stand-in for ExoPlayer's MediaItem: what to play, its cache key and MIME type.
package com.google.android.exoplayer2;

import android.net.Uri;

public class MediaItem {
    /**
     * URI, MIME type and cache key sit directly on the item and are kept even when no URI is set.
     * ExoPlayer's MediaItem nests them in playbackProperties, which is null without a URI, and
     * keeps the live values in liveConfiguration.
     */
    public final Uri uri;
    public final String customCacheKey;
    public final String mimeType;
    public final long liveMinOffsetMs;
    public final long liveMaxOffsetMs;
    public final long liveTargetOffsetMs;
    public final float liveMaxPlaybackSpeed;

    MediaItem(Builder builder) {
        uri = builder.uri;
        customCacheKey = builder.customCacheKey;
        mimeType = builder.mimeType;
        liveMinOffsetMs = builder.liveMinOffsetMs;
        liveMaxOffsetMs = builder.liveMaxOffsetMs;
        liveTargetOffsetMs = builder.liveTargetOffsetMs;
        liveMaxPlaybackSpeed = builder.liveMaxPlaybackSpeed;
    }

    public static class Builder {
        Uri uri;
        String customCacheKey;
        String mimeType;
        long liveMinOffsetMs = C.TIME_UNSET;
        long liveMaxOffsetMs = C.TIME_UNSET;
        long liveTargetOffsetMs = C.TIME_UNSET;
        float liveMaxPlaybackSpeed = -Float.MAX_VALUE;

        public Builder setUri(String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setLiveMinOffsetMs(long liveMinOffsetMs) {
            this.liveMinOffsetMs = liveMinOffsetMs;
            return this;
        }

        public Builder setLiveMaxOffsetMs(long liveMaxOffsetMs) {
            this.liveMaxOffsetMs = liveMaxOffsetMs;
            return this;
        }

        public Builder setLiveTargetOffsetMs(long liveTargetOffsetMs) {
            this.liveTargetOffsetMs = liveTargetOffsetMs;
            return this;
        }

        public Builder setLiveMaxPlaybackSpeed(float liveMaxPlaybackSpeed) {
            this.liveMaxPlaybackSpeed = liveMaxPlaybackSpeed;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }
}
