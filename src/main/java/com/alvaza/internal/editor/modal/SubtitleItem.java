package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

/**
 * One rendered caption image shown over [from, to) ms at a rectangle of the frame.
 */
public class SubtitleItem extends VisualM {

    public SubtitleItem(String path, int fromMs, int toMs, RectF showRect) {
        super();
        applyPath(path);
        setTimelineRange(fromMs, toMs);
        setOutputRect(showRect, null);
    }

    public String getPath() {
        return getString(1);
    }
}
