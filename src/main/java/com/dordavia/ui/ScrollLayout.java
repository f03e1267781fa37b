package com.dordavia.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A panel that stands at a default share of the screen part its container is in and can be
 * pulled up to the whole of it (the gallery of the collage and background panels).
 */
public class ScrollLayout extends LinearLayout {

    private float defaultRatio = 0.5f;
    private boolean expanded;
    private ValueAnimator animator;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The collapsed height as a share of the height of the screen part the panel's container
     * stands in (its container's parent): 0.25 is a quarter of it.
     */
    public void setDefaultHeight(float ratio) {
        defaultRatio = ratio;
    }

    /** Whether the panel is pulled up to the whole parent. */
    public boolean isExpanded() {
        return expanded;
    }

    /** Pulls the panel up to the whole screen part or lets it back to its default height. */
    public void setExpanded(boolean expand, Context context, boolean animate) {
        expanded = expand;
        View container = (View) getParent();
        View area = container != null && container.getParent() instanceof View
                ? (View) container.getParent() : container;
        int full = area != null && area.getHeight() > 0 ? area.getHeight()
                : context.getResources().getDisplayMetrics().heightPixels;
        int target = expand ? full : (int) (full * defaultRatio);
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || getHeight() == 0) {
            setPanelHeight(target);
            return;
        }
        animator = ValueAnimator.ofInt(getHeight(), target);
        animator.addUpdateListener(a -> setPanelHeight((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void setPanelHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
