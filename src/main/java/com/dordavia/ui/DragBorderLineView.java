/*
 * Draws a 1 dp yellow line through the middle of the view, vertical and / or horizontal, each
 * while its flag is set; each setter redraws.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines through the middle of the preview that show while a dragged clip is centred.
 */
public class DragBorderLineView extends View {

    private boolean vertical;
    private boolean horizontal;
    private final Paint paint = new Paint();

    public DragBorderLineView(Context context) {
        this(context, null);
    }

    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        // One dp wide, from the display density.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void showVerticalLine(boolean show) {
        vertical = show;
        invalidate();
    }

    public void showHorizontalLine(boolean show) {
        horizontal = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (vertical) {
            // A vertical line at half the width, top to bottom.
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        }
        if (horizontal) {
            // A horizontal line at half the height, edge to edge.
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
    }
}
