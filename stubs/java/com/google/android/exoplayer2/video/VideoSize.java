// Stand-in for ExoPlayer's VideoSize: the width and height of the video, in pixels.
package com.google.android.exoplayer2.video;

public class VideoSize extends z {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
    }
}
