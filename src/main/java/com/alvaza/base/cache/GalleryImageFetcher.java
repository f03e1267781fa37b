/*
 * Extends ImageResizer's background loading. IVideo data gets the media store's mini video
 * thumbnail from its data path, and any other data falls back to the parent's scaled file decode.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.alvaza.base.gallery.IVideo;

/**
 * Gallery thumbnails: pictures scaled down, videos by their media store thumbnail.
 */
public class GalleryImageFetcher extends ImageResizer {

    public GalleryImageFetcher(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        if (data instanceof IVideo) {
            return ThumbnailUtils.createVideoThumbnail(((IVideo) data).getDataPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return super.processBitmap(data);
    }
}
