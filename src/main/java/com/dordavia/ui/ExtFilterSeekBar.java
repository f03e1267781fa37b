/*
 * Draws a dot over the seek bar where the default value sits on the track, until the caller marks
 * the value as changed by hand; both setters redraw.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that marks its default value on the track; the mark is drawn while the value was
 * not changed by hand.
 */
public class ExtFilterSeekBar extends AppCompatSeekBar {

    /**
     * -1, or any negative value, means no mark is drawn.
     */
    private int defaultValue = -1;
    private boolean changedByHand;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtFilterSeekBar(Context context) {
        this(context, null);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.WHITE);
    }

    public void setDefaultValue(int value) {
        defaultValue = value;
        invalidate();
    }

    public void setChangedByHand(boolean byHand) {
        changedByHand = byHand;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 would divide by zero below.
        if (!changedByHand && defaultValue >= 0 && getMax() > 0) {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            // The dot takes the same share of the track as the default value takes of max: width
            // 200 with paddings of 10 each and a default of 50 out of 100 gives x = 10 + 180 × 0.5
            // = 100.
            float x = getPaddingLeft() + available * (float) defaultValue / getMax();
            canvas.drawCircle(x, getHeight() / 2f, getHeight() / 8f, markPaint);
        }
    }
}
