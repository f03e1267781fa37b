package com.dordavia.model;

/**
 * An item placed on the timeline (caption, mosaic…).
 */
public abstract class TimelineClip {

    /** Where the item starts on the timeline, ms. */
    public abstract float getStart();
}
