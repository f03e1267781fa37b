package com.otaliastudios.cameraview.h;

/** Stand-in for CameraView's renamed Preview kind. */
public enum l {
    GL_SURFACE
}
