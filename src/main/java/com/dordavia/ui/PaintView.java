/*
 * Records finger strokes as paths, each with its own Paint made at touch-down from the current
 * colour and width, and draws them all in order. The stroke list is the only drawing state: undo
 * and clear edit it, and saveToFile replays onDraw onto a bitmap.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer to doodle on with the finger: each stroke keeps the colour and width it
 * was drawn with; strokes can be undone, cleared and saved as a PNG.
 */
public class PaintView extends View {

    private static class Stroke {
        final Path path = new Path();
        /**
         * Each stroke owns its paint, so later setPaintColor or setStrokeWidth calls change only
         * the strokes started afterwards.
         */
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    /**
     * In pixels, not dp.
     */
    private int strokeWidth = 13;
    private int paintColor = Color.WHITE;
    private boolean canDraw;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw) {
            // Returning false while drawing is off lets the touch pass to the views below.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                paint.setStrokeWidth(strokeWidth);
                current = new Stroke(paint);
                current.path.moveTo(event.getX(), event.getY());
                // The stroke is added at once so it shows while it is still being drawn.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move without a preceding down in this view is ignored.
                if (current != null) {
                    current.path.lineTo(event.getX(), event.getY());
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Up adds the last point and then ends the stroke.
                    current = null;
                }
                break;
            default:
                // Other actions, such as a second finger, fall to the default handling without a
                // redraw.
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    /** Writes the strokes, at the view's size on a transparent ground, to path as a PNG. */
    public void saveToFile(String path) {
        // At least 1 × 1, since createBitmap rejects a zero size, which a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        // Only the strokes are drawn, with no background, so untouched pixels stay transparent.
        onDraw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is only logged; the caller is not told.
            e.printStackTrace();
        } finally {
            // The bitmap is freed whether or not the write worked.
            bitmap.recycle();
        }
    }
}
