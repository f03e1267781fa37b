package com.dordavia.model;

import android.graphics.PointF;

import java.util.List;

/**
 * A caption's place at one moment of its animation: its four corners (px on the preview), its
 * angle and its scale.
 */
public class IFrameParam {
    private final List<PointF> list;
    private final float angle;
    private final float scale;

    public IFrameParam(List<PointF> list, float angle, float scale) {
        this.list = list;
        this.angle = angle;
        this.scale = scale;
    }

    public List getList() {
        return list;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }
}
