// Stand-in for ExoPlayer's ProgressiveMediaSource: a single media file read through a data source factory.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

public class ProgressiveMediaSource extends k0 {

    ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        super(mediaItem, dataSourceFactory);
    }

    public static final class Factory extends k0.b_2 {

        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        @Override
        public Factory setContinueLoadingCheckIntervalBytes(int continueLoadingCheckIntervalBytes) {
            super.setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes);
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory);
        }
    }
}
