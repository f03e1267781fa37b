/*
 * An adapter that passes CanvasObject drawing calls straight to the engine Canvas. setCanvas lets
 * the same adapter be reused with another canvas, and every call goes to whichever canvas is
 * current.
 */
package com.alvaza.utils.aefragment;

import android.graphics.Paint;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;

/**
 * A CanvasObject drawing on the engine's canvas.
 */
class CanvasObjectImpl extends CanvasObject {
    /**
     * This field is not final because setCanvas replaces it, and each override reads it at call
     * time.
     */
    private Canvas canvas;

    CanvasObjectImpl(Canvas canvas) {
        this.canvas = canvas;
    }

    void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public int getHeight() {
        return canvas.getHeight();
    }

    @Override
    public void save() {
        // As on the wrapped canvas, each save needs a matching restore from the caller.
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void setMatrix(Matrix matrix) {
        canvas.setMatrix(matrix);
    }

    @Override
    public void clipRect(float left, float top, float right, float bottom) {
        canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
