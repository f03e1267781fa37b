// Stand-in for CameraView's renamed CameraException.
package com.otaliastudios.cameraview;

public class f_2 extends RuntimeException {
    public f_2(String message) {
        super(message);
    }
}
