package com.dordavia.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's timeline scroller. Its content is the thumbnail strip (lineWidth px for duration
 * ms) with half the view's width of margin on each side, so the playhead at the view's centre is
 * over the time getProgress(): scroll x 0 is time 0, x lineWidth the end. It tells its listeners
 * each scroll, whether the user's or the code's, and when a scroll ends.
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {

    private final List<TimelineScrollListener> scrollListeners = new ArrayList<>();
    private TimelineTouchListener touchListener;
    private int duration;
    private int lineWidth;
    private int halfParentWidth;
    private int halfParentHeight;
    private boolean canTouch = true;
    private boolean intercept = true;
    private boolean autoSnap;
    /** The user's finger is down, or its fling still runs. */
    private boolean byUser;
    private boolean scrolling;
    private int preScrollX;
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == preScrollX) {
                finishScroll();
            } else {
                preScrollX = getScrollX();
                postDelayed(this, 50);
            }
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
    }

    /** The time (ms) under the centre line. */
    public int getProgress() {
        if (lineWidth <= 0) {
            return 0;
        }
        int x = Math.max(0, Math.min(getScrollX(), lineWidth));
        return (int) ((long) x * duration / lineWidth);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    public void setHalfParentHeight(int halfParentHeight) {
        this.halfParentHeight = halfParentHeight;
    }

    public int getHalfParentHeight() {
        return halfParentHeight;
    }

    public void setPreScrollX(int x) {
        preScrollX = x;
    }

    /**
     * Scrolls to x; smooth animates. A scroll by code is told to the listeners as not by the user.
     */
    public void scrollToX(int x, boolean smooth) {
        byUser = false;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void scrollTo(int x, boolean smooth) {
        scrollToX(x, smooth);
    }

    public void appScrollTo(int x, boolean smooth) {
        scrollToX(x, smooth);
    }

    public void moveTo(int x, boolean smooth) {
        scrollToX(x, smooth);
    }

    public void setScrollPosition(int x, boolean smooth) {
        scrollToX(x, smooth);
    }

    public void scrollToPosition(int x, boolean smooth) {
        scrollToX(x, smooth);
    }

    /** Whether the timeline takes over touches that move on its children (true at start). */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setScrollEnabled(boolean enabled) {
        setCanTouch(enabled);
    }

    public void enableScroll(boolean enabled) {
        setCanTouch(enabled);
    }

    public void enableUserScrolling(boolean enabled) {
        setCanTouch(enabled);
    }

    /** When a scroll ends, snap the timeline to the nearest whole second. */
    public void setAutoSnap(boolean autoSnap) {
        this.autoSnap = autoSnap;
    }

    public void addScrollListener(TimelineScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void addScrollChangeListener(TimelineScrollListener listener) {
        addScrollListener(listener);
    }

    public void removeScrollListener(TimelineScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void removeScrollChangeListener(TimelineScrollListener listener) {
        removeScrollListener(listener);
    }

    public void setViewTouchListener(TimelineTouchListener listener) {
        touchListener = listener;
    }

    public void setLongListener(View.OnLongClickListener listener) {
        setOnLongClickListener(listener);
        setLongClickable(listener != null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = canTouch && intercept && super.onInterceptTouchEvent(ev);
        if (intercepted && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onUserDown();
        }
        return intercepted;
    }

    private void onUserDown() {
        byUser = true;
        removeCallbacks(endCheck);
        if (touchListener != null) {
            touchListener.onActionDown();
            touchListener.onTouchStart();
            touchListener.onTouchDown();
        }
        startScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onUserDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchListener != null) {
                    touchListener.onActionMove();
                    touchListener.onTouchMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The finger left: the scroll ends once a fling, if any, has stopped.
     */
    public void handleActionUp() {
        if (touchListener != null) {
            touchListener.onActionUp();
        }
        preScrollX = getScrollX();
        removeCallbacks(endCheck);
        postDelayed(endCheck, 50);
    }

    /** Ends a user's touch as if the finger left. */
    public void releaseTouch() {
        if (byUser) {
            handleActionUp();
        }
    }

    /** Forgets the current scroll without telling its end. */
    public void resetScrollState() {
        removeCallbacks(endCheck);
        scrolling = false;
        byUser = false;
    }

    /**
     * Tells the listeners that the scroll ended (snapping to a whole second first when asked).
     */
    public void finishScroll() {
        removeCallbacks(endCheck);
        if (autoSnap && lineWidth > 0 && duration > 0) {
            int second = Math.round(getProgress() / 1000f) * 1000;
            int x = (int) ((long) Math.min(second, duration) * lineWidth / duration);
            if (x != getScrollX()) {
                scrollTo(x, 0);
            }
        }
        boolean user = byUser;
        int x = getScrollX();
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollEnd(this, x, preScrollX, user);
            listener.onScrollDone(this, x, preScrollX, user);
        }
        scrolling = false;
        byUser = false;
    }

    private void startScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        int x = getScrollX();
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStart(this, x, x, byUser);
            listener.onScrollBegin(this, x, x, byUser);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScroll(this, l, oldl, byUser);
            listener.onScrollProgress(this, l, oldl, byUser);
            listener.onScrolling(this, l, oldl, byUser);
        }
    }
}
