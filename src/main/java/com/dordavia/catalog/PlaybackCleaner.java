package com.dordavia.catalog;

import com.dordavia.utils.ThumbnailGenerator;

/** Ends what the thumbnail generator still holds of a closed screen's video. */
public class PlaybackCleaner {
    private static final PlaybackCleaner instance = new PlaybackCleaner();

    public static PlaybackCleaner getInstance() {
        return instance;
    }

    public void release() {
        ThumbnailGenerator.getInstance().release();
    }
}
