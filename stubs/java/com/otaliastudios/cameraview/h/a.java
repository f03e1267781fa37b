package com.otaliastudios.cameraview.h;

/** Stand-in for CameraView's renamed Audio setting. */
public enum a {
    OFF
}
