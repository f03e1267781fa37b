package com.alvaza.models;

import android.graphics.Paint;

import com.alvaza.graphics.Matrix;

/**
 * The drawing surface handed to custom draw objects.
 */
public abstract class CanvasObject {

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void save();

    public abstract void restore();

    public abstract void setMatrix(Matrix matrix);

    public abstract void clipRect(float left, float top, float right, float bottom);

    public abstract void drawText(String text, float x, float y, Paint paint);

    /**
     * Starts a text run whose clip and transform end with {@link #unLockDrawText()}.
     */
    public void lockDrawText() {
        save();
    }

    public void unLockDrawText() {
        restore();
    }
}
