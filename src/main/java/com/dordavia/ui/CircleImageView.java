/*
 * Draws the image clipped to the largest circle centred in the view and, while checked, a ring of
 * the set colour and width on top of it; each setter redraws.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture clipped to a circle, with a border of the given colour and weight when checked.
 */
public class CircleImageView extends AppCompatImageView {

    private boolean checked;
    private int borderColor = Color.WHITE;
    /**
     * In px, not dp, unlike the other views here.
     */
    private int borderWeight = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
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

    /** The border's width in px. */
    public void setBorderWeight(int weight) {
        borderWeight = weight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so a non-square view shows a centred circle with
        // the rest left empty.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        // save and restore limit the clip to the image, so the ring and any later drawing are not
        // clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (checked) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWeight);
            // The ring is inset by half its width so all of the stroke stays inside the circle:
            // for a 100 px view and weight 4 the circle's radius is 48 and the stroke spans 46 to
            // 50.
            canvas.drawCircle(cx, cy, r - borderWeight / 2f, paint);
        }
    }
}
