package com.otaliastudios.cameraview.l;

/** Stand-in for CameraView's renamed FrameProcessor: a(..) gets each preview frame. */
public interface d_2 {
    void a(b_2 frame);
}
