package com.dordavia;

/**
 * Something that plays and can be sought (ms).
 */
public interface PlaybackBase {
    void seekTo(int ms);
}
