package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A key-frame movement of a visual: the centre moves from start to end.
 */
public class Animation {
    private final VisualM.Interpolator2 interpolator;
    private final PointF start;
    private final PointF end;

    public Animation(VisualM.Interpolator2 interpolator, PointF start, PointF end) {
        this.interpolator = interpolator;
        this.start = start;
        this.end = end;
    }

    public VisualM.Interpolator2 getInterpolator() {
        return interpolator;
    }

    /**
     * start x, start y, end x, end y as little-endian floats
     */
    public byte[] getNativeData() {
        ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putFloat(start.x).putFloat(start.y).putFloat(end.x).putFloat(end.y);
        return buffer.array();
    }

    /**
     * Moves a relative centre from the display rect into the content rect.
     */
    public void adjustCenter(PointF center, Rect display, Rect content) {
        if (display == null || content == null || display.isEmpty() || content.isEmpty()) {
            return;
        }
        float x = display.left + center.x * display.width();
        float y = display.top + center.y * display.height();
        center.set((x - content.left) / content.width(), (y - content.top) / content.height());
    }
}
