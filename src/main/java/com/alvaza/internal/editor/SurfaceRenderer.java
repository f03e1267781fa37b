/*
 * Implements the GLSurfaceView renderer used by the playback view. Each frame only clears the
 * surface to the background colour, and each size change sets the viewport and reports the new
 * size to the render listener. The setters just store values, and only the background colour is
 * read when drawing; release stops the clearing, and destroy also drops the listener.
 */
package com.alvaza.internal.editor;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the engine's preview renderer: it draws no video frames, it clears the surface
 * to the background colour and reports the surface size to its listener.
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer {

    public interface RenderListener {
        void onRenderEvent(SurfaceRenderer renderer, int what, int extra, Object obj);
    }

    private final EnhancePlaybackView view;
    private RenderListener listener;
    /**
     * Defaults to opaque black until a setter changes it; both colour setters write this one
     * field.
     */
    private int backgroundColor = Color.BLACK;
    private int layoutMode;
    private int maximumWH;
    private float aspectRatio;
    private boolean released;

    public SurfaceRenderer(EnhancePlaybackView view) {
        this.view = view;
    }

    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setViewBackground(int color) {
        backgroundColor = color;
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void setMaximumWH(int maximumWH) {
        this.maximumWH = maximumWH;
    }

    /**
     * @param aspectRatio the video's width / height, once known
     */
    public void setProgress(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void release() {
        released = true;
    }

    /**
     * Also drops the listener, so later surface changes report nothing.
     */
    public void destroy() {
        released = true;
        listener = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs on the GL thread after creation and on every resize, with the viewport covering the
        // whole surface. The listener gets event 1, with the width as extra and the height boxed
        // as obj.
        GLES20.glViewport(0, 0, width, height);
        if (listener != null) {
            listener.onRenderEvent(this, 1, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // After release or destroy, frames are no longer cleared.
        if (released) {
            return;
        }
        // Colour channels 0–255 become floats 0–1: opaque black 0xFF000000 clears to (0, 0, 0, 1).
        GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
