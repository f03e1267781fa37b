/*
 * Draws a ruler of tick lines inside a side inset, plus a thick marker at the current progress,
 * and turns touches into progress values. Each touch position goes through progressAt, which maps
 * x into 0..max, and then through setProgress, which clamps and redraws. Only after that is the
 * listener called, so it reads the stored, clamped value. setMax re-clamps the current progress,
 * so shrinking the range pulls the marker inside it.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler: ticks from 0 to max across the width and a marker at the progress, which the finger
 * drags. The listener hears the start, each move and the stop of a drag (progress as a float).
 */
public class RulerSeekbar extends View {

    /** A drag on the ruler. The stop is told as onSeekStop and onSeekEnd. */
    public interface OnSeekListener {
        default void onSeekStart(float progress, int max) {
        }

        default void onSeeking(float progress, int max) {
        }

        default void onSeekStop(float progress, int max) {
        }

        default void onSeekEnd(float progress, int max) {
        }
    }

    /**
     * Number of gaps between ticks, so TICKS + 1 lines are drawn; every fifth one (0, 5, 10, 15,
     * 20) is drawn twice as long.
     */
    private static final int TICKS = 20;

    /**
     * setMax keeps this at least 1, so the division by max in onDraw never divides by zero.
     */
    private int max = 100;
    private float progress;
    private OnSeekListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, used to turn the dp sizes in this class into pixels.
     */
    private final float density;

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Re-applies the clamp against the new max: progress 80 followed by setMax(50) becomes 50.
        setProgress(progress);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * A 12 dp margin kept free at both ends, so the ticks at 0 and at max are not cut off at the
     * view's edges.
     */
    private float inset() {
        return 12 * density;
    }

    private float progressAt(float x) {
        float width = getWidth() - 2 * inset();
        // Before layout, or when the view is narrower than both insets, the current progress is
        // kept instead of dividing by a zero or negative width.
        if (width <= 0) {
            return progress;
        }
        // Linear map over the inset width: a 324 px view at density 2 has inset 24 and width 276,
        // so x = 162 gives (162 − 24) / 276 × 100 = 50.
        return Math.max(0, Math.min(max, (x - inset()) / width * max));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once a drag has begun on
                // the ruler.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onSeekStart(progress, max);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onSeeking(progress, max);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point counts too, so both stop callbacks report where the finger
                // left.
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onSeekStop(progress, max);
                    listener.onSeekEnd(progress, max);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - 2 * inset();
        float mid = getHeight() / 2f;
        paint.setStrokeWidth(density);
        for (int i = 0; i <= TICKS; i++) {
            float x = inset() + width * i / TICKS;
            // Ticks at multiples of 5 get a half-height of 8 dp; the others get 4 dp.
            float h = (i % 5 == 0 ? 8 : 4) * density;
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
        // Maps progress back to x, the inverse of progressAt.
        float x = inset() + width * progress / max;
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(x, mid - 14 * density, x, mid + 14 * density, paint);
    }
}
