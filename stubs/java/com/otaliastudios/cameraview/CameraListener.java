// Stand-in for CameraView's CameraListener: the app overrides what it wants to hear.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onCameraError(CameraException exception) {
    }

    public void onVideoRecordingEnd() {
    }

    public void onVideoRecordingStart() {
    }

    public void onVideoTaken(VideoResult result) {
    }
}
