/*
 * Draws, over the image, a white frame while checked and a small white dot near the bottom while
 * both drawDots and belong are set; each setter redraws.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A list item's image that draws a frame when checked and, when asked to, a dot under it while
 * its item belongs to the current time.
 */
public class CheckSimpleView extends AppCompatImageView {

    private boolean checked;
    private boolean belong;
    private boolean drawDots;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckSimpleView(Context context) {
        this(context, null);
    }

    public CheckSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
        invalidate();
    }

    public void setIsDrawDots(boolean drawDots) {
        this.drawDots = drawDots;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are in dp from the display density.
        float density = getResources().getDisplayMetrics().density;
        if (checked) {
            // The paint is shared by the frame and the dot, so its style is set again each time.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            // The rect is inset by 1 dp and the stroke is 2 dp, so the stroke's outer edge meets
            // the view's edge: at density 3 it spans 0 to 6 px.
            canvas.drawRect(density, density, getWidth() - density, getHeight() - density, paint);
        }
        if (drawDots && belong) {
            paint.setStyle(Paint.Style.FILL);
            // A dot of 2 dp radius, centred 4 dp above the bottom edge.
            canvas.drawCircle(getWidth() / 2f, getHeight() - 4 * density, 2 * density, paint);
        }
    }
}
