package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that tells its listener when the user drags on past its start or its end (the
 * panels then move to the previous or next category).
 */
public class ParallaxRecyclerView extends RecyclerView {

    /** The callers name the two ends in their own way; every name is called. */
    public interface OverscrollListener {
        default void onOverscrollStart() {
        }

        default void onOverscrollLeft() {
        }

        default void onOverscrollEnd() {
        }

        default void onOverscrollRight() {
        }
    }

    private OverscrollListener listener;
    private float downX;
    private final int slop;

    public ParallaxRecyclerView(Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setListener(OverscrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            float dx = e.getX() - downX;
            if (dx > slop && !canScrollHorizontally(-1)) {
                listener.onOverscrollStart();
                listener.onOverscrollLeft();
            } else if (dx < -slop && !canScrollHorizontally(1)) {
                listener.onOverscrollEnd();
                listener.onOverscrollRight();
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
