package com.dordavia.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that takes one click per interval: clicks that follow the last one sooner are dropped.
 */
public class ExtImageView extends AppCompatImageView {

    private int clickInterval;
    private long lastClick;

    public ExtImageView(Context context) {
        this(context, null);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The least time between two clicks, ms. */
    public void setClickInterval(int ms) {
        clickInterval = ms;
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.uptimeMillis();
        if (clickInterval > 0 && lastClick != 0 && now - lastClick < clickInterval) {
            return false;
        }
        lastClick = now;
        return super.performClick();
    }
}
