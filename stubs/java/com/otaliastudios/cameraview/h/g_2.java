// Stand-in for CameraView's renamed Flash setting.
package com.otaliastudios.cameraview.h;

public enum g_2 {
    OFF,
    TORCH
}
