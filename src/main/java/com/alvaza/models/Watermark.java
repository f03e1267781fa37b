/*
 * Holds one watermark's image path, placement and time range as plain values; gravity with offsets
 * and showRect are separate fields, and no flag here chooses between them.
 */
package com.alvaza.models;

import android.graphics.RectF;

/**
 * An image put over the video: placed by gravity and offsets, or in a rectangle (0..1 of the
 * frame), over [start, end) seconds (end 0: to the end).
 */
public class Watermark {
    private final String path;
    private int gravity;
    private float xAdj;
    private float yAdj;
    /**
     * Null until set; setShowRect stores a copy, so the caller's RectF can change later without
     * moving the watermark.
     */
    private RectF showRect;
    private float startTime;
    private float endTime;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getXAdj() {
        return xAdj;
    }

    public void setXAdj(float xAdj) {
        this.xAdj = xAdj;
    }

    public float getYAdj() {
        return yAdj;
    }

    public void setYAdj(float yAdj) {
        this.yAdj = yAdj;
    }

    /**
     * Returns the stored copy itself, so changing it changes this watermark's rectangle.
     */
    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect == null ? null : new RectF(showRect);
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
