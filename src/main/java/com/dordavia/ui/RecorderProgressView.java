package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The record button with its progress ring: the recorded seconds out of the total, a mark where
 * each recorded part ends, and the mode (0 video, 1 photo, 2 template) and paused state it shows.
 */
public class RecorderProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<Float> breakPoints = new ArrayList<>();
    /** Seconds; 0 = no limit. */
    private float totalTime;
    private float progress;
    private int status;
    private boolean paused;

    public RecorderProgressView(Context context) {
        this(context, null);
    }

    public RecorderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setTotalTime(float seconds) {
        totalTime = seconds;
        invalidate();
    }

    /** Seconds recorded; a negative value clears the progress and the marks. */
    public void setProgress(float seconds) {
        if (seconds < 0) {
            progress = 0;
            breakPoints.clear();
        } else {
            progress = seconds;
        }
        invalidate();
    }

    /** Back to a recorded length after parts were deleted; later marks go. */
    public void rollbackTo(float seconds) {
        progress = Math.max(0, seconds);
        for (int i = breakPoints.size() - 1; i >= 0 && breakPoints.get(i) > progress; i--) {
            breakPoints.remove(i);
        }
        invalidate();
    }

    /** Marks the end of the part recorded so far. */
    public void markBreakPoint() {
        breakPoints.add(progress);
        invalidate();
    }

    public void setStatue(int status) {
        this.status = status;
        invalidate();
    }

    public void setPause(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.WHITE);
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(status == 1 ? Color.WHITE : Color.RED);
        float dot = paused ? bounds.width() / 6 : bounds.width() / 3;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), dot, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (totalTime > 0) {
            paint.setColor(Color.YELLOW);
            canvas.drawArc(bounds, -90, 360 * Math.min(1, progress / totalTime), false, paint);
            paint.setColor(Color.BLACK);
            for (float point : breakPoints) {
                canvas.drawArc(bounds, -90 + 360 * Math.min(1, point / totalTime), 2, false, paint);
            }
        }
    }
}
