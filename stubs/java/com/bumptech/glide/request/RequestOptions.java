// Stand-in for Glide's RequestOptions: the placeholder, size, center-crop and memory-cache choices
// that a request applies. The disk cache and downsample choices are accepted and have no effect (the
// stand-in has no disk cache and always downsamples to the asked size).
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class RequestOptions {

    public Drawable placeholder;
    public int placeholderRes;
    public Boolean skipMemory;
    public int width;
    public int height;
    public boolean centerCrop;

    public static RequestOptions skipMemoryCacheOf(boolean skip) {
        RequestOptions options = new RequestOptions();
        options.skipMemory = skip;
        return options;
    }

    public static RequestOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new RequestOptions();
    }

    public static RequestOptions downsampleOf(DownsampleStrategy strategy) {
        return new RequestOptions();
    }

    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        this.placeholder = drawable;
        this.placeholderRes = 0;
        return this;
    }

    public RequestOptions centerCrop() {
        this.centerCrop = true;
        return this;
    }

    /** Takes over the choices that other sets, as applying options does. */
    public void merge(RequestOptions other) {
        if (other.placeholder != null || other.placeholderRes != 0) {
            placeholder = other.placeholder;
            placeholderRes = other.placeholderRes;
        }
        if (other.skipMemory != null) {
            skipMemory = other.skipMemory;
        }
        if (other.width > 0 && other.height > 0) {
            width = other.width;
            height = other.height;
        }
        centerCrop |= other.centerCrop;
    }

    public RequestOptions copy() {
        RequestOptions copy = new RequestOptions();
        copy.merge(this);
        return copy;
    }
}
