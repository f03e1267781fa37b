// Stand-in for CameraView's renamed Preview kind.
package com.otaliastudios.cameraview.h;

public enum l {
    GL_SURFACE
}
