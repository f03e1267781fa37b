/*
 * Sizes a FrameLayout to the largest box of a set width-to-height ratio that fits inside the space
 * its parent offers. FrameLayout then lays out its children in that box.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that keeps a width / height ratio: it takes the largest such size its parent allows.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double aspectRatio;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio width / height; 0 or less: no ratio
     */
    public void setAspectRatio(double ratio) {
        // Only a changed ratio triggers a new layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Zero sizes, as an unspecified spec may give, skip the ratio and measure normally.
        if (aspectRatio > 0 && width > 0 && height > 0) {
            // Example with ratio 4/3: if 1000 by 500 is offered, 1000 > 666.7, so the width
            // becomes 667 and the height stays 500. If 600 by 800 is offered, the height becomes
            // 450.
            if (width > height * aspectRatio) {
                width = (int) Math.round(height * aspectRatio);
            } else {
                height = (int) Math.round(width / aspectRatio);
            }
            // EXACTLY forces this size on the frame even when the parent's mode was AT_MOST.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
