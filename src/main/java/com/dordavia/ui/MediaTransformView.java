/*
 * Keeps a movable rect for a clip shown over the preview, in pixels, and reports it as fractions
 * of the parent size given at construction. With control on, onTouchEvent drags the rect by each
 * move's delta and tells the touch listener. A gesture detector fed the same events turns a double
 * tap into a delete request and a long press into a mirror toggle, and onDraw strokes the rect
 * rotated by the angle. With control off, the view draws nothing and lets touches pass through.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.FlipType;

/**
 * A frame over a clip on the preview that the finger drags; its rect is in the view's pixels
 * (src, given) and in 0..1 of the view (getSrcRectF). With controls on it shows its frame; a
 * double tap deletes (with the delete control) and a long press mirrors (with the flip control).
 */
public class MediaTransformView extends View {

    public interface DeleteListener {
        void onDelete(MediaTransformView view);
    }

    public interface TouchListener {
        default void onTouchDown() {
        }

        default void onTouchMove() {
        }

        default void onTouchUp() {
        }

        default void onRectChanged() {
        }
    }

    /**
     * The array is held by reference, not copied, so later changes the caller makes to it show in
     * getSrcRectF; index 0 is the width and index 1 the height.
     */
    private final int[] parentSize;
    private final RectF rect;
    private final float originalWidth;
    private float angle;
    private FlipType flipType;
    private boolean control;
    private boolean flipControl;
    private boolean deleteControl;
    private DeleteListener delListener;
    private TouchListener touchListener;
    private float lastX;
    private float lastY;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MediaTransformView(Context context, float angle, int[] parentSize, Rect src, FlipType flipType) {
        super(context);
        this.angle = angle;
        this.parentSize = parentSize;
        this.rect = new RectF(src);
        // Kept at least 1 so that getDisf never divides by zero.
        this.originalWidth = Math.max(1, src.width());
        // A null flip type is stored as none.
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    public void setFlipControl(boolean flipControl) {
        this.flipControl = flipControl;
    }

    public void setDeleteControl(boolean deleteControl) {
        this.deleteControl = deleteControl;
    }

    public void setDelListener(DeleteListener listener) {
        delListener = listener;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /** The clip's rect, 0..1 of the view. */
    public RectF getSrcRectF() {
        // Returns null while either parent dimension is zero or negative.
        if (parentSize[0] <= 0 || parentSize[1] <= 0) {
            return null;
        }
        // Each edge is divided by the parent's size: a left edge of 100 in a width of 400 gives
        // 0.25.
        return new RectF(rect.left / parentSize[0], rect.top / parentSize[1],
                rect.right / parentSize[0], rect.bottom / parentSize[1]);
    }

    /** The rect's centre, px. */
    public Point getCenter() {
        return new Point(Math.round(rect.centerX()), Math.round(rect.centerY()));
    }

    public float getRotateAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
    }

    /** Its size against the size it was made with. */
    public float getDisf() {
        // The current width over the width at construction, for example 300 against 150 gives 2.
        return rect.width() / originalWidth;
    }

    public void recycle() {
        // Drops both listeners so the view no longer calls back into its owner.
        delListener = null;
        touchListener = null;
    }

    /**
     * A field initialiser runs after super(context), so getContext is already set here.
     */
    private final GestureDetector gestures = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (control && deleteControl && delListener != null) {
                        delListener.onDelete(MediaTransformView.this);
                    }
                    // The double tap is consumed even when delete is off.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (control && flipControl) {
                        // Horizontal goes to none, and any other value goes to horizontal. The
                        // rect does not move, but the listener still hears onRectChanged.
                        flipType = flipType == FlipType.FLIP_TYPE_HORIZONTAL ? FlipType.FLIP_TYPE_NONE
                                : FlipType.FLIP_TYPE_HORIZONTAL;
                        if (touchListener != null) {
                            touchListener.onRectChanged();
                        }
                    }
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views below.
        if (!control) {
            return false;
        }
        // The detector is fed every event first, so taps and long presses are seen alongside the
        // drag.
        gestures.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                // Returning true on down makes the rest of the gesture come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The rect moves by the change since the last event: going from (100, 50) to (110,
                // 45) shifts it 10 right and 5 up, with no clipping to the parent.
                rect.offset(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (touchListener != null) {
                    // On each move the listener hears onTouchMove, then onRectChanged.
                    touchListener.onTouchMove();
                    touchListener.onRectChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (control) {
            canvas.save();
            // The canvas turns around the rect's centre so the frame shows the angle; the stored
            // rect and getSrcRectF stay unrotated.
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawRect(rect, frame);
            canvas.restore();
        }
    }
}
