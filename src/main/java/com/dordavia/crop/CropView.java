/*
 * Draws a movable rectangle over the view, filling the four strips around it with the shade paint
 * and outlining it with the frame paint. initCrop sets the box and its bounds in pixels. A drag
 * that starts inside the box moves it with the finger without leaving the bounds, and the listener
 * hears when the drag starts and ends. getCropF reports the box relative to those bounds.
 */
package com.dordavia.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A box over the preview that the finger drags inside its bounds; outside the box the overlay
 * colour shades the picture. getCropF gives the box in 0..1 of the bounds.
 */
public class CropView extends View {

    public interface TouchListener {
        void onCropStart();

        void onCropEnd();
    }

    private final RectF crop = new RectF();
    private final RectF bounds = new RectF();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawFrame = true;
    private float lastX;
    private float lastY;
    private TouchListener touchListener;

    public CropView(Context context) {
        super(context);
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The box and the area it may move in, px; the last argument is unused. */
    public void initCrop(RectF show, RectF bounds, int unused) {
        this.bounds.set(bounds);
        crop.set(show);
        invalidate();
    }

    /** The box in 0..1 of the bounds. */
    public RectF getCropF() {
        // Before initCrop the bounds are empty, so an empty box is returned instead of dividing by
        // zero.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return new RectF();
        }
        // For example, bounds 400 px wide starting at 100 and a box starting at 200 give left =
        // (200 - 100) / 400 = 0.25.
        return new RectF((crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                (crop.right - bounds.left) / bounds.width(), (crop.bottom - bounds.top) / bounds.height());
    }

    public void setOverlayShadowColor(int color) {
        shade.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawFrame = enable;
        invalidate();
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Not taking the down event means the rest of this gesture is not delivered here,
                // so only a press inside the box starts a drag.
                if (!crop.contains(event.getX(), event.getY())) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (touchListener != null) {
                    touchListener.onCropStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The step is clamped to the room left on each side. With bounds 0..400 and a box
                // at 10..300, a move of -30 becomes max(-10, min(100, -30)) = -10, so the box
                // stops at the left edge.
                float dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, event.getX() - lastX));
                float dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, event.getY() - lastY));
                crop.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && touchListener != null) {
                    touchListener.onCropEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top and bottom bands span the full width, while the side bands span only the box's
        // height, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), crop.top, shade);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shade);
        if (drawFrame) {
            canvas.drawRect(crop, frame);
        }
    }
}
