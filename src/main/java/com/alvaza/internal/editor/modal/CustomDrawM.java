package com.alvaza.internal.editor.modal;

import com.alvaza.graphics.Canvas;

/**
 * A full-frame layer painted by Java code each frame.
 */
public abstract class CustomDrawM extends VisualM {

    public CustomDrawM(int durationMs) {
        super();
        setDuration(durationMs);
        setTimelineRange(0, durationMs);
    }

    /**
     * @param progress 0..1 over the layer's duration
     */
    public abstract void draw(Canvas canvas, float progress);
}
