/*
 * Measures text with a Paint, rounding each size up to whole pixels.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Paint;

public class PaintUtils {

    /**
     * @return {line height, baseline offset from the top}
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        // ascent is negative above the baseline, so its negation is the distance from the top down
        // to the baseline.
        int baseline = (int) Math.ceil(-fm.ascent);
        return new int[]{height, baseline};
    }

    public static int getWidth(Paint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }
}
