// Stand-in for CameraView's FrameProcessor: process(..) gets each preview frame.
package com.otaliastudios.cameraview.frame;

public interface FrameProcessor {
    void process(Frame frame);
}
