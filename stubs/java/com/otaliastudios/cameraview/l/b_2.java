// Stand-in for CameraView's renamed preview Frame: b() is its time.
package com.otaliastudios.cameraview.l;

public class b_2 {
    private final long time;

    public b_2(long time) {
        this.time = time;
    }

    public long b() {
        return time;
    }
}
