package com.alvaza.models;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

/**
 * A region of the frame over [start, end) seconds where a logo is removed, or a mosaic or
 * blur is laid (drawn from a mask image).
 */
public class DewatermarkObject implements Cloneable {
    /**
     * Effect type of a logo removal, as the editor knows it.
     */
    private static final int EFFECT_DEWATERMARK = 65552;

    public enum Type {
        watermark, mosaic, blur
    }

    private Type type;
    private RectF region;
    private float value;
    private final String maskPath;
    private float timelineStart;
    private float timelineEnd;
    private Object bound;
    private VirtualVideo virtualVideo;
    private VirtualVideoView view;

    /**
     * @param region   0..1 of the frame
     * @param value    mosaic block size or blur strength
     * @param maskPath image drawn for a mosaic or blur
     */
    public DewatermarkObject(Type type, RectF region, float value, String maskPath) {
        this.type = type;
        this.region = new RectF(region);
        this.value = value;
        this.maskPath = maskPath;
    }

    public Type getType() {
        return type;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = Math.max(0, start);
        timelineEnd = Math.max(timelineStart, end);
    }

    /**
     * The logo removal over the region and time range.
     */
    public AnimationEffects createEffect() {
        AnimationEffects effect = new AnimationEffects(EFFECT_DEWATERMARK, MiscUtils.s2ms(timelineStart),
                MiscUtils.s2ms(timelineEnd));
        effect.setRects(region, region);
        return effect;
    }

    /**
     * The mask image shown over the region, or null without one.
     */
    public CaptionLiteObject getLiteObject() {
        if (maskPath == null) {
            return null;
        }
        CaptionLiteObject lite = new CaptionLiteObject(null, maskPath);
        lite.setShowRectF(region);
        lite.setTimelineRange(timelineStart, timelineEnd);
        return lite;
    }

    public void bindInternalObject(Object object) {
        bound = object;
    }

    public Object getBindInternalObject() {
        return bound;
    }

    @Override
    public DewatermarkObject clone() {
        try {
            DewatermarkObject copy = (DewatermarkObject) super.clone();
            copy.region = new RectF(region);
            copy.bound = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void recycle() {
        bound = null;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView view) throws InvalidArgumentException {
        if (virtualVideo == null || view == null) {
            throw new InvalidArgumentException("virtualVideo or view is null");
        }
        this.virtualVideo = virtualVideo;
        this.view = view;
    }

    public void setMORectF(Type type, RectF rect) throws InvalidArgumentException {
        if (rect == null || rect.isEmpty()) {
            throw new InvalidArgumentException("rect is empty");
        }
        this.type = type;
        region = new RectF(rect);
    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null) {
            throw new InvalidArgumentException("type is null");
        }
        this.type = type;
    }

    /**
     * Ends editing; with apply the change goes to the preview.
     */
    public void quitEditCaptionMode(boolean apply) {
        if (apply && virtualVideo != null) {
            virtualVideo.updateDewatermark(view, this);
        }
    }

    public void remove() {
        if (virtualVideo != null) {
            virtualVideo.deleteDewatermark(view, this);
        }
    }
}
