package com.pedro.encoder.input.video;

/** Stand-in for the rtmp-rtsp stream client's camera helper: the camera facings. */
public class CameraHelper {
    public enum Facing {
        BACK,
        FRONT
    }
}
