package com.otaliastudios.cameraview.h;

/** Stand-in for CameraView's renamed Flash setting. */
public enum g_2 {
    OFF,
    TORCH
}
