/*
 * Fills a list item with its back colour and strokes a white border while the view is selected.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A list item's frame: filled with its back colour, with a border while selected.
 */
public class ExtListItemStyle extends FrameLayout {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this line the border is never drawn.
        setWillNotDraw(false);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        border.setColor(0xFFFFFFFF);
    }

    public void setBackColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The border is drawn over the background but under the children, which are drawn
            // after onDraw.
            canvas.drawRect(0, 0, getWidth(), getHeight(), border);
        }
    }
}
