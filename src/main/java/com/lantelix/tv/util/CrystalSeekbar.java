package com.lantelix.tv.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A one-thumb bar over [0, max]: setMax and setValue return the bar and take effect on apply();
 * letting go of the thumb reports its value (a Long) to the SeekbarValueListener.
 */
public class CrystalSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long max = 100, pendingMax = 100;
    private long value, pendingValue;
    private SeekbarValueListener listener;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalSeekbar setMax(long max) {
        pendingMax = max;
        return this;
    }

    public CrystalSeekbar setValue(int value) {
        pendingValue = value;
        return this;
    }

    public void apply() {
        max = Math.max(0, pendingMax);
        value = Math.max(0, Math.min(max, pendingValue));
        invalidate();
    }

    public void setOnSeekbarFinalValueListener(SeekbarValueListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, middle - 2, getWidth(), middle + 2, paint);
        float x = max == 0 ? 0 : getWidth() * (float) value / max;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, middle, middle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fraction = getWidth() == 0 ? 0 : Math.max(0, Math.min(1, event.getX() / getWidth()));
        value = Math.round(fraction * max);
        pendingValue = (int) value;
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onFinalValue(value);
        }
        return true;
    }
}
