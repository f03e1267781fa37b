/*
 * Holds an unchangeable description of one layer's content. The two public constructors choose
 * between a media, whose path is taken from it, and a bare file path. Both lead into the private
 * constructor, which sets every field once.
 */
package com.alvaza.utils.aefragment;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AELayer;

/**
 * What an AE layer shows over [from, to) seconds: a media, or an image file.
 */
public class LayerSource {
    private final float startTime;
    private final float endTime;
    private final String refId;
    private final MediaObject mediaObject;
    private final String path;
    private final AELayer layer;

    public LayerSource(float from, float to, String refId, MediaObject mediaObject, AELayer layer) {
        // A null media gives a null path, so getPath returns null instead of this constructor
        // throwing.
        this(from, to, refId, mediaObject, mediaObject == null ? null : mediaObject.getMediaPath(), layer);
    }

    public LayerSource(float from, float to, String refId, String path, AELayer layer) {
        // The media stays null for a path-only source, so getMediaObject tells the two kinds
        // apart.
        this(from, to, refId, null, path, layer);
    }

    private LayerSource(float from, float to, String refId, MediaObject mediaObject, String path, AELayer layer) {
        this.startTime = from;
        this.endTime = to;
        this.refId = refId;
        this.mediaObject = mediaObject;
        this.path = path;
        this.layer = layer;
    }

    public String getRefId() {
        return refId;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public String getPath() {
        return path;
    }

    public float getStartTime() {
        return startTime;
    }
}
