// Stand-in for ExoPlayer's PlaybackParameters: the playback speed.
package com.google.android.exoplayer2;

public class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        if (!(speed > 0)) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }

    @Override
    public String toString() {
        // ExoPlayer's version also prints pitch, both to two decimals.
        return "PlaybackParameters(speed=" + speed + ")";
    }
}
