package com.dordavia.model;

import com.alvaza.models.MediaObject;

/**
 * Links a derived clip (a reversed copy) to the media it was made from: the source, whether it is
 * reversed, and the source's range (s) it stands for.
 */
public class VideoObjectPack {

    public final MediaObject src;
    public final boolean isReverse;
    public final float start;
    public final float end;

    public VideoObjectPack(MediaObject src, boolean isReverse, float start, float end) {
        this.src = src;
        this.isReverse = isReverse;
        this.start = start;
        this.end = end;
    }
}
