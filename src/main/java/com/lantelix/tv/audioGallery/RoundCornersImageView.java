/*
 * Image view that draws its content clipped to a rounded rectangle the size of the view; layout
 * and frame calls pass straight to ImageView.
 */
package com.lantelix.tv.audioGallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornersImageView extends ImageView {
    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // The path is rebuilt from the current width and height on every draw, with 15 px
            // corner radii, so it follows size changes.
            Path clipPath = new Path();
            int w = this.getWidth(), h = this.getHeight();
            clipPath.addRoundRect(new RectF(0, 0, w, h), 15, 15, Path.Direction.CW);

            // Clipping must come before super.onDraw, since only drawing done after the clip is
            // confined to the rounded shape.
            canvas.clipPath(clipPath);

            super.onDraw(canvas);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        return super.setFrame(l, t, r, b);
    }
}
