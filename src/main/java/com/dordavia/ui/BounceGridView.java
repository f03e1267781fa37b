package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The media grid of the pickers; it always shows the over-scroll glow at its ends.
 */
public class BounceGridView extends GridView {

    public BounceGridView(Context context) {
        this(context, null);
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
