package com.dordavia.model;

import com.alvaza.models.caption.CaptionLiteObject;
import com.dordavia.utils.TimeUtils;

/**
 * A hand-drawn doodle over a time range of the video (ms): the saved drawing and the engine's
 * image caption that shows it.
 */
public class GraffitiInfo implements Cloneable, Comparable<GraffitiInfo> {

    private final int id;
    private int timelineFrom;
    private int timelineTo;
    private String path;
    private CaptionLiteObject liteObject;

    public GraffitiInfo(int start, int end) {
        id = TimeUtils.nextId();
        timelineFrom = start;
        timelineTo = end;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return timelineFrom;
    }

    public int getEnd() {
        return timelineTo;
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        updateTimeline(timelineFrom, timelineTo);
    }

    /** Moves the doodle to [from, to] ms, and its caption with it. */
    public void updateTimeline(int from, int to) {
        timelineFrom = from;
        timelineTo = to;
        if (liteObject != null) {
            liteObject.setTimelineRange(TimeUtils.toSeconds(from), TimeUtils.toSeconds(to));
        }
    }

    /** The saved drawing (an image file). */
    public void setPath(String path) {
        this.path = path;
    }

    /** Makes the caption that shows the drawing over the doodle's time range. */
    public void createObject() {
        liteObject = new CaptionLiteObject(null, path);
        liteObject.setTimelineRange(TimeUtils.toSeconds(timelineFrom), TimeUtils.toSeconds(timelineTo));
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    @Override
    public GraffitiInfo clone() {
        try {
            GraffitiInfo copy = (GraffitiInfo) super.clone();
            copy.liteObject = liteObject == null ? null : liteObject.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Earlier doodles first. */
    @Override
    public int compareTo(GraffitiInfo other) {
        return Integer.compare(timelineFrom, other.timelineFrom);
    }
}
