// Stand-in for ExoPlayer's ProgressiveMediaSource under its R8 name source.k0, with its renamed factory b_2.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.h_2;
import com.google.android.exoplayer2.upstream.DataSource;

public class k0 extends MediaSource {

    protected k0(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        super(mediaItem, dataSourceFactory);
    }

    public static class b_2 {
        final DataSource.Factory dataSourceFactory;
        int continueLoadingCheckIntervalBytes = 1024 * 1024;

        public b_2(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The extractors factory is not used: the stand-in player extracts nothing. */
        public b_2(DataSource.Factory dataSourceFactory, h_2 extractorsFactory) {
            this(dataSourceFactory);
        }

        public b_2 setContinueLoadingCheckIntervalBytes(int continueLoadingCheckIntervalBytes) {
            this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
            return this;
        }

        /** setContinueLoadingCheckIntervalBytes. */
        public b_2 c(int continueLoadingCheckIntervalBytes) {
            return setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes);
        }

        public k0 createMediaSource(MediaItem mediaItem) {
            return new k0(mediaItem, dataSourceFactory);
        }

        /** createMediaSource. */
        public k0 a(MediaItem mediaItem) {
            return createMediaSource(mediaItem);
        }
    }
}
