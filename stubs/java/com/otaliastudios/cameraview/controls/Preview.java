// Stand-in for CameraView's Preview kind.
package com.otaliastudios.cameraview.controls;

public enum Preview {
    GL_SURFACE
}
