package com.alvaza.base.gallery;

/**
 * A video of the media store.
 */
public interface IVideo extends IImage {
    /**
     * ms
     */
    long getDuration();
}
