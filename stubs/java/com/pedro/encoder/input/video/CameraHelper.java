// Stand-in for the rtmp-rtsp stream client's camera helper: the camera facings.
package com.pedro.encoder.input.video;

public class CameraHelper {
    public enum Facing {
        BACK,
        FRONT
    }
}
