/*
 * Draws a bitmap decoded from a file, placed by a centre and a size kept as fractions of viewSize,
 * turned by angle degrees and mirrored by a FlipType. getSrcRectF derives the unturned rect from
 * disf and the image's aspect ratio, and getShowRectF gives that rect's bounds after turning.
 * onDraw builds the same placement as a matrix. Touches go first to a gesture detector, which
 * deletes on a double tap and mirrors on a long press when control is on, and then to the drag
 * code, which offsets the centre. The viewSize array is stored by reference, so its owner's later
 * changes to it are seen here.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.FlipType;

/**
 * An image laid over the preview that the finger drags; its centre and rect are in 0..1 of the
 * view, its size factor disf makes it disf × half the view wide, and it turns (degrees) and
 * mirrors. With controls on, a long press mirrors it and a double tap deletes it.
 */
public class WatermarkView extends View {

    public interface OnDeleteListener {
        void onDelete(WatermarkView view);
    }

    public interface OnMirrorListener {
        void onMirror(WatermarkView view, FlipType mirror);
    }

    public interface OnTouchListener {
        void onTouchStarted(WatermarkView view);

        void onTransformed(WatermarkView view);
    }

    /**
     * Width and height in px that the 0..1 values refer to; the rect and drag code skip their
     * conversions when either is not positive.
     */
    private final int[] viewSize;
    /**
     * Copied in the constructor, so dragging the watermark does not change the caller's PointF.
     */
    private final PointF center;
    private float angle;
    private float disf;
    private FlipType flipType;
    private Bitmap image;
    private boolean control;
    /**
     * Bitmap filtering smooths the image when it is scaled or turned.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnDeleteListener delListener;
    private OnMirrorListener mirrorListener;
    private OnTouchListener touchListener;
    /**
     * Last finger position in px; each event adds only the change since this point to the centre.
     */
    private float lastX;
    private float lastY;

    public WatermarkView(Context context, float angle, float disf, int[] viewSize, PointF center,
                         String imagePath, FlipType flipType) {
        super(context);
        this.angle = angle;
        this.disf = disf;
        this.viewSize = viewSize;
        this.center = new PointF(center.x, center.y);
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
        updateImage(imagePath, false);
    }

    /** Shows another image at the same place. */
    public void updateImage(String imagePath, boolean redraw) {
        // decodeFile returns null for a file that does not decode, so image can be null here, and
        // onDraw then draws nothing.
        image = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (redraw) {
            invalidate();
        }
    }

    public void recycle() {
        if (image != null) {
            image.recycle();
            // Clearing the field after recycle keeps onDraw from drawing a recycled bitmap.
            image = null;
        }
    }

    public int getRotateAngle() {
        // Rounded to whole degrees: 44.6 gives 45.
        return Math.round(angle);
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
        invalidate();
    }

    public float getDisf() {
        return disf;
    }

    public void setSize(float disf) {
        this.disf = disf;
        invalidate();
    }

    /** The centre, 0..1 of the view. */
    public void setCenter(PointF center) {
        this.center.set(center.x, center.y);
        invalidate();
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public void setDelListener(OnDeleteListener listener) {
        delListener = listener;
    }

    public void setMirrorListener(OnMirrorListener listener) {
        mirrorListener = listener;
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /** The image's rect before turning, 0..1 of the view. */
    public RectF getSrcRectF() {
        if (viewSize[0] <= 0 || viewSize[1] <= 0) {
            return new RectF();
        }
        float w = disf / 2;
        // The width is disf / 2 of the view, and the height keeps the image's pixel aspect ratio
        // before being turned back into a fraction. Example: disf 1, view 1000 × 500 and image 200
        // × 100 give w = 0.5 and h = 0.5 × 1000 × 100 / 200 / 500 = 0.5, which is 500 × 250 px.
        float h = image == null || image.getWidth() == 0 ? w
                : w * viewSize[0] * image.getHeight() / image.getWidth() / viewSize[1];
        return new RectF(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);
    }

    /** Where the image shows, 0..1 of the view. */
    public RectF getShowRectF() {
        RectF rect = getSrcRectF();
        if (viewSize[0] <= 0 || viewSize[1] <= 0) {
            return rect;
        }
        Matrix m = new Matrix();
        // The rect is turned in pixels, because turning fractions directly would skew it when
        // width and height differ. It is scaled up, turned about the centre in px, then scaled
        // back.
        m.setScale(viewSize[0], viewSize[1]);
        m.postRotate(angle, center.x * viewSize[0], center.y * viewSize[1]);
        m.postScale(1f / viewSize[0], 1f / viewSize[1]);
        // mapRect yields the axis-aligned bounds of the turned rect, so for angles that are not
        // multiples of 90 the result is larger than the source rect.
        m.mapRect(rect);
        return rect;
    }

    /**
     * getContext() works in this field initializer because field initializers run after the
     * super(context) call.
     */
    private final android.view.GestureDetector gestures = new android.view.GestureDetector(getContext(),
            new android.view.GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (control && delListener != null) {
                        delListener.onDelete(WatermarkView.this);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (control) {
                        // Toggles between horizontal mirror and none; any other flip, including
                        // vertical, becomes horizontal.
                        flipType = flipType == FlipType.FLIP_TYPE_HORIZONTAL ? FlipType.FLIP_TYPE_NONE
                                : FlipType.FLIP_TYPE_HORIZONTAL;
                        invalidate();
                        if (mirrorListener != null) {
                            mirrorListener.onMirror(WatermarkView.this, flipType);
                        }
                    }
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; its result is ignored so that the drag handling
        // below still runs.
        gestures.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (touchListener != null) {
                    touchListener.onTouchStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            // UP applies the last movement as well, so a quick drag with no final MOVE still lands
            // at the release point.
            case MotionEvent.ACTION_UP:
                if (viewSize[0] > 0 && viewSize[1] > 0) {
                    // Turns pixel movement into fractions: a 50 px move on a 1000 px wide view
                    // moves the centre by 0.05.
                    center.offset((event.getX() - lastX) / viewSize[0], (event.getY() - lastY) / viewSize[1]);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (touchListener != null) {
                    touchListener.onTransformed(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        RectF rect = getSrcRectF();
        Matrix matrix = new Matrix();
        // Scale factors from bitmap px to screen px, so the bitmap fills the source rect.
        float sx = rect.width() * viewSize[0] / image.getWidth();
        float sy = rect.height() * viewSize[1] / image.getHeight();
        boolean h = flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        // The image is first centred on the origin, so that scaling (a negative factor mirrors)
        // and turning both happen about the image's own centre. Only then is it moved to the
        // centre in px.
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postScale(h ? -sx : sx, v ? -sy : sy);
        matrix.postRotate(angle);
        matrix.postTranslate(center.x * viewSize[0], center.y * viewSize[1]);
        canvas.drawBitmap(image, matrix, paint);
    }
}
