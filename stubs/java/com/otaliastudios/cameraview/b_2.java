// Stand-in for CameraView's renamed CameraListener: h(..) is onCameraError, i() and j() are
// onVideoRecordingStart and onVideoRecordingEnd, k(..) is onVideoTaken.
package com.otaliastudios.cameraview;

public abstract class b_2 {
    public void h(f_2 exception) {
    }

    public void i() {
    }

    public void j() {
    }

    public void k(g_2 result) {
    }
}
