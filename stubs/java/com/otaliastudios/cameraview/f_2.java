package com.otaliastudios.cameraview;

/** Stand-in for CameraView's renamed CameraException. */
public class f_2 extends RuntimeException {
    public f_2(String message) {
        super(message);
    }
}
