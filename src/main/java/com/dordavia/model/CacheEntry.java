package com.dordavia.model;

import android.graphics.Bitmap;

/**
 * A thumbnail cache entry: the bitmap once loaded, whether a load is under way, and the queued
 * request of that load.
 */
public class CacheEntry {

    private final Bitmap bitmap;
    public boolean loading;
    private Object request;

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public Object getRequest() {
        return request;
    }

    public void setRequest(ThumbLoadRequest request) {
        this.request = request;
    }
}
