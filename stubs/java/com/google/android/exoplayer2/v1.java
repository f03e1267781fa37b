// Stand-in for ExoPlayer's PlaybackParameters under its R8 name v1: the playback speed.
package com.google.android.exoplayer2;

public class v1 {
    public final float speed;

    public v1(float speed) {
        if (!(speed > 0)) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "PlaybackParameters(speed=" + speed + ")";
    }
}
