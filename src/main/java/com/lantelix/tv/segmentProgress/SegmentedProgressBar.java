package com.lantelix.tv.segmentProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Recording progress of the duet recorder: the bar fills while a segment is recorded and keeps a
 * divider where each segment ended. Time is counted by a PausableTimer parked with the whole
 * duration; startSegment resumes it and pauseSegment parks it (the timer records the time left).
 * Each tick hands the elapsed time to the TickListener.
 */
public class SegmentedProgressBar extends View {
    public static boolean debugMode;
    private static final long TICK_MS = 50;

    /** Width of the bar in px, set by the recorder once the bar is laid out. */
    public float barWidth;
    /** Filled length in px. */
    public float progressPx;
    /** Elapsed recording time in ms. */
    public long positionMs;
    public PausableTimer timer;

    private long durationMs;
    private TickListener tickListener;
    private final ArrayList<Float> dividers = new ArrayList<>();
    private final Paint progressPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private boolean dividerEnabled;
    private float dividerWidth = 1f;
    private int[] shaderColors;

    public SegmentedProgressBar(Context context) {
        super(context);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        if (timer != null) timer.cancel();
        timer = new PausableTimer(durationMs, TICK_MS, false) {
            @Override
            public void onTick(long millisUntilFinished) {
                update(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                update(0);
            }
        };
        timer.start();
    }

    private void update(long millisUntilFinished) {
        positionMs = durationMs - millisUntilFinished;
        if (durationMs > 0) progressPx = barWidth * positionMs / durationMs;
        invalidate();
        if (tickListener != null) tickListener.onTick(positionMs);
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
    }

    public void setDividerWidth(float width) {
        dividerWidth = width;
    }

    public void setShader(int[] colors) {
        shaderColors = colors;
        progressPaint.setColor(colors[0]);
    }

    /** Counts on from where the last segment stopped. */
    public void startSegment() {
        timer.resume();
    }

    /** Stops counting and marks the end of the segment. */
    public void pauseSegment() {
        timer.pause();
        dividers.add(progressPx);
    }

    public void removeLastSegment() {
        if (!dividers.isEmpty()) dividers.remove(dividers.size() - 1);
        invalidate();
    }

    /** The whole duration is used up: the bar is full and the timer stops. */
    public void setFinished(long durationMs) {
        timer.cancel();
        positionMs = durationMs;
        progressPx = getWidth();
        invalidate();
    }

    public void reset() {
        dividers.clear();
        progressPx = 0;
        positionMs = 0;
        setDuration(durationMs);
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shaderColors != null && shaderColors.length > 1 && progressPx > 0) {
            progressPaint.setShader(new LinearGradient(0, 0, progressPx, 0, shaderColors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, progressPx, getHeight(), progressPaint);
        if (dividerEnabled) {
            for (float x : dividers) {
                canvas.drawRect(x - dividerWidth, 0, x, getHeight(), dividerPaint);
            }
        }
    }
}
