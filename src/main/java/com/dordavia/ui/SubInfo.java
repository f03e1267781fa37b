package com.dordavia.ui;

import android.graphics.Rect;

import com.dordavia.model.ICommon;
import com.dordavia.model.WordInfo;

/**
 * An item on a thumbnail strip: its id, start and end (ms from the edit screens, px inside the
 * strip), its text, its rect on the strip and its time on the timeline (ms).
 */
public class SubInfo implements Cloneable {

    private int id;
    private int start;
    private int end;
    private String str = "";
    private final Rect rect = new Rect();
    private int timelineFrom;
    private int timelineTo;

    public SubInfo(int start, int end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
        setTimeLine(start, end);
    }

    /** An item drawn at startX..endX, height px high. */
    public SubInfo(int startX, int endX, int height, String str, int id) {
        this(startX, endX, id);
        this.str = str;
        rect.set(startX, 0, endX, height);
    }

    /** The strip item of a timed item (ms). */
    public SubInfo(ICommon item) {
        this(item.getStart(), item.getEnd(), item.getId());
    }

    public SubInfo(SubInfo other) {
        this(other.start, other.end, other.id);
        str = other.str;
        rect.set(other.rect);
        setTimeLine(other.timelineFrom, other.timelineTo);
    }

    /** A copy drawn height px high. */
    public SubInfo(SubInfo other, int height) {
        this(other);
        rect.set(other.start, 0, other.end, height);
    }

    @Override
    public SubInfo clone() {
        return new SubInfo(this);
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public Rect getRect() {
        return rect;
    }

    public int getTimelinefrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimeLine(int from, int to) {
        timelineFrom = from;
        timelineTo = to;
    }

    /** The strip item of a caption (ms). */
    public SubInfo(WordInfo info) {
        this((int) info.getStart(), (int) info.getEnd(), info.getId());
    }
}
