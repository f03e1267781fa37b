/*
 * Keeps a selected range and a playing position in ms, clamped to 0..duration at the moment they
 * are set, and maps them to x across the width inside the base padding. The range is drawn as a
 * translucent band and the position as a thin line. A press chooses what to drag in pressed, and
 * the listener's onTouchDown can refuse it. Moves and the release then go through move, which
 * keeps the start at or below the end. While the duration is still 0, setSelectedValues and
 * setProgress clamp everything to 0, so the duration needs setting first.
 */
package com.dordavia.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The trim bar: a range (two handles, ms) inside the clip's length and the playing position.
 * A press on a handle moves it (1: the start, 2: the end), a press elsewhere moves the position
 * (3) when move mode is on; the listener hears the time while it moves and the range on release.
 */
public class TrimRangeSeekbarPlus extends RangSeekBarBase {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener listener;
    private boolean moveMode;
    private int duration;
    private long selectedMin;
    private long selectedMax;
    private long progress;
    /**
     * 0 means no drag is under way, and moves and releases are then ignored.
     */
    private int pressed;

    public TrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Handle width of 12 dp; isNearThumb uses the larger of this and the touch slop.
        sliderWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRangSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** A press off the handles moves the playing position. */
    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    /** The chosen range, ms, kept inside 0..duration. */
    public void setSelectedValues(int min, int max) {
        selectedMin = clamp(min);
        // An end below the start is raised to it: (500, 200) gives 500..500.
        selectedMax = Math.max(selectedMin, clamp(max));
        invalidate();
    }

    public void setSelectedRange(int min, int max) {
        setSelectedValues(min, max);
    }

    public void setProgress(int ms) {
        progress = clamp(ms);
        invalidate();
    }

    private long clamp(long ms) {
        return Math.max(0, Math.min(duration, ms));
    }

    private float toX(long ms) {
        int width = getWidth() - 2 * getpadding();
        // A duration of 0 puts every time at the left padding instead of dividing by zero.
        return getpadding() + (duration <= 0 ? 0 : width * (float) ms / duration);
    }

    private long toMs(float x) {
        int width = getWidth() - 2 * getpadding();
        // Inverse of toX. With padding 20, a 380 px view (width 340) and duration 10000, x = 190
        // gives 170 × 10000 / 340 = 5000 ms.
        return width <= 0 ? 0 : clamp((long) ((x - getpadding()) * duration / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the handles are close together both tests can pass, and the start handle
                // wins because it is tested first.
                if (isNearThumb(event.getX(), (int) toX(selectedMin))) {
                    pressed = 1;
                } else if (isNearThumb(event.getX(), (int) toX(selectedMax))) {
                    pressed = 2;
                } else {
                    pressed = moveMode ? 3 : 0;
                }
                // The listener can veto the choice. Returning false on a press then leaves the
                // rest of the gesture to others.
                if (listener != null && !listener.onTouchDown(pressed)) {
                    pressed = 0;
                }
                return pressed != 0;
            case MotionEvent.ACTION_MOVE:
                if (pressed == 0) {
                    return false;
                }
                long time = move(event.getX());
                if (listener != null) {
                    listener.onSeeking(time);
                    listener.onRangeChanging(time);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed == 0) {
                    return false;
                }
                move(event.getX());
                pressed = 0;
                if (listener != null) {
                    // Both end callbacks carry the same values in different argument orders: (min,
                    // cur, max) and then (min, max, cur).
                    listener.onSeekEnd(selectedMin, progress, selectedMax);
                    listener.onRangeChanged(selectedMin, selectedMax, progress);
                }
                return true;
            default:
                return false;
        }
    }

    /** Moves what was pressed to x; the time it is at now. */
    private long move(float x) {
        long ms = toMs(x);
        if (pressed == 1) {
            // A handle cannot pass the other one, and the position follows whichever handle is
            // dragged.
            selectedMin = Math.min(ms, selectedMax);
            progress = selectedMin;
        } else if (pressed == 2) {
            selectedMax = Math.max(ms, selectedMin);
            progress = selectedMax;
        } else if (pressed == 3) {
            // A position drag is held inside the selected range.
            progress = Math.max(selectedMin, Math.min(selectedMax, ms));
        }
        invalidate();
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0x80FFFFFF);
        canvas.drawRect(toX(selectedMin), 0, toX(selectedMax), getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(toX(progress) - 1, 0, toX(progress) + 1, getHeight(), paint);
    }
}
