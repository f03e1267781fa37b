package com.alvaza.utils.aefragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * Loads the image an AE layer shows, scaled down by powers of two to fit the size limit.
 */
class LayerBitmapLoader {

    /**
     * @return null for a video (its frames come from the renderer) or an unreadable file
     */
    static Bitmap load(MediaObject media, c.b.a.ImageAsset asset, int sizeLimit) {
        if (media == null || media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            return null;
        }
        return load(media.getMediaPath(), asset, sizeLimit);
    }

    static Bitmap load(String path, c.b.a.ImageAsset asset, int sizeLimit) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (sizeLimit > 0 && Math.max(options.outWidth, options.outHeight) / sample > sizeLimit) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
