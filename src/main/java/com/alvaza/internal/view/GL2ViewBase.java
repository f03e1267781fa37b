package com.alvaza.internal.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the engine's GL surface base view: a plain GLSurfaceView that asks its subclass
 * to set itself up (EGL config and renderer) once, at construction.
 */
public abstract class GL2ViewBase extends GLSurfaceView {

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(false, 16, 0);
    }

    protected abstract void initView(boolean translucent, int depth, int stencil);

    protected void setupEglConfig(boolean translucent, int depth, int stencil) {
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }
}
