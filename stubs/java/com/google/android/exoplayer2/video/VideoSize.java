// Stand-in for ExoPlayer's VideoSize: the width and height of the video, in pixels.
package com.google.android.exoplayer2.video;

public class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
