/*
 * Draws an icon and then, in this order, a dimmed cover with a white progress arc while a download
 * is under way, and a white frame when checked, so the frame sits on top. The setters store the
 * state and redraw; setChecked redraws only when the value really changes.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An item icon that draws a frame when it is checked and, while its item downloads (progress
 * below 100), a dimmed cover with the progress as an arc.
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {

    private boolean checked;
    /**
     * 100 means no download is under way, so nothing is drawn over the icon.
     */
    private int progress = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ExtRoundRectSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 0 to 100; 100 (or more) is no download under way.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density * 2;
        // The rect is inset by half the stroke so the whole line stays inside the view.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // Unlike the circle view, progress 0 still draws the cover, with an empty arc.
        if (progress < 100) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x80000000);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            // The arc starts at the top; progress 25 sweeps 90° clockwise.
            canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);
        }
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
        }
    }
}
