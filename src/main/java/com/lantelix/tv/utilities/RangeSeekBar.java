/*
 * Draws a gray track, a red span between the two selected values and a white thumb on each, and
 * maps touches to whole-number values in [rangeMin, rangeMax]. setRange and the two setters clamp
 * into the range and redraw. onTouchEvent picks a thumb on the press, moves only that thumb for
 * the rest of the gesture, and reports both values after every event, the press included.
 */
package com.lantelix.tv.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim range bar of the preview: whole seconds in [rangeMin, rangeMax]; dragging the nearer
 * thumb reports the selection, as Integers, to the OnRangeChangeListener.
 */
public class RangeSeekBar extends View {
    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rangeMin, rangeMax = 100, selectedMin, selectedMax = 100;
    private boolean draggingMin;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, long max) {
        rangeMin = min;
        // A max below min is raised to min, which leaves a zero-width range where every value
        // clamps to min.
        rangeMax = (int) Math.max(min, max);
        // Existing selections are clamped again, so shrinking the range pulls them inside it.
        selectedMin = clamp(selectedMin);
        selectedMax = clamp(selectedMax);
        invalidate();
    }

    public void setSelectedMinValue(long value) {
        selectedMin = clamp(value);
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = clamp(value);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(long value) {
        return (int) Math.max(rangeMin, Math.min(rangeMax, value));
    }

    private float toX(int value) {
        // A zero-width range draws everything at x 0 instead of dividing by zero; with range 0..60
        // and width 600, value 15 maps to x 150.
        return rangeMax == rangeMin ? 0 : getWidth() * (float) (value - rangeMin) / (rangeMax - rangeMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, middle - 2, getWidth(), middle + 2, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(toX(selectedMin), middle - 2, toX(selectedMax), middle + 2, paint);
        paint.setColor(Color.WHITE);
        // The radius is half the height, so each thumb fills the view's height and half of a thumb
        // at either end lies outside the width.
        canvas.drawCircle(toX(selectedMin), middle, middle, paint);
        canvas.drawCircle(toX(selectedMax), middle, middle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of toX: with width 600 and range 0..60, a touch at x 150 gives round(0.25 * 60)
        // = 15; touches past either edge are clamped.
        int value = clamp(Math.round(rangeMin + (getWidth() == 0 ? 0 : event.getX() / getWidth()) * (rangeMax - rangeMin)));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // On a tie, such as both thumbs on the same value, the min thumb is chosen.
            draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
        }
        if (draggingMin) {
            // Each thumb stops at the other, so selectedMin never exceeds selectedMax.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, selectedMin, selectedMax);
        }
        return true;
    }
}
