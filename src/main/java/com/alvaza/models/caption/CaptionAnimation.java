/*
 * Holds the settings for a caption's entry and exit animation as plain fields; nothing here plays
 * them. The in setters share the single durationIn field and the out setters the single
 * durationOut field, so whichever move, zoom or expand call comes last decides that duration. The
 * fade setters take seconds and leave both durations alone.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;

/**
 * How a caption comes in and goes out: moving, zooming, expanding or fading.
 */
public class CaptionAnimation {

    public enum CaptionAnimationType {
        MO_ANIMATION_TYPE_MOVE, MO_ANIMATION_TYPE_ZOOM, MO_ANIMATION_TYPE_EXPAND, MO_ANIMATION_TYPE_FADE
    }

    private CaptionAnimationType typeIn;
    private CaptionAnimationType typeOut;
    private PointF moveIn;
    private PointF moveOut;
    private float zoomIn;
    private float zoomOut;
    private int durationIn;
    private int durationOut;
    private boolean expandInReverse;
    private boolean expandOutReverse;
    private float fadeIn;
    private float fadeOut;

    /**
     * One type is used for both entry and exit until setAnimationTypeIn or setAnimationTypeOut
     * changes either.
     */
    public CaptionAnimation(CaptionAnimationType type) {
        typeIn = type;
        typeOut = type;
    }

    public void setAnimationTypeIn(CaptionAnimationType type) {
        typeIn = type;
    }

    public void setAnimationTypeOut(CaptionAnimationType type) {
        typeOut = type;
    }

    public void setMoveIn(PointF from, int durationMs) {
        moveIn = from;
        durationIn = durationMs;
    }

    public void setMoveOut(PointF to, int durationMs) {
        moveOut = to;
        durationOut = durationMs;
    }

    public void setZoomIn(float scale, int durationMs) {
        zoomIn = scale;
        durationIn = durationMs;
    }

    public void setZoomOut(float scale, int durationMs) {
        zoomOut = scale;
        durationOut = durationMs;
    }

    /**
     * Overwrites any duration set earlier by setMoveIn or setZoomIn.
     */
    public void setExpandIn(int durationMs, boolean reverse) {
        durationIn = durationMs;
        expandInReverse = reverse;
    }

    public void setExpandOut(int durationMs, boolean reverse) {
        durationOut = durationMs;
        expandOutReverse = reverse;
    }

    public void setFadeIn(float seconds) {
        fadeIn = seconds;
    }

    public void setFadeOut(float seconds) {
        fadeOut = seconds;
    }
}
