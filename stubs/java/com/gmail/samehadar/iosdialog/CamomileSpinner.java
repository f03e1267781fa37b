// Stand-in for iosdialog's CamomileSpinner: a View that draws a ring of fading dots and turns it
// after start().
package com.gmail.samehadar.iosdialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CamomileSpinner extends View {

    private static final int DOTS = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int step;

    public CamomileSpinner(Context context) {
        this(context, null);
    }

    public CamomileSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    private boolean running;

    /** Turns the ring while the view is in a window. */
    public void start() {
        running = true;
        turn();
    }

    private void turn() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofInt(0, DOTS);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            step = (Integer) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            turn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / 6f;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(255 * (1 + (i - step + DOTS) % DOTS) / DOTS);
            canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - dot), cy + (float) Math.sin(angle) * (radius - dot), dot, paint);
        }
    }
}
