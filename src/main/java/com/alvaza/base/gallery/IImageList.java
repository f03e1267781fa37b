package com.alvaza.base.gallery;

/**
 * The result of a media store query.
 */
public interface IImageList {
    int getCount();

    IImage getImageAt(int index);

    void close();
}
