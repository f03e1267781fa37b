package com.alvaza.utils;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Time conversions (seconds as float, milliseconds as int) and rectangle fitting.
 */
public class MiscUtils {

    /**
     * Rounds to the nearest millisecond, so 2.3f gives 2300 although 2.3f * 1000 is 2299.9998.
     */
    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    /**
     * The multiple of alignment nearest to value (halves round up): 719 aligned to 2 is 720.
     */
    public static int alignValue(int value, int alignment) {
        if (alignment <= 1) {
            return value;
        }
        return (value + alignment / 2) / alignment * alignment;
    }

    /**
     * The largest rectangle of the aspect ratio centred in a width x height frame.
     */
    public static void fixClipRect(float aspectRatio, int width, int height, Rect out) {
        if (aspectRatio <= 0 || width <= 0 || height <= 0) {
            out.set(0, 0, Math.max(width, 0), Math.max(height, 0));
            return;
        }
        float frame = (float) width / height;
        if (frame > aspectRatio) {
            int w = Math.round(height * aspectRatio);
            int left = (width - w) / 2;
            out.set(left, 0, left + w, height);
        } else {
            int h = Math.round(width / aspectRatio);
            int top = (height - h) / 2;
            out.set(0, top, width, top + h);
        }
    }

    /**
     * As {@link #fixClipRect(float, int, int, Rect)}; with keepWhole the whole frame is kept.
     */
    public static void fixClipRect(float aspectRatio, int width, int height, Rect out, boolean keepWhole) {
        if (keepWhole) {
            out.set(0, 0, width, height);
        } else {
            fixClipRect(aspectRatio, width, height, out);
        }
    }

    /**
     * The crop of the frame that has the shape of showRect.
     */
    public static void fixClipRect(RectF showRect, int width, int height, Rect out) {
        float aspect = showRect == null || showRect.height() == 0 ? 0 : showRect.width() / showRect.height();
        fixClipRect(aspect, width, height, out);
    }

    /**
     * The largest rectangle of the aspect ratio centred in bounds.
     */
    public static Rect buildSize(float aspectRatio, Rect bounds) {
        Rect out = new Rect();
        fixClipRect(aspectRatio, bounds.width(), bounds.height(), out);
        out.offset(bounds.left, bounds.top);
        return out;
    }

    /**
     * rect scaled by sx, sy about its centre.
     */
    public static RectF zoomRectF(RectF rect, float sx, float sy) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float hw = rect.width() * sx / 2;
        float hh = rect.height() * sy / 2;
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }
}
