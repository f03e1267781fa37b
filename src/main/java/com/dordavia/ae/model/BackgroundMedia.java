package com.dordavia.ae.model;

import com.alvaza.models.MediaObject;

/**
 * A video or picture of an AE template that plays under its layers for the template's whole
 * length.
 */
public class BackgroundMedia {
    private final MediaObject mediaObject;

    public BackgroundMedia(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}
