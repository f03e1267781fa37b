/*
 * Points to a [start, end) ms window of a media item. The id and handle are read from that item on
 * each call, so they follow later changes to its track.
 */
package com.alvaza.internal.editor.modal;

/**
 * A segment [start, end) ms of a source media item.
 */
public class MediaRef {
    private final M media;
    private final int start;
    private final int end;

    public MediaRef(M media, int start, int end) {
        this.media = media;
        this.start = start;
        this.end = end;
    }

    public long getId() {
        // The id is the item's track id, widened to long.
        return media.getTrackId();
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getHandle() {
        return media.getHandle();
    }
}
