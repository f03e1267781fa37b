// Stand-in for CameraView's renamed FrameProcessor: a(..) gets each preview frame.
package com.otaliastudios.cameraview.l;

public interface d_2 {
    void a(b_2 frame);
}
