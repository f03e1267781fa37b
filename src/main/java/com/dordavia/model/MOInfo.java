package com.dordavia.model;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;
import com.dordavia.utils.TimeUtils;

/**
 * A mosaic, blur or logo-removal box over a time range of the video (ms): its engine object, its
 * box (0..1 of the frame), its style (the object's type ordinal) and strength.
 */
public class MOInfo implements ICommon, Cloneable, Comparable<MOInfo> {

    private int id;
    private int start;
    private int end;
    private int styleId = DewatermarkObject.Type.mosaic.ordinal();
    private RectF showRectF = new RectF();
    private float value = 0.5f;
    private DewatermarkObject object = new DewatermarkObject(DewatermarkObject.Type.mosaic, new RectF(), value, null);
    /** Whether the item changed since resetChanged. */
    private boolean changed;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DewatermarkObject getObject() {
        return object;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        setEnd(end, true);
    }

    /** Moves the end (ms); apply also moves the engine object's range. */
    public void setEnd(int end, boolean apply) {
        setTimelineRange(start, end, apply);
    }

    /** The item's range (ms); apply also moves the engine object's range. */
    public void setTimelineRange(int start, int end, boolean apply) {
        this.start = start;
        this.end = end;
        changed = true;
        if (apply) {
            object.setTimelineRange(TimeUtils.toSeconds(start), TimeUtils.toSeconds(end));
        }
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rect) {
        showRectF = rect == null ? new RectF() : new RectF(rect);
        changed = true;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
        changed = true;
    }

    /** The mosaic block size or blur strength, 0..1. */
    public void setValue(float value) {
        this.value = value;
        object.setValue(value);
        changed = true;
    }

    /** Takes over another item's range, box, style, strength and engine object. */
    public void set(MOInfo other) {
        id = other.id;
        start = other.start;
        end = other.end;
        styleId = other.styleId;
        showRectF = new RectF(other.showRectF);
        value = other.value;
        object = other.object;
        changed = other.changed;
    }

    public void resetChanged() {
        changed = false;
    }

    @Override
    public MOInfo clone() {
        MOInfo copy = new MOInfo();
        copy.set(this);
        copy.object = object.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MOInfo)) {
            return false;
        }
        MOInfo other = (MOInfo) o;
        return id == other.id && start == other.start && end == other.end && styleId == other.styleId
                && value == other.value && showRectF.equals(other.showRectF);
    }

    @Override
    public int hashCode() {
        return id;
    }

    /** Earlier boxes first. */
    @Override
    public int compareTo(MOInfo other) {
        return Integer.compare(start, other.start);
    }
}
