// Stand-in for CameraView's renamed Audio setting.
package com.otaliastudios.cameraview.h;

public enum a {
    OFF
}
