package com.dordavia.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The editor's range bars over a time strip: an inner padding on both sides (room for the
 * handles) and the hit test of a handle.
 */
public abstract class RangSeekBarBase extends View {

    /**
     * What a range bar tells: a press (true to take the touch), the time while seeking, and the
     * range when it ends. Each is told under all its names.
     */
    public interface OnRangeSeekBarChangeListener {
        default boolean onTouchDown(int thumb) {
            return true;
        }

        default void onSeeking(long time) {
        }

        default void onRangeChanging(long time) {
        }

        default void onSeekEnd(long min, long cur, long max) {
        }

        default void onRangeChanged(long min, long max, long cur) {
        }
    }

    /** Width of a handle, px. */
    protected int sliderWidth;
    private final int padding;
    private final int touchSlop;

    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (10 * density);
        touchSlop = (int) (20 * density);
    }

    /** The inner padding on each side, px. */
    public int getpadding() {
        return padding;
    }

    /**
     * Whether x is on the handle drawn at thumbPx: within the handle's width or the touch slop.
     */
    public boolean isNearThumb(float x, int thumbPx) {
        return Math.abs(x - thumbPx) <= Math.max(sliderWidth, touchSlop);
    }
}
