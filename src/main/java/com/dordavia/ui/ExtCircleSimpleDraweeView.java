package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round item icon: the picture clipped to a circle, a border of the border colour when it is
 * checked and, while its item downloads (progress below 100), the progress as an arc.
 */
public class ExtCircleSimpleDraweeView extends AppCompatImageView {

    private boolean checked;
    private int progress = 100;
    private int borderColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = 2 * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setColor(borderColor);
            canvas.drawCircle(cx, cy, r - stroke / 2, paint);
        }
        if (progress > 0 && progress < 100) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke,
                    -90, 360f * progress / 100, false, paint);
        }
    }
}
