/*
 * Describes one caption image file with its placement as a 0..1 rectangle of the frame and its
 * time range in seconds. CaptionObject creates these when it renders and keeps their time range in
 * step through setTimelineRange. The rectangle is copied on the way in and on clone, and clone
 * leaves the bound internal object behind.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.RectF;

/**
 * A caption already rendered to an image: the file, where it shows (0..1 of the frame) and
 * when (seconds).
 */
public class CaptionLiteObject implements Cloneable {
    private final String path;
    /**
     * Defaults to the whole frame; setShowRectF restores this on null.
     */
    private RectF showRectF = new RectF(0, 0, 1, 1);
    private float timelineFrom;
    private float timelineTo;
    private boolean appliedByMask;
    private boolean animByList;
    private Object bound;

    public CaptionLiteObject(Context context, String imagePath) {
        this.path = imagePath;
    }

    public String getPath() {
        return path;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rect) {
        showRectF = rect == null ? new RectF(0, 0, 1, 1) : new RectF(rect);
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /**
     * Clamps so from is never negative and to never comes before from: (-2, 1) gives 0..1 and (5,
     * 3) gives 5..5.
     */
    public void setTimelineRange(float from, float to) {
        timelineFrom = Math.max(0, from);
        timelineTo = Math.max(timelineFrom, to);
    }

    /**
     * Blended as a mask over the video rather than laid on it.
     */
    public boolean isAppliedByMask() {
        return appliedByMask;
    }


    /**
     * Moved by key frames rather than by a fixed animation type.
     */
    public boolean isAnimTypeByAnimationList() {
        return animByList;
    }

    public void bindInternalObject(Object object) {
        bound = object;
    }

    public Object getBindInternalObject() {
        return bound;
    }

    @Override
    public CaptionLiteObject clone() {
        try {
            CaptionLiteObject copy = (CaptionLiteObject) super.clone();
            copy.showRectF = new RectF(showRectF);
            copy.bound = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptionLiteObject)) {
            return false;
        }
        CaptionLiteObject other = (CaptionLiteObject) o;
        // A null path makes two distinct instances unequal even when everything else matches.
        return path != null && path.equals(other.path) && showRectF.equals(other.showRectF)
                && timelineFrom == other.timelineFrom && timelineTo == other.timelineTo;
    }

    @Override
    public int hashCode() {
        // Hashes the path alone, which stays consistent with equals because equal objects share a
        // path.
        return path == null ? 0 : path.hashCode();
    }
}
