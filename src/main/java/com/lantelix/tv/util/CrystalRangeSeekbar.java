/*
 * Keeps the selection as two floats, selectedMin and selectedMax, inside the range from minValue
 * to maxValue. apply() derives them from the start values. Touches turn a finger's x into a value
 * with valueAt and move one thumb, while drawing goes the other way with xOf; both conversions
 * inset the track by the thumb radius. The listener hears the selection rounded to whole numbers
 * after apply, on registration and on each drag step.
 */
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
 * A two-thumb range bar for trimming: the range runs from the minimum to the maximum value, the
 * thumbs mark the selected start and end, and with a fixed gap both thumbs move together so the
 * selection keeps that length. Setters take effect on apply().
 */
public class CrystalRangeSeekbar extends View {
    public static final int DATA_TYPE_INTEGER = 2;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    /**
     * Zero or any negative value means no fixed gap; only a positive gap ties the thumbs together.
     */
    private float fixGap = -1f;
    /**
     * Kept as floats so dragging is smooth; they are rounded only when handed to the listener.
     */
    private float selectedMin;
    private float selectedMax;
    private int barColor = Color.GRAY;
    private int barHighlightColor = Color.BLACK;
    private int leftThumbColor = Color.BLACK;
    private int rightThumbColor = Color.BLACK;
    private int leftThumbHighlightColor = Color.DKGRAY;
    private int rightThumbHighlightColor = Color.DKGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF leftThumbRect = new RectF();
    private final RectF rightThumbRect = new RectF();
    private final float thumbRadius;
    private RangeChangeListener listener;
    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int pressed;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 12 dp in pixels, e.g. 24 px at density 2. It sets the view's height, the thumb
        // size and the inset at each end of the track.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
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
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float gap) {
        fixGap = gap;
        return this;
    }

    /** Values are whole numbers for DATA_TYPE_INTEGER, the only type the screens use. */
    public CrystalRangeSeekbar setDataType(int dataType) {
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

    /** Takes the set values: the selection starts at the start values, kept inside the range. */
    public void apply() {
        // With range 0..100, start values 90 and 95 and a gap of 30, min starts at 90 and max at
        // 95. The gap then gives max clamp(120) = 100 and min 70, so the selection slides left to
        // keep its length.
        selectedMin = clamp(minStartValue);
        // Taking the larger value keeps the end from starting below the start.
        selectedMax = clamp(Math.max(maxStartValue, selectedMin));
        if (fixGap > 0) {
            selectedMax = clamp(selectedMin + fixGap);
            selectedMin = clamp(selectedMax - fixGap);
        }
        notifyRange();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
        // A new listener is told the current range at once.
        notifyRange();
    }

    public RectF getLeftThumbRect() {
        // The rect is recomputed from the current selection and size, and the same object is
        // rewritten on every call and every draw.
        placeThumbs();
        return leftThumbRect;
    }

    public RectF getRightThumbRect() {
        placeThumbs();
        return rightThumbRect;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private void notifyRange() {
        if (listener != null) {
            // Math.round rounds halves up, so 12.5 reports 13 and 12.4 reports 12.
            listener.onRangeChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float xOf(float value) {
        float width = getWidth() - 2 * thumbRadius;
        float span = maxValue - minValue;
        // With a width of 1000 px, radius 24 and range 0..100, value 50 lands at 24 + 0.5 * 952 =
        // 500; an empty range puts every value at the left end.
        return thumbRadius + (span <= 0 ? 0 : (value - minValue) / span * width);
    }

    private float valueAt(float x) {
        // The width is kept at one pixel or more so nothing divides by zero before layout, and
        // clamp turns touches past either end into the range limits.
        float width = Math.max(1f, getWidth() - 2 * thumbRadius);
        return clamp(minValue + (x - thumbRadius) / width * (maxValue - minValue));
    }

    private void placeThumbs() {
        float cy = getHeight() / 2f;
        float left = xOf(selectedMin);
        float right = xOf(selectedMax);
        leftThumbRect.set(left - thumbRadius, cy - thumbRadius, left + thumbRadius, cy + thumbRadius);
        rightThumbRect.set(right - thumbRadius, cy - thumbRadius, right + thumbRadius, cy + thumbRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is the thumb diameter rounded to the nearest
        // pixel.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (thumbRadius * 2 + 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeThumbs();
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(barColor);
        // The plain track is drawn first, then the selected part over it from one thumb centre to
        // the other, then the thumbs.
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(leftThumbRect.centerX(), cy, rightThumbRect.centerX(), cy, paint);
        paint.setColor(pressed == 1 ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(leftThumbRect.centerX(), cy, thumbRadius, paint);
        paint.setColor(pressed == 2 ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(rightThumbRect.centerX(), cy, thumbRadius, paint);
    }

    /** Drags the nearer thumb; with a fixed gap the other thumb follows at that distance. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb whose value is nearer the touch is taken; on a tie, such as both
                // thumbs at one value, the left one wins.
                pressed = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? 1 : 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed == 1) {
                    // Each thumb stops at the other, so the two never cross.
                    selectedMin = Math.min(value, selectedMax);
                    if (fixGap > 0) {
                        // The end is clamped first and the start is set from it. At start 80 with
                        // gap 30 in 0..100, the end becomes 100 and the start 70, so the left
                        // thumb cannot pass 70.
                        selectedMax = clamp(selectedMin + fixGap);
                        selectedMin = selectedMax - fixGap;
                    }
                } else if (pressed == 2) {
                    selectedMax = Math.max(value, selectedMin);
                    if (fixGap > 0) {
                        selectedMin = clamp(selectedMax - fixGap);
                        selectedMax = selectedMin + fixGap;
                    }
                }
                // Sent on every move event, even when the values did not change.
                notifyRange();
                break;
            default:
                // Lifting or cancelling releases the thumb, so later moves change nothing and the
                // highlight colour goes.
                pressed = 0;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view, which the drag needs
        // after ACTION_DOWN.
        return true;
    }
}
