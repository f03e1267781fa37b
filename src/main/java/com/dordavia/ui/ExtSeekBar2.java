/*
 * Draws the seek bar's value as percentage text above the thumb. onTouchEvent keeps a dragging
 * flag, and onDraw shows the text when that flag or the always-prompt switch is on.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its value above the thumb, as a percentage of the proportion (the value
 * that stands for 100%), while it is dragged or, when asked, always.
 */
public class ExtSeekBar2 extends AppCompatSeekBar {

    private int proportion = 100;
    private boolean alwaysPrompt;
    private boolean dragging;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtSeekBar2(Context context) {
        this(context, null);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProportion(int proportion) {
        // At least 1, so the division in onDraw never divides by zero.
        this.proportion = Math.max(1, proportion);
        invalidate();
    }

    public void setIsAlwayPrompt(boolean always) {
        alwaysPrompt = always;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move count as dragging; up, cancel or any other action hides the text on
        // the next draw.
        dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((alwaysPrompt || dragging) && getMax() > 0) {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            // The text takes the same share of the track as the progress takes of max: paddings of
            // 10, width 220 and progress 30 of 60 give x = 10 + 200 × 0.5 = 110.
            float x = getPaddingLeft() + available * (float) getProgress() / getMax();
            // This is integer arithmetic: progress 150 with proportion 200 shows 75%. The baseline
            // sits one text size below the top.
            canvas.drawText(getProgress() * 100 / proportion + "%", x, textPaint.getTextSize(), textPaint);
        }
    }
}
