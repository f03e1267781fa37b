/*
 * Collects the view, the output path, the placement and the time range for a watermark drawn from
 * a view. Placement follows the last call: setGravity switches to gravity mode, and setShowRect
 * switches back to the rectangle. isGravityMode reports which of the two is in force.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/**
 * A watermark drawn from a view: the view is saved as an image at path when the export starts.
 */
public class WatermarkBuilder {
    private final View view;
    private final String path;
    /**
     * False until setGravity is called, so a new builder is in rectangle mode with a null
     * showRect.
     */
    private boolean gravityMode;
    private int gravity;
    private float xAdj;
    private float yAdj;
    private RectF showRect;
    private float startTime;
    private float endTime;

    public WatermarkBuilder(View view, String path) {
        this.view = view;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public View getView() {
        return view;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public void setGravity(int gravity, float xAdj, float yAdj) {
        this.gravity = gravity;
        this.xAdj = xAdj;
        this.yAdj = yAdj;
        gravityMode = true;
    }

    public int getGravity() {
        return gravity;
    }

    public float getXAdj() {
        return xAdj;
    }

    public float getYAdj() {
        return yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF rect) {
        showRect = rect == null ? null : new RectF(rect);
        // Even setShowRect(null) leaves gravity mode, while the stored gravity and offsets stay as
        // they were.
        gravityMode = false;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * Both ends start at 0 and are set only here, together.
     */
    public void setTimelineRange(float start, float end) {
        startTime = start;
        endTime = end;
    }
}
