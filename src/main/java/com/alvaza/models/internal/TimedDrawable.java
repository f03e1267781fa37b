package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;

/**
 * A fragment drawn over [start, end) seconds.
 */
public interface TimedDrawable {
    float getStartTime();

    float getEndTime();

    float getLength();

    /**
     * @param progress 0..1 over the fragment's length
     */
    void draw(Canvas canvas, float progress);
}
