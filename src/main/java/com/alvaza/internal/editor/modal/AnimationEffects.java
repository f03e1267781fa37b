/*
 * Describes a timed effect as slot values on the visual base. The constructors write the type
 * slot, an optional step slot and the timeline range, and the setters write curve and
 * interpolation settings as packed 64-bit values.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

/**
 * A timed whole-frame effect (move, zoom, dewatermark) over [from, to) ms.
 */
public class AnimationEffects extends VisualM {
    private static final int TYPE = 29;
    private static final int STEP = 32;

    public AnimationEffects(VisualM.AnimationType type, int fromMs, int toMs) {
        this(0, type, fromMs, toMs);
    }

    public AnimationEffects(int step, VisualM.AnimationType type, int fromMs, int toMs) {
        super();
        // The enum constructor writes the step slot and the type's ordinal; the int constructor
        // writes the type as given and no step.
        native_setData(STEP, step);
        native_setData(TYPE, type.ordinal());
        setTimelineRange(fromMs, toMs);
    }

    public AnimationEffects(int type, int fromMs, int toMs) {
        super();
        native_setData(TYPE, type);
        setTimelineRange(fromMs, toMs);
    }

    public void setRects(RectF src, RectF dst) {
        setOutputRect(src, dst);
    }

    public void setTiming(int fromMs, int toMs) {
        setTimelineRange(fromMs, toMs);
    }

    public void setCurve(int type, int from, int to) {
        native_setData(30, type);
        // from goes in the high 32 bits and to in the low 32; masking to keeps a negative value
        // from filling the high half. from 1 and to 2 give 0x0000000100000002.
        native_setData(31, ((long) from << 32) | (to & 0xffffffffL));
    }

    public void setInterpolation(VisualM.AnimationType type, VisualM.Interpolator2 interpolator) {
        // A null interpolator counts as LINER and a null type as 0; the interpolator ordinal sits
        // in the high 32 bits and the type ordinal in the low.
        long interp = (interpolator == null ? VisualM.Interpolator2.LINER : interpolator).ordinal();
        native_setData(13, (interp << 32) | (type == null ? 0 : type.ordinal()));
    }
}
