/*
 * Draws a tick for each scale in min..max, spaced tick px apart and shifted so the current scale
 * sits under a fixed centre line, and turns horizontal drags into whole-step changes of that
 * scale. The part of a drag too short for a step stays in lastX, so slow moves add up to a step
 * instead of being lost. setRange and setCurScale both clamp, and the listener hears only real
 * changes.
 */
package com.dordavia.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler between a min and a max scale; dragging it sideways moves the current scale
 * (one scale per tick) and tells the listener.
 */
public class HorizontalScaleView extends View {

    public interface OnScrollListener {
        void onScroll(int scale);
    }

    private int max = 100;
    private int min = 0;
    private int curScale;
    private float lastX;
    private OnScrollListener listener;
    /**
     * Spacing between ticks, 8 dp in px; it is also the drag distance of one step.
     */
    private final float tick;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalScaleView(Context context) {
        this(context, null);
    }

    public HorizontalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tick = 8 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setRange(int max, int min) {
        // Takes the bounds in either order: setRange(0, 100) and setRange(100, 0) both give min 0
        // and max 100.
        this.max = Math.max(max, min);
        this.min = Math.min(max, min);
        // Re-clamps the current scale into the new range.
        setCurScale(curScale);
    }

    public void setScaleRange(int max, int min) {
        setRange(max, min);
    }

    public void setCurScale(int scale) {
        curScale = Math.max(min, Math.min(max, scale));
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // dragging the ruler left brings higher scales under the centre
                int steps = (int) ((lastX - event.getX()) / tick);
                if (steps != 0) {
                    // Removes only the distance used by whole steps: with tick 16 px, a 40 px move
                    // gives 2 steps and leaves 8 px toward the next one.
                    lastX -= steps * tick;
                    int before = curScale;
                    setCurScale(curScale + steps);
                    // No callback when the clamp holds the scale at min or max.
                    if (listener != null && curScale != before) {
                        listener.onScroll(curScale);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float mid = getHeight() / 2f;
        // Every scale in the range is visited, but only ticks inside the view's width are drawn.
        for (int s = min; s <= max; s++) {
            float x = centre + (s - curScale) * tick;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Multiples of 10 get a 10 dp half-height and the others 5 dp, since tick / 8 is one
            // dp.
            float h = (s % 10 == 0 ? 10 : 5) * tick / 8;
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
        canvas.drawLine(centre, 0, centre, getHeight(), paint);
    }
}
