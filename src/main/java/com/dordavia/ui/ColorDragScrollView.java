/*
 * Builds, once in its constructor, one square swatch per colour in ColorPalatteAdapter.colors and
 * reports the colour and index of the swatch that is clicked.
 */
package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dordavia.adapter.ColorPalatteAdapter;

/**
 * A horizontal strip of colour swatches (the palette's colours); a tap picks one.
 */
public class ColorDragScrollView extends HorizontalScrollView {

    private ColorPicker.OnColorChangedListener listener;

    public ColorDragScrollView(Context context) {
        this(context, null);
    }

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout strip = new LinearLayout(context);
        // Each swatch is 32 dp square.
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        // The strip is filled only here, so colours added to that list later are not shown.
        for (int i = 0; i < ColorPalatteAdapter.colors.size(); i++) {
            final int pos = i;
            final int color = ColorPalatteAdapter.colors.get(i);
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // The listener is read when the click happens, so one set after construction still
            // gets the calls.
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorChanged(color, pos);
                }
            });
            strip.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        addView(strip);
    }

    public void setColorChangedListener(ColorPicker.OnColorChangedListener listener) {
        this.listener = listener;
    }
}
