/*
 * Turns clicks on a view into single-click or double-click calls on a listener. Each click bumps a
 * shared counter and posts a delayed check. The first check to run reports according to the count
 * and then zeroes it, so later checks in the same burst see zero and stay silent.
 */
package com.lantelix.tv.utilities;

import android.os.Handler;
import android.view.View;

import com.lantelix.tv.listener.SingleDoubleClickListener;

/**
 * Detect simple or double click
 */
public class ClickDebouncer implements View.OnClickListener {
    private final SingleDoubleClickListener listener;
    private long delayMillis;
    /**
     * Handler() binds to the looper of the thread that builds this object, so the delayed checks
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private boolean clicking = false;
    private int clickCount;

    public ClickDebouncer(SingleDoubleClickListener cb) {
        this(cb, 200);
        delayMillis = 200;
    }

    public ClickDebouncer(SingleDoubleClickListener cb, long ms) {
        this.listener = cb;
        delayMillis = ms;
    }

    @Override
    public void onClick(final View view) {
        if (clicking)
            return;

        clicking = true;
        clickCount++;
        // With a 200 ms delay and two clicks 100 ms apart, the first check sees 2 and calls
        // onDoubleClick, and the second check sees 0. Three quick clicks also give one double
        // click.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickCount >= 2)
                    listener.onDoubleClick(view);

                if (clickCount == 1)
                    listener.onSingleClick(view);

                clickCount = 0;
            }
        }, delayMillis);
        clicking = false;
    }
}
