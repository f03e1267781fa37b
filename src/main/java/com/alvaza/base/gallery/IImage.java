package com.alvaza.base.gallery;

/**
 * One picture or video of the device's media store.
 */
public interface IImage {
    String getDataPath();

    long getId();

    /**
     * The file is there and readable.
     */
    boolean isValid();

    String getMimeType();
}
