package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

/**
 * A visual blended over the frame (mask subtitles, mosaic or blur regions).
 */
public class BlendVisualM extends Media2 {

    public BlendVisualM(String path, int fromMs, int toMs, RectF showRect) {
        super();
        applyPath(path);
        setTimelineRange(fromMs, toMs);
        setOutputRect(showRect, null);
    }

    private BlendVisualM(BlendVisualM other) {
        super(other);
    }

    public String getPath() {
        return getLabel();
    }

    @Override
    public Media2 copy() {
        return new BlendVisualM(this);
    }
}
