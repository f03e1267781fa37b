package com.lantelix.tv.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb range bar over [minValue, maxValue]. Setters return the bar and take effect on
 * apply(); the selection keeps at least fixGap between its ends. Dragging a thumb reports the
 * range (as Longs when the data type is long, else Floats) to the RangeChangeListener.
 */
public class CrystalRangeSeekbar extends View {
    public static final int DATA_TYPE_LONG = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF leftThumb = new RectF(), rightThumb = new RectF();
    private float minValue = 0, maxValue = 100, minStart = 0, maxStart = 100, fixGap = 0;
    private float selectedMin, selectedMax;
    private int dataType = DATA_TYPE_LONG;
    private int barColor = Color.GRAY, barHighlightColor = Color.RED, leftThumbColor = Color.WHITE,
            rightThumbColor = Color.WHITE, leftThumbHighlightColor = Color.RED, rightThumbHighlightColor = Color.RED;
    private RangeChangeListener listener;
    private RectF pressed;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply();
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStart = value;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float gap) {
        fixGap = gap;
        return this;
    }

    public CrystalRangeSeekbar setDataType(int type) {
        dataType = type;
        return this;
    }

    public CrystalRangeSeekbar setBarColor(int color) {
        barColor = color;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) {
        barHighlightColor = color;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int color) {
        leftThumbColor = color;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int color) {
        rightThumbColor = color;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightColor(int color) {
        leftThumbHighlightColor = color;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightColor(int color) {
        rightThumbHighlightColor = color;
        return this;
    }

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
        notifyRange();
    }

    /** Takes the set values: the selection starts at [minStart, maxStart] within the bounds. */
    public void apply() {
        selectedMin = clamp(minStart, minValue, maxValue);
        selectedMax = clamp(Math.max(maxStart, selectedMin + fixGap), minValue, maxValue);
        if (fixGap > 0 && selectedMax - selectedMin != fixGap && maxValue - minValue >= fixGap) {
            selectedMax = Math.min(maxValue, selectedMin + fixGap);
        }
        invalidate();
        notifyRange();
    }

    public RectF getLeftThumbRect() {
        place();
        return leftThumb;
    }

    public RectF getRightThumbRect() {
        place();
        return rightThumb;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float thumbSize() {
        return Math.max(1, getHeight());
    }

    private float toX(float value) {
        float usable = getWidth() - 2 * thumbSize();
        float span = maxValue - minValue;
        return thumbSize() + (span <= 0 ? 0 : (value - minValue) / span * usable);
    }

    private float toValue(float x) {
        float usable = Math.max(1, getWidth() - 2 * thumbSize());
        return clamp(minValue + (x - thumbSize()) / usable * (maxValue - minValue), minValue, maxValue);
    }

    private void place() {
        float size = thumbSize();
        leftThumb.set(toX(selectedMin) - size, 0, toX(selectedMin), size);
        rightThumb.set(toX(selectedMax), 0, toX(selectedMax) + size, size);
    }

    private void notifyRange() {
        if (listener == null) return;
        if (dataType == DATA_TYPE_LONG) {
            listener.onRangeChanged((long) selectedMin, (long) selectedMax);
        } else {
            listener.onRangeChanged(selectedMin, selectedMax);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        place();
        float middle = getHeight() / 2f;
        paint.setColor(barColor);
        canvas.drawRect(thumbSize(), middle - 2, getWidth() - thumbSize(), middle + 2, paint);
        paint.setColor(barHighlightColor);
        canvas.drawRect(leftThumb.right, middle - 2, rightThumb.left, middle + 2, paint);
        paint.setColor(pressed == leftThumb ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawRect(leftThumb, paint);
        paint.setColor(pressed == rightThumb ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawRect(rightThumb, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = Math.abs(event.getX() - leftThumb.centerX()) <= Math.abs(event.getX() - rightThumb.centerX())
                        ? leftThumb : rightThumb;
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = toValue(event.getX());
                if (pressed == leftThumb) {
                    selectedMin = fixGap > 0 ? Math.min(value, maxValue - fixGap) : Math.min(value, selectedMax);
                    if (fixGap > 0) selectedMax = selectedMin + fixGap;
                } else {
                    selectedMax = fixGap > 0 ? Math.max(value, minValue + fixGap) : Math.max(value, selectedMin);
                    if (fixGap > 0) selectedMin = selectedMax - fixGap;
                }
                invalidate();
                notifyRange();
                return true;
            default:
                pressed = null;
                invalidate();
                return true;
        }
    }
}
