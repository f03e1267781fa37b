/*
 * Holds one key frame: a time, an optional rectangle with four corner points taken from it, a clip
 * rectangle, an alpha, a rotation and an interpolation kind. Setters store copies of the
 * rectangles passed in, so later changes to the caller's objects don't move the frame.
 * AnimationGroup collects these frames, and MediaObject's hasSimpleAnimation and
 * hasScreenAnimation call isShowByRectF on the first frame of each group.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One key frame of a media animation: at a time (seconds) the media sits in a rectangle (or on
 * four corner points) with an alpha and a rotation.
 */
public class AnimationObject {

    public enum AnimationInterpolation {
        LINEAR, ACCELERATE, DECELERATE
    }

    private float atTime;
    private RectF rectPosition;
    private Rect clipRect;
    /**
     * Starts fully opaque; setAlpha keeps it within 0..1.
     */
    private float alpha = 1f;
    private float rotate;
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;
    private AnimationInterpolation interpolation = AnimationInterpolation.LINEAR;

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public float getAtTime() {
        return atTime;
    }

    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    /**
     * Places the frame by rectangle; the corner points follow it.
     */
    public void setRectPosition(RectF rect) {
        // A null rect clears the rectangle but leaves earlier corner points in place; a non-null
        // one resets all four, e.g. (10,20,110,70) gives lt (10,20) and rb (110,70).
        rectPosition = rect == null ? null : new RectF(rect);
        if (rect != null) {
            lt = new PointF(rect.left, rect.top);
            rt = new PointF(rect.right, rect.top);
            lb = new PointF(rect.left, rect.bottom);
            rb = new PointF(rect.right, rect.bottom);
        }
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect rect) {
        clipRect = rect == null ? null : new Rect(rect);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped, so 1.4 becomes 1 and -0.3 becomes 0.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public boolean isShowByRectF() {
        return rectPosition != null;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return interpolation;
    }

    public void setAnimationInterpolation(AnimationInterpolation interpolation) {
        // Null falls back to LINEAR, so getAnimationInterpolation never returns null.
        this.interpolation = interpolation == null ? AnimationInterpolation.LINEAR : interpolation;
    }

    @Override
    public AnimationObject clone() {
        // setRectPosition first rebuilds the corners from the rectangle, then the explicit copies
        // below overwrite them with this frame's own points, which also carries corners over when
        // the rectangle is null.
        AnimationObject copy = new AnimationObject(atTime);
        copy.setRectPosition(rectPosition);
        copy.setClipRect(clipRect);
        copy.alpha = alpha;
        copy.rotate = rotate;
        copy.lt = lt == null ? null : new PointF(lt.x, lt.y);
        copy.rt = rt == null ? null : new PointF(rt.x, rt.y);
        copy.lb = lb == null ? null : new PointF(lb.x, lb.y);
        copy.rb = rb == null ? null : new PointF(rb.x, rb.y);
        copy.interpolation = interpolation;
        return copy;
    }
}
