/*
 * Draws a grey full ring and an orange arc from twelve o'clock sweeping progress/max of a turn
 * clockwise. Every change, from code or touch, goes through update, which clamps to 0..max,
 * redraws and tells the listener with a fromUser flag; touch turns the point's angle around the
 * centre into progress.
 */
package com.lantelix.tv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a ring whose arc from the top, clockwise, shows progress of max; touching the
 * ring moves the progress to the touched angle.
 */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * setMax keeps this at least 1, so the sweep in onDraw never divides by zero.
     */
    private int max = 100;
    private int progress;
    private OnSeekChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4 dp stroke width converted to px.
        float width = 4 * context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(width);
        ring.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Pulling progress into the new range also notifies the listener with fromUser false, even
        // when the value did not change.
        setProgress(Math.min(progress, this.max));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    private void update(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth();
        // Insetting by the stroke width keeps the whole stroke inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ring);
        // -90 degrees is twelve o'clock; e.g. progress 25 of 100 sweeps 90 degrees, ending at
        // three o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, arc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touched point is the new progress
            case MotionEvent.ACTION_MOVE:
                // atan2 of the rightward and upward offsets measures clockwise from the top: a
                // touch straight right of centre gives 90, straight left gives -90, which is moved
                // to 270 below.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // With max 100, 90 degrees gives 25 and 270 gives 75; just left of the top rounds
                // to 100, the end of the range.
                update((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
