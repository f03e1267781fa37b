/*
 * Watches horizontal drags on the list and, once per gesture, calls the listener when the finger
 * has moved more than four touch slops toward an end the list can no longer scroll to. Both touch
 * hooks reset the start point on down, and each move is compared against that point.
 */
package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that tells its listener when the user drags past its first or last item
 * (once per gesture): the effect lists step to the neighbouring category then.
 */
public class ParallaxRecyclerView extends RecyclerView {

    /** The callers name the two ends in two ways; both names are called. */
    public interface OverscrollListener {
        default void onOverscrollLeft() {
        }

        default void onOverscrollRight() {
        }

        default void onOverscrollStart() {
        }

        default void onOverscrollEnd() {
        }
    }

    private OverscrollListener listener;
    private final int touchSlop;
    private float downX;
    private boolean reported;

    public ParallaxRecyclerView(Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Four times the system slop, for example 8 × 4 = 32 px, so that small drags don't count.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setListener(OverscrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The down is seen here even when a child takes it, so the start point is reset for every
        // gesture.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            reported = false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            reported = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null && !reported) {
            float dx = e.getX() - downX;
            // The finger moved right while the list is at its start: with a slop of 32, a dx of 40
            // reports left and start.
            if (dx > touchSlop && !canScrollHorizontally(-1)) {
                // Set before the calls, so later moves in the same gesture report nothing.
                reported = true;
                listener.onOverscrollLeft();
                listener.onOverscrollStart();
            } else if (dx < -touchSlop && !canScrollHorizontally(1)) {
                reported = true;
                listener.onOverscrollRight();
                listener.onOverscrollEnd();
            }
        }
        // Every event is passed on, so the list scrolls as usual.
        return super.onTouchEvent(e);
    }
}
