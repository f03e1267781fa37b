/*
 * Draws a round icon and, over it, a white arc while a download is under way. setProgress clamps
 * the value and redraws, and onDraw draws the arc only for values strictly between 0 and 100.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round item icon: a {@link CircleImageView} with a 2dp border that, while its item downloads
 * (progress below 100), shows the progress as an arc.
 */
public class ExtCircleSimpleDraweeView extends CircleImageView {

    /**
     * 100 means no download, so no arc is drawn until setProgress gives a lower value.
     */
    private int progress = 100;
    private final float stroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp in pixels; the border weight gets this value truncated to an int.
        stroke = 2 * getResources().getDisplayMetrics().density;
        setBorderWeight((int) stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < 100) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The arc's box is inset by a full stroke from the largest centred circle, and the arc
            // starts at the top (-90°); progress 50 sweeps 180°.
            canvas.drawArc(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke,
                    -90, 360f * progress / 100, false, paint);
        }
    }
}
