/*
 * Describes an overlay clip by its path, with a trim range in its source and a range on the
 * timeline, both kept non-negative with the end never before the start. The path and the
 * sameMediaPath flag are fixed at construction, and clone copies every field through the private
 * copy constructor.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

/**
 * An MV overlay clip blended over the video, trimmed in its source and placed on the timeline
 * (seconds).
 */
public class BlendEffectObject {
    private final String mediaPath;
    private final boolean sameMediaPath;
    private boolean forceSWDecoder;
    private float trimStart;
    private float trimEnd;
    private float timelineFrom;
    private float timelineTo;

    /**
     * @param sameMediaPath whether the overlay shares its file with the media under it
     */
    public BlendEffectObject(String mediaPath, boolean sameMediaPath) throws InvalidArgumentException {
        // Null and "" are both refused, so getMediaPath never returns null or empty.
        if (mediaPath == null || mediaPath.isEmpty()) {
            throw new InvalidArgumentException("Blend effect path is empty");
        }
        this.mediaPath = mediaPath;
        this.sameMediaPath = sameMediaPath;
    }

    /**
     * Copies all seven fields; the path is a String, so sharing it between copies is enough.
     */
    private BlendEffectObject(BlendEffectObject other) {
        mediaPath = other.mediaPath;
        sameMediaPath = other.sameMediaPath;
        forceSWDecoder = other.forceSWDecoder;
        trimStart = other.trimStart;
        trimEnd = other.trimEnd;
        timelineFrom = other.timelineFrom;
        timelineTo = other.timelineTo;
    }

    @Override
    public BlendEffectObject clone() {
        return new BlendEffectObject(this);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public boolean isSameMediaPath() {
        return sameMediaPath;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void setTimeRange(float start, float end) {
        // Clamps in order: setTimeRange(-1, 0.5) gives 0..0.5, and setTimeRange(3, 2) collapses to
        // 3..3.
        trimStart = Math.max(0, start);
        trimEnd = Math.max(trimStart, end);
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineRange(float from, float to) {
        // Same clamping as the trim range, e.g. (2, 1) becomes 2..2.
        timelineFrom = Math.max(0, from);
        timelineTo = Math.max(timelineFrom, to);
    }
}
