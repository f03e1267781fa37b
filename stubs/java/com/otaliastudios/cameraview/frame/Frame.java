// Stand-in for CameraView's preview Frame: getTime() is its time.
package com.otaliastudios.cameraview.frame;

public class Frame {
    private final long time;

    public Frame(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
