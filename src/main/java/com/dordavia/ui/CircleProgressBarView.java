/*
 * Draws an open white arc, 3 dp wide, whose length shows the progress, starting at the top and
 * going clockwise.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress (0 to 100) as a ring.
 */
public class CircleProgressBarView extends View {

    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100, -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The arc starts at -90 degrees (the top); 25 gives a 90 degree sweep. The oval is inset
        // by a whole stroke width on each side.
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 360f * progress / 100, false, paint);
    }
}
